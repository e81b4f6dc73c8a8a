/*
 * Reads the JSON reply listing registered cards and turns its nested entries into hcesdk
 * NofQueryCard objects. Gson fills the header fields and the list of QueryCard elements. getCards
 * converts that list on each call.
 */
package com.zalnovex.netspay.host.message;

import com.zalnovex.nets.hcesdk.model.NofQueryCard;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MAPNOFQueryCardsResponse {

  @SerializedName("messageType")
  public String messageType;

  @SerializedName("version")
  public String version;

  @SerializedName("error")
  public String error;

  @SerializedName("respCode")
  public String respCode;

  /**
   * The JSON key "nofCards" maps to this list, and each element's "last4DigitPan" key maps to
   * lastDigits in QueryCard.
   */
  @SerializedName("nofCards")
  public List<QueryCard> cards;

  public String getError() {
    return error;
  }

  public String getMessageType() {
    return messageType;
  }

  public String getRespCode() {
    return respCode;
  }

  public String getVersion() {
    return version;
  }

  public final List<NofQueryCard> getCards() {
    // A null or empty list yields null, not an empty list, so callers must null-check. A non-empty
    // list of only null entries yields an empty list instead.
    if (cards != null && cards.size() > 0) {
      ArrayList<NofQueryCard> nofQueryCards = new ArrayList<>();
      for (int i = 0; i < cards.size(); i++) {
        QueryCard queryCard = cards.get(i);
        // Null elements are skipped, so for [card, null, card] the result holds two cards and the
        // indexes no longer line up with the JSON.
        if (queryCard != null) {
          // The constructor arguments are positional and follow a different order from the
          // QueryCard field declarations, so moving one would silently swap values such as mid and
          // aid.
          NofQueryCard nofQueryCard =
              new NofQueryCard(
                  queryCard.merchantName,
                  queryCard.cardFaceIndex,
                  queryCard.lastDigits,
                  queryCard.multiCardSupport,
                  queryCard.mid,
                  queryCard.aid,
                  queryCard.muid,
                  queryCard.uuid);
          nofQueryCards.add(nofQueryCard);
        }
      }
      return nofQueryCards;
    } else {
      return null;
    }
  }

  /**
   * A plain holder that Gson fills per array element, with no accessors. getCards reads its public
   * fields directly.
   */
  public static final class QueryCard {

    @SerializedName("merchantName")
    public String merchantName;

    @SerializedName("last4DigitPan")
    public String lastDigits;

    @SerializedName("multiCardSupport")
    public String multiCardSupport;

    @SerializedName("mid")
    public String mid;

    @SerializedName("aid")
    public String aid;

    @SerializedName("muid")
    public String muid;

    @SerializedName("uuid")
    public String uuid;

    @SerializedName("cardFaceIndex")
    public String cardFaceIndex;
  }
}
