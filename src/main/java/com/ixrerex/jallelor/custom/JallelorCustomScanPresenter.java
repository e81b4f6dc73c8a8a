package com.ixrerex.jallelor.custom;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.ixrerex.jallelor.R;
import com.ixrerex.jallelor.presentation.JallelorPresenter;
import com.ixrerex.jallelor.view.interactors.JallelorView;

import ixrerex.jallelor.FaceAnimationController;

/**
 * Lets a custom UI drive a JallelorPresenter; each call is a no-op while presenter is null.
 */
public abstract class JallelorCustomScanPresenter {
    public JallelorPresenter presenter;

    public InternalScanPresenter internalScanPresenter = null;

    // The text id of the last failure's help (0: the generic tips)
    public int helpTextId = 0;

    public void startScan() {
        if (presenter != null) {
            presenter.start();
        }
    }

    public void retryScan() {
        if (presenter != null) {
            presenter.retry();
        }
    }

    public void destroy() {
        if (presenter != null) {
            presenter.onDestroy();
            presenter.deactivate();
            presenter.detachView();
            presenter = null;
        }
    }

    /**
     * Plays the face scan's help animation in the given view.
     */
    public void getHelpAnimation(ViewGroup animationView) {
        ViewGroup screen = (ViewGroup) LayoutInflater.from(animationView.getContext()).inflate(R.layout.fragment_jallelor, null, false);
        MotionLayout animation = screen.findViewById(R.id.jallelor_help_animation);
        screen.removeView(animation);
        animationView.removeAllViews();
        animationView.addView(animation);
        FaceAnimationController animationController = new FaceAnimationController(animationView.getContext());
        animationController.bindLayout(animation, presenter != null && presenter.isGpa());
        animationController.startIfReady();
    }

    /**
     * Attaches the internal view and starts the presenter, as a screen's creation does.
     */
    public void activateCustomPresenter() {
        if (presenter != null) {
            presenter.attachView(internalScanPresenter);
            presenter.activate();
            presenter.onCreate();
        }
    }

    /**
     * The presenter's view, implemented by the custom UI's presenter.
     */
    public abstract class InternalScanPresenter implements JallelorView {
    }
}
