/*
 * Button that restyles itself on each setEnabled call: it fetches fresh normal and disabled
 * backgrounds, resolves text, fill and border colors from the active customization, tints and
 * strokes the chosen drawable, sets it as background and only then changes the enabled state. The
 * palette comes from lowLightCustomization while ZoomSDK reports low-light mode and from
 * currentCustomization otherwise. setupButtonForIdentityCheck switches to the ID-scan colors and
 * the secondary border width and corner radius, and applies them at once.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

/**
 * This class represents a button that can be themed.
 */
class ThemedButton extends AppCompatButton {

    public ThemedButton(Context context) {
        super(context);
    }

    public ThemedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Last resolved styling values, recomputed in full on every setEnabled call.
     */
    private int textColor;
    private int backgroundColor;
    private int borderColor;
    /**
     * Receives the border width in dp.
     */
    private int buttonWidth;
    /**
     * Receives the corner radius in dp.
     */
    private int buttonHeight;
    private Drawable normalBackground;
    private Drawable disabledBackground;

    /**
     * When true, styling reads idScanCustomization instead of guidanceCustomization.
     */
    private boolean identityMode = false;

    public void setupButtonForIdentityCheck() {
        identityMode = true;
        // Re-applies styling with the unchanged enabled state so the new palette shows right away.
        setEnabled(isEnabled());
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Both drawables are reloaded on each call; only the one matching the new state is styled
        // and set.
        normalBackground = ContextCompat.getDrawable(getContext(), R.drawable.zoom_button_background);
        disabledBackground = ContextCompat.getDrawable(getContext(), R.drawable.zoom_button_disabled_background);
        Drawable enabledDrawable = enabled ? normalBackground : disabledBackground;

        if (identityMode) {
            // Low-light mode is checked separately for each value, so every color follows the mode
            // as it is at this moment.
            textColor = ZoomThemeUtils.resolveColor(getContext(), (enabled ? (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).idScanCustomization.buttonTextNormalColor : (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).idScanCustomization.buttonTextDisabledColor));
            backgroundColor = ZoomThemeUtils.resolveColor(getContext(), (enabled ? (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).idScanCustomization.buttonBackgroundNormalColor : (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).idScanCustomization.buttonBackgroundDisabledColor));
            borderColor = ZoomThemeUtils.resolveColor(getContext(), (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).idScanCustomization.buttonBorderColor);
            // Identity mode uses the secondary border width and corner radius.
            buttonWidth = ZoomThemeUtils.getSecondaryButtonBorderWidth();
            buttonHeight = ZoomThemeUtils.getSecondaryButtonCornerRadius();
        }
        else {
            textColor = ZoomThemeUtils.resolveColor(getContext(), (enabled ? (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).guidanceCustomization.buttonTextNormalColor : (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).guidanceCustomization.buttonTextDisabledColor));
            backgroundColor = ZoomThemeUtils.resolveColor(getContext(), (enabled ? (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).guidanceCustomization.buttonBackgroundNormalColor : (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).guidanceCustomization.buttonBackgroundDisabledColor));
            borderColor = ZoomThemeUtils.resolveColor(getContext(), (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).guidanceCustomization.buttonBorderColor);
            buttonWidth = ZoomThemeUtils.getButtonBorderWidth();
            buttonHeight = ZoomThemeUtils.getButtonCornerRadius();
        }

        setTextColor(textColor);
        ZoomThemeUtils.applyButtonDrawableColor(getContext(), this, enabledDrawable, backgroundColor);
        // The border width becomes whole pixels: dp to px times the frame sizeRatio of
        // currentCustomization, rounded, so 4.0 px at ratio 1.5 gives 6; the corner radius is
        // scaled the same way but stays a float.
        ZoomThemeUtils.applyButtonStroke(getContext(), this, enabledDrawable, borderColor, Math.round(DimensionUtils.dpToPx(buttonWidth) * ZoomSDK.currentCustomization.frameCustomization.sizeRatio), DimensionUtils.dpToPx(buttonHeight) * ZoomSDK.currentCustomization.frameCustomization.sizeRatio);
        setBackground(enabledDrawable);

        // The enabled state changes only after the new background is in place.
        super.setEnabled(enabled);
    }
}
