/*
 * Intent with the CLOSE_SDK action that carries the extras read by AuthMobileController.finishSDK.
 * The success constructor sets the result data and RESULT_OK, the error constructor sets the error
 * code and message with RESULT_CANCELED, and the no-argument constructor sets only the action.
 */
package ixrerex.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerex.auth.AuthenticationResult;

public class CloseSdkIntent extends Intent {
    /**
     * createFromParcel ignores the parcel, so a restored instance has only the action and none of
     * the extras.
     */
    public static final Parcelable.Creator<CloseSdkIntent> CREATOR = new Parcelable.Creator<CloseSdkIntent>() {
        @Override
        public CloseSdkIntent createFromParcel(Parcel source) {
            return new CloseSdkIntent();
        }

        @Override
        public CloseSdkIntent[] newArray(int size) {
            return new CloseSdkIntent[size];
        }
    };

    public CloseSdkIntent() {
        super("com.ixrerex.auth.CLOSE_SDK");
    }

    public CloseSdkIntent(AuthenticationResult authenticationResult, String transactionReference) {
        super("com.ixrerex.auth.CLOSE_SDK");
        putExtra("com.ixrerex.auth.AuthenticationSDK.EXTRA_SCAN_DATA", authenticationResult);
        putExtra("com.ixrerex.auth.AuthenticationSDK.EXTRA_TRANSACTION_REFERENCE", transactionReference);
        putExtra("com.ixrerex.auth.RESULT", Activity.RESULT_OK);
    }

    public CloseSdkIntent(String errorCode, String errorMessage, String transactionReference) {
        super("com.ixrerex.auth.CLOSE_SDK");
        putExtra("com.ixrerex.auth.AuthenticationSDK.EXTRA_TRANSACTION_REFERENCE", transactionReference);
        // finishSDK reports this value as the cancellation code.
        putExtra("com.ixrerex.auth.AuthenticationSDK.EXTRA_ERROR_CODE", errorCode);
        putExtra("com.ixrerex.auth.AuthenticationSDK.EXTRA_ERROR_MESSAGE", errorMessage);
        putExtra("com.ixrerex.auth.RESULT", Activity.RESULT_CANCELED);
    }

}
