package com.quamera.nofsdk.request;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalnovex.netspay.api.HCEConfiguration;
import com.quamera.crypto.NetsSecureEditText;
import com.quamera.nofsdk.R;
import com.quamera.nofsdk.util.LoadingDialog;
import com.quamera.nofsdk.util.Logger;

import java.util.Arrays;
import java.util.List;

/**
 * The PinOverlayFragment produces an input for the PIN. The fragment is required to be specified with a public key modulus, exponent and id.
 *
 * See getInstance method as a factory method to instantiate the fragment
 */
public class PinOverlayFragment extends Fragment implements NetsSecureEditText.NetsSecureEditTextCallback {

    /**
     * Tag under which the host activity adds this fragment. finishPinOverlay removes it again.
     */
    public static final String FRAG_TAG = "PIN_OVERLAY_FRAGMENT";
    public static final String logTag = PinOverlayFragment.class.getName();

    public String hint; //hint to be displayed in the pin field
    /**
     * getInstance replaces this default with the limit from HCEConfiguration.
     */
    public int pinAttemptsLimit = 3; // Default to 3

    public String publicKeyExponent;
    public String publicKeyModulus;
    public String publicKeyId;

    public String issuerId;
    public String cardLast4Digits;

    public PinCallback pinCallback;
    /**
     * Counts failed PIN block generations for this fragment instance. It is never reset, so the
     * remaining attempts only decrease.
     */
    public int failedAttempts = 0;

    /**
     * Makes cancellation one-shot, so repeated taps or repeated cancel events report failure only
     * once.
     */
    public Boolean pinCancelled = false;

    /**
     * Set when a PIN is submitted. A value of 0 means no submission has happened yet.
     */
    public Long pinSubmitTime = 0L;

    public NetsSecureEditText pinEditText;
    public AlertDialog invalidPinDialog;
    public LoadingDialog loadingDialog;

    public interface PinCallback {
        public void pinBlockSuccess(String pinBlock, int keyIndex, String sessionKeyId);
        public void pinBlockFailure(String errorCode);
    }

