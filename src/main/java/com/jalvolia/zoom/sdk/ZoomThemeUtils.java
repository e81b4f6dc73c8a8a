/*
 * Turns the SDK's customization settings into pixel sizes, colors, image ids and drawables for the
 * SDK screens. Each size getter takes a configured value, swaps -1 for a built-in default,
 * multiplies it by a device scale factor, then rounds. That factor is
 * ScreenUtils.getScreenAspectRatio() divided by 1.7777778, times the display width in pixels
 * divided by dpToPx(340). Color settings are ints that hold either a literal ARGB color or a
 * resource id; resolveColorType tells them apart and almost every color helper branches on it,
 * reading resources only in the RESOURCE case. Most color getters switch to
 * ZoomSDK.lowLightCustomization whenever low-light mode is active, while
 * ZoomSDK.forceWhiteBackground and the forceOpaque flags override background and stroke colors.
 * The apply methods write their result straight into views or drawables the caller passes in.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalvolia.zoom.sdk.libs.IndicatorSprite;
import com.jalvolia.zoom.sdk.libs.SpinKitView;

/**
 * Shared sizing, color and theme helpers for the SDK screens. Every value is read from
 * ZoomSDK.currentCustomization, or from ZoomSDK.lowLightCustomization when that one is active and
 * sets the field. Nothing is cached, so a change to the customization takes effect on the next
 * call.
 */
final class ZoomThemeUtils {
    //
    // Sizes are scaled by the screen aspect ratio relative to 16:9 (1.7777778) and by the screen width relative to 340.
    //
    static ZoomSize getZoomSize() {
        // Height starts from 60 unless a custom size is set. Unlike the width, the height is
        // scaled below in both cases, so a custom height is treated as a value before device
        // scaling.
        final int preferredHeightBeforeDeviceScaling = ZoomSDK.currentCustomization.feedbackCustomization.customSize == null ? 60 : ZoomSDK.currentCustomization.feedbackCustomization.customSize.height;

        int preferredWidthBeforeDeviceScaling;

        // With no custom size the width follows the screen: its width in dp minus a margin of 40
        // times the scale factor. Example: the aspect ratio is exactly 16:9, the screen is 1080 px
        // wide, pxToDp of it gives 360 and dpToPx(340) gives 1020. Then the factor is 1.0 * 1080 /
        // 1020 = 1.0588 and the width is round(360 - 42.35) = 318. A custom width is returned
        // exactly as given, with no scaling.
        if(ZoomSDK.currentCustomization.feedbackCustomization.customSize == null) {
            final float customCaptureWidthUsingDefaultTreatment = DimensionUtils.pxToDp(Resources.getSystem().getDisplayMetrics().widthPixels);
            final float sizeRatioFromSize = ScreenUtils.getScreenAspectRatio() / 1.7777778F;
            final float ratioBasedCaptureWidth = (float) Resources.getSystem().getDisplayMetrics().widthPixels / DimensionUtils.dpToPx(340);
            final float updatedSizeRatioFromSize = sizeRatioFromSize * ratioBasedCaptureWidth;

            preferredWidthBeforeDeviceScaling = Math.round(customCaptureWidthUsingDefaultTreatment - (updatedSizeRatioFromSize * 40f));
        } else
            preferredWidthBeforeDeviceScaling = ZoomSDK.currentCustomization.feedbackCustomization.customSize.width;

        final float beforeTabletHeight = (float) preferredHeightBeforeDeviceScaling;
        final float generalPurposeTabletRatio = ScreenUtils.getScreenAspectRatio() / 1.7777778F;
        // Same factor as the width branch, built again here. With the numbers from that example,
        // the default height 60 becomes 60 * 1.0588 = 63.5, which rounds to 64.
        final float customCaptureHeight = beforeTabletHeight * (generalPurposeTabletRatio * ((float) Resources.getSystem().getDisplayMetrics().widthPixels / (float) DimensionUtils.dpToPx(340)));
        final int intCustomCaptureHeight =  Math.round(customCaptureHeight);


        // Width comes first in the constructor, then height; the width may be unscaled while the
        // height always is.
        return new ZoomSize(preferredWidthBeforeDeviceScaling, intCustomCaptureHeight);
    }

    /**
     * Frame border width: -1 means the default of 2, and the result is scaled by the same factor
     * as getZoomSize and then rounded to whole pixels.
     */
    static int getBorderWidth() {
        final int beforeTabletWidth = ZoomSDK.currentCustomization.frameCustomization.borderWidth == -1 ? 2 : ZoomSDK.currentCustomization.frameCustomization.borderWidth;
        final int updatedVar6Width = beforeTabletWidth;
        // Any nonzero setting keeps at least 1 after rounding, so a thin border cannot disappear
        // on a small screen. With a factor of 0.2, a width of 2 scales to 0.4, rounds to 0 and is
        // raised to 1. Only an explicit 0 gives 0, and a negative setting other than -1 also ends
        // up as 1 through the Math.max below.
        final int minimumVal = beforeTabletWidth == 0? 0 : 1;
        final float tempVarWidth = (float) updatedVar6Width;
        final float generalRatioForCustomWidth = ScreenUtils.getScreenAspectRatio() / 1.7777778F;
        final float calculatedAssessedRatioForCustomWidth = tempVarWidth * (generalRatioForCustomWidth * ((float) Resources.getSystem().getDisplayMetrics().widthPixels / (float) DimensionUtils.dpToPx(340)));
        return Math.max(minimumVal, Math.round(calculatedAssessedRatioForCustomWidth));
    }

    /**
     * Retry screen image border, with the same rounding and minimum rules as getBorderWidth; here
     * -1 maps to a default of 1.
     */
    static int getRetryImageBorderWidth() {
        final int beforeTabletWidth = ZoomSDK.currentCustomization.guidanceCustomization.retryScreenImageBorderWidth == -1 ? 1 : ZoomSDK.currentCustomization.guidanceCustomization.retryScreenImageBorderWidth;
        final int updatedVar6Width = beforeTabletWidth;
        final int minimumVal = beforeTabletWidth == 0? 0 : 1;
        final float tempVarWidth = (float) updatedVar6Width;
        final float generalRatioForCustomWidth = ScreenUtils.getScreenAspectRatio() / 1.7777778F;
        final float calculatedAssessedRatioForCustomWidth = tempVarWidth * (generalRatioForCustomWidth * ((float) Resources.getSystem().getDisplayMetrics().widthPixels / (float) DimensionUtils.dpToPx(340)));
        return Math.max(minimumVal, Math.round(calculatedAssessedRatioForCustomWidth));
    }

    /**
     * Guidance button border: -1 maps to 0, so by default no border is drawn and the floor of 1
     * does not apply.
     */
    static int getButtonBorderWidth() {
        final int beforeTabletWidth = ZoomSDK.currentCustomization.guidanceCustomization.buttonBorderWidth == -1 ? 0 : ZoomSDK.currentCustomization.guidanceCustomization.buttonBorderWidth;
        final int updatedVar6Width = beforeTabletWidth;
        // Written the other way round from getBorderWidth, but it is the same rule: a floor of 1
        // for any nonzero input, while 0 stays 0.
        final int minimumVal = beforeTabletWidth != 0? 1 : 0;
        final float tempVarWidth = (float) updatedVar6Width;
        final float generalRatioForCustomWidth = ScreenUtils.getScreenAspectRatio() / 1.7777778F;
        final float calculatedAssessedRatioForCustomWidth = tempVarWidth * (generalRatioForCustomWidth * ((float) Resources.getSystem().getDisplayMetrics().widthPixels / (float) DimensionUtils.dpToPx(340)));
        return Math.max(minimumVal, Math.round(calculatedAssessedRatioForCustomWidth));
    }

