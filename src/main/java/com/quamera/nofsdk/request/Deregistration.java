package com.quamera.nofsdk.request;

import com.zalnovex.nets.hcesdk.exception.DBNotInitialisedException;
import com.zalnovex.nets.hcesdk.orm.DB;
import com.zalnovex.nets.hcesdk.orm.database.NOFCardData;
import com.zalnovex.nets.hcesdk.orm.dbUpdate.UpdateDB;
import com.zalnovex.netspay.api.NetspayService;
import com.quamera.nofsdk.exception.CardNotRegisteredException;
import com.quamera.nofsdk.exception.ServiceNotInitializedException;
import com.quamera.nofsdk.util.HceManager;
import com.quamera.nofsdk.util.SdkInitializer;
import com.quamera.nofsdk.util.Logger;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Deregistration class to manage the Binding between a physical card and the NETSPay SDK.
 * Only invoke this class if you are sure that the card has already Binded with NETSPay SDK.
 *
 * @see StatusCallback
 */
@SuppressWarnings({"WeakerAccess", "SpellCheckingInspection", "unused"})
public class Deregistration extends SyncBase implements RequestInterface {


    /**
     * Field containing the Deregistration callback function responsible for handling the result
     * and informing the caller of the success or failure of initiate action.
     */
    public StatusCallback<String, String> callback;

    /**
     * Flag that debounces multiple calls invocations.
     */
    public AtomicBoolean inProgress;

    {
        // The flag starts cleared; every exit path of a deregistration attempt must clear it
        // again, or later invoke calls are ignored.
        inProgress = new AtomicBoolean(false);
    }

    /**
     * Retrieves the card ID of the first registered NOF card and stores its merchant details.
     *
     * @return the card identifier for the NOF
     */
    final String getCardId() throws ServiceNotInitializedException, CardNotRegisteredException {

        // SQL and other errors are only logged here, so they end in the CardNotRegisteredException
        // below rather than propagating.
        NOFCardData cardData = null;
        try {
            NOFCardData firstCard = DB.getInstance().getFirstNOFCard();
            // The card's merchant identifiers are stored on NofService because DeregistrationTask
            // reads them right after this call.
            NofService.setMid(firstCard.getMid());
            NofService.setMuid(firstCard.getMuid());
            cardData = firstCard;
        } catch (final DBNotInitialisedException e1) {
            Logger.logException(Deregistration.class.getName(), e1);
            inProgress.set(false);
            throw new ServiceNotInitializedException("The Database was not initialized");
        } catch (SQLException e) {
            Logger.logException(Deregistration.class.getName(), e);
        } catch (Exception e) {
            Logger.logException(Deregistration.class.getName(), e);
        }

        if (cardData != null && cardData.getNofCardID() != null) {
            return cardData.getNofCardID();
        }

        Logger.debug(Deregistration.class.getName(), "Could not retrieve card ID");
        // The in-progress flag is cleared before throwing so a later invoke can run.
        inProgress.set(false);
        VGuardService.onActivityPaused();
        throw new CardNotRegisteredException("No card found");
    }
    
    /**
     * Deregistration result callback handler method.
     * <ul>
     * <li>On success the stored card data is purged, the database is updated and the user
     * callback success method is invoked.
     * <li>On failure the user callback failure method is invoke.
     * </ul>
     *
     * @param status A boolean flag telling the success or failure of the request.
     * @param data   A Message object containing the result message data.
     */
    @SuppressWarnings("WeakerAccess")
    final void onResult(final boolean status, final String data) {
        // Cleared first so that every result, including one with no callback, ends the in-progress
        // state.
        inProgress.set(false);
        if (null == callback) {
            Logger.debug(Deregistration.class.getName(), "Callback Weak Reference was null!");
            VGuardService.onActivityPaused();
            return;
        }
        if (status) {
            Logger.debug(Deregistration.class.getName(), "resetDB()");
            // Local card data is purged only on success; an exception from the database update is
            // logged and success is still reported.
            HceManager.purgeData(NofService.getAppContext());
            try {
                UpdateDB.updateDB(NetspayService.getInstance());
            } catch (Exception e) {
                Logger.debug(Deregistration.class.getName(), "exception "+e.getMessage());
                e.printStackTrace();
            }
            this.callback.success(data);
        } else {
            callback.failure(data);
        }
        VGuardService.onActivityPaused();
    }
    
    /**
     * Initiate the Deregistration between the card details and NETSPay mobile app.
     *
     * @param callback The callback that will be informed when performing deregistration success or failure.
     * @throws ServiceNotInitializedException If the NOF service has not been initialized.
     * @see Deregistration
     */
    @Override
    public void invoke(final StatusCallback callback) throws ServiceNotInitializedException, CardNotRegisteredException {
        // Calls made while a request is running return silently, without any callback.
        if (inProgress.get()) {
            return;
        }
        inProgress.set(true);
        this.callback = callback;

        if (!NofService.isInitialized()) {
            Logger.debug(Deregistration.class.getName(), "NOF service was not initialized when invoking Deregistration");
            // The flag was set above and is cleared again on this path.
            inProgress.set(false);
            throw new ServiceNotInitializedException("The NOF Service has not been initialized while calling Deregistration.invoke");
        }

        final SdkInitializer sdkInitializer = new SdkInitializer();
        // PreDeregistrationCheck runs after earlier jobs are scanned and decides which task to
        // post.
        sdkInitializer.scanPreviousJobs(this, new PreDeregistrationCheck(this, callback));
    }
}
