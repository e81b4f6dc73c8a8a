package com.ixrerex;

import androidx.appcompat.app.AppCompatActivity;

import com.ixrerex.sdk.models.CredentialsModel;

/**
 * The screen that an SDK starts: it runs with the credentials that the SDK put into its intent.
 */
public abstract class MobileActivity extends AppCompatActivity {

    // An object handed on to the next SDK screen that is started
    private static Object appendedObject;

    public static void appendObject(Object object) {
        appendedObject = object;
    }

    public CredentialsModel getCredentialsModel() {
        // Null when the intent has no credentials; the cast throws if another type sits under the
        // key.
        return (CredentialsModel) getIntent().getSerializableExtra(MobileSDK.EXTRA_CREDENTIALS);
    }
}
