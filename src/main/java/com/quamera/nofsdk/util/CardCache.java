package com.quamera.nofsdk.util;

import android.preference.PreferenceManager;

import com.zalnovex.nets.hcesdk.callback.StatusCallback;
import com.zalnovex.nets.hcesdk.exception.DBNotInitialisedException;
import com.zalnovex.nets.hcesdk.exception.NoMoreTokenException;
import com.zalnovex.nets.hcesdk.exception.SecureServiceProviderNotInitializedException;
import com.zalnovex.nets.hcesdk.orm.DB;
import com.zalnovex.nets.hcesdk.orm.database.NOFCardData;
import com.zalnovex.nets.hcesdk.orm.database.TokenData;
import com.quamera.nofsdk.request.NofService;

import java.io.ByteArrayInputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is used mainly to cache the card data during multiple transaction
 * requests.
 */
public class CardCache {
	public Map<EmvTag, Tlv> tlvMap = new HashMap<>();
	public NOFCardData nofCard;
	public TokenData tokenData;
	public static String cachedCardId = "";
	public static String cachedIssuerId = "";
	public static String cachedTokenId = "";
	public static final String LOG_TAG = CardCache.class.getName();

	public static HashMap<EmvTag, Tlv> cachedTlvs = new HashMap<EmvTag, Tlv>();

	/***
	 * Used to set local cache details and store values in the local cache
	 * memory
	 * 
	 * @param cardlId
	 * @param issuerId
	 * @param TokenlId
	 */
	public static synchronized void cacheCardData(String cardlId, String issuerId, String TokenlId) {
		// The static cache is keyed on all three ids, so only a change in any of them triggers a
		// database read and decrypt; passing a null id throws from compareTo.
		if (CardCache.cachedCardId.compareTo(cardlId) != 0 || CardCache.cachedIssuerId.compareTo(issuerId) != 0
				|| CardCache.cachedTokenId.compareTo(TokenlId) != 0) {
			Logger.debug(LOG_TAG, "before going to read card data from DB, going to get lock " + KeyCache.lockName);
			// read card data
			synchronized (KeyCache.lockName) {
				Logger.debug(LOG_TAG, "going to read card data. Have gotten lock " + KeyCache.lockName);
				try {
					NOFCardData card = DB.getInstance().getNOFCard(issuerId, cardlId, TokenlId);
					if (null != card) {
						String clearData = CryptoUtil.decryptCardData(card);
						// The ids are recorded only after a card is found and decrypted, so a
						// failed lookup leaves the previous cache and its ids in place.
						CardCache.cachedCardId = cardlId;
						CardCache.cachedTokenId = TokenlId;
						CardCache.cachedIssuerId = issuerId;
						// Entries are cleared before parsing so that tags from a previous card
						// cannot survive into the new card's set.
						cachedTlvs.clear();
						parseTlvs(cachedTlvs, clearData);
					} else {
						Logger.error(LOG_TAG, "Null card data in trying to set cache");
					}
				} catch (Exception e) {
					Logger.error(LOG_TAG, "Failed to cache the card data");
				}
				Logger.debug(LOG_TAG, "done decrypting card data... going to exit " + KeyCache.lockName);
			}
		}
	}

	/**
	 * Returns the shared static map itself, not a copy, and only when all three ids match the
	 * cached ones; otherwise it returns null.
	 */
	public final synchronized HashMap<EmvTag, Tlv> getCachedTlvs(String cardId, String issuerId, String tokenId) {
		if ((CardCache.cachedIssuerId.compareTo(issuerId) == 0) && (CardCache.cachedTokenId.compareTo(tokenId) == 0) && (CardCache.cachedCardId.compareTo(cardId) == 0)) {
			return CardCache.cachedTlvs;
		}

		return null;
	}

