package com.quamera.nofsdk.util;

import android.content.Context;
import android.os.AsyncTask;

import com.zalnovex.nets.hcesdk.callback.StatusCallback;
import com.zalnovex.nets.hcesdk.exception.DBNotInitialisedException;
import com.zalnovex.nets.hcesdk.exception.InvalidTokenException;
import com.zalnovex.nets.hcesdk.exception.NoActiveCardException;
import com.zalnovex.nets.hcesdk.exception.NoMoreTokenException;
import com.zalnovex.nets.hcesdk.exception.ServiceNotInitializedException;
import com.zalnovex.nets.hcesdk.model.Card;
import com.zalnovex.nets.hcesdk.model.CardAction;
import com.zalnovex.nets.hcesdk.model.NofCard;
import com.zalnovex.nets.hcesdk.model.NotificationRequest;
import com.zalnovex.nets.hcesdk.model.NotificationResponse;
import com.zalnovex.nets.hcesdk.model.Token;
import com.zalnovex.nets.hcesdk.model.Transaction;
import com.zalnovex.nets.hcesdk.orm.DB;
import com.zalnovex.nets.hcesdk.orm.SystemParam;
import com.zalnovex.nets.hcesdk.orm.database.CardData;
import com.zalnovex.nets.hcesdk.orm.database.NOFCardData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class provides the APIs for the application to manage the cards. Get an
 * instance using {@link #getInstance()} method after the service is successfully
 * initialized by the SDK.
 */
public class CardManager {
	/**
	 * Set only by initialize; getInstance throws until that has happened.
	 */
	public static CardManager SINGLETON = null;
	public Context context;
	public static final int GENERAL_ERROR = 1;
	public static final int NO_CARD_FOUND = 2;
	public static final int STATE_UNCHANGED = 3;
	public static String LOGTAG = CardManager.class.getName();
	public static String CARD_ISSUER_MAP = "CARD_ISSUER_MAP";

	/**
	 * Constructor to initialize and use the card manager APIs
	 * 
	 * @param newcontext
	 *            The context of the application's activity calling this
	 *            constructor
	 */
	public CardManager(Context newcontext) {
		context = newcontext;
	}

	/**
	 * This method returns the default card stored in the internal storage, i.e.
	 * the card to be used during HCE.
	 * 
	 * @return CardData The card details. Can be null if default card not set
	 *         correctly by the SDK
	 */
	private CardData getDefaultCardFromParam() {
		CardData card = null;
		try {
			// The default card is stored as issuer id, card id and token id, in that order.
			String id[] = SystemParam.getDefaultCard();
			if (null == id) {
				return null;
			}
			card = DB.getInstance().getCard(id[0], id[1], id[2]);
		} catch (DBNotInitialisedException e) {} catch (SQLException e) {}
		return card;
	}

	/**
	 * Gets the current instance of the singleton for card manager.
	 * 
	 * @return CardManager The current instance of the card manager
	 * @throws ServiceNotInitializedException
	 *             Throw if HCE service is not initialized yet
	 */
	public static CardManager getInstance() throws ServiceNotInitializedException {
		if (SINGLETON == null) {
			throw new ServiceNotInitializedException();
		}
		return SINGLETON;
	}

	/**
	 * Initialise will return an instance of the Card Manager class. The
	 * application should not keep this instance, but instead call
	 * getInstance() wherever it needs to make a method call.
	 * 
	 * @param context
	 *            Context from the activity
	 * @return The instance of the current card manager
	 */
	public static CardManager initialize(Context context) {
		// Only the first call's context is kept; contexts passed in later calls are ignored.
		if (SINGLETON == null) {
			SINGLETON = new CardManager(context);
		}
		return SINGLETON;
	}

	/**
	 * Checks whether or not the active card is valid for processing
	 * 
	 * @return boolean Return true if the active card is valid for processing
	 *         or false otherwise
	 */
	public boolean activeCardValidForProcessing() {
		CardData cardData = getDefaultCardFromParam();
		if (cardData == null) {
			Logger.error(LOGTAG, "card data is null");
			return false;
		}
		if (cardData.getCardState() == null) {
			Logger.error(LOGTAG, "No card state");
			return false;
		}

		// A card that is not active is logged and is not valid for processing.
		if (!cardData.getCardState().equalsIgnoreCase("active")) {
			Logger.error(LOGTAG, "card data is not active");
			return false;
		}

		try {
			int keysCount = DB.getInstance().getNoOfKeys(cardData.getIssuerID(), cardData.getCardID(),
					cardData.getTokenID());
			// The card is valid only when at least one key remains for its token.
			if (keysCount < 1) {
				return false;
			}
		} catch (DBNotInitialisedException e) {
			return false;
		} catch (SQLException e) {
			return false;
		}
		return true;
	}

	/**
	 * Gets the current default card details
	 * 
	 * @return Token The default card details
	 * @throws NoActiveCardException Throw if no active card set as default card
	 */
	public Token getActiveCard() throws NoActiveCardException {
		/*
		 * return token with issuerid, cardid and tokenid
		 */
		CardData cardData = getDefaultCardFromParam();
		if (cardData == null) {
			throw new NoActiveCardException();
		}
		Token token = new Token();
		token.setIssuerID(cardData.getIssuerID());
		token.setCardID(cardData.getCardID());
		token.setTokenID(cardData.getTokenID());
		return token;
	}

	/**
	 * Gets the list of saved cards.
	 * 
	 * This method reads from the database and is not recommended to be
	 * invoked in the UI thread.
	 *
	 * @return List<Card> The list of card objects storing the details of the
	 *         card. null if no cards could be read
	 */
	public List<Card> getAllCards() {
		try {
			ArrayList<CardData> allCards = DB.getInstance().getAllCards();
			if (null != allCards) {
				List<Card> cards = new ArrayList<Card>();
				for (CardData cardData : allCards) {
					cards.add(new Card(cardData));
				}
				return cards;
			}

		} catch (SQLException e) {
			Logger.error(LOGTAG, "SQL Exception " + e.getMessage());
		} catch (DBNotInitialisedException e) {
			Logger.error(LOGTAG, "DB Not initialised exception");
		}
		return null;
	}

	/**
	 * Gets all the transactions for a given card.
	 * 
	 * This method reads from the database and is not recommended to be
	 * invoked in the UI thread.
	 * 
	 * @param cardId 			Card Id for fetching the transactions
	 * @param ascRowCount	  	Number of records to be fetched
	 * @return ArrayList<Transaction> List of transactions for that card
	 */
	public ArrayList<Transaction> getAllTransactions(String cardId, int ascRowCount) {
		if (null == cardId || cardId.isEmpty()) {
			return null;
		}
		try {
			return DB.getInstance().getAllTransactions(cardId, ascRowCount);
		} catch (DBNotInitialisedException e) {
			Logger.error(LOGTAG, "DB not initialised");
		} catch (SQLException e) {
			Logger.error(LOGTAG, "SQL Exception");
		}
		return null;
	}
	
	/**
	 * Gets all transactions
	 * 
	 * This method reads from the database and is not recommended to be
	 * invoked in the UI thread.
	 * 
	 * @param rowCount	  	Number of records to be fetched
	 * @return ArrayList<Transaction> List of transactions
	 */
	public ArrayList<Transaction> getAllTransactions(int rowCount) {
		try {
			return DB.getInstance().getAllTransactions(rowCount);
		} catch (DBNotInitialisedException e) {
			Logger.error(LOGTAG, "DB not initialised");
		} catch (SQLException e) {
			Logger.error(LOGTAG, "SQL Exception");
		}
		return null;
	}

	/**
	 * Gets the details of a card.
	 * 
	 * @param token
	 *            The token which contains the card details to fetch
	 * @return Card The card object containing various details of a card
	 * @throws InvalidTokenException
	 *             Throw if the token passed in is invalid
	 */
	public Card getCard(Token token) throws InvalidTokenException {
		if (null == token) {
			throw new InvalidTokenException();
		}
		try {
			CardData card = DB.getInstance().getCard(token.getIssuerID(), token.getCardID(), token.getTokenID());
			// Returns null both when the card is missing and when the database fails; only a null
			// token throws.
			if (null == card) {
				return null;
			}
			return new Card(card);
		} catch (SQLException e) {
		} catch (DBNotInitialisedException e) {
		}

		return null;
	}

	/**
	 * Gets the card issuer IDs of the cards
	 * 
	 * @param cardId Card Id
	 * @return String The card issuer IDs of the card
	 */
	public String getIssuerOfCard(String cardId) {
		return SharedPrefs.getPrefString(context, CARD_ISSUER_MAP, cardId, null);
	}

	/**
	 * Gets the keys count for the token
	 * 
	 * This method reads from the database and is not recommended to be
	 * invoked in the UI thread.
	 * 
	 * @param issuerId The issuer id of the card
	 * @param cardId The card id
	 * @param tokenId The token id
	 * @return int The number of keys the token has, or -1 on error
	 */
	public int getTokenKeysCount(String issuerId, String cardId, String tokenId) {
		int size = -1;
		try {
			size = DB.getInstance().getNoOfKeys(issuerId, cardId, tokenId);
		} catch (DBNotInitialisedException e) {
			Logger.error(LOGTAG, "DB not initialised");
		} catch (SQLException e) {
			Logger.error(LOGTAG, "SQL Excepion");
		}
		return size;
	}

	/**
	 * Gets the number of tokens per download configured for the card.
	 * 
	 * This method reads from the database and is not recommended to be
	 * invoked in the UI thread.
	 * 
	 * @param token The token used in this transaction
	 * @return int The number of tokens to get for download, 0 if unavailable
	 * @throws InvalidTokenException
	 *             Throw if the token is null
	 */
	public int getDefaultNumTokensPerDownload(Token token) throws InvalidTokenException {
		if (null == token) {
			throw new InvalidTokenException();
		}
		try {
			CardData card = DB.getInstance().getCard(token.getIssuerID(), token.getCardID(), token.getTokenID());
			if (null == card) {
				return 0;
			}
			int numOfToken = card.getNumberOfTokenPerDownload();			
			// A stored value of zero or less is reported as 0.
			if (numOfToken > 0) {
				return  numOfToken;
			}
		} catch (SQLException e) {
		} catch (DBNotInitialisedException e) {
		}
		return 0;
	}

	/**
	 * Queries the nof card data of the card, including its lifecycle state
	 * 
	 * This method reads from the database and is not recommended to be
	 * invoked in the UI thread.
	 * 
	 * @param cardId The card id
	 * @return NofCard The nof card data
	 */
	public NofCard getNofCard(String cardId) {
		if (null == cardId) {
			return null;
		}
		try {
			NOFCardData nofcard = DB.getInstance().getNOFCard(cardId);
			// A null row from the database is still wrapped in a NofCard rather than turned into a
			// null return.
			return new NofCard(nofcard);
		} catch (SQLException e) {
		} catch (DBNotInitialisedException e) {
		}
		return null;
	}

	/**
	 * Queries the nof card data of the card, including its lifecycle state
	 * 
	 * This method reads from the database and is not recommended to be
	 * invoked in the UI thread.
	 * 
	 * @param issuerId The issuer id
	 * @param cardId The card id
	 * @return NofCard The nof card data
	 */
	public NofCard getNofCard(String issuerId, String cardId) {
		if (null == issuerId || null == cardId) {
			return null;
		}
		try {
			NOFCardData nofcard = DB.getInstance().getNOFCard(issuerId, cardId);
			return new NofCard(nofcard);
		} catch (SQLException e) {
		} catch (DBNotInitialisedException e) {
		}
		return null;
	}

	/**
	 * Sets the default card to be used to process the payment.
	 * 
	 * This method writes to the database and is not recommended to be
	 * invoked in the UI thread.
	 * 
	 * @param token The card token to set as default
	 * 
	 * @throws SQLException Throw if there is a problem querying the DB
	 * @throws DBNotInitialisedException Throw if the DB is not initialized yet
	 * @throws NoMoreTokenException Throw when there is no more key left for the token
	 * @throws NoActiveCardException Throw when there is no active card available
	 */
	public void setActiveCard(Token token) throws SQLException, DBNotInitialisedException, NoMoreTokenException, NoActiveCardException {
		if (null == token) {
			throw new NoActiveCardException();
		}
		// The key count is read before the null check on the card, so a token that does not exist
		// still costs both queries.
		CardData card = DB.getInstance().getCard(token.getIssuerID(), token.getCardID(), token.getTokenID());
		int keys = DB.getInstance().getNoOfKeys(token.getIssuerID(), token.getCardID(), token.getTokenID());
		if (card == null) {
			throw new NoActiveCardException();
		}
		// A card with a null state throws NullPointerException here instead of
		// NoActiveCardException.
		if (!card.getCardState().equalsIgnoreCase("active")) {
			throw new NoActiveCardException();
		}
		// With no keys left a replenish job is queued with no callback, and the caller is told
		// through NoMoreTokenException; the default card stays unchanged.
		if (keys <= 0) { 
			Housekeeping.registerHousekeeper(KeyReplenishTask.class.getName(),new KeyReplenishTask(card,null));
			Housekeeping.runHousekeeping(new Housekeeping.HousekeepingCallback() {
				@Override
				public void onHousekeepingDone() {
				}
			});
			throw new NoMoreTokenException();
		}
		SystemParam.setDefaultCard(token.getIssuerID(), token.getCardID(), token.getTokenID());
	}

	/**
	 * Sets the card issuer IDs for the card
	 * 
	 * @param cardId
	 *            The card ID as String
	 * @param issuerId
	 *            The corresponding card issuer ID as String
	 * 
	 */
	public void setCardIssuerMap(String cardId, String issuerId) {
		SharedPrefs.putPrefString(context, CARD_ISSUER_MAP, cardId, issuerId);
	}

	/**
	 * Updates the current life cycle of the card
	 * 
	 * This method writes to the database and is not recommended to be
	 * invoked in the UI thread.
	 * 
	 * @param issuerId The issuer id
	 * @param cardID The card id
	 * @param tokenId The token id
	 * @param loginId The login id
	 * @param cardAction Resume/Suspended/Terminated
	 * @param callback The status callback for the asynchronous task
	 * 
	 * @throws SQLException Throw if there is a problem querying the DB
	 * @throws DBNotInitialisedException Throw if the DB is not initialized yet
	 */
	public void updateCardState(String issuerId, String cardID, String tokenId, String loginId, CardAction cardAction,
			StatusCallback callback) throws DBNotInitialisedException, SQLException {
		if (null == issuerId || null == cardID) {
			Logger.debug(LOGTAG, "issuer or cardID is null");
			// callback is required here; a null callback throws on every exit path.
			callback.failure("");
			return;
		}
		CardData cardData = null;
		cardData = DB.getInstance().getCard(issuerId, cardID, tokenId);
		if (null == cardData) {
			Logger.debug(LOGTAG, "cardData is null");
			// Failure codes are passed either as an empty string or as the Integer constants
			// above, so handlers must accept both types.
			callback.failure(NO_CARD_FOUND);
			return;
		} else {
			Logger.debug(LOGTAG, "card state: " + cardData.getCardState());
			// Only resume on an active card and suspend on a suspended card count as no change;
			// every other pair goes on to update the card.
			if (cardData.getCardState().equalsIgnoreCase("active") && cardAction == CardAction.resume) {
				callback.failure(STATE_UNCHANGED);
				return;
			}
			if (cardData.getCardState().equalsIgnoreCase("suspended") && cardAction == CardAction.suspend) {
				callback.failure(STATE_UNCHANGED);
				return;
			}
			// If there is no change to the card state, there is no need to update and notify
		}

		// update
		DB.getInstance().updateCardStatus(cardAction, issuerId, cardID);
		// notify
		if (null != HceManager.instance.notificationCallback) {
			// The notification goes out on a background task, and success is reported to the
			// caller without waiting for its result.
			new AsyncTask() {
				@Override
				public Object doInBackground(Object... params) {
					NotificationRequest request = new NotificationRequest("lifecycleUpdateRequest");
					request.addParameter("issuerID", issuerId);
					request.addParameter("cardID", cardID);
					request.addParameter("loginID", loginId);
					request.addParameter("cardState", cardAction.toString());
					HceManager.instance.notificationCallback.handle(request, new StatusCallback() {
						public void success(Object object) {
							NotificationResponse response = (NotificationResponse) object;
							Logger.debug(LOGTAG, "Successul notification of card update");
						}
						public void failure(Object object) {
							String errorCode = (String) object;
							Logger.error(LOGTAG, "Failed to notify the change in card lifecycle");
						}
					});
					return null;
				}
			}.execute();
		}
		// "00" is reported once the database update has been issued, whether or not the
		// notification has finished.
		callback.success("00");
	}

}
