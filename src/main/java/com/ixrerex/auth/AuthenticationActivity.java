/*
 * Runs an authentication flow in one activity that keeps its own ordered list of fragments as a
 * stack. The last entry is shown in the fragment container, and earlier entries are detached but
 * kept. Lifecycle callbacks are forwarded to an AuthMobileController built in the constructor.
 * startFragment, closeFragment and shutdown hold a shared lock, and the first two do nothing once
 * the activity is finishing. Back and home presses go first to a callback registered by the
 * current fragment, otherwise they pop a fragment or end the flow. Every exit builds a
 * CloseSdkIntent and passes it through shutdown, which hands it to the controller, sets the
 * activity result and finishes.
 */
package com.ixrerex.auth;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixrerex.MobileActivity;
import com.ixrerex.analytics.IxrerexAnalytics;
import com.ixrerex.analytics.MobileEvents;
import com.ixrerex.analytics.UserAction;
import com.ixrerex.commons.log.Log;
import com.ixrerex.commons.utils.DeviceRotationManager;
import com.ixrerex.commons.view.CompatibilityLayer;
import com.ixrerex.core.util.DeviceUtil;
import com.ixrerex.persistence.DataAccess;
import com.ixrerex.sdk.exception.IxrerexError;
import com.ixrerex.sdk.models.CredentialsModel;
import com.ixrerex.sdk.view.fragment.IBaseActivityCallback;

import java.util.ArrayList;

import ixrerex.auth.AuthActivityCallback;
import ixrerex.auth.AuthErrorReason;
import ixrerex.auth.AuthFragmentCallback;
import ixrerex.auth.AuthMobileController;
import ixrerex.auth.AuthSettings;
import ixrerex.auth.AuthenticationFragment;
import ixrerex.auth.CloseSdkIntent;

public final class AuthenticationActivity extends MobileActivity implements AuthFragmentCallback {

    /**
     * Monitor held by startFragment, closeFragment and shutdown so that their stack changes and
     * finishing run one at a time.
     */
    public final Object lock = new Object();
    /**
     * The last element is the fragment attached in the container. Elements below it stay added but
     * detached until closeFragment reattaches them.
     */
    public ArrayList<Fragment> fragmentBackstack = null;
    public AuthMobileController sdkManager;
    /**
     * Set through registerActivityCallback and cleared on every start or close of a fragment, so a
     * callback only applies while the fragment that registered it is on top.
     */
    public IBaseActivityCallback activityCallback = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stops a touch outside the window from finishing the activity.
        setFinishOnTouchOutside(false);

