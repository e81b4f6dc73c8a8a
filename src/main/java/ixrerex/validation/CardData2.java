/*
 * Holds one card's data as char arrays on top of BamCardInformation and adds validity flags and
 * three JSON objects. Each setter zero-fills the previous array before copying the new characters
 * from a StringBuilder. setCardNumber fills the raw, grouped and masked arrays in that order,
 * using SharedPrefs and the current card type. clear() wipes the base data and releases the JSON
 * objects. Parceling covers only the base class state.
 */
package ixrerex.validation;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerex.bam.BamCardInformation;
import com.ixrerex.bam.enums.CreditCardType;
import com.ixrerex.commons.PersistWith;
import com.ixrerex.commons.json.IxrerexJSONObject;
import com.ixrerex.commons.log.Log;
import com.ixrerex.core.mvp.model.StaticModel;

import java.util.Arrays;

import org.json.JSONException;

/**
 * This is our internally visible Data-Class which is holding all the information and is passed around
 */
@PersistWith("CardDataModel")
public class CardData2 extends BamCardInformation implements StaticModel {

    /**
     * Rebuilds an instance through the Parcel constructor, so only the state that the base class
     * reads comes back.
     */
    public static final Parcelable.Creator<CardData2> CREATOR = new Parcelable.Creator<CardData2>() {
        @Override
        public CardData2 createFromParcel(Parcel parcel) {
            return new CardData2(parcel);
        }

        @Override
        public CardData2[] newArray(int i) {
            return new CardData2[i];
        }
    };

    /**
     * These flags live only in this class, and writeToParcel does not write them, so they read
     * false after a parcel round trip.
     */
    public boolean cardCvvValid = false;
    public boolean cardExpiryValid = false;

    public IxrerexJSONObject detailsJson = null;
    public IxrerexJSONObject parsedJson = null;
    public IxrerexJSONObject numericFields = null;

    /**
     * Java runs the field initializers after super(parcel) returns, so the validity flags are set
     * to false and the JSON fields to null again, whatever the source object held.
     */
    public CardData2(Parcel parcel) {
        super(parcel);
    }

    public void setCardType(CreditCardType cardType) {
        this.cardType = cardType;
    }

    /**
     * The name is trimmed and its whitespace runs collapsed before it is copied. For example, "
     * John  Doe " is stored as "John Doe". A null argument throws a NullPointerException inside
     * trimCollapseWhitespace.
     */
    public void setCardHolderName(StringBuilder cardHolderName) {
        //Holder name requires a temp StringBuilder
        StringBuilder tempStringBuilder = trimCollapseWhitespace(cardHolderName);

        //Initially clear the array
        if (this.cardHolderName != null)
            Arrays.fill(this.cardHolderName, (char) 0);
        //And create char[] out of the StringBuilder
        this.cardHolderName = new char[tempStringBuilder.length()];
        // Copies into an array sized exactly to the cleaned text, so it has no trailing unused
        // slots.
        tempStringBuilder.getChars(0, tempStringBuilder.length(), this.cardHolderName, 0);
    }

    /**
     * Each of the three arrays is copied from the same builder at a different step. The raw copy
     * must come first, before any SharedPrefs call runs on the builder.
     */
    public void setCardNumber(StringBuilder cardNumber) {
        //Firstly we have no formatted information in cardNumber
        if(this.cardNumber != null)
            Arrays.fill(this.cardNumber, (char) 0);
        this.cardNumber = new char[cardNumber.length()];
        cardNumber.getChars(0, cardNumber.length(), this.cardNumber, 0);

        //Secondly a grouped card number
        if(cardNumberGrouped != null)
            Arrays.fill(this.cardNumberGrouped, (char) 0);
        // Grouping receives the cardType field, so setCardType must be called before this setter
        // for the grouping to match the card.
        SharedPrefs.groupCardNumber(cardNumber, cardType);
        cardNumberGrouped = new char[cardNumber.length()];
        cardNumber.getChars(0, cardNumber.length(), this.cardNumberGrouped, 0);

        //Thirdly a masked and grouped card number
        if(cardNumberMasked != null)
            Arrays.fill(this.cardNumberMasked, (char) 0);
        // The masked array is taken after masking and a second grouping call on the same builder,
        // so it is both masked and grouped.
        SharedPrefs.maskCardNumber(cardNumber);
        SharedPrefs.groupCardNumber(cardNumber, cardType);
        cardNumberMasked = new char[cardNumber.length()];
        cardNumber.getChars(0, cardNumber.length(), this.cardNumberMasked, 0);
    }

    /**
     * Clears all data of the current card information (including all JSON informations)
     */
    @Override
    public void clear() {
        // Base data is cleared first. Each non-null JSON object then gets its own clear() call
        // before the reference is dropped, so any other holder of that same object also sees the
        // call.
        super.clear();

        cardCvvValid = false;

        cardExpiryValid = false;

        if (detailsJson != null) {
            detailsJson.clear();
            detailsJson = null;
        }

        if (parsedJson != null) {
            parsedJson.clear();
            parsedJson = null;
        }

        if (numericFields != null) {
            numericFields.clear();
            numericFields = null;
        }
    }

    /**
     * Follows the same pattern as the other char setters: the old array is zero-filled, then a new
     * array of the builder's length receives its characters. A null builder throws a
     * NullPointerException at length().
     */
    public void setCardCvvCode(StringBuilder cvv) {
        if (this.cardCvvCode != null)
            Arrays.fill(this.cardCvvCode, (char) 0);
        this.cardCvvCode = new char[cvv.length()];
        cvv.getChars(0, cvv.length(), this.cardCvvCode, 0);
    }

