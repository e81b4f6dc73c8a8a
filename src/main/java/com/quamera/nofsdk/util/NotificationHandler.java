/*
 * Turns incoming push data maps into notification objects and applies those notifications to the
 * local card and transaction database. receive reads the "messageType" entry and builds one of the
 * notification subclasses, filling it from named map keys. lifecycleNotification and
 * salesNotification then take such objects, update the DB singleton, and report the outcome
 * through a StatusCallback. Because receive's declared return type is NotificationHandler, each
 * notification class it returns must extend this class.
 */
package com.quamera.nofsdk.util;

import android.util.Log;

import com.zalnovex.nets.hcesdk.callback.StatusCallback;
import com.zalnovex.nets.hcesdk.exception.DBNotInitialisedException;
import com.zalnovex.nets.hcesdk.model.CardAction;
import com.zalnovex.nets.hcesdk.orm.DB;
import com.zalnovex.nets.hcesdk.orm.database.CardData;
import com.zalnovex.nets.hcesdk.orm.database.NofTransactionData;
import com.zalnovex.netspay.notification.LifeCycleNotification;
import com.zalnovex.netspay.notification.NOFSalesNotification;
import com.zalnovex.netspay.notification.ReplenishKeyNotification;
import com.zalnovex.netspay.notification.SalesNotification;
import com.zalnovex.netspay.notification.UpdateCardNotification;
import com.google.gson.Gson;

import java.sql.SQLException;
import java.util.Map;

public abstract class NotificationHandler {
    /**
     * Class.toString() yields "class " followed by the fully qualified name, so log lines are
     * tagged with that whole text.
     */
    public static final String LOGTAG = NotificationHandler.class.toString();

    /**
     * It returns null for a null or empty map, for a missing, empty or unrecognised messageType,
     * and after logging that case. Missing keys are passed to the setters as the null that Map.get
     * returns. Key names are case-sensitive and some differ from the setter names; for example,
     * "terminalId" goes to setTerminalID and "respCode" goes to setResponseCode.
     */
    public static NotificationHandler receive(Map<String, String> map) {
        if (map != null) {
            Gson gson = new Gson();
            // The whole map is logged as JSON before any check, so every field received reaches
            // the debug log.
            Logger.debug(LOGTAG, "received : " + gson.toJson(map));

            if (!map.isEmpty()) {
                String messageType = map.get("messageType");
                if (messageType != null && !messageType.isEmpty()) {
                    if (messageType.equals("lifecycleNotify")) {
                        LifeCycleNotification notification = new LifeCycleNotification();

                        notification.setMessageType(messageType);
                        notification.setVersion(map.get("version"));
                        notification.setCardID(map.get("cardID"));
                        notification.setIssuerID(map.get("issuerID"));
                        notification.setTokenID(map.get("tokenID"));
                        notification.setAction(map.get("action"));

                        return notification;
                    } else if (messageType.equals("replenishKeyNotify")) {
                        ReplenishKeyNotification notification = new ReplenishKeyNotification();

                        notification.setMessageType(messageType);
                        notification.setVersion(map.get("version"));
                        notification.setCardID(map.get("cardID"));
                        notification.setIssuerID(map.get("issuerID"));
                        notification.setTokenID(map.get("tokenID"));

                        return notification;
                    } else if (messageType.equals("salesNotify") || messageType.equals("reversalNotify")) {
                        SalesNotification notification = new SalesNotification();

                        notification.setMessageType(messageType);
                        notification.setVersion(map.get("version"));
                        notification.setCardID(map.get("cardID"));
                        notification.setIssuerID(map.get("issuerID"));
                        notification.setTokenID(map.get("tokenID"));
                        notification.setAmount(map.get("amount"));
                        notification.setTransDate(map.get("transDate"));
                        notification.setTransTime(map.get("transTime"));
                        notification.setCardAcceptorName(map.get("cardAcceptorName"));
                        notification.setCardAcceptorLocation(map.get("cardAcceptorLocation"));
                        notification.setStatus(map.get("status"));
                        notification.setATC(map.get("atc"));
                        notification.setApprovalCode(map.get("approvalCode"));
                        notification.setStan(map.get("stan"));
                        notification.setTerminalID(map.get("terminalId"));
                        notification.setResponseCode(map.get("respCode"));

                        Logger.debug(LOGTAG,"return SalesNotification");
                        return notification;
                    } else if (messageType.equals("nofSalesNotify") || messageType.equals("nofReversalNotify")) {
                        // The variable is typed as SalesNotification, but the object is an
                        // NOFSalesNotification. salesNotification later checks that runtime type
                        // to choose its NOF path.
                        SalesNotification notification = new NOFSalesNotification();

                        notification.setMessageType(messageType);
                        notification.setVersion(map.get("version"));
                        notification.setCardID(map.get("cardID"));
                        notification.setIssuerID(map.get("issuerID"));
                        notification.setTokenID(map.get("tokenID"));
                        notification.setAmount(map.get("amount"));
                        notification.setTransDate(map.get("transDate"));
                        notification.setTransTime(map.get("transTime"));
                        notification.setCardAcceptorName(map.get("cardAcceptorName"));
                        notification.setCardAcceptorLocation(map.get("cardAcceptorLocation"));
                        notification.setStatus(map.get("status"));
                        notification.setATC(map.get("atc"));
                        notification.setApprovalCode(map.get("approvalCode"));
                        notification.setStan(map.get("stan"));
                        notification.setTerminalID(map.get("terminalId"));
                        notification.setResponseCode(map.get("respCode"));

                        Logger.debug(LOGTAG,"return SalesNotification");
                        return notification;
                    } else if (messageType.equals("updateCardNotify")) {
                        UpdateCardNotification notification = new UpdateCardNotification();
                        notification.setMessageType(messageType);
                        notification.setVersion(map.get("version"));
                        notification.setCardID(map.get("cardID"));
                        notification.setIssuerID(map.get("issuerID"));
                        notification.setTokenID(map.get("tokenID"));

                        return notification;
                    } else
                        Logger.error(LOGTAG,"UNKNOWN message type! " + messageType);
                } else {
                    Logger.debug(LOGTAG,"seems like message type is empty!!!");
                }
            } else {
                Logger.debug(LOGTAG,"seems like data map is empty!!!");
            }
        }
        // Reached for every input that did not match one of the known message types.
        return null;
    }