        // Outside debug builds, FLAG_SECURE blocks screenshots and screen recording of the window.
        if (!DeviceUtil.isDebug(getApplicationContext())) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.activity_authentication);

        // Without credentials the flow cannot start, so it closes at once with an error result and
        // returns before the controller is set up.
        if (getCredentialsModel() == null) {
            IxrerexError error = new IxrerexError(AuthErrorReason.OCR_LOADING_FAILED, 0, 1000);
            shutdown(new CloseSdkIntent(error.getErrorCode(), error.getLocalizedError(this), null));
            return;
        }

        // The last argument tells the controller whether this is a fresh start (true) or a
        // recreation from saved state (false).
        sdkManager.create(AuthenticationActivity.this, this, getCredentialsModel(), savedInstanceState == null);

        // On first launch the initial fragment is pushed. On recreation the fragment manager
        // restores the fragments itself, so only the list is rebuilt from the keys written in
        // onSaveInstanceState; a count of 2 reads FragmentBackstack0 and then FragmentBackstack1,
        // bottom to top.
        if (savedInstanceState == null) {
            startFragment(new AuthenticationFragment(), false, 0, 0);
        } else {
            int fragments = savedInstanceState.getInt("FragmentBackstackCount", 0);

            for (int x = 0; x < fragments; x++) {
                fragmentBackstack.add(getSupportFragmentManager().getFragment(savedInstanceState, String.format("FragmentBackstack%d", x)));
            }
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeActionContentDescription(getString(R.string.ixrerex_accessibility_quit_scan));
            // Tints the close icon with the theme's colorControlNormal so it matches the other
            // controls.
            TypedValue colorAttr = new TypedValue();
            getTheme().resolveAttribute(R.attr.colorControlNormal, colorAttr, true);
            Drawable drawable = CompatibilityLayer.getDrawable(getResources(), R.drawable.ixrerex_ic_clear);
            drawable.setColorFilter(colorAttr.data, PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(drawable);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            // The count plus one indexed key per fragment lets onCreate rebuild the list in the
            // same order.
            outState.putInt("FragmentBackstackCount", fragmentBackstack.size());

            for (int x = 0; x < fragmentBackstack.size(); x++) {
                getSupportFragmentManager().putFragment(outState, String.format("FragmentBackstack%d", x), fragmentBackstack.get(x));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sdkManager.destroy();
    }

    @Override
    public void announceAccessibilityFragmentTitle() {

    }

    @Override
    public void onStart() {
        super.onStart();
        sdkManager.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        sdkManager.stop();
    }

    @Override
    public void onPause() {
        super.onPause();
        sdkManager.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        sdkManager.resume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1002 is passed to the top fragment, while the activity's own handler
        // still runs for every code.
        if (requestCode == 1002) {
            Fragment topFragment = fragmentBackstack.get(fragmentBackstack.size() - 1);
            topFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        IxrerexAnalytics.add(MobileEvents.userAction(IxrerexAnalytics.getSessionId(), null, UserAction.BACK));

        // A registered callback returning true consumes the press. Otherwise a stack of two or
        // more fragments pops its top, and a stack of one ends the flow as a user cancel.
        if (activityCallback == null || !activityCallback.onBackButtonPressed()) {
            boolean multipleFragments = fragmentBackstack.size() > 1;

            if (multipleFragments) {
                closeFragment(0, R.animator.auth_fade_out);
            } else {
                cancel(new IxrerexError(AuthErrorReason.CANCEL_TYPE_USER));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home is the close icon and never pops a fragment: unless the callback consumes it,
            // the whole flow ends as a user cancel.
            if (activityCallback == null || !activityCallback.onHomeButtonPressed()) {
                IxrerexAnalytics.add(MobileEvents.userAction(IxrerexAnalytics.getSessionId(), null, UserAction.CLOSE));
                AuthSettings settings = DataAccess.load(this, AuthSettings.class);
                IxrerexError error = new IxrerexError(AuthErrorReason.CANCEL_TYPE_USER);
                shutdown(new CloseSdkIntent(error.getErrorCode(), error.getLocalizedError(this), settings != null ? settings.getTransactionReference() : null));
            }
            // Returns true whether or not the callback consumed the press.
            return true;
        }
        return false;
    }

    /**
     * Ends the flow with the given error, adding the stored transaction reference when
     * AuthSettings loads and null otherwise.
     */
    public void cancel(IxrerexError error) {
        AuthSettings settings = DataAccess.load(this, AuthSettings.class);

        shutdown(new CloseSdkIntent(error.getErrorCode(), error.getLocalizedError(this), settings != null ? settings.getTransactionReference() : null));
    }

    /**
     * Pushes target on top of the stack, or, with replace set, swaps it in for the current top;
     * animations apply to this transaction only.
     */
    @Override
    public void startFragment(Fragment target, boolean replace, int enterAnim, int leaveAnim) {
        synchronized (lock) {
            if (isFinishing()) {
                return;
            }

            // Drops the previous fragment's back and home handling; the new fragment must register
            // its own.
            activityCallback = null;

            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setCustomAnimations(enterAnim, leaveAnim);

            // The old top is detached rather than removed, so closeFragment can reattach it later.
            // With replace it also leaves the list, so closing the new fragment returns to the one
            // beneath.
            if (fragmentBackstack.size() > 0) {
                Fragment existingFragment = fragmentBackstack.get(fragmentBackstack.size() - 1);
                if (replace) {
                    fragmentBackstack.remove(existingFragment);
                }
                transaction.detach(existingFragment);
            }

            // A null target only detaches the current top without showing anything new.
            if (target != null) {
                transaction.add(R.id.fragment_container, target);
                fragmentBackstack.add(target);
            }

            // commitAllowingStateLoss lets the change go through after state was saved, and a
            // failure is only logged.
            try {
                transaction.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                Log.printStackTrace(e);
            }
        }
    }

    /**
     * Removes the top fragment and reattaches the one beneath it, if there is one.
     */
    @Override
    public void closeFragment(int enterAnim, int leaveAnim) {
        synchronized (lock) {
            // Cleared before the finishing check, so the callback is dropped even when nothing
            // else happens.
            activityCallback = null;

            if (isFinishing()) {
                return;
            }

            if (fragmentBackstack.size() == 0) {
                return;
            }

            Fragment currentFragment = fragmentBackstack.get(fragmentBackstack.size() - 1);

            FragmentManager manager = getSupportFragmentManager();

            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setCustomAnimations(enterAnim, leaveAnim);
            transaction.remove(currentFragment);
            fragmentBackstack.remove(currentFragment);

            // If the list is now empty, no fragment is attached and the container stays blank.
            if (fragmentBackstack.size() > 0) {
                transaction.attach(fragmentBackstack.get(fragmentBackstack.size() - 1));
            }

            try {
                transaction.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                Log.printStackTrace(e);
            }
        }
    }

    @Override
    public void shutdown(Intent result) {
        synchronized (lock) {
            // The controller receives the intent before its action and result extra are changed.
            sdkManager.finishSDK(result);
            result.setAction("");

            // The result code travels in this extra, defaulting to 0, and is removed so the caller
            // sees it only as the activity result code.
            int result_code = result.getIntExtra("com.ixrerex.auth.RESULT", 0);

            result.removeExtra("com.ixrerex.auth.RESULT");

            setResult(result_code, result);

            finish();
        }
    }

    /**
     * Exposes a label for UI automation as the content description of the fragment container.
     */
    @Override
    public void setUiAutomationString(String str) {
        findViewById(R.id.fragment_container).setContentDescription(str);
    }

    @Override
    public void setUiAutomationId(int id) {
        setUiAutomationString(getResources().getString(id));
    }

    @Override
    public DeviceRotationManager getRotationManager() {
        return sdkManager.getRotationManager();
    }

    @Override
    public CredentialsModel getCredentials() {
        return super.getCredentialsModel();
    }

    @Override
    public void registerActivityCallback(AuthActivityCallback callback) {
        this.activityCallback = callback;
    }

    /**
     * Creates the list and controller before any lifecycle call, so onCreate and every forwarded
     * callback can use them.
     */
    public AuthenticationActivity() {
        this.fragmentBackstack = new ArrayList<>();
        sdkManager = new AuthMobileController();
    }

}
