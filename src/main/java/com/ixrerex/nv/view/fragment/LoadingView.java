package com.ixrerex.nv.view.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrerex.commons.utils.ScreenUtil;

/**
 * The overlay that shows a step waiting for the backend, or its error with a retry/cancel button;
 * its texts and button come from the {@link LoadingCallback}.
 */
public class LoadingView {

    public enum ViewState {
        WAIT,
        ERROR
    }

    public interface LoadingCallback {
        String getDescription(ViewState currentState);

        View.OnClickListener getRetryButtonOnClickListener();

        int getRetryButtonTitle();

        String getTitle(ViewState currentState);
    }

    private final ViewGroup parent;
    private final LoadingCallback loadingCallback;
    private ViewState viewState;
    private LinearLayout layout;
    private TextView title;
    private TextView description;
    private ProgressBar progress;
    private Button retryButton;

    public LoadingView(ViewGroup parent, LoadingCallback loadingCallback, ViewState viewState) {
        this.parent = parent;
        this.loadingCallback = loadingCallback;
        this.viewState = viewState;
    }

    public void build(boolean showProgress, boolean showRetryButton) {
        Context context = parent.getContext();
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setClickable(true);
        layout.setBackgroundColor(0xF0FFFFFF);
        int padding = ScreenUtil.dpToPx(context, 24);
        layout.setPadding(padding, padding, padding, padding);

        progress = new ProgressBar(context);
        progress.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        layout.addView(progress);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(0xFF212121);
        title.setTextSize(18);
        layout.addView(title);
        description = new TextView(context);
        description.setGravity(Gravity.CENTER);
        description.setTextColor(0xFF424242);
        layout.addView(description);
        retryButton = new Button(context);
        retryButton.setVisibility(showRetryButton ? View.VISIBLE : View.GONE);
        layout.addView(retryButton);
        layout.setVisibility(View.GONE);
        parent.addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        update(viewState);
    }

    public void update(ViewState viewState) {
        this.viewState = viewState;
        if (layout == null) {
            return;
        }
        title.setText(loadingCallback.getTitle(viewState));
        description.setText(loadingCallback.getDescription(viewState));
        progress.setVisibility(viewState == ViewState.WAIT ? View.VISIBLE : View.GONE);
        retryButton.setVisibility(viewState == ViewState.ERROR ? View.VISIBLE : View.GONE);
        if (viewState == ViewState.ERROR) {
            retryButton.setText(loadingCallback.getRetryButtonTitle());
            retryButton.setOnClickListener(loadingCallback.getRetryButtonOnClickListener());
        }
    }

    public void show(boolean show, Runnable endAction) {
        show(show, endAction, 0);
    }

    /**
     * Shows or hides the overlay after the delay (ms), then runs the end action.
     */
    public void show(final boolean show, final Runnable endAction, int delay) {
        if (layout == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // An earlier hide has already removed the layout.
                if (layout != null) {
                    layout.setVisibility(show ? View.VISIBLE : View.GONE);
                    if (!show) {
                        parent.removeView(layout);
                        layout = null;
                    }
                }
                if (endAction != null) {
                    endAction.run();
                }
            }
        }, delay);
        if (show) {
            layout.setVisibility(View.VISIBLE);
        }
    }

    public boolean isShowing() {
        return layout != null && layout.getVisibility() == View.VISIBLE;
    }
}
