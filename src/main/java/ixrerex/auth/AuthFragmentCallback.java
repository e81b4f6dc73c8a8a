/*
 * Fragment callback typed to AuthActivityCallback that also supplies the device rotation manager.
 */
package ixrerex.auth;

import com.ixrerex.commons.utils.DeviceRotationManager;
import com.ixrerex.sdk.view.fragment.IBaseFragmentCallback;

public interface AuthFragmentCallback extends IBaseFragmentCallback<AuthActivityCallback> {

    DeviceRotationManager getRotationManager();

}