	/**
	 * Gets existing card data generated during MAP for a card
	 * 
	 * @throws DBNotInitialisedException
	 * @throws SecureServiceProviderNotInitializedException
	 * 
	 */
	public final void loadCardTlvs() throws DBNotInitialisedException, SQLException,
	SecureServiceProviderNotInitializedException {
		// nofCard must already be set, because its ids select the cache entry.
		HashMap<EmvTag, Tlv> cachedTlvs = getCachedTlvs(nofCard.getCardID(), nofCard.getIssuerID(), nofCard.getTokenID());
		if (cachedTlvs != null) {
			Logger.debug(LOG_TAG, "In cache");
			if (cachedTlvs.get(EmvTag.TRACK2_EQUIVALENT_DATA) == null) {
				Logger.error(LOG_TAG, "No track 2 equiv n card data cache");
			} else {
				Logger.debug(LOG_TAG, "Get from card data cache track 2");
			}
			// copy it over to tlv map
			for (Map.Entry<EmvTag, Tlv> entry : cachedTlvs.entrySet()) {
				tlvMap.put(entry.getKey(), new Tlv(entry.getValue()));
			}
			if (tlvMap.get(EmvTag.TRACK2_EQUIVALENT_DATA) !=null ) {
				Logger.debug(LOG_TAG, "Clone from cache") ;
			}
		} else {
			Logger.debug(LOG_TAG, "Not in the cache, decrypt from card Data, going to get " + KeyCache.lockName);
			String clearCardTLV = null;
			// On a cache miss the card is looked up again by issuer and card id only, and nofCard
			// is replaced with the row that comes back.
			synchronized (KeyCache.lockName) {
				this.nofCard = DB.getInstance().getNOFCard(nofCard.getIssuerID(), nofCard.getCardID());
				clearCardTLV = CryptoUtil.decryptCardData(nofCard);
				Logger.debug(LOG_TAG, "done, going to release " + KeyCache.lockName);
			}			
			// A null decrypt result is logged and tlvMap is left as it was.
			if (null == clearCardTLV) {
				Logger.error(LOG_TAG, "null clearCardTLV");
			} else {
				parseTlvs(tlvMap, clearCardTLV);
			}
		}
	}

	/**
	 * Gets the existing token data generated during MAP for a card
	 * 
	 * @throws DBNotInitialisedException
	 * @throws SecureServiceProviderNotInitializedException
	 * 
	 */
	public final void loadTokenTlvs() throws DBNotInitialisedException, SQLException,
	SecureServiceProviderNotInitializedException {
		Logger.debug(LOG_TAG, "going to get lock " + KeyCache.lockName + " before reading luk from db");
		// The token is read and decrypted under the same KeyCache lock used for card data.
		synchronized (KeyCache.lockName) {
			Logger.debug(LOG_TAG, "got it ... " + KeyCache.lockName);
			Logger.debug(LOG_TAG, "getIssuerID():" + nofCard.getIssuerID() + ", getCardID():" + nofCard.getCardID() + ". getTokenID()="
					+ nofCard.getTokenID());
			// The token is looked up by issuer and card id only; the token id logged above is not
			// used in the query.
			tokenData = DB.getInstance().getTokenData(nofCard.getIssuerID(), nofCard.getCardID());
			if (tokenData != null) {
				String leftKey = CryptoUtil.decryptTokenData(tokenData);
				if (leftKey == null) {
					Logger.error(LOG_TAG, "Null clear token data");
				} else {
					// Token TLVs go into the same tlvMap as the card TLVs, so a tag present in
					// both ends up with the token's value.
					parseTlvs(tlvMap, leftKey);
				}	
			}
			Logger.debug(LOG_TAG, "done with luk processing,  exit " + KeyCache.lockName);
		}
	}

	/**
	 * Parse TLV types and values from hex stream to map, to be used by external
	 * classes
	 * 
	 * @param data
	 */
	public static void parseTlvs(Map<EmvTag, Tlv> map, String data) {
		ByteArrayInputStream bais = new ByteArrayInputStream(SharedPrefs.hexToBytesPadded(data));
		Tlv tlv = Tlv.parse(bais);
		while (tlv != null) {
			map.put(tlv.tag, tlv);
			tlv = Tlv.parse(bais);
		}
	}

	/**
	 * Gets TLV data for local caching purpose
	 * @return tlvMap
	 */
	public Map<EmvTag, Tlv> getTlvMap() {
		return tlvMap;
	}

