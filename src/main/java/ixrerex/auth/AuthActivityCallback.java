/*
 * Marker interface for authentication activity callbacks; adds nothing to IBaseActivityCallback.
 */
package ixrerex.auth;

import com.ixrerex.sdk.view.fragment.IBaseActivityCallback;

public interface AuthActivityCallback extends IBaseActivityCallback {

}