    public void setCardExpiryDateMonth(StringBuilder expMonth) {
        if (cardExpiryDateMonth != null)
            Arrays.fill(this.cardExpiryDateMonth, (char) 0);
        this.cardExpiryDateMonth = new char[expMonth.length()];
        expMonth.getChars(0, expMonth.length(), this.cardExpiryDateMonth, 0);
    }

    public void setCardExpiryDateYear(StringBuilder expYear) {
        if (cardExpiryDateYear != null)
            Arrays.fill(this.cardExpiryDateYear, (char) 0);
        this.cardExpiryDateYear = new char[expYear.length()];
        expYear.getChars(0, expYear.length(), this.cardExpiryDateYear, 0);
    }

    public void setCardSortCode(StringBuilder sortCode) {
        if (cardSortCode != null)
            Arrays.fill(this.cardSortCode, (char) 0);
        this.cardSortCode = new char[sortCode.length()];
        sortCode.getChars(0, sortCode.length(), this.cardSortCode, 0);
    }

    /**
     * Utility method which trims the incoming string of any whitespaces on the start and end
     * and removes all duplicate whitespace indexes (e.g. 'John  Doe' --> 'John Doe')
     *
     * @param inCharSequence the text to clean up
     * @return a new builder with the trimmed and collapsed text
     */
    public final StringBuilder trimCollapseWhitespace(StringBuilder inCharSequence) {
        // For an empty input, end is -1 and both loops are skipped, so the result is empty. For
        // all-blank input such as "   ", end falls below start and the result is also empty.
        int start = 0, end = inCharSequence.length()-1;

        // Trimming treats every char code up to 32 as blank, which includes control characters.
        // The collapse step below uses Character.isWhitespace instead.
        while(start < end && inCharSequence.charAt(start) <= 32) //32 = 'space'
            start++;

        while(end >= start && inCharSequence.charAt(end) <= 32) //32 = 'space'
            end--;

        StringBuilder builder = new StringBuilder();
        builder.append(inCharSequence, start, end + 1); //Exclusion of the end index!

        boolean lastCharacterWasWhitespace = false;
        // The scan runs backwards so that deleting at index does not shift the characters still to
        // be visited. In each run of whitespace, the last character is kept and the ones before it
        // are removed.
        for(int index = builder.length() - 1; index >= 0; index--) {
            char currentCharacter = builder.charAt(index);

            if(Character.isWhitespace(currentCharacter)) {
                if(!lastCharacterWasWhitespace) {
                    lastCharacterWasWhitespace = true;
                }
                else {
                    builder.deleteCharAt(index);
                }
            }
            else {
                lastCharacterWasWhitespace = false;
            }
        }

        return builder;
    }

    public BamCardInformation toCardInformation() {
        // Builds a separate BamCardInformation from this object through the base class factory.
        return BamCardInformation.create(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only what the base class writes, which matches what the Parcel constructor reads
        // back.
        super.writeToParcel(dest, flags);
    }

    /**
     * Returns either the masked or the grouped card number
     *
     * @param masked true for the masked card number, false for the grouped one
     * @return the requested card number
     */
    public char[] getCardNumberFormatted(boolean masked) {
        // Returns whichever array setCardNumber last filled, or whatever the base class holds if
        // setCardNumber was never called.
        return masked ? getCardNumberMasked() : getCardNumberGrouped();
    }

    public void setCardAccountNumber(StringBuilder accountNumber) {
        if (this.cardAccountNumber != null)
            Arrays.fill(this.cardAccountNumber, (char) 0);
        this.cardAccountNumber = new char[accountNumber.length()];
        accountNumber.getChars(0, accountNumber.length(), this.cardAccountNumber, 0);
    }

    public void setCardSortCodeValid(boolean valid) {
        this.cardSortCodeValid = valid;
    }

    public void setCardCvvValid(boolean cvvValid) {
        this.cardCvvValid = cvvValid;
    }

    public boolean isCardCvvValid() {
        return this.cardCvvValid;
    }


    public IxrerexJSONObject getNumericFields() {
        return numericFields;
    }

    /**
     * @return the stored expiry validity flag
     */
    public boolean isCardExpiryValid() {
        return cardExpiryValid;
    }

    /**
     * Stores the pair in the customFields inherited from the base class.
     */
    public void putCustomField(String key, String value) {
        customFields.put(key, value);
    }

    public void setCardAccountNumberValid(boolean valid) {
        this.cardAccountNumberValid = valid;
    }

    public void setDetailsJson(IxrerexJSONObject json) {
        this.detailsJson = json;
    }

    public void setParsedJson(IxrerexJSONObject json) {
        this.parsedJson = json;
    }

    public IxrerexJSONObject getParsedJson() {
        return parsedJson;
    }

    public CardData2() {
        super();
    }

    /**
     * Creates the JSON object on first use, so getNumericFields returns null until a field has
     * been added.
     */
    public void putNumericField(String fieldName, long fieldValue) {
        if (numericFields == null)
            numericFields = new IxrerexJSONObject();

        try {
            numericFields.put(fieldName, fieldValue);
        } catch (JSONException e) {
            // A JSONException is logged and dropped, so the caller is not told that the value was
            // not stored.
            Log.printStackTrace(e);
        }
    }

    public IxrerexJSONObject getDetailsJson() {
        return detailsJson;
    }

    public void setCardExpiryValid(boolean cardExpiryValid) {
        this.cardExpiryValid = cardExpiryValid;
    }
}