	/**
	 * Crucial constructor for this class. This constructor is used to get card
	 * data and token data from local database for given card.
	 * 
	 * @param card
	 *            The card data for which data is required
	 * @throws SecureServiceProviderNotInitializedException
	 * @throws SQLException
	 * @throws DBNotInitialisedException
	 */
	public CardCache(NOFCardData card) throws DBNotInitialisedException, SQLException, SecureServiceProviderNotInitializedException {
		// Check for null card data,
		if (null == card) {
			Logger.error(LOG_TAG, "Null card data");
			return;
		}

		this.nofCard = card;
		Logger.debug(LOG_TAG, card.toString());
		// Check for CFA data available with PIN
		try {
			// get it from shared prefs
			if (!PreferenceManager.getDefaultSharedPreferences(NofService.getAppContext()).getString("CFA_ENCRYPTEDTLV","").equalsIgnoreCase("")){
				Logger.debug(LOG_TAG, "CFA with PIN with same Session Key!");
				String encryptedTlv = PreferenceManager.getDefaultSharedPreferences(NofService.getAppContext()).getString("CFA_ENCRYPTEDTLV", "");
				String clearData = CryptoUtil.decryptTlv(encryptedTlv);
				Logger.debug(LOG_TAG, "LAST_COUNTER: "+ PreferenceManager.getDefaultSharedPreferences(NofService.getAppContext()).getInt("CFA_LAST_COUNTER", 0));
				// copy it over to tlv map
				parseTlvs(getTlvMap(), clearData);
				return;
			}
			// Only decrypt the card TLVs when the card carries encrypted TLVs
			else if (card.getEncryptedTLVs() != null && !card.getEncryptedTLVs().equalsIgnoreCase(""))
				loadCardTlvs();	
			
		} catch (DBNotInitialisedException | SQLException | SecureServiceProviderNotInitializedException e) {
			Logger.error(LOG_TAG, "Failed to load card data");
			throw e;
		} catch (Exception e) {
			Logger.error(LOG_TAG, "Failed to load card data");
			return;
		}
		
		// Get token data
		Logger.debug(LOG_TAG, "Get Token data ...");
		tokenData = DB.getInstance().getTokenData(card.getIssuerID(),card.getCardID());
		if (null != tokenData) {
			Logger.debug(LOG_TAG, "[Check Counter] SDK Txn Counter: " + nofCard.getSdkTxnCounter() +
					" - Max Counter: " + nofCard.getSdkMaxCounter());
			// Check SDK Counter
			if (nofCard.getSdkTxnCounter() >= nofCard.getSdkMaxCounter()) {
				Logger.debug(LOG_TAG, "Reset Counter ...");
				// Reset SDK Transaction Counter to 0
				nofCard.setSdkTxnCounter(0);
				Logger.debug(LOG_TAG, "Increase TokenID ...");
				Logger.debug(
						LOG_TAG,
						"[TokenData Check] tokenID Counter: "
								+ Integer.valueOf(nofCard.getTokenID())
								+ " - Max TokenID: "
								+ (nofCard.getNumberOfTokenPerDownload() - 1));
				if (DB.getInstance().getTokenCount(card.getIssuerID(), card.getCardID()) > 0) {
					// Tokens remain: keep the encrypted tlv and save the reset counter
					nofCard.getWbkEncryptedTlv();
					Logger.debug(LOG_TAG, "Update Card ..." + nofCard.toDebugString());
					DB.getInstance().updateNOFCardData(nofCard);
				}
				else {
					//Delete all tokens at a time
					Logger.debug(LOG_TAG, "Delete All Token ...");
					DB.getInstance().deleteAllTokens(card.getIssuerID(), card.getCardID());
					// Reset Token Data to null
					tokenData = null;
					// Clear the card's encrypted tlv
					nofCard.setEncryptedTLVs("");
					Logger.debug(LOG_TAG, "Update Card ..." + nofCard.toDebugString());
					DB.getInstance().updateNOFCardData(nofCard);
				}
			}
			// This runs even after the reset branch, so loadTokenTlvs reads the database again and
			// may set tokenData once more.
			loadTokenTlvs();
		}

		// With no token, a replenish job is queued and started, and construction still completes
		// normally.
		if (tokenData == null) {
			Logger.error(LOG_TAG, "Token data is null");
			// starting replenish token asynchronous job
			final boolean[]success={false};
			// Both callbacks set the same flag, and the flag is never read here.
			StatusCallback callback=new StatusCallback() {

				@Override
				public void success(Object response) {
					success[0]=true;
				}

				@Override
				public void failure(Object error) {
					success[0]=true;
				}
			};
			Housekeeping.registerHousekeeper(KeyReplenishTask.class.getName(),new KeyReplenishTask(card,callback));
			Housekeeping.runHousekeeping(new Housekeeping.HousekeepingCallback() {
				@Override
				public void onHousekeepingDone() {
					Logger.debug(LOG_TAG, "ReplenishTokenJob completed!");
				}
			});
			Logger.debug(LOG_TAG, "NoMoreTokenException!");
			new NoMoreTokenException();
		} else if (!hasToken()){
			Logger.debug(LOG_TAG, "No token");
		}
	}
	
	/**
	 * Query to check whether or not the token data available.
	 * 
	 * @return Boolean Return true if token data available for given card,
	 *         otherwise return false.
	 */
	public boolean hasToken() {
		// A token counts as present whenever a token row was loaded, whatever its TLV contents.
		return (null != tokenData);
	}
}