    /**
     * Same as getButtonBorderWidth, but read from the ID scan customization; -1 also maps to 0
     * here.
     */
    static int getSecondaryButtonBorderWidth() {
        final int beforeTabletWidth = ZoomSDK.currentCustomization.idScanCustomization.buttonBorderWidth == -1 ? 0 : ZoomSDK.currentCustomization.idScanCustomization.buttonBorderWidth;
        final int updatedVar6Width = beforeTabletWidth;
        final int minimumVal = beforeTabletWidth != 0? 1 : 0;
        final float tempVarWidth = (float) updatedVar6Width;
        final float generalRatioForCustomWidth = ScreenUtils.getScreenAspectRatio() / 1.7777778F;
        final float calculatedAssessedRatioForCustomWidth = tempVarWidth * (generalRatioForCustomWidth * ((float) Resources.getSystem().getDisplayMetrics().widthPixels / (float) DimensionUtils.dpToPx(340)));
        return Math.max(minimumVal, Math.round(calculatedAssessedRatioForCustomWidth));
    }

    /**
     * ID scan capture-screen text background border, following the getButtonBorderWidth rules with
     * a default of 0.
     */
    static int getCaptureTextBackgroundBorderWidth() {
        final int beforeTabletWidth = ZoomSDK.currentCustomization.idScanCustomization.captureScreenTextBackgroundBorderWidth == -1 ? 0 : ZoomSDK.currentCustomization.idScanCustomization.captureScreenTextBackgroundBorderWidth;
        final int updatedVar6Width = beforeTabletWidth;
        final int minimumVal = beforeTabletWidth != 0? 1 : 0;
        final float tempVarWidth = (float) updatedVar6Width;
        final float generalRatioForCustomWidth = ScreenUtils.getScreenAspectRatio() / 1.7777778F;
        final float calculatedAssessedRatioForCustomWidth = tempVarWidth * (generalRatioForCustomWidth * ((float) Resources.getSystem().getDisplayMetrics().widthPixels / (float) DimensionUtils.dpToPx(340)));
        return Math.max(minimumVal, Math.round(calculatedAssessedRatioForCustomWidth));
    }

    /**
     * ID scan review-screen text background border, following the getButtonBorderWidth rules with
     * a default of 0.
     */
    static int getReviewTextBackgroundBorderWidth() {
        final int beforeTabletWidth = ZoomSDK.currentCustomization.idScanCustomization.reviewScreenTextBackgroundBorderWidth == -1 ? 0 : ZoomSDK.currentCustomization.idScanCustomization.reviewScreenTextBackgroundBorderWidth;
        final int updatedVar6Width = beforeTabletWidth;
        final int minimumVal = beforeTabletWidth != 0? 1 : 0;
        final float tempVarWidth = (float) updatedVar6Width;
        final float generalRatioForCustomWidth = ScreenUtils.getScreenAspectRatio() / 1.7777778F;
        final float calculatedAssessedRatioForCustomWidth = tempVarWidth * (generalRatioForCustomWidth * ((float) Resources.getSystem().getDisplayMetrics().widthPixels / (float) DimensionUtils.dpToPx(340)));
        return Math.max(minimumVal, Math.round(calculatedAssessedRatioForCustomWidth));
    }

    /**
     * Oval stroke width with a default of 6 and a floor of 1 for nonzero values. With a factor of
     * 1.0588 the default gives 6.35, which rounds to 6.
     */
    static int getStrokeWidth() {
        final int beforeTabletWidth = ZoomSDK.currentCustomization.ovalCustomization.strokeWidth == -1 ? 6 : ZoomSDK.currentCustomization.ovalCustomization.strokeWidth;
        final int updatedVar6Width = beforeTabletWidth;
        final int minimumVal = beforeTabletWidth == 0? 0 : 1;
        final float tempVarWidth = (float) updatedVar6Width;
        final float generalRatioForCustomWidth = ScreenUtils.getScreenAspectRatio() / 1.7777778F;
        final float calculatedAssessedRatioForCustomWidth = tempVarWidth * (generalRatioForCustomWidth * ((float) Resources.getSystem().getDisplayMetrics().widthPixels / (float) DimensionUtils.dpToPx(340)));
        return Math.max(minimumVal, Math.round(calculatedAssessedRatioForCustomWidth));
    }

    /**
     * Oval progress stroke width, with the same default of 6 and the same rules as getStrokeWidth.
     */
    static int getProgressStrokeWidth() {
        final int beforeTabletWidth = ZoomSDK.currentCustomization.ovalCustomization.progressStrokeWidth == -1 ? 6 : ZoomSDK.currentCustomization.ovalCustomization.progressStrokeWidth;
        final int updatedVar6Width = beforeTabletWidth;
        final int minimumVal = beforeTabletWidth == 0? 0 : 1;
        final float tempVarWidth = (float) updatedVar6Width;
        final float generalRatioForCustomWidth = ScreenUtils.getScreenAspectRatio() / 1.7777778F;
        final float calculatedAssessedRatioForCustomWidth = tempVarWidth * (generalRatioForCustomWidth * ((float) Resources.getSystem().getDisplayMetrics().widthPixels / (float) DimensionUtils.dpToPx(340)));
        return Math.max(minimumVal, Math.round(calculatedAssessedRatioForCustomWidth));
    }

    /**
     * Corner radii use the same scale factor but have no minimum, so a small radius can round to
     * 0. Here -1 becomes 6; the int setting is widened to float before scaling.
     */
    static int getReadyTextBackgroundCornerRadius() {
        final float beforeTabletWidth = ZoomSDK.currentCustomization.guidanceCustomization.readyScreenTextBackgroundCornerRadius == -1 ? 6 : ZoomSDK.currentCustomization.guidanceCustomization.readyScreenTextBackgroundCornerRadius;
        final float generalRatioForCustomWidth = ScreenUtils.getScreenAspectRatio() / 1.7777778F;
        final float calculatedAssessedRatioForCustomWidth = beforeTabletWidth * (generalRatioForCustomWidth * ((float) Resources.getSystem().getDisplayMetrics().widthPixels / (float) DimensionUtils.dpToPx(340)));
        return Math.round(calculatedAssessedRatioForCustomWidth);
    }

    /**
     * Below Lollipop this returns 0 before any setting is read, so no rounded corners are asked
     * for there whatever the customization says.
     */
    static int getRetryImageCornerRadius() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return 0;

