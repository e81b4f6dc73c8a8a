/*
 * Tops up the downloadable keys for stored cards. With no card given, housekeep loads every card
 * from the database and replenishes each one with a callback that only logs. With a card given to
 * the constructor, it works on that card alone and reports to the constructor's callback. For each
 * card, replenishKey first purges expired tokens, then asks the database how many keys are needed.
 * If none are needed it reports success on the main thread; otherwise it hands the count to
 * TaskManager.
 */
package com.quamera.nofsdk.util;

import android.os.Handler;
import android.os.Looper;

import com.zalnovex.nets.hcesdk.callback.StatusCallback;
import com.zalnovex.nets.hcesdk.exception.DBNotInitialisedException;
import com.zalnovex.nets.hcesdk.orm.DB;
import com.zalnovex.nets.hcesdk.orm.database.CardData;
import com.zalnovex.netspay.task.TaskManager;

import java.sql.SQLException;
import java.util.ArrayList;

public class KeyReplenishTask implements KeyReplenisher
{
    public static final String TAG = "com.quamera.nofsdk.o.s";

    public CardData cardData = null;

    public StatusCallback callback;

    public KeyReplenishTask()
    {
    }

    public KeyReplenishTask(CardData cardData, StatusCallback<String, String> callback)
    {
        this.cardData = cardData;
        this.callback = callback;
    }

    @Override
    public void housekeep()
    {
        if (cardData == null)
        {

            ArrayList<CardData> allCards = null;
            try
            {
                // Database errors are swallowed and leave allCards null, which the check below
                // treats like an empty list, returning early without any callback.
                allCards = new ArrayList<CardData>(DB.getInstance().getAllNOFCards());
            }
            catch (DBNotInitialisedException e)
            {
            }
            catch (SQLException e)
            {
            }

            if (allCards == null || allCards.isEmpty())
            {
                return;
            }
            else
            {
                for (int i = 0; i < allCards.size(); i++)
                {
                    // Each card gets its own callback that only logs, so per-card outcomes never
                    // reach the callback field.
                    replenishKey(allCards.get(i), new StatusCallback()
                    {
                        @Override
                        public void success(Object response)
                        {
                            Logger.debug(TAG, "replenish key success");
                        }

                        @Override
                        public void failure(Object error)
                        {
                            Logger.debug(TAG, "replenish key failed!!!");
                        }
                    });
                }
            }
        }
        else if (cardData != null)
        {
            replenishKey(cardData, callback);
        }

    }


    /**
     * A null cardData does nothing and never calls the callback.
     */
    public static void replenishKey(CardData cardData, StatusCallback callback)
    {
        if (cardData != null)
        {
            try
            {
                // The purge runs before the count, so the count is taken after this card's expired
                // tokens are removed; a purge failure is ignored and the count still runs.
                DB.getInstance().purgeExpiredToken(cardData.getIssuerID(), cardData.getCardID(), cardData.getTokenID(),
                        cardData.getTtlMins());
            }
            catch (DBNotInitialisedException e)
            {
            }
            catch (SQLException e)
            {
            }

            int numberOfKeysToDownload = 0;
            // If the database is not initialised, the count stays 0 and that case is reported
            // below as success.
            try
            {
                numberOfKeysToDownload = DB.getInstance()
                        .getNumberOfKeysToDownload(cardData.getIssuerID(), cardData.getCardID(),
                                cardData.getTokenID());
            }
            catch (DBNotInitialisedException e)
            {
            }

            Logger.debug(TAG, "Number of keys to download " + numberOfKeysToDownload);

            if (numberOfKeysToDownload == 0)
            {
                // Success is posted to the main looper, so the callback runs on the UI thread even
                // when replenishKey is called from another thread.
                new Handler(Looper.getMainLooper()).post(()  -> {
                    callback.success("Success");
                });
            }
            else
            {
                TaskManager.getInstance().nofReplenishKeys(cardData.getCardID(), cardData.getIssuerID(),
                        cardData.getTokenID(), numberOfKeysToDownload, callback);
            }
        }
    }
}
