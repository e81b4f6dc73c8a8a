/*
 * Hosts a secure PIN entry screen for a CFA payment. The launching intent's extras carry the
 * server random, modulus, exponent, message, issuer id and last four digits. onCreate picks one of
 * two PIN overlay fragments by whether the issuer id is listed in the card_issuerid resource
 * array. The fragment calls back into this activity, which forwards the PIN block or error code to
 * the instance from NofService.getCFAInstance() and then finishes. Pressing back reports error
 * code "9992" the same way.
 */
package com.quamera.nofsdk.request;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quamera.nofsdk.R;
import com.quamera.nofsdk.util.Logger;

import java.util.Arrays;

public class CFAPinActivity extends AppCompatActivity
        implements PinOverlayFragment.PinCallback, PinOverlayOtherIssuerIdFragment.PinBlockCallback{

    public static final String logTag = CFAPinActivity.class.getName();
    /**
     * Set and read only through setCallback and getCallback; the overlays shown here are given the
     * activity itself as their callback.
     */
    public PinOverlayFragment.PinCallback pinCallback;

    /**
     * An overlay fragment calls this with the finished PIN block. The isFinishing guards make
     * finish run once, and the activity closes even when no CFA instance exists.
     */
    @Override
    public void pinBlockSuccess(String pinBlock, int i,String data) {
        Logger.debug(logTag, "-> pin block received");
        CFABase payment = NofService.getCFAInstance();
        if (payment != null) {
            payment.pinBlockSuccess(pinBlock,i,data);
            if(!isFinishing()){
                finish();
            }
        } else {
            Logger.debug(logTag, "Could not retrieve CFA Instance");
        }
        if(!isFinishing()){
            finish();
        }
    }

    public void setCallback(PinOverlayFragment.PinCallback callback) {
        this.pinCallback = callback;
    }

    public PinOverlayFragment.PinCallback getCallback() {
        return pinCallback;
    }

    /**
     * The error code goes to the CFA instance, and finish may already have run there, so the later
     * isFinishing check stops a second call; with no CFA instance the activity still closes.
     */
    @Override
    public void pinBlockFailure(String errorCode) {
        CFABase payment = NofService.getCFAInstance();
        if (payment != null) {
            payment.pinBlockFailure(errorCode);
            finish();
        } else {
            Logger.debug(logTag, "Could not retrieve CFA Instance");
        }
        if(!isFinishing()){
            finish();
        }
    }

    /**
     * A back press counts as a cancelled PIN entry and reports "9992"; super.onBackPressed runs
     * first and usually finishes the activity already, which is why finish is guarded.
     */
    @Override
    public void onBackPressed() {
        VGuardService.onActivityPaused();
        super.onBackPressed();
        CFABase payment = NofService.getCFAInstance();
        if (payment != null) {
            payment.pinBlockFailure("9992");
            if(!isFinishing()){
                finish();
            }
        } else {
            Logger.debug(logTag, "Could not retrieve CFA Instance");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Logger.debug(logTag, "D =>false");
        // FLAG_SECURE blocks screenshots and screen recording of the PIN pad and hides its content
        // in the recent-apps view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_cfapin);

        Bundle extras = getIntent().getExtras();
        // Without extras no overlay fragment is added.
        if (extras != null) {
            Logger.debug("dd", "serverRandom:" + extras.getString("serverRandom"));
            Logger.debug("dd", "modulus:" + extras.getString("modulus"));
            Logger.debug("dd", "exponent:" + extras.getString("exponent"));
            Logger.debug("dd", "message:" + extras.getString("message"));
            Logger.debug("dd", "issuerId:" + extras.getString("issuerId"));
            Logger.debug("dd", "last4digit:" + extras.getString("last4digit"));
            Logger.debug("dd", "processType:" + extras.getString("processType"));
            final View view = findViewById(R.id.container_cfapin_overlay);
            String serverRandom = extras.getString("serverRandom");
            String msg = extras.getString("message");
            String modulus = extras.getString("modulus");
            String exponent = extras.getString("exponent");
            String issuerId = extras.getString("issuerId");
            String last4digit = extras.getString("last4digit");
            // indexOf gives -1 when the issuer id is null or not in card_issuerid; for example, a
            // listed id at index 2 takes the card-logo overlay, while an unlisted one takes the
            // other-issuer overlay.
            int indexIssuerId = Arrays.asList(getResources().getStringArray(R.array.card_issuerid)).indexOf(issuerId);
            Logger.debug(logTag, "indexIssuerId = "+indexIssuerId);
            if (indexIssuerId>=0) {
                // onCreate runs on the main thread, so runOnUiThread executes the lambda at once
                // rather than posting it.
                this.runOnUiThread(() -> showPinOverlay(serverRandom, view,modulus,exponent,msg,issuerId,last4digit));
            } else {
                this.runOnUiThread(() -> showOtherIssuerPinOverlay(serverRandom, view,modulus,exponent,msg,issuerId,last4digit));
            }

        }

    }

    private void showOtherIssuerPinOverlay(String serverRandom,
                                           View view,
                                           String modulus,
                                           String exponent,
                                           String msg,
                                           String issuerId,
                                           String last4digit) {
        Logger.debug(logTag, "doPinFlow - serverRandom : " + serverRandom);
        // Make PIN pad visible
        view.setVisibility(View.VISIBLE);

        // Add the PIN overlay fragment unless it is already shown
        final FragmentManager fm = getSupportFragmentManager();

        // The tag lookup keeps a second fragment from being stacked when one with this tag already
        // exists, such as one the FragmentManager restored after the activity was recreated.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("PIN_OVERLAY_FRAGMENT_OTHERS");
        if (!(fragment instanceof PinOverlayOtherIssuerIdFragment)) {
            PinOverlayOtherIssuerIdFragment pinFragment = PinOverlayOtherIssuerIdFragment.getInstance(modulus,
                    exponent,
                    serverRandom,msg,issuerId,last4digit);
            // The activity is the fragment's result listener, so the PIN block or failure comes
            // back through pinBlockSuccess or pinBlockFailure.
            pinFragment.setCallback(CFAPinActivity.this);
            fm.beginTransaction()
                    .add(R.id.container_cfapin_overlay, pinFragment, "PIN_OVERLAY_FRAGMENT_OTHERS")
                    .commit();
        }
    }

    private void showPinOverlay(String serverRandom,
                                View view,
                                String modulus,
                                String exponent,
                                String msg,
                                String issuerId,
                                String last4digit) {
        Logger.debug(logTag, "doPinFlow with card logo - serverRandom : " + serverRandom);
        // Make PIN pad visible
        view.setVisibility(View.VISIBLE);

        // Add the PIN overlay fragment unless it is already shown
        final FragmentManager fm = getSupportFragmentManager();

        // This is the same guard as the other-issuer overlay under its own tag, so the two
        // overlays are tracked separately.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("PIN_OVERLAY_FRAGMENT");
        if (!(fragment instanceof PinOverlayFragment)) {
            PinOverlayFragment pinFragment = PinOverlayFragment.getInstance(modulus,
                    exponent,
                    serverRandom,msg,issuerId,last4digit);
            pinFragment.setCallback(CFAPinActivity.this);
            fm.beginTransaction()
                    .add(R.id.container_cfapin_overlay, pinFragment, "PIN_OVERLAY_FRAGMENT")
                    .commit();
        }
    }
}