        // Default radius of 10; with a factor of 1.0588 it becomes 10.59, which rounds to 11.
        final float beforeTabletWidth = ZoomSDK.currentCustomization.guidanceCustomization.retryScreenImageCornerRadius == -1 ? 10 : ZoomSDK.currentCustomization.guidanceCustomization.retryScreenImageCornerRadius;
        final float generalRatioForCustomWidth = ScreenUtils.getScreenAspectRatio() / 1.7777778F;
        final float calculatedAssessedRatioForCustomWidth = beforeTabletWidth * (generalRatioForCustomWidth * ((float) Resources.getSystem().getDisplayMetrics().widthPixels / (float) DimensionUtils.dpToPx(340)));
        return Math.round(calculatedAssessedRatioForCustomWidth);
    }

    /**
     * Capture-screen text background radius: -1 becomes 6, scaled and rounded, with no minimum.
     */
    static int getCaptureTextBackgroundCornerRadius() {
        final float beforeTabletWidth = ZoomSDK.currentCustomization.idScanCustomization.captureScreenTextBackgroundCornerRadius == -1 ? 6 : ZoomSDK.currentCustomization.idScanCustomization.captureScreenTextBackgroundCornerRadius;
        final float generalRatioForCustomWidth = ScreenUtils.getScreenAspectRatio() / 1.7777778F;
        final float calculatedAssessedRatioForCustomWidth = beforeTabletWidth * (generalRatioForCustomWidth * ((float) Resources.getSystem().getDisplayMetrics().widthPixels / (float) DimensionUtils.dpToPx(340)));
        return Math.round(calculatedAssessedRatioForCustomWidth);
    }

    /**
     * Review-screen text background radius: -1 becomes 6, scaled and rounded, with no minimum.
     */
    static int getReviewTextBackgroundCornerRadius() {
        final float beforeTabletWidth = ZoomSDK.currentCustomization.idScanCustomization.reviewScreenTextBackgroundCornerRadius == -1 ? 6 : ZoomSDK.currentCustomization.idScanCustomization.reviewScreenTextBackgroundCornerRadius;
        final float generalRatioForCustomWidth = ScreenUtils.getScreenAspectRatio() / 1.7777778F;
        final float calculatedAssessedRatioForCustomWidth = beforeTabletWidth * (generalRatioForCustomWidth * ((float) Resources.getSystem().getDisplayMetrics().widthPixels / (float) DimensionUtils.dpToPx(340)));
        return Math.round(calculatedAssessedRatioForCustomWidth);
    }

    /**
     * Guidance button radius: -1 becomes 8. With a factor of 1.0588 that is 8.47, which rounds to
     * 8.
     */
    static int getButtonCornerRadius() {
        final float beforeTabletWidth = ZoomSDK.currentCustomization.guidanceCustomization.buttonCornerRadius == -1 ? 8 : ZoomSDK.currentCustomization.guidanceCustomization.buttonCornerRadius;
        final float generalRatioForCustomWidth = ScreenUtils.getScreenAspectRatio() / 1.7777778F;
        final float calculatedAssessedRatioForCustomWidth = beforeTabletWidth * (generalRatioForCustomWidth * ((float) Resources.getSystem().getDisplayMetrics().widthPixels / (float) DimensionUtils.dpToPx(340)));
        return Math.round(calculatedAssessedRatioForCustomWidth);
    }

    /**
     * ID scan button radius, with the same default of 8 and scaling as getButtonCornerRadius.
     */
    static int getSecondaryButtonCornerRadius() {
        final float beforeTabletWidth = ZoomSDK.currentCustomization.idScanCustomization.buttonCornerRadius == -1 ? 8 : ZoomSDK.currentCustomization.idScanCustomization.buttonCornerRadius;
        final float generalRatioForCustomWidth = ScreenUtils.getScreenAspectRatio() / 1.7777778F;
        final float calculatedAssessedRatioForCustomWidth = beforeTabletWidth * (generalRatioForCustomWidth * ((float) Resources.getSystem().getDisplayMetrics().widthPixels / (float) DimensionUtils.dpToPx(340)));
        return Math.round(calculatedAssessedRatioForCustomWidth);
    }

    /**
     * Result of resolveColorType: a color int is either a literal ARGB value (COLOR) or an Android
     * resource id (RESOURCE).
     */
    enum ColorSourceType {
        COLOR,
        RESOURCE
    }

    /**
     * Classifies a value by trying a resource lookup. If Resources.getValue finds the id,
     * following references, the value is RESOURCE. Any exception, such as the not-found exception
     * thrown for a plain ARGB value, makes it COLOR. The outcome therefore depends on the app's
     * resource table, and 0, which Android never uses as a resource id, comes back as COLOR. The
     * TypedValue is only a required out-parameter and is discarded.
     */
    private static ColorSourceType resolveColorType(Context context, int colorSourceInt) {
        final TypedValue typedValueTemp = new TypedValue();
        try {
            context.getResources().getValue(colorSourceInt, typedValueTemp, true);
            return ColorSourceType.RESOURCE;
        }
        catch(Exception e) {
            return ColorSourceType.COLOR;
        }
    }

    /**
     * Returns a literal color unchanged, or looks up a color resource with ContextCompat.getColor
     * using the context's theme. A value of 0 comes back as 0, which the ready and retry text
     * color getters below treat as "not set".
     */
    static int resolveColor(Context context, int colorSourceInt) {
        switch(resolveColorType(context, colorSourceInt)) {
            case COLOR:
                return colorSourceInt;
            case RESOURCE:
                return ContextCompat.getColor(context, colorSourceInt);
        }
        // Not reached for the two current constants; Java still requires a return after a switch
        // over an enum.
        return colorSourceInt;
    }

    /**
     * The low-light image is used only when low-light mode is active and it names an image (a
     * nonzero id). Otherwise the current customization's value is returned, which may itself be 0.
     */
    static int getInactiveTorchButtonImage() {
        return (ZoomSDK.isLowLightModeActive() && ZoomSDK.lowLightCustomization.idScanCustomization.inactiveTorchButtonImage != 0 ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).idScanCustomization.inactiveTorchButtonImage;
    }

    /**
     * Same low-light rule as getInactiveTorchButtonImage, applied to the selection screen branding
     * image.
     */
    static int getSelectionBrandingImage() {
        return (ZoomSDK.isLowLightModeActive() && ZoomSDK.lowLightCustomization.idScanCustomization.selectionScreenBrandingImage != 0 ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).idScanCustomization.selectionScreenBrandingImage;
    }

    /**
     * Same low-light rule, applied to the custom image.
     */
    static int getCustomImage() {

        return (ZoomSDK.isLowLightModeActive() && ZoomSDK.lowLightCustomization.imageCustomization.customImage != 0 ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).imageCustomization.customImage;
    }


    /**
     * For the slideshow, an empty low-light array counts as unset, so the current customization's
     * array is returned instead.
     */
    static int[] getRetrySlideshowImages() {
        return (ZoomSDK.isLowLightModeActive() && ZoomSDK.lowLightCustomization.guidanceCustomization.retryScreenSlideshowImages.length != 0 ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).guidanceCustomization.retryScreenSlideshowImages;
    }

    /**
     * Picks the ideal-pose image in priority order: the imageOverrides entry, then
     * retryScreenIdealZoomImage, then an app drawable named zoom_ideal, then the SDK's internal
     * drawable.
     */
    static int getIdealZoomImage(Context context) {
        int retval = ZoomSDK.currentCustomization.guidanceCustomization.imageOverrides.idealZoomImage;
        // Low light is consulted only after the current customization has a nonzero value, so a
        // low-light override with no current counterpart is never used.
        if(retval != 0) {
            return (ZoomSDK.isLowLightModeActive() && ZoomSDK.lowLightCustomization.guidanceCustomization.imageOverrides.idealZoomImage != 0 ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).guidanceCustomization.imageOverrides.idealZoomImage;
        }

        retval = ZoomSDK.currentCustomization.guidanceCustomization.retryScreenIdealZoomImage;
        if(retval != 0) {
            // Same check-current-then-low-light pattern for the older retry screen field.
            return (ZoomSDK.isLowLightModeActive() && ZoomSDK.lowLightCustomization.guidanceCustomization.retryScreenIdealZoomImage != 0 ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).guidanceCustomization.retryScreenIdealZoomImage;
        }

        int idealZoomInt = R.drawable.zoom_internal_ideal;
        // getIdentifier looks the name up in the app's own package and returns 0 when no drawable
        // has that name, which leaves the internal default in place.
        int overrideInt = context.getResources().getIdentifier("zoom_ideal", "drawable", context.getPackageName());
        if (overrideInt != 0)
            idealZoomInt = overrideInt;

        return idealZoomInt;
    }

    /**
     * Same fallback chain as getIdealZoomImage, except that low-light settings are never
     * consulted.
     */
    static int getCameraPermissionsImage(Context context) {
        int retval = ZoomSDK.currentCustomization.guidanceCustomization.imageOverrides.cameraPermissionsScreenImage;
        if(retval != 0) {
            return retval;
        }

        retval = ZoomSDK.currentCustomization.guidanceCustomization.cameraPermissionsScreenImage;
        if(retval != 0)
            return retval;

        int cameraPermissionsInt = R.drawable.zoom_internal_camera;
        // An app drawable named zoom_camera replaces the internal image; 0 means none was found.
        int overrideInt = context.getResources().getIdentifier("zoom_camera", "drawable", context.getPackageName());
        if(overrideInt != 0)
            cameraPermissionsInt = overrideInt;

        return cameraPermissionsInt;
    }

    /**
     * Unlike the image getters, low-light values replace the current ones whenever low-light mode
     * is active, even if the low-light field was left at its default.
     */
    static int getCaptureFrameStrokeColor(Context context) {
        return resolveColor(context, (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).idScanCustomization.captureFrameStrokeColor);
    }

    /**
     * A forced white background wins over the configured capture background. Color.WHITE then goes
     * through resolveColor like any other value and is returned as a literal color.
     */
    static int getCaptureBackgroundColor(Context context) {
        return resolveColor(context, ZoomSDK.forceWhiteBackground ? Color.WHITE : ZoomSDK.currentCustomization.idScanCustomization.captureScreenBackgroundColor);
    }

    /**
     * Frame border color, taken from low light whenever it is active.
     */
    static int getBorderColor(Context context) {
        return resolveColor(context, (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).frameCustomization.borderColor);
    }

    /**
     * RESOURCE values go through setBackgroundResource, so the id may name any drawable, such as a
     * gradient, and not only a color. COLOR values are set as a flat color with their alpha
     * unchanged.
     */
    static void applyBackgroundColor(View view) {
        final int colorSourceInt = ZoomSDK.forceWhiteBackground ? Color.WHITE : ZoomSDK.currentCustomization.frameCustomization.backgroundColor;
        final ColorSourceType colorSourceType = resolveColorType(view.getContext(), colorSourceInt);

        switch(colorSourceType) {
            case COLOR:
                view.setBackgroundColor(colorSourceInt);
                break;
            case RESOURCE:
                view.setBackgroundResource(colorSourceInt);
                break;
        }
    }

    /**
     * SRC_IN keeps the drawable's own alpha and replaces every color with the foreground color,
     * which tints an icon in one flat color.
     */
    static void applyForegroundColorFilter(Context context, Drawable drawable) {
        drawable.setColorFilter(resolveColor(context, (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).guidanceCustomization.foregroundColor), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Text gets the guidance foreground color; a RESOURCE value must name a color resource because
     * it is read with getColor.
     */
    static void applyForegroundTextColor(TextView view) {
        final Context context = view.getContext();
        final int colorSourceInt = (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).guidanceCustomization.foregroundColor;
        final ColorSourceType colorSourceType = resolveColorType(context, colorSourceInt);

        switch(colorSourceType) {
            case COLOR:
                view.setTextColor(colorSourceInt);
                break;

            case RESOURCE:
                view.setTextColor(ContextCompat.getColor(context, colorSourceInt));
                break;
        }
    }

    /**
     * An override that resolves to 0 falls back to the foreground color. For example,
     * readyScreenHeaderTextColor 0 with foregroundColor 0xFF000000 gives 0xFF000000. A literal
     * fully transparent black, 0x00000000, is also 0 and is treated the same way.
     */
    static int getReadyHeaderTextColor(Context context) {
        final int overrideColor = resolveColor(context, (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).guidanceCustomization.readyScreenHeaderTextColor);
        return overrideColor != 0 ? overrideColor : resolveColor(context, (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).guidanceCustomization.foregroundColor);
    }

    /**
     * Same fallback to the foreground color, used for the ready screen subtext.
     */
    static int getReadySubtextTextColor(Context context) {
        final int overrideColor = resolveColor(context, (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).guidanceCustomization.readyScreenSubtextTextColor);
        return overrideColor != 0 ? overrideColor : resolveColor(context, (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).guidanceCustomization.foregroundColor);
    }

    /**
     * Same fallback to the foreground color, used for the retry screen header.
     */
    static int getRetryHeaderTextColor(Context context) {
        final int overrideColor = resolveColor(context, (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).guidanceCustomization.retryScreenHeaderTextColor);
        return overrideColor != 0 ? overrideColor : resolveColor(context, (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).guidanceCustomization.foregroundColor);
    }

    /**
     * Same fallback to the foreground color, used for the retry screen subtext.
     */
    static int getRetrySubtextTextColor(Context context) {
        final int overrideColor = resolveColor(context, (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).guidanceCustomization.retryScreenSubtextTextColor);
        return overrideColor != 0 ? overrideColor : resolveColor(context, (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).guidanceCustomization.foregroundColor);
    }

    /**
     * Unlike applyBackgroundColor, a RESOURCE value is resolved with getColor, so it must name a
     * color and not a drawable. The overlay background is not made opaque.
     */
    static void applyPlainBackgroundColor(View view) {
        final int colorSourceInt = ZoomSDK.forceWhiteBackground ? Color.WHITE : ZoomSDK.currentCustomization.overlayCustomization.backgroundColor;
        final ColorSourceType colorSourceType = resolveColorType(view.getContext(), colorSourceInt);

        switch(colorSourceType) {
            case COLOR:
                view.setBackgroundColor(colorSourceInt);
                break;
            case RESOURCE:
                view.setBackgroundColor(ContextCompat.getColor(view.getContext(), colorSourceInt));
                break;
            default:
                //
                // Fallback: no background is drawn.
                //
                view.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Guidance background, or white when forced. A RESOURCE value goes through
     * setBackgroundResource, so a gradient drawable is allowed, and nothing is forced opaque here.
     */
    static void applyBackgroundColors(View view) {
        final int colorSourceInt = ZoomSDK.forceWhiteBackground ? Color.WHITE : ZoomSDK.currentCustomization.guidanceCustomization.backgroundColors;
        final ColorSourceType colorSourceType = resolveColorType(view.getContext(), colorSourceInt);

        switch(colorSourceType) {
            case COLOR:
                view.setBackgroundColor(colorSourceInt);
                break;
            case RESOURCE:
                view.setBackgroundResource(colorSourceInt);
                break;
            default:
                //
                // Fallback: no background is drawn.
                //
                view.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * The low-light choice decides only the color, while forceOpaqueStroke is always read from the
     * current customization.
     */
    static int getStrokeColor(Context context) {
        final int overrideColor = (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).ovalCustomization.strokeColor;
        //
        // When the opaque stroke flag is on, the stroke color is made fully opaque.
        //
        if(ZoomSDK.currentCustomization.forceOpaqueStroke) {
            final int resolvedColor = resolveColor(context, overrideColor);
            // Keeps red, green and blue and sets alpha to 255, so 0x80FF0000 becomes 0xFFFF0000.
            return Color.argb(255, Color.red(resolvedColor), Color.green(resolvedColor), Color.blue(resolvedColor));
        }

        return resolveColor(context, overrideColor);
    }

    /**
     * Oval fill for the ready screen, taken from low light whenever it is active.
     */
    static int getReadyOvalFillColor(Context context) {
        return resolveColor(context, (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).guidanceCustomization.readyScreenOvalFillColor);
    }

    /**
     * Frame background, or white when forced. getBackgroundDrawable and the pre-API-24 branches of
     * opacifyGradientColors and getColorAlpha also use this value.
     */
    static int getOpaqueBackgroundColor(Context context) {
        final int overrideColor = ZoomSDK.forceWhiteBackground ? Color.WHITE : ZoomSDK.currentCustomization.frameCustomization.backgroundColor;
        //
        // When the opaque background flag is on, the background color is made fully opaque.
        //
        if(ZoomSDK.currentCustomization.forceOpaqueBackground) {
            final int resolvedColor = resolveColor(context, overrideColor);
            // For example, a frame background of 0x40000000 becomes 0xFF000000 when
            // forceOpaqueBackground is set.
            return Color.argb(255, Color.red(resolvedColor), Color.green(resolvedColor), Color.blue(resolvedColor));
        }

        return resolveColor(context, overrideColor);
    }

    /**
     * Retry screen image border color, taken from low light whenever it is active.
     */
    static int getRetryImageBorderColor(Context context) {
        return resolveColor(context, (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).guidanceCustomization.retryScreenImageBorderColor);
    }

    /**
     * Retry screen oval stroke color, taken from low light whenever it is active.
     */
    static int getRetryOvalStrokeColor(Context context) {
        return resolveColor(context, (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).guidanceCustomization.retryScreenOvalStrokeColor);
    }

    /**
     * Builds a drawable for the guidance background that is forced opaque. A RESOURCE id that
     * loads as a drawable is mutated and made opaque according to its type. Literal colors have no
     * case in the switch and go to the fallback at the end, as do loaded drawables of types not
     * handled below.
     */
    static Drawable getBackgroundDrawable(final Context context) {
        final int colorSourceInt = ZoomSDK.forceWhiteBackground ? Color.WHITE : ZoomSDK.currentCustomization.guidanceCustomization.backgroundColors;
        final ColorSourceType colorSourceType = resolveColorType(context, colorSourceInt);

        switch(colorSourceType) {

            case RESOURCE:
                // mutate() gives the drawable its own state, so changing its alpha or colors here
                // does not change other drawables loaded from the same resource.
                if(ContextCompat.getDrawable(context, colorSourceInt) != null) {
                    Drawable loadedDrawable = ContextCompat.getDrawable(context, colorSourceInt).mutate();

                    if (loadedDrawable instanceof ShapeDrawable) {
                        ((ShapeDrawable)loadedDrawable).getPaint().setAlpha(255);
                        return loadedDrawable;
                    }
                    else if(loadedDrawable instanceof GradientDrawable) {
                        GradientDrawable notShapeDrawable = (GradientDrawable)loadedDrawable;
                        notShapeDrawable = opacifyGradientColors(context, notShapeDrawable);
                        return notShapeDrawable;
                    }
                    else if(loadedDrawable instanceof ColorDrawable) {
                        ((ColorDrawable)loadedDrawable).setAlpha(255);
                        return loadedDrawable;
                    }

                    // Other drawable types leave the switch and get the fallback below.
                    break;
                }
                else {
                    // No drawable was loaded: the id is read as a color resource, and its opaque
                    // color is wrapped in a plain GradientDrawable.
                    GradientDrawable gradient = new GradientDrawable();
                    final int resolvedColor = ContextCompat.getColor(context, colorSourceInt);
                    final int opaqueColor = Color.argb(255, Color.red(resolvedColor), Color.green(resolvedColor), Color.blue(resolvedColor));
                    gradient.setColor(opaqueColor);

                    return gradient;
                }

        }
        //
        // Fallback: a solid, fully opaque drawable made from the raw color value.
        //
        GradientDrawable gradient = new GradientDrawable();
        // Only the alpha changes: 0x66336699 becomes 0xFF336699, so a translucent setting still
        // paints a solid background.
        final int opaqueColor = Color.argb(255, Color.red(colorSourceInt), Color.green(colorSourceInt), Color.blue(colorSourceInt));
        gradient.setColor(opaqueColor);

        return gradient;
    }

    /**
     * Forces every gradient stop to alpha 255 and returns the same drawable object.
     * GradientDrawable.getColors exists only from API 24 (N). Older versions replace the gradient
     * with one solid color taken from getOpaqueBackgroundColor, which is the frame background and
     * not the gradient's own colors.
     */
    private static GradientDrawable opacifyGradientColors(final Context context, GradientDrawable backgroundDrawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            final int[] colors = backgroundDrawable.getColors();
            if(colors != null) {
                for(int i = 0; i < colors.length; i++) {
                    // Each stop is classified like any other color int, so a stop value that
                    // matches a resource id is looked up as a color resource first.
                    switch(resolveColorType(context, colors[i])) {
                        case RESOURCE:
                            final int resolvedColor = ContextCompat.getColor(context, colors[i]);
                            final int opaqueColor = Color.argb(255, Color.red(resolvedColor), Color.green(resolvedColor), Color.blue(resolvedColor));
                            colors[i] = opaqueColor;
                        // The RESOURCE case falls through into this one; applying alpha 255 again
                        // to its already opaque result changes nothing.
                        case COLOR:
                            colors[i] = Color.argb(255, Color.red(colors[i]), Color.green(colors[i]), Color.blue(colors[i]));
                    }
                }
            }
            backgroundDrawable.setColors(colors);
        }
        else {
            //
            // Backwards compatibility
            //
            int opaqueColor = getOpaqueBackgroundColor(context);
            // getOpaqueBackgroundColor returns a translucent color unless forceOpaqueBackground is
            // set, so alpha is forced to 255 here as well.
            backgroundDrawable.setColor(Color.argb(255, Color.red(opaqueColor), Color.green(opaqueColor), Color.blue(opaqueColor)));
        }

        return backgroundDrawable;
    }

    /**
     * Reports the alpha, from 0 to 255, that a color source would draw with. For a literal color
     * the top byte is taken; masking with 255 undoes the sign extension of >> on negative ints, so
     * 0x80000000 gives 128 rather than -128.
     */
    static int getColorAlpha(Context context, int colorSourceInt) {
        ColorSourceType colorSourceType = resolveColorType(context, colorSourceInt);

        switch(colorSourceType) {
            case COLOR:
                return (colorSourceInt >> 24) & 255;
            case RESOURCE:
                // A RESOURCE id is first tried as a drawable, and alpha is then read according to
                // the drawable's type.
                final Drawable tempUnknownTypeUntestedColorDrawable = ContextCompat.getDrawable(context, colorSourceInt);

                if(tempUnknownTypeUntestedColorDrawable != null) {
                    if(tempUnknownTypeUntestedColorDrawable instanceof ShapeDrawable)
                        return ((ShapeDrawable)tempUnknownTypeUntestedColorDrawable).getPaint().getAlpha();
                    else if(tempUnknownTypeUntestedColorDrawable instanceof GradientDrawable) {
                        // From API 24 the gradient's stops are read, and a null stop array counts
                        // as opaque. For two stops classified as COLOR, 0xFF000000 and 0x80000000,
                        // the sum is 255 + 128 = 383, and integer division by 2 gives 191.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            final int[] colors = ((GradientDrawable)tempUnknownTypeUntestedColorDrawable).getColors();
                            if (colors != null) {
                                int alphaSum = 0;
                                for (int i = 0; i < colors.length; i++) {
                                    switch (resolveColorType(context, colors[i])) {
                                        case RESOURCE:
                                            alphaSum += (((ContextCompat.getColor(context, colors[i])) >> 24) & 255);
                                        case COLOR:
                                            alphaSum += (((colors[i]) >> 24) & 255);
                                    }
                                }
                                return alphaSum / colors.length;
                            }
                            else
                                return 255;
                        }
                        else {
                            // Before API 24 the stops cannot be read, so the frame background's
                            // alpha from getOpaqueBackgroundColor is used instead, and that is 255
                            // whenever forceOpaqueBackground is set.
                            final int opaqueColor = getOpaqueBackgroundColor(context);
                            return 0xff & (opaqueColor >> 24); //backwards compatibility

                        }
                    }
                    else if(tempUnknownTypeUntestedColorDrawable instanceof ColorDrawable)
                        return ((ColorDrawable)tempUnknownTypeUntestedColorDrawable).getAlpha();

                    // Drawable types other than the three handled above count as fully opaque.
                    return 255;
                }
                else {
                    //
                    // Color Res id
                    //
                    return 0xff & (ContextCompat.getColor(context, colorSourceInt) >> 24); //backwards compatibility
                }
            // Only reached if ColorSourceType gains another constant.
            default:
                //
                // Unknown Color / plain fallback case
                //
                return 255;
        }
    }

    /**
     * forceOpaqueBackground returns before any resource lookup. Otherwise the guidance background
     * source decides, or white when forced, which gives 255.
     */
    static int getBackgroundAlpha(Context context) {
        if(ZoomSDK.currentCustomization.forceOpaqueBackground)
            return 255;

        final int colorSourceInt = ZoomSDK.forceWhiteBackground ? Color.WHITE : ZoomSDK.currentCustomization.guidanceCustomization.backgroundColors;

        return getColorAlpha(context, colorSourceInt);
    }

    /**
     * Same rule as getBackgroundAlpha, applied to the ID scan selection screen background.
     */
    static int getSelectionBackgroundAlpha(Context context) {
        if(ZoomSDK.currentCustomization.forceOpaqueBackground)
            return 255;

        final int colorSourceInt = ZoomSDK.forceWhiteBackground ? Color.WHITE : ZoomSDK.currentCustomization.idScanCustomization.selectionScreenBackgroundColors;

        return getColorAlpha(context, colorSourceInt);
    }

    /**
     * Sets an opaque background on the view. Loaded drawables are mutated and made opaque by type,
     * as in getBackgroundDrawable, and other drawable types are set unchanged. Values that load no
     * drawable, and literal colors, become flat opaque colors.
     */
    private static void applyBackgroundDrawable(View view, int colorSourceInt) {
        final ColorSourceType colorSourceType = resolveColorType(view.getContext(), colorSourceInt);

        switch(colorSourceType) {
            case RESOURCE:
                Drawable loadedDrawable;
                if(ContextCompat.getDrawable(view.getContext(), colorSourceInt) != null) {
                    loadedDrawable = ContextCompat.getDrawable(view.getContext(), colorSourceInt).mutate();

                    if (loadedDrawable instanceof ShapeDrawable)
                        ((ShapeDrawable) loadedDrawable).getPaint().setAlpha(255);
                    else if (loadedDrawable instanceof GradientDrawable) {
                        GradientDrawable notShapeDrawable = (GradientDrawable) loadedDrawable;
                        notShapeDrawable = opacifyGradientColors(view.getContext(), notShapeDrawable);
                        loadedDrawable = notShapeDrawable;
                    } else if (loadedDrawable instanceof ColorDrawable)
                        ((ColorDrawable) loadedDrawable).setAlpha(255);
                }
                else {
                    // Not a drawable: the id is read as a color resource, forced to alpha 255 and
                    // set as a flat color. The break skips setBackground below.
                    final int resolvedColor = ContextCompat.getColor(view.getContext(), colorSourceInt);
                    final int opaqueColor = Color.argb(255, Color.red(resolvedColor), Color.green(resolvedColor), Color.blue(resolvedColor));

                    view.setBackgroundColor(opaqueColor);
                    break;
                }
                // Reached for every loaded drawable, including the gradient returned by
                // opacifyGradientColors.
                view.setBackground(loadedDrawable);
                break;
            case COLOR:
                // A literal color keeps its RGB and takes alpha 255, so 0x00FFFFFF becomes
                // 0xFFFFFFFF and even a fully transparent setting paints.
                final int opaqueColor = Color.argb(255, Color.red(colorSourceInt), Color.green(colorSourceInt), Color.blue(colorSourceInt));
                view.setBackgroundColor(opaqueColor);
                break;
        }
    }

    /**
     * Result screen background, or white when forced, always drawn opaque through
     * applyBackgroundDrawable.
     */
    static void applyMainBackground(View view) {
        final int colorSourceInt = ZoomSDK.forceWhiteBackground ? Color.WHITE : ZoomSDK.currentCustomization.resultScreenCustomization.backgroundColors;
        applyBackgroundDrawable(view, colorSourceInt);
    }

    /**
     * Result screen text takes its foreground color from low light whenever it is active.
     */
    static void applySecondaryTextColor(TextView view) {
        final int colorSourceInt = (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).resultScreenCustomization.foregroundColor;
        final ColorSourceType colorSourceType = resolveColorType(view.getContext(), colorSourceInt);

        switch(colorSourceType) {
            case COLOR:
                view.setTextColor(colorSourceInt);
                break;
            case RESOURCE:
                view.setTextColor(ContextCompat.getColor(view.getContext(), colorSourceInt));
                break;
        }
    }

    /**
     * The track drawable must be a GradientDrawable, since it is cast without a check. The
     * ProgressBar only supplies the Context used to classify and resolve the color.
     */
    static void applyProgressTrackColor(ProgressBar progressBar, Drawable progressBarTrackDrawable) {
        final int colorSourceInt = (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).resultScreenCustomization.uploadProgressTrackColor;
        final ColorSourceType colorSourceType = resolveColorType(progressBar.getContext(), colorSourceInt);

        switch(colorSourceType) {
            case COLOR:
                ((GradientDrawable)progressBarTrackDrawable).setColor(colorSourceInt);
                break;
            case RESOURCE:
                ((GradientDrawable)progressBarTrackDrawable).setColor(ContextCompat.getColor(progressBar.getContext(),  colorSourceInt));
                break;
        }
    }

    /**
     * Sets the fill to the configured color and the track to the same color at half its alpha. If
     * applyProgressTrackColor ran first, its track color is overwritten here.
     */
    static void applyProgressFillColors(ProgressBar progressBar, Drawable progressBarFillDrawable, Drawable progressBarTrackDrawable) {
        final int colorSourceInt = (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).resultScreenCustomization.uploadProgressFillColor;
        final ColorSourceType colorSourceType = resolveColorType(progressBar.getContext(), colorSourceInt);

        switch(colorSourceType) {
            case COLOR:
                ((GradientDrawable)progressBarFillDrawable).setColor(colorSourceInt);
                // withAlpha halves the existing alpha: for 0xFF2196F3 the new alpha is
                // round(127.5) = 128, giving 0x802196F3.
                final int semiTransparentProgressBarFillColor = withAlpha(colorSourceInt, 0.5f);
                ((GradientDrawable)progressBarTrackDrawable).setColor(semiTransparentProgressBarFillColor);
                break;
            case RESOURCE:
                ((GradientDrawable)progressBarFillDrawable).setColor(ContextCompat.getColor(progressBar.getContext(),  colorSourceInt));
                final int semiTransparentProgressBarFillColorFromResource = withAlpha(ContextCompat.getColor(progressBar.getContext(),  colorSourceInt), 0.5f);
                ((GradientDrawable)progressBarTrackDrawable).setColor(semiTransparentProgressBarFillColorFromResource);
                break;
        }
    }

    /**
     * Colors the indicator sprite; the SpinKitView is used only for its Context.
     */
    static void applyActivityIndicatorColor(IndicatorSprite progressBarFillDrawable, SpinKitView activityIndicator) {
        final int colorSourceInt = (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).resultScreenCustomization.activityIndicatorColor;
        final ColorSourceType colorSourceType = resolveColorType(activityIndicator.getContext(), colorSourceInt);

        switch(colorSourceType) {
            case COLOR:
                progressBarFillDrawable.setColor(colorSourceInt);
                break;
            case RESOURCE:
                progressBarFillDrawable.setColor(ContextCompat.getColor(activityIndicator.getContext(), colorSourceInt));
                break;
        }
    }


    /**
     * Feedback bar text color, taken from low light whenever it is active.
     */
    static void applyTextColor(TextView view) {
        final int colorSourceInt = (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).feedbackCustomization.textColor;
        final ColorSourceType colorSourceType = resolveColorType(view.getContext(), colorSourceInt);

        switch(colorSourceType) {
            case COLOR:
                view.setTextColor(colorSourceInt);
                break;
            case RESOURCE:
                view.setTextColor(ContextCompat.getColor(view.getContext(), colorSourceInt));
                break;
        }
    }

    /**
     * Selection screen background, or white when forced, always drawn opaque through
     * applyBackgroundDrawable.
     */
    static void applySelectionBackground(View view) {
        final int colorSourceInt = ZoomSDK.forceWhiteBackground ? Color.WHITE : ZoomSDK.currentCustomization.idScanCustomization.selectionScreenBackgroundColors;
        applyBackgroundDrawable(view, colorSourceInt);
    }

    /**
     * Selection screen text color; a RESOURCE value must name a color resource.
     */
    static void applySelectionForegroundText(TextView view) {
        final int colorSourceInt = (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).idScanCustomization.selectionScreenForegroundColor;
        final ColorSourceType colorSourceType = resolveColorType(view.getContext(), colorSourceInt);

        switch(colorSourceType) {
            case COLOR:
                view.setTextColor(colorSourceInt);
                break;
            case RESOURCE:
                view.setTextColor(ContextCompat.getColor(view.getContext(), colorSourceInt));
                break;
        }
    }

    /**
     * Review screen text color, using the same COLOR and RESOURCE handling.
     */
    static void applyReviewForegroundText(TextView view) {
        final int colorSourceInt = (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).idScanCustomization.reviewScreenForegroundColor;
        final ColorSourceType colorSourceType = resolveColorType(view.getContext(), colorSourceInt);

        switch(colorSourceType) {
            case COLOR:
                view.setTextColor(colorSourceInt);
                break;
            case RESOURCE:
                view.setTextColor(ContextCompat.getColor(view.getContext(), colorSourceInt));
                break;
        }
    }

    /**
     * Capture screen text color, using the same COLOR and RESOURCE handling.
     */
    static void applyCaptureForegroundText(TextView view) {
        final int colorSourceInt = (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).idScanCustomization.captureScreenForegroundColor;
        final ColorSourceType colorSourceType = resolveColorType(view.getContext(), colorSourceInt);

        switch(colorSourceType) {
            case COLOR:
                view.setTextColor(colorSourceInt);
                break;
            case RESOURCE:
                view.setTextColor(ContextCompat.getColor(view.getContext(), colorSourceInt));
                break;
        }
    }

    /**
     * Capture screen focus message color, using the same COLOR and RESOURCE handling.
     */
    static void applyCaptureFocusMessageText(TextView view) {
        final int colorSourceInt = (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).idScanCustomization.captureScreenFocusMessageTextColor;
        final ColorSourceType colorSourceType = resolveColorType(view.getContext(), colorSourceInt);

        switch(colorSourceType) {
            case COLOR:
                view.setTextColor(colorSourceInt);
                break;
            case RESOURCE:
                view.setTextColor(ContextCompat.getColor(view.getContext(), colorSourceInt));
                break;
        }
    }

    /**
     * Unlike applyBackgroundDrawable, nothing is forced opaque here, and a resource drawable is
     * set as loaded, without mutate().
     */
    static void applyButtonBackground(Button button, int colorSourceInt) {
        ColorSourceType colorSourceType = resolveColorType(button.getContext(), colorSourceInt);

        switch(colorSourceType) {
            case COLOR:
                button.setBackgroundColor(colorSourceInt);
                break;
            case RESOURCE:
                button.setBackground(ContextCompat.getDrawable(button.getContext(), colorSourceInt));
                break;
        }

    }

    /**
     * Recolors a button's background shape: a ShapeDrawable through its Paint, and a
     * GradientDrawable or ColorDrawable through setColor; other drawable types are left untouched.
     * The button's Context decides COLOR or RESOURCE, while the context argument resolves the
     * resource.
     */
    static void applyButtonDrawableColor(Context context, Button button, Drawable drawable, int colorSourceInt) {
        ColorSourceType colorSourceType = resolveColorType(button.getContext(), colorSourceInt);

        switch(colorSourceType) {
            case COLOR:
                if(drawable instanceof ShapeDrawable)
                    ((ShapeDrawable) drawable).getPaint().setColor(colorSourceInt);
                else if (drawable instanceof GradientDrawable)
                    ((GradientDrawable) drawable).setColor(colorSourceInt);
                else if (drawable instanceof ColorDrawable)
                    ((ColorDrawable)drawable).setColor(colorSourceInt);
                break;

            case RESOURCE:
                if(drawable instanceof ShapeDrawable)
                    ((ShapeDrawable)drawable).getPaint().setColor(resolveColor(context, colorSourceInt));
                else if (drawable instanceof GradientDrawable)
                    ((GradientDrawable)drawable).setColor(resolveColor(context, colorSourceInt));
                else if (drawable instanceof ColorDrawable)
                    ((ColorDrawable)drawable).setColor(resolveColor(context, colorSourceInt));
                break;
        }
    }

    /**
     * Only a GradientDrawable gets the stroke and the corner radius; other drawables are left as
     * they are, including their corners. The double radius is narrowed to float.
     */
    static void applyButtonStroke(Context context, Button button, Drawable drawable, int colorSourceInt, int strokeWidth, double cornerRadius) {
        ColorSourceType colorSourceType = resolveColorType(button.getContext(), colorSourceInt);

        switch(colorSourceType) {
            case COLOR:
                if (drawable instanceof GradientDrawable) {
                    GradientDrawable gradient = ((GradientDrawable)drawable);
                    gradient.setStroke(strokeWidth, colorSourceInt);
                    gradient.setCornerRadius((float)cornerRadius);
                }
                break;
            case RESOURCE:
                if(drawable instanceof GradientDrawable) {
                    GradientDrawable gradient = ((GradientDrawable)drawable);
                    gradient.setStroke(strokeWidth, ContextCompat.getColor(context, colorSourceInt));
                    gradient.setCornerRadius((float) cornerRadius);
                }
                break;
        }
    }

    /**
     * Same as applyButtonDrawableColor for any TextView, except that resource colors are read with
     * ContextCompat.getColor directly.
     */
    static void applyTextDrawableColor(Context context, TextView button, Drawable drawable, int colorSourceInt) {
        ColorSourceType colorSourceType = resolveColorType(button.getContext(), colorSourceInt);

        switch(colorSourceType) {
            case COLOR:
                if(drawable instanceof ShapeDrawable)
                    ((ShapeDrawable)drawable).getPaint().setColor(colorSourceInt);
                else if (drawable instanceof GradientDrawable)
                    ((GradientDrawable)drawable).setColor(colorSourceInt);
                else if (drawable instanceof ColorDrawable)
                    ((ColorDrawable)drawable).setColor(colorSourceInt);
                break;

            case RESOURCE:
                if(drawable instanceof ShapeDrawable)
                    ((ShapeDrawable)drawable).getPaint().setColor(ContextCompat.getColor(context, colorSourceInt));
                else if (drawable instanceof GradientDrawable)
                    ((GradientDrawable)drawable).setColor(ContextCompat.getColor(context, colorSourceInt));
                else if (drawable instanceof ColorDrawable)
                    ((ColorDrawable)drawable).setColor(ContextCompat.getColor(context, colorSourceInt));
                break;
        }
    }

    /**
     * Same as applyButtonStroke, but for any TextView.
     */
    static void applyTextStroke(Context context, TextView button, Drawable drawable, int colorSourceInt, int strokeWidth, double cornerRadius) {
        ColorSourceType colorSourceType = resolveColorType(button.getContext(), colorSourceInt);

        switch(colorSourceType) {
            case COLOR:
                if (drawable instanceof GradientDrawable) {
                    GradientDrawable gradient = ((GradientDrawable)drawable);
                    gradient.setStroke(strokeWidth, colorSourceInt);
                    gradient.setCornerRadius((float)cornerRadius);
                }
                break;
            case RESOURCE:
                if(drawable instanceof GradientDrawable) {
                    GradientDrawable gradient = ((GradientDrawable)drawable);
                    gradient.setStroke(strokeWidth, ContextCompat.getColor(context, colorSourceInt));
                    gradient.setCornerRadius((float) cornerRadius);
                }
                break;
        }
    }

    /**
     * Sets the fill only on a GradientDrawable; other drawable types are left unchanged.
     */
    static void applyDrawableColor(Context context, Drawable drawable, int colorSourceInt) {
        ColorSourceType colorSourceType = resolveColorType(context, colorSourceInt);

        switch(colorSourceType) {
            case COLOR:
                if (drawable instanceof GradientDrawable) {
                    GradientDrawable gradient = ((GradientDrawable)drawable);
                    gradient.setColor(colorSourceInt);
                }
                break;
            case RESOURCE:
                if(drawable instanceof GradientDrawable) {
                    GradientDrawable gradient = ((GradientDrawable)drawable);
                    gradient.setColor(ContextCompat.getColor(context, colorSourceInt));
                }
                break;
        }
    }

    /**
     * Builds the feedback bar background. It starts as a fresh GradientDrawable for a literal
     * color or color resource, or uses the app's own GradientDrawable resource, and is then given
     * a scaled corner radius.
     */
    static GradientDrawable createBackgroundDrawable(final Context context) {
        GradientDrawable gradient = new GradientDrawable();

        final int colorSourceInt = (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).feedbackCustomization.backgroundColors;
        final ColorSourceType colorSourceType = resolveColorType(context, colorSourceInt);

        switch(colorSourceType) {
            case COLOR:
                gradient.setColor(colorSourceInt);
                break;
            case RESOURCE:
                // A GradientDrawable resource is used as loaded and receives the corner radius
                // below; any other resource is read as a color.
                if(ContextCompat.getDrawable(context, colorSourceInt) instanceof GradientDrawable)
                    gradient = (GradientDrawable)ContextCompat.getDrawable(context, colorSourceInt);
                else
                    gradient.setColor(ContextCompat.getColor(context, colorSourceInt));
                break;
        }

        // Default radius of 3 when the setting is -1.
        final float beforeTabletRadius = ZoomSDK.currentCustomization.feedbackCustomization.cornerRadius == -1 ? 3 : ZoomSDK.currentCustomization.feedbackCustomization.cornerRadius;
        final float tabletRatio = ScreenUtils.getScreenAspectRatio() / 1.7777778F;
        // Radius is the setting times the scale factor, rounded, times
        // frameCustomization.sizeRatio, then truncated to int. With a factor of 1.0588, 3 * 1.0588
        // = 3.18 rounds to 3; a sizeRatio of 0.5 would then give 1.5, truncated to 1.
        final int cornerRadius = (int)(Math.round(beforeTabletRadius * (tabletRatio * ((float) Resources.getSystem().getDisplayMetrics().widthPixels / (float) DimensionUtils.dpToPx(340)))) * ZoomSDK.currentCustomization.frameCustomization.sizeRatio);

        // The result is treated as dp and converted to pixels here, unlike the getters above,
        // which return their scaled value without conversion.
        gradient.setCornerRadius(DimensionUtils.dpToPx(cornerRadius));

        return gradient;
    }

    /**
     * Multiplies the color's existing alpha instead of replacing it: alpha 200 with factor 0.5
     * gives 100, with RGB unchanged.
     */
    public static int withAlpha(int color, float alphaFactor) {
        return Color.argb(Math.round(Color.alpha(color) * alphaFactor), Color.red(color), Color.green(color), Color.blue(color));
    }

    @SuppressWarnings("deprecation")
    static void setHtmlText(TextView label, String text) {
        // From API 24 the two-argument fromHtml with FROM_HTML_MODE_COMPACT is used. Older
        // versions have only the deprecated one-argument form, which the annotation covers. There
        // each \n becomes <br /> so that line breaks survive HTML parsing, which would otherwise
        // read them as plain whitespace.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            label.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
        else
            label.setText(Html.fromHtml(text.replace("\n", "<br />")));
    }
}
