/*
 * Base screen for the face scan: it builds a theme-coloured root layout with a help overlay that
 * shows in landscape, launches the scan session, and routes results and errors to the presenter.
 * Launching is gated on window focus: startZoom either posts a delayed launch or marks it pending
 * in zoomPending, and the focus listener calls startZoom when focus returns.
 * ConfigurationLayoutListener detects rotation by comparing the root size with oldWidth and
 * oldHeight, which survive recreation through the saved state. onLayoutRotated then toggles the
 * help overlay and restarts the scan in portrait. Error dialogs offer retry or cancel on the
 * presenter.
 */
package com.ixrerex.zoom.view.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalvolia.zoom.sdk.ZoomSessionLauncher;
import com.ixrerex.analytics.IxrerexAnalytics;
import com.ixrerex.analytics.MetaInfo;
import com.ixrerex.analytics.MobileEvents;
import com.ixrerex.analytics.Screen;
import com.ixrerex.analytics.UserAction;
import com.ixrerex.commons.log.Log;
import com.ixrerex.commons.utils.DeviceRotationManager;
import com.ixrerex.core.data.document.ScanSide;
import com.ixrerex.core.plugins.PluginRegistry;
import com.ixrerex.gui.Colors;
import com.ixrerex.sdk.consent.UserConsent;
import com.ixrerex.sdk.exception.IxrerexError;
import com.ixrerex.sdk.exception.IxrerexErrorDialog;
import com.ixrerex.sdk.face.FaceLandscape;
import com.ixrerex.sdk.models.CredentialsModel;
import com.ixrerex.sdk.provider.ConsentProvider;
import com.ixrerex.sdk.view.fragment.BaseFragment;
import com.ixrerex.sdk.view.fragment.IBaseFragmentCallback;
import com.ixrerex.zoom.R;
import com.ixrerex.zoom.presentation.ZoomPresenter;
import com.ixrerex.zoom.view.interactors.ZoomView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ZoomFragment<P extends ZoomPresenter, C extends IBaseFragmentCallback> extends BaseFragment<P, C> implements ZoomView {

    public static final String TAG = "ZoomFragment";
    private static final String KEY_OLD_WIDTH = "KEY_OLD_WIDTH";
    private static final String KEY_OLD_HEIGHT = "KEY_OLD_HEIGHT";

    /**
     * Last measured root size, used as the baseline for spotting a rotation; 0 means not yet
     * measured, and only then is the saved value restored.
     */
    public int oldWidth = 0;
    public int oldHeight = 0;
    public RelativeLayout rootLayout;
    public LinearLayout helpLayout;
    public ConfigurationLayoutListener layoutListener;
    private ViewTreeObserver.OnWindowFocusChangeListener focusChangeListener;
    public int detailCode = 0;
    /**
     * True while a launch is owed. It is cleared when a launch is posted and set again when the
     * window is unfocused or the launch throws. The focus listener consumes it with compareAndSet,
     * so one focus gain triggers at most one startZoom.
     */
    public final AtomicBoolean zoomPending = new AtomicBoolean(true);
    /**
     * Starts true, so a startZoom call made before any focus event is not held back.
     */
    public final AtomicBoolean windowFocused = new AtomicBoolean(true);

    public abstract DeviceRotationManager getRotationManager();

    @Override
    public CredentialsModel getCredentialsModel() {
        return callback.getCredentials();
    }

    @Override
    public void showUserConsent() {
        // Log BIPA consent prompt shown to user
        IxrerexAnalytics.add(MobileEvents.customAlert(IxrerexAnalytics.getSessionId(), "bipa", null));
    }

    @Override
    public void consentClicked(ConsentProvider consentProvider) {
        // startZoom then launches, or marks the launch pending if the window has no focus at that
        // moment.
        UserConsent.openConsentUrl(getView().getContext(), consentProvider);
        startZoom();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On recreation the sizes are restored but nothing is launched here; only a fresh creation
        // starts the scan.
        if(savedInstanceState != null) {
            if(oldWidth == 0) {
                oldWidth = savedInstanceState.getInt(KEY_OLD_WIDTH);
            }
            if(oldHeight == 0) {
                oldHeight = savedInstanceState.getInt(KEY_OLD_HEIGHT);
            }
        } else {
            startZoom();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is forwarded to the presenter, whatever its request code.
        getPresenter().finishZoom(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // re-check the layout size after the configuration change
        if(layoutListener != null) {
            // Drops the previous listener, because a listener unregisters itself only after it has
            // seen both dimensions change, so stale ones would otherwise pile up.
            rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        layoutListener = new ConfigurationLayoutListener(newConfig);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // initialize
        rootLayout = new RelativeLayout(getContext());
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // obtainStyledAttributes needs a sorted id array, so attr is sorted below. Because of
        // that, colours are keyed by attribute id rather than by position.
        int[] attr = {android.R.attr.windowBackground, R.attr.zoom_overlayBackground, R.attr.zoom_guidanceBackground, R.attr.zoom_guidanceForeground};
        Resources.Theme theme = getContext().getTheme();
        TypedValue typedValue = new TypedValue();
        int customizationRes = R.style.Zoom_Customization;
        // A theme can swap in its own customization style through zoom_customization; otherwise
        // the default style is read.
        if (theme.resolveAttribute(R.attr.zoom_customization, typedValue, true)) {
            customizationRes = typedValue.data;
        }

        TypedArray a = null;
        Map<Integer, Integer> colors = new HashMap<>();
        try {
            Arrays.sort(attr);

            a = theme.obtainStyledAttributes(customizationRes, attr);
            for(int i=0; i<attr.length; i++) {
                colors.put(attr[i], a.getColor(i, 0));
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
            // If reading fails, any attribute not yet read gets colour 0, so the lookups below
            // never return null.
            for (int id : attr) {
                if (!colors.containsKey(id)) {
                    colors.put(id, 0);
                }
            }
        } finally {
            if (a != null) {
                a.recycle();
            }
        }

        // If reading the style failed, the colours it could not read were set to 0 above.
        rootLayout.setBackgroundColor(colors.get(R.attr.zoom_overlayBackground));

        int guidanceBackgroundColor = Colors.getSolidColor(colors.get(android.R.attr.windowBackground), colors.get(R.attr.zoom_guidanceBackground));

        //### ZoomSDK Helpview ###########################################################################################

        if (helpLayout == null) {
            final int guidanceForegroundColor = colors.get(R.attr.zoom_guidanceForeground);

            FaceLandscape faceLandscape = new FaceLandscape(getContext());
            faceLandscape.setContentDescription(getString(R.string.face_helpview_landscape_description));
            faceLandscape.setImageColor(guidanceForegroundColor);
            faceLandscape.setSeperatorColor(guidanceForegroundColor);
            faceLandscape.setTitle(Html.fromHtml(getString(R.string.face_helpview_landscape_header)), guidanceForegroundColor);
            faceLandscape.setInstruction(getString(R.string.face_helpview_landscape_description), guidanceForegroundColor);
            helpLayout = faceLandscape.getLayout();
            helpLayout.setVisibility(View.INVISIBLE);
            helpLayout.setBackgroundColor(guidanceBackgroundColor);
            helpLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            rootLayout.addView(helpLayout);
        }
        //###############################################################################################################

        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if(rootLayout != null) {
                            rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            onLayoutRotated(getRotationManager().isScreenPortrait(), false, false);

                            oldWidth = rootLayout.getWidth();
                            oldHeight = rootLayout.getHeight();
                        }
                    }
                });

        // Records every focus change. On gaining focus while a launch is pending, it clears the
        // flag and calls startZoom once.
        focusChangeListener = new ViewTreeObserver.OnWindowFocusChangeListener() {
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                windowFocused.set(hasFocus);
                if (windowFocused.get() && zoomPending.compareAndSet(true, false)) {
                    startZoom();
                }
            }
        };
        rootLayout.getViewTreeObserver().addOnWindowFocusChangeListener(focusChangeListener);

        return rootLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Drops the view references so the help layout and root layout are rebuilt with the next
        // view.
        if (focusChangeListener != null && getActivity() != null) {
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnWindowFocusChangeListener(focusChangeListener);
        }
        focusChangeListener = null;
        helpLayout = null;
        rootLayout = null;
        super.onDestroyView();
    }

    @Override
    public void onError(final Throwable error) {
        // Posted to the UI thread so the dialog can be shown whatever thread reports the error.
        // The error is cast to IxrerexError, so other Throwable types would throw.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // create alert dialog
                IxrerexErrorDialog.getAlertDialogBuilder(getContext(), (IxrerexError) error, new RetryErrorInterface((IxrerexError) error), new CancelErrorInterface((IxrerexError) error)).show();
            }
        });

    }

    @Override
    public Rect getCancelButtonLocation() {
        return new Rect(16,16,28,28);
    }

    @Override
    public void startZoom() {
        // Serialises calls arriving from the focus listener, rotation handling and consent, so the
        // flag updates do not interleave.
        synchronized (this) {
            Log.d("test - startZoom");
            detailCode = 0;

            // Without focus, the launch is only marked pending, and the focus listener resumes it
            // later.
            if (!windowFocused.get()) {
                zoomPending.set(true);
            } else {
                // If the presenter is not ready, nothing is posted and zoomPending keeps its
                // value.
                if (getPresenter().checkZoomStatus()) {
                    zoomPending.set(false);
                    rootLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Focus can be lost during the 200 ms delay, so it is checked again
                            // here and the launch is requeued as pending instead of run.
                            if (!windowFocused.get()) {
                                zoomPending.set(true);
                                return;
                            }
                            try {
                                MetaInfo metaInfo = new MetaInfo();
                                metaInfo.put("side", ScanSide.FACE.toString());
                                metaInfo.put("type", PluginRegistry.PluginMode.FACE_ZOOM.toString());
                                IxrerexAnalytics.add(MobileEvents.pageView(IxrerexAnalytics.getSessionId(), Screen.SCAN, metaInfo));

                                ZoomSessionLauncher.createAndLaunchZoomSession(getActivity(), getPresenter());
                            } catch (Exception e) {
                                // Re-arms the pending flag so the next focus gain retries the
                                // launch.
                                zoomPending.set(true);
                                Log.e(TAG, e);
                            }
                        }
                    }, 200);
                }
            }
        }
    }

    @Override
    public boolean onHomeButtonPressed() {
        // The home button counts as a user cancel and is consumed.
        userCanceled();
        return true;
    }

    public void onLayoutRotated(boolean isScreenPortrait, boolean isRotation, boolean restartZoom) {

        // Only real rotations log the orientation; the first-layout call passes false, so nothing
        // is logged there.
        if(isRotation) {
            String orientation;
            switch (getRotationManager().getScreenOrientation()) {
                case INVERTED_PORTRAIT:
                    orientation = "IP";
                    break;
                case LANDSCAPE:
                    orientation = "L";
                    break;
                case INVERTED_LANDSCAPE:
                    orientation = "IL";
                    break;
                default:
                    orientation = "P";
                    break;
            }
            IxrerexAnalytics.add(MobileEvents.userAction(IxrerexAnalytics.getSessionId(), null, UserAction.ORIENTATION_CHANGED, orientation));

            // The help page view is logged only when turning to landscape while the overlay was
            // not already showing, so repeated landscape callbacks log it once.
            if(!isScreenPortrait && helpLayout.getVisibility() != View.VISIBLE) {
                MetaInfo metaInfo = new MetaInfo();
                metaInfo.put("additionalData", "DeviceRotation");
                IxrerexAnalytics.add(MobileEvents.pageView(IxrerexAnalytics.getSessionId(), Screen.HELP, metaInfo));
            }

        }

        // check if it is rotated to a landscape view and set helpLayout visibility
        helpLayout.setVisibility(isScreenPortrait ? View.INVISIBLE : View.VISIBLE);

        // reset the action bar title
        setActionbarTitle(0);

        // restart zoom after rotation to portrait mode
        if(isScreenPortrait && isRotation && restartZoom) {
            startZoom();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_OLD_WIDTH, oldWidth);
        outState.putInt(KEY_OLD_HEIGHT, oldHeight);
    }

    @Override
    public void displayRotated() {
        // Posted to the UI thread because onLayoutRotated changes views.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onLayoutRotated(getRotationManager().isScreenPortrait(), true, true);
            }
        });
    }

    /**
     * Treats a layout as a rotation only when both width and height differ from the baseline, for
     * example 1080x1920 becoming 1920x1080. A change in just one dimension leaves the listener
     * registered and only updates the baseline.
     */
    public class ConfigurationLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        public final Configuration configuration;

        public ConfigurationLayoutListener(Configuration configuration) {
            this.configuration = configuration;
        }

        @Override
        public void onGlobalLayout() {
            if(configuration == null) {
                return;
            }
            if (rootLayout != null) {
                int newWidth = rootLayout.getWidth();
                int newHeight = rootLayout.getHeight();

                if (newHeight != oldHeight && newWidth != oldWidth) {
                    // Orientation comes from the configuration passed in, not from the rotation
                    // manager.
                    onLayoutRotated(configuration.orientation == Configuration.ORIENTATION_PORTRAIT, true, true);

                    rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                oldWidth = rootLayout.getWidth();
                oldHeight = rootLayout.getHeight();
            }
        }

    }

    /**
     * Retry button of the error dialog: asks the presenter to retry and logs the action with the
     * error code, or null when there is no error.
     */
    public class RetryErrorInterface implements IxrerexErrorDialog.ErrorInterface {

        public final IxrerexError error;

        public RetryErrorInterface(IxrerexError error) {
            this.error = error;
        }

        @Override
        public int getCaption() {
            return R.string.ixrerex_button_retry;
        }

        @Override
        public void getAction() {
            getPresenter().retry();
            IxrerexAnalytics.add(MobileEvents.userAction(IxrerexAnalytics.getSessionId(), Screen.ERROR, UserAction.RETRY, error != null ? String.valueOf(error.getErrorCode()) : null));
        }

    }

    /**
     * Cancel button of the error dialog: hands the error to the presenter's cancel and logs the
     * action with its code.
     */
    public class CancelErrorInterface implements IxrerexErrorDialog.ErrorInterface {

        public final IxrerexError error;

        public CancelErrorInterface(IxrerexError error) {
            this.error = error;
        }

        @Override
        public int getCaption() {
            return R.string.ixrerex_button_cancel;
        }

        @Override
        public void getAction() {
            getPresenter().cancel(error);
            IxrerexAnalytics.add(MobileEvents.userAction(IxrerexAnalytics.getSessionId(), Screen.ERROR, UserAction.CANCEL, error != null ? String.valueOf(error.getErrorCode()) : null));
        }

    }
}
