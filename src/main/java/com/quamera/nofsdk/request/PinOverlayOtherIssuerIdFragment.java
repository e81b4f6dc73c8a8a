package com.quamera.nofsdk.request;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnovex.netspay.api.HCEConfiguration;
import com.quamera.crypto.NetsSecureEditText;
import com.quamera.nofsdk.R;

/**
 * The PIN overlay for issuers that have no card logo in card_issuerid: the same PIN pad and
 * callbacks as PinOverlayFragment, showing only the last four digits of the card.
 */
public class PinOverlayOtherIssuerIdFragment extends PinOverlayFragment {

    /**
     * Adds no methods; callers of this fragment pass a callback of their own named type.
     */
    public interface PinBlockCallback extends PinOverlayFragment.PinCallback {
    }

    public static PinOverlayOtherIssuerIdFragment getInstance(
            String publicKeyId,
            String publicKeyExponent,
            String publicKeyModulus,
            String hint,
            String issuerId,
            String cardLast4Digits) {
        PinOverlayOtherIssuerIdFragment instance = new PinOverlayOtherIssuerIdFragment();
        // The PIN try limit is read from the HCE configuration each time an overlay is created.
        instance.pinAttemptsLimit = HCEConfiguration.getPinTryLimit();
        instance.publicKeyId = publicKeyId;
        instance.publicKeyExponent = publicKeyExponent;
        instance.publicKeyModulus = publicKeyModulus;
        instance.hint = hint;
        instance.issuerId = issuerId;
        instance.cardLast4Digits = cardLast4Digits;
        return instance;
    }

    public void setCallback(PinBlockCallback pinBlockCallback) {
        // Only narrows the accepted callback type; the base setCallback does the work.
        super.setCallback(pinBlockCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pin_overlay_other, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // pinEditText is assigned and hinted before the base class's pad set-up below runs.
        pinEditText = (NetsSecureEditText) view.findViewById(R.id.et_pin_overlay_pin);
        pinEditText.setHint(hint);
        setupPinPadConfig();
        TextView cardInfoLast4DigitTextView = (TextView) view.findViewById(R.id.cardInfoLast4digit);
        // Only the last four digits are shown; this layout has no issuer logo.
        cardInfoLast4DigitTextView.setText(cardLast4Digits);
        // Closing the pad cancels the transaction rather than only hiding the overlay.
        view.findViewById(R.id.btnClosePinPad).setOnClickListener(v -> cancelTransaction());
    }
}
