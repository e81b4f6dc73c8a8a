/*
 * Runs the network deregistration once the pre-checks pass. It resolves the registered card,
 * builds the merchant details and starts the hcesdk deregistration task, whose result returns
 * through DeregistrationResultCallback to Deregistration.onResult. Every early exit clears the
 * deregistration's in-progress flag, so a later invoke is not ignored.
 */
package com.quamera.nofsdk.request;

import android.os.AsyncTask;

import com.zalnovex.nets.hcesdk.exception.ServiceNotInitializedException;
import com.zalnovex.netspay.api.NetspayService;
import com.zalnovex.netspay.model.MerchantInfo;
import com.zalnovex.netspay.task.NofDeRegistrationTask;
import com.quamera.nofsdk.exception.CardNotRegisteredException;
import com.quamera.nofsdk.util.NetworkChecker;
import com.quamera.nofsdk.util.Logger;
import com.quamera.nofsdk.util.SharedPrefs;

public class DeregistrationTask implements Runnable {
    public final PreDeregistrationCheck preCheck;

    public DeregistrationTask(PreDeregistrationCheck preCheck) {
        this.preCheck = preCheck;
    }

    @Override
    public void run() {
        try {
            NetspayService nofService = NetspayService.getInstance();
            // This must come before MerchantInfo: getCardId also stores the card's mid and muid on
            // NofService, which the constructor below reads.
            final String cardId = preCheck.deregistration.getCardId();

            MerchantInfo merchantInfo = new MerchantInfo(NofService.getMid(),
                    NofService.getAppId(),
                    NofService.getMuid(),
                    NofService.getTroubleshootingId());
            AsyncTask task = new NofDeRegistrationTask(
                    merchantInfo,
                    cardId,
                    SharedPrefs.deviceModel(),
                    new DeregistrationResultCallback(this));
            // With no network, failure "9979" is reported and task.execute is not run.
            if (!NetworkChecker.isNetworkAvailable(NofService.getAppContext())) {
                VGuardService.onActivityPaused();
                preCheck.deregistration.inProgress.set(false);
                preCheck.callback.failure("9979");
                return;
            }
            // The task runs asynchronously, and inProgress stays set until onResult clears it.
            task.execute();
        } catch (ServiceNotInitializedException e1) {
            Logger.debug(Deregistration.class.getName(), "The NOF Service has not been initialized  when invoking Deregistration");
            preCheck.deregistration.inProgress.set(false);
            VGuardService.onActivityPaused();
        } catch (final CardNotRegisteredException | com.quamera.nofsdk.exception.ServiceNotInitializedException e) {
            preCheck.deregistration.inProgress.set(false);
            VGuardService.onActivityPaused();
            preCheck.callback.failure("99");
        }

    }
}
