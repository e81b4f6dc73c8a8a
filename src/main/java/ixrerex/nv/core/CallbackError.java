package ixrerex.nv.core;

import android.content.Intent;

import com.ixrerex.nv.NetverifySDK;
import com.ixrerex.nv.models.InitiateModel;

/**
 * The result intent of a scan that ended with an error: code, message and, when the scan was
 * created, its reference.
 */
public class CallbackError extends Intent {

    public CallbackError(String errorCode, String errorMessage, InitiateModel initiateModel) {
        putExtra(NetverifySDK.EXTRA_ERROR_CODE, errorCode);
        putExtra(NetverifySDK.EXTRA_ERROR_MESSAGE, errorMessage);
        // When the error came before the scan was created, the result carries no
        // EXTRA_SCAN_REFERENCE extra.
        if (initiateModel != null) {
            putExtra(NetverifySDK.EXTRA_SCAN_REFERENCE, initiateModel.getScanReference());
        }
    }
}
