/*
 * Extends the ApiCall dynamic provider with access to the credentials model.
 */
package ixrerex.auth;

import com.ixrerex.core.network.ApiCall;
import com.ixrerex.sdk.models.CredentialsModel;

public interface CredentialsProvider extends ApiCall.DynamicProvider {

    CredentialsModel getCredentialsModel();

}
