/*
 * Zoom scan fragment for authentication that turns scanner events into presenter or activity
 * actions. An internal error becomes an OCR-loading IxrerexError, and scan completion finishes the
 * presenter whatever the success flag. Cancel and back are forwarded to the host activity.
 */
package ixrerex.auth;

import com.ixrerex.analytics.IxrerexAnalytics;
import com.ixrerex.analytics.MobileEvents;
import com.ixrerex.analytics.UserAction;
import com.ixrerex.auth.AuthenticationActivity;
import com.ixrerex.auth.presentation.AuthenticationPresenter;
import com.ixrerex.commons.utils.DeviceRotationManager;
import com.ixrerex.core.mvp.presenter.RequiresPresenter;
import com.ixrerex.sdk.exception.IxrerexError;
import com.ixrerex.zoom.view.fragment.ZoomFragment;

@RequiresPresenter(AuthenticationPresenter.class)
public class AuthenticationFragment extends ZoomFragment<AuthenticationPresenter, AuthFragmentCallback> {

    @Override
    public DeviceRotationManager getRotationManager() {
        return callback.getRotationManager();
    }

    @Override
    public void internalError(int reason) {
        onError(new IxrerexError(AuthErrorReason.OCR_LOADING_FAILED, 0, reason));
    }

    @Override
    public void scanComplete(boolean success) {
        getPresenter().finish();
    }

    @Override
    public void userCanceled() {
        IxrerexAnalytics.add(MobileEvents.userAction(IxrerexAnalytics.getSessionId(), null, UserAction.CLOSE));
        ((AuthenticationActivity) getActivity()).cancel(new IxrerexError(AuthErrorReason.CANCEL_TYPE_USER, 0, detailCode));
    }

    @Override
    public void userClickBack() {
        getActivity().onBackPressed();
    }

}
