package com.quamera.nofsdk.request;

import com.zalnovex.nets.hcesdk.exception.DBNotInitialisedException;
import com.zalnovex.nets.hcesdk.orm.database.NOFCardData;
import com.quamera.nofsdk.exception.ServiceNotInitializedException;
import com.quamera.nofsdk.util.SdkLog;

import java.sql.SQLException;

/**
 * Checks the card and token off the main thread and then runs housekeeping. The transaction
 * continues in HousekeepingCallback. Database or initialisation errors report 9995.
 */
public class CardCheckRunnable implements Runnable {

    public final SecurityCheckTask securityCheckTask;

    public CardCheckRunnable(SecurityCheckTask securityCheckTask) {
        this.securityCheckTask = securityCheckTask;
    }

    @Override
    public void run() {
        try {
            NOFCardData card = securityCheckTask.cfaBase.checkCardAndToken();

            SdkLog.debug(CFABase.TAG, "after check card");
            securityCheckTask.cfaBase.houseKeepingJob(card, "", new HousekeepingCallback(this));
        } catch (DBNotInitialisedException e) {
            SdkLog.error(CFABase.TAG, e.getMessage());
            securityCheckTask.callback.failure("9995");
        } catch (SQLException e) {
            SdkLog.error(CFABase.TAG, e.getMessage());
            securityCheckTask.callback.failure("9995");
        } catch (ServiceNotInitializedException e) {
            SdkLog.error(CFABase.TAG, e.getMessage());
            securityCheckTask.callback.failure("9995");
        } finally {
            SdkLog.debug(CFABase.TAG, "finally invoke" + " out");
        }
    }
}