    /**
     * Instantiate the PinOverlayFragment
     * @param publicKeyId
     * @param publicKeyExponent
     * @param publicKeyModulus
     * @param hint
     * @param issuerId
     * @param cardLast4Digits
     * @return
     */
    public static PinOverlayFragment getInstance(
            String publicKeyId,
            String publicKeyExponent,
            String publicKeyModulus,
            String hint,
            String issuerId,
            String cardLast4Digits) {
        PinOverlayFragment instance = new PinOverlayFragment();
        // Assumes HCEConfiguration has been initialized, because the limit is read from it.
        instance.pinAttemptsLimit = HCEConfiguration.getPinTryLimit();
        instance.publicKeyId = publicKeyId;
        instance.publicKeyExponent = publicKeyExponent;
        instance.publicKeyModulus = publicKeyModulus;
        instance.hint = hint;
        instance.issuerId = issuerId;
        instance.cardLast4Digits = cardLast4Digits;
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pin_overlay, container, false);
    }

    /**
     * Cancels the PIN entry once and reports the cancellation to the callback
     */
    private void closePinByCancel() {
        // The 100 ms delay defers the failure report and teardown to a later message. The fragment
        // is removed and the host activity is finished after the callback runs.
        if (!pinCancelled) {
            pinCancelled = true;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // "9992" is the code reported when the user cancels.
                    pinCallback.pinBlockFailure("9992");
                    finishPinOverlay();
                    getActivity().finish();
                }
            }, 100);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pinEditText = (NetsSecureEditText) view.findViewById(R.id.et_pin_overlay_pin);
        pinEditText.setHint(hint);
        setupPinPadConfig();
        TextView cardInfoLast4DigitTextView = (TextView) view.findViewById(R.id.cardInfoLast4digit);
        cardInfoLast4DigitTextView.setText(cardLast4Digits);
        // The card_png and card_issuerid arrays are matched by position. An issuer not in the list
        // gives index -1, and then no card image is set.
        TypedArray cardPngTypedArray = getResources().obtainTypedArray(R.array.card_png);
        String[] issuerStringArray = getResources().getStringArray(R.array.card_issuerid);
        for (int i = 0; i < issuerStringArray.length; i++) Logger.debug(logTag,"StringArray i=" + issuerStringArray[i].toString());
        List<String> issuerArrayList = Arrays.asList(issuerStringArray);
        for (int i = 0; i < issuerArrayList.size(); i++) Logger.debug(logTag,"ArrayList i=" + issuerArrayList.get(i));
        ImageView issuerCardInfo = (ImageView)view.findViewById(R.id.cardinfo);
        Logger.debug(logTag,"indexOf ("+issuerId+")=" + issuerArrayList.indexOf(issuerId));
        // The TypedArray is not recycled after use.
        int issuerIndex = issuerArrayList.indexOf(issuerId);
        if (issuerIndex >= 0) {
            issuerCardInfo.setImageResource(cardPngTypedArray.getResourceId(issuerIndex, 3));
        }
        //Handle tap on close from header
        ImageView closeImgView = (ImageView) view.findViewById(R.id.btnClosePinPad);
        closeImgView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                closePinByCancel();
            }
        });
    }

    /**
     * Set the listener call back which produces the response for success or failure inputting the PIN and PIN block generation
     * @param pinCallback
     */
    public void setCallback(PinCallback pinCallback) {
        this.pinCallback = pinCallback;
    }

    /**
     * Dismisses the loading spinner and reports the generated PIN block
     * @param pinBlock
     * @param keyIndex
     * @param sessionKeyId
     */
    private void onPinBlockSuccess(String pinBlock, int keyIndex, String sessionKeyId) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Hides any invalid-PIN dialog left open from an earlier attempt before reporting success.
        showInvalidPinDialog(false);

        // The callback must run before finishPinOverlay, because that method sets pinCallback to
        // null.
        pinCallback.pinBlockSuccess(pinBlock, keyIndex, sessionKeyId);
        finishPinOverlay();
    }

    /**
     * Maintain the count of the failed attempts and end the overlay once the limit is reached
     */
    private void onPinBlockError(String errCode) {
        Logger.debug(logTag, "Error in pin block generation: " + errCode);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Example: with a limit of 3, the third failure leaves 0 attempts, so the failure is
        // reported and the overlay closes. Earlier failures only show the dialog.
        failedAttempts += 1;
        int remainingAttempts = pinAttemptsLimit - failedAttempts;
        if (remainingAttempts <= 0) {
            pinCallback.pinBlockFailure(errCode);
            finishPinOverlay();
            return;
        }
        showInvalidPinDialog(true);
    }

    /**
     * Method to set pin keyboard
     */
    public void setupPinPadConfig() {
        pinEditText.bringToFront();
        pinEditText.setText("");
        // The secure edit text encrypts the PIN with this key. The key fields must be set through
        // getInstance before the view is created.
        pinEditText.setPublicKeyData(this.publicKeyModulus, this.publicKeyExponent, this.publicKeyId);
        pinEditText.setCallback(this);
    }

    /**
     * Method called on success to display the invalid pin dialog or end the overlay
     *
     * @param pinBlock
     * @param keyIndex
     * @param sessionKeyId
     */
    @Override
    public void successGeneratedPinBlock(String pinBlock, int keyIndex, String sessionKeyId) {
        // This always evaluates to 800, so success is reported 800 ms later no matter when the PIN
        // was submitted.
        Long delay = (pinSubmitTime + 800) - pinSubmitTime;
        if (delay < 0) {
            delay = 0L;
        }
        new android.os.Handler(Looper.getMainLooper()).postDelayed(
                () -> onPinBlockSuccess(pinBlock, keyIndex, sessionKeyId),
                delay);
    }

    /**
     * Method called on failed to handle the PIN attempts
     *
     * @param errCode
     */
    @Override
    public void failedGeneratedPinBlock(String errCode) {
        Long delay = 0L;
        // Failure is delayed 800 ms only after a submission has happened; before that it is
        // reported at once.
        if (pinSubmitTime > 0) {
            delay = (pinSubmitTime + 800) - pinSubmitTime;
        }
        if (delay < 0) {
            delay = 0l;
        }
        new android.os.Handler(Looper.getMainLooper()).postDelayed(
                () -> onPinBlockError(errCode),
                delay);
    }

    /**
     * If user cancels, the overlay closes and error code response is returned
     */
    @Override
    public void cancelTransaction() {
        closePinByCancel();
    }

    /**
     * Display the loading spinner until onSuccess or onFailure method is called
     */
    @Override
    public void onPinSubmitted() {
        Logger.debug(logTag, "Submitted PIN. Generating PIN Block");
        // Saved so that the result handlers can tell whether a PIN was ever submitted.
        pinSubmitTime = Long.valueOf(System.currentTimeMillis());
        loadingDialog = com.quamera.nofsdk.util.LoadingDialog.show(requireContext(), "Loading...", true, null);
    }

    /**
     * Hides the keyboard and removes the fragment. Clearing the callback afterwards prevents any
     * later result from reaching the caller.
     */
    private void finishPinOverlay() {
        showKeyboard(false);
        getFragmentManager().beginTransaction().remove(this).commit();
        pinCallback = null;
    }

    /**
     * Shows or hides the invalid PIN dialog
     */
    private void updateInvalidPinDialog(boolean show) {
        if (show) {
            displayInvalidPinDialog();
        } else {
            hideInvalidPinDialog();
        }
    }

    /**
     * Displays the invalid PIN dialog with the remaining attempts
     */
    private void displayInvalidPinDialog() {
        // Replaces any open dialog, so at most one invalid-PIN dialog is shown at a time.
        if (invalidPinDialog != null && invalidPinDialog.isShowing()) {
            invalidPinDialog.dismiss();
        }
        int remainingAttempts = pinAttemptsLimit - failedAttempts;
        invalidPinDialog = new AlertDialog.Builder(requireContext())
                .setTitle("Invalid Pin")
                .setMessage("You have " + remainingAttempts + " attempts remaining.")
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                hideInvalidPinDialog();
                                // Clearing focus first and requesting it again after 300 ms lets
                                // the keypad reopen once the dialog has closed.
                                pinEditText.clearFocus();
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        pinEditText.requestFocus();
                                    }
                                }, 300);
                            }
                        }).create();
        invalidPinDialog.show();
    }

    /**
     * Hides the invalid PIN dialog
     */
    private void hideInvalidPinDialog() {
        if (invalidPinDialog != null && invalidPinDialog.isShowing()) {
            invalidPinDialog.dismiss();
        }
        invalidPinDialog = null;
    }

    /**
     * Shows or hides the invalid PIN dialog on the UI thread
     * @param show
     */
    private void showInvalidPinDialog(boolean show) {
        // Skipped when the fragment is detached or the activity is finishing, because no dialog
        // can be shown then.
        if (getActivity() == null || requireActivity().isFinishing()) {
            return;
        }
        requireActivity().runOnUiThread(() -> updateInvalidPinDialog(show));
    }

    /**
     * Method to show the open keyboard
     *
     * @param show
     */
    private void showKeyboard(boolean show) {
        InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (show) {
            Logger.debug(logTag, "On Resume Pin should show");
            pinEditText.requestFocus();
        } else {
            View view = requireActivity().getCurrentFocus();
            // When nothing has focus, a temporary view supplies a window token. That view is never
            // attached, so the token is null.
            if (view == null) {
                view = new View(requireActivity());
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                ViewGroup parent = ((ViewGroup) view.getParent());
                if (parent != null) {
                    parent.removeView(view);
                }
            } else {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(logTag, "On Resume Pin");
        // Focusing the PIN field on every resume brings the secure keypad back after the app
        // returns from the background.
        pinEditText.requestFocus();
    }
}