    /**
     * Nothing happens, and the callback is not called, unless cardID, issuerID, tokenID and action
     * are all non-null, action equals the name of resume, delete or suspend, and a card matching
     * all three IDs exists. Only DBNotInitialisedException and SQLException are caught and turned
     * into failure(""). Example: action "suspend" for a stored card sets its state to "suspended",
     * saves it and calls success("suspended").
     */
    public static void lifecycleNotification(LifeCycleNotification notification, StatusCallback callback) {
        if (notification != null) {
            try {
                String cardID = notification.getCardID();
                String issuerID = notification.getIssuerID();
                String tokenID = notification.getTokenID();
                String action = notification.getAction();

                if (cardID != null && issuerID != null && tokenID != null && action != null && (action.equals(CardAction.resume.toString()) || action.equals(CardAction.delete.toString()) || action.equals(CardAction.suspend.toString()))) {
                    CardData cardData = DB.getInstance().getCard(issuerID, cardID, tokenID);
                    if (cardData != null) {
                        if (action.equals(CardAction.delete.toString())) {
                            // The lookup above uses the token, but the delete is keyed only by
                            // issuerID and cardID, so every stored card for that pair is removed.
                            DB.getInstance().deleteAllCard(issuerID, cardID);
                            if (callback != null) {
                                callback.success("deleted");
                            }
                        } else {
                            // Only resume or suspend can reach this branch, because the condition
                            // on entry already limits action to the three listed values.
                            if (action.equals(CardAction.resume.toString())) {
                                cardData.setCardState("active");
                            } else if (action.equals(CardAction.suspend.toString())) {
                                cardData.setCardState("suspended");
                            }

                            DB.getInstance().updateCardData(cardData);
                            if (callback != null) {
                                callback.success(cardData.getCardState());
                            }
                        }

                    }
                }
            } catch (DBNotInitialisedException e) {
                Log.e(LOGTAG, e.toString());
                if (callback != null)
                    callback.failure("");
            } catch (SQLException e) {
                Log.e(LOGTAG, e.toString());
                if (callback != null)
                    callback.failure("");
            }
        }
    }

    /**
     * The NOF path stores a transaction record and then updates the NOF notification. Any other
     * SalesNotification goes through updateSalesNotification, and its boolean result decides
     * between success and failure("SDK_ERROR"). The callback is used without a null check after
     * the update; only the catch block allows it to be null. Because success runs inside the try,
     * an exception thrown by the callback's success method leads to a failure("SDK_ERROR") call as
     * well.
     */
    public static void salesNotification(SalesNotification notification, StatusCallback<SalesNotification, String> callback) {
        Logger.debug(LOGTAG,"salesNotification(SalesNotification notification, StatusCallback<SalesNotification, String> callback)");
        if (notification != null) {
            try {
                boolean result = true;
                // isInstance matches subclasses, so the NOF path is taken exactly for objects that
                // receive built for "nofSalesNotify" or "nofReversalNotify".
                if (NOFSalesNotification.class.isInstance(notification)) {
                    try {
                        // Any Throwable from building or saving the record is swallowed here, so
                        // the update below still runs.
                        NofTransactionData ntd = new NofTransactionData((NOFSalesNotification)notification);
                        DB.getInstance().saveNOFTransactionData(ntd);
                    } catch (Throwable t) {
                        // saving the transaction record is best effort
                    }
                    result = DB.getInstance().updateNOFSalesNotification((NOFSalesNotification) notification);
                    // A false return is turned into true, so the NOF path reports success whether
                    // or not the update changed anything. Only an exception sends it to failure.
                    if (!result)
                        result = true;
                } else {
                    result = DB.getInstance().updateSalesNotification(notification);
                }

                if (result) {
                    Logger.debug(LOGTAG, "update ok. Going to call success");
                    callback.success(notification);
                } else {
                    Logger.debug(LOGTAG, "update NOT ok. Going to call failure");
                    callback.failure("SDK_ERROR");
                }
            } catch (Exception e) {
                // Exceptions from the DB calls and from the success call end here. Errors that are
                // not Exceptions still propagate to the caller.
                Logger.logException(LOGTAG, "salesNotification update DB", e);
                if (callback != null)
                    callback.failure("SDK_ERROR");
            }
        }
    }
}
