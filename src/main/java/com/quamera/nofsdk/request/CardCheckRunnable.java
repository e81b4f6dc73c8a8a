/*
 * Runs on the handler thread started by SecurityCheckTask: checks the stored card, then runs
 * housekeeping with a HousekeepingCallback that starts the transaction. A database, SQL or
 * missing-data error reports "9995", and no transaction starts.
 */
package com.quamera.nofsdk.request;

import com.zalnovex.nets.hcesdk.exception.DBNotInitialisedException;
import com.zalnovex.nets.hcesdk.orm.database.NOFCardData;
import com.quamera.nofsdk.exception.ServiceNotInitializedException;
import com.quamera.nofsdk.util.Logger;

import java.sql.SQLException;

public class CardCheckRunnable implements Runnable {

    /**
     * Holds the request and its callback for the steps after the check.
     */
    public final SecurityCheckTask securityCheckTask;

    public CardCheckRunnable(SecurityCheckTask securityCheckTask) {
        this.securityCheckTask = securityCheckTask;
    }

    @Override
    public void run() {
        try {
            NOFCardData card = securityCheckTask.cfaBase.checkCardAndToken();

            Logger.debug(CFABase.TAG, "after check card");
            // The empty ATC is passed because no transaction has run yet.
            securityCheckTask.cfaBase.houseKeepingJob(card, "", new HousekeepingCallback(this));
        } catch (DBNotInitialisedException e) {
            Logger.error(CFABase.TAG, e.getMessage());
            securityCheckTask.callback.failure("9995");
        } catch (SQLException e) {
            Logger.error(CFABase.TAG, e.getMessage());
            securityCheckTask.callback.failure("9995");
        } catch (ServiceNotInitializedException e) {
            Logger.error(CFABase.TAG, e.getMessage());
            securityCheckTask.callback.failure("9995");
        } finally {
            Logger.debug(CFABase.TAG, "finally invoke" + " out");
        }
    }
}
