/*
 * Hosts the Zoom face capture inside the verification activity and drives its action bar,
 * background colour, navigation and reporting around the capture. Lifecycle callbacks record a
 * face-scan drop-off, and on leaving add the capture duration to the ReportingModel. On start the
 * action bar is hidden over the Zoom overlay colour. When the view leaves (scan complete, back,
 * user cancel), the theme's window background is restored before moving to the upload screen, the
 * scan screen or shutdown through the presenter.
 */
package com.ixrerex.nv.zoom.view.fragment;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrerex.analytics.IxrerexAnalytics;
import com.ixrerex.analytics.MobileEvents;
import com.ixrerex.analytics.Screen;
import com.ixrerex.analytics.UserAction;
import com.ixrerex.commons.utils.DeviceRotationManager;
import com.ixrerex.core.data.document.ScanSide;
import com.ixrerex.core.mvp.presenter.RequiresPresenter;
import com.ixrerex.nv.R;
import com.ixrerex.nv.enums.NVErrorCase;
import com.ixrerex.nv.models.ReportingModel;
import com.ixrerex.nv.view.fragment.INetverifyActivityCallback;
import com.ixrerex.nv.view.fragment.INetverifyFragmentCallback;
import com.ixrerex.nv.view.fragment.NVScanFragment;
import com.ixrerex.nv.view.fragment.UploadFragment;
import com.ixrerex.nv.zoom.presentation.NVZoomPresenter;
import com.ixrerex.persistence.DataAccess;
import com.ixrerex.sdk.exception.IxrerexError;
import com.ixrerex.zoom.view.fragment.ZoomFragment;

@RequiresPresenter(NVZoomPresenter.class)
public class NVZoomFragment extends ZoomFragment<NVZoomPresenter, INetverifyFragmentCallback> implements INetverifyActivityCallback {

    /**
     * Survives recreation through the saved-state key "IxrerexError".
     */
    private IxrerexError error;

    /**
     * Replaced in onCreate by the theme's windowBackground data; if it stays white, withColor
     * ignores it and the runnable passes its int default 0.
     */
    private int windowBackgroundColor = Color.WHITE;

    /**
     * Passed to hideActionbar so the activity background colour is set by the activity callback
     * when it runs the runnable.
     */
    public class BackgroundColorRunnable implements Runnable {

        public int backgroundColor;

        // Color.WHITE (-1) counts as "no color set" and leaves the previous value
        public BackgroundColorRunnable withColor(int color) {
            if(color != Color.WHITE) {
                backgroundColor = color;
            }
            return this;
        }

        @Override
        public void run() {
            ((INetverifyFragmentCallback)callback).setBackgroundColor(backgroundColor);
        }

    }

    public static NVZoomFragment newInstance(Bundle args) {
        NVZoomFragment fragment = new NVZoomFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void addReporting() {
        // Adds this fragment's capture duration to the face time; runs on destroyView and again on
        // user cancel.
        ReportingModel reportingModel = DataAccess.load(getContext(), ReportingModel.class);
        if (reportingModel != null) {
            reportingModel.addFaceMs(getDuration());
            DataAccess.update(getContext(), ReportingModel.class, reportingModel);
        }
    }

    @Override
    public DeviceRotationManager getRotationManager() {
        return callback.getRotationManager();
    }

    @Override
    public boolean isRunningTest() {
        return callback != null && callback.isRunningTest();
    }

    @Override
    public void setStatusbarColor(int statusBarColor) {
        setStatusBarColor(statusBarColor);
    }

    @Override
    public void internalError(int code) {
        callback.startFragment(new NVScanFragment(), true, 0, R.animator.nv_fade_out);
    }

    @Override
    public boolean onBackButtonPressed() {
        if (getActivity() != null) {
            // Restores the theme background before the superclass handles back.
            callback.hideActionbar(false, null, new BackgroundColorRunnable().withColor(windowBackgroundColor));
        }
        return super.onBackButtonPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((INetverifyFragmentCallback)callback).registerActivityCallback(this);

        // Resolves the window background attribute, following references, into a colour value.
        if (getContext() != null) {
            Resources.Theme theme = getContext().getTheme();
            TypedValue tv = new TypedValue();
            theme.resolveAttribute(android.R.attr.windowBackground, tv, true);
            windowBackgroundColor = tv.data;
        }

        // Restores the error only when the saved value really is an IxrerexError, so a saved null
        // is skipped.
        if (savedInstanceState != null && savedInstanceState.getSerializable("IxrerexError") instanceof IxrerexError) {
            error = (IxrerexError) savedInstanceState.getSerializable("IxrerexError");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Marks the face scan as the current drop-off point, in case the user leaves here.
        ReportingModel reportingModel = DataAccess.load(getContext(), ReportingModel.class);
        if (reportingModel != null) {
            reportingModel.setDropOff(Screen.SCAN, ScanSide.FACE);
            DataAccess.update(getContext(), ReportingModel.class, reportingModel);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        addReporting();
    }

    @Override
    public void onLayoutRotated(boolean landscape, boolean rotateWindowManager, boolean animate) {
        // Action bar is hidden in landscape and shown in portrait before the layout rotates.
        callback.hideActionbar(landscape, null, null);
        super.onLayoutRotated(landscape, rotateWindowManager, animate);
    }

    @Override
    public void onResume() {
        super.onResume();
        callback.animateActionbar(true, false, null, null, null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("IxrerexError", error);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Automation tag is the localized scan string with "face" appended.
        callback.setUiAutomationString(getResources().getString(R.string.netverify_automation_scan) + "face");
    }

    @Override
    public void scanComplete(boolean success) {
        // Restores the theme background, then replaces this fragment with the upload screen.
        callback.hideActionbar(false, null, new BackgroundColorRunnable().withColor(windowBackgroundColor));
        callback.startFragment(new UploadFragment(), true, 0, R.animator.nv_fade_out);
    }

    @Override
    public void startZoom() {
        ReportingModel reportingModel = DataAccess.load(getContext(), ReportingModel.class);
        if (reportingModel != null) {
            reportingModel.setDropOff(Screen.SCAN, ScanSide.FACE);
            DataAccess.update(getContext(), ReportingModel.class, reportingModel);
        }

        // Hides the action bar and paints the background in the Zoom overlay colour before capture
        // starts.
        callback.hideActionbar(true,
                new BackgroundColorRunnable().withColor(getPresenter().getZoomCustomization().getOverlayCustomization().backgroundColor),
                null);

        super.startZoom();
    }

    @Override
    public void userCanceled() {
        addReporting();
        IxrerexAnalytics.add(MobileEvents.userAction(IxrerexAnalytics.getSessionId(), null, UserAction.CLOSE));
        // Reporting and the close event are recorded before the presenter builds the callback
        // error and shuts the view down.
        getPresenter().cancel(new IxrerexError(NVErrorCase.CANCEL_TYPE_USER, 0, detailCode));
    }

    @Override
    public void userClickBack() {
        if (getActivity() != null) {
            // Background is restored before the activity handles back; without an activity nothing
            // happens.
            callback.hideActionbar(false, null, new BackgroundColorRunnable().withColor(windowBackgroundColor));
            getActivity().onBackPressed();
        }
    }
}
