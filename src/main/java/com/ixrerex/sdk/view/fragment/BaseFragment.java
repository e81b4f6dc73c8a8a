package com.ixrerex.sdk.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixrerex.core.mvp.presenter.Presenter;
import com.ixrerex.core.mvp.presenter.RequiresPresenter;

/**
 * A screen of an SDK: creates the presenter named by {@link RequiresPresenter}, attaches itself as
 * its view and runs it with the fragment's lifecycle (the presenter's onCreate once the views
 * exist); talks to its host through the callback.
 */
public abstract class BaseFragment<P extends Presenter, C extends IBaseFragmentCallback> extends Fragment implements IBaseActivityCallback {

    /**
     * Key of the presenter's own bundle inside the fragment's saved state.
     */
    private static final String STATE_PRESENTER = "presenter";

    protected C callback;
    private P presenter;
    private Bundle presenterState;
    private int actionbarTitle;
    private int statusBarColor;
    private long startTime;

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement the callback interface, or this cast throws
        // ClassCastException at attach.
        callback = (C) context;
    }

    @Override
    public void onDetach() {
        // Cleared so that shutdown after detach does nothing instead of calling the old host.
        callback = null;
        super.onDetach();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RequiresPresenter requiresPresenter = getClass().getAnnotation(RequiresPresenter.class);
        if (requiresPresenter != null) {
            try {
                // The presenter class needs an accessible no-argument constructor. Any failure is
                // rethrown as IllegalStateException naming that class.
                presenter = (P) requiresPresenter.value().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("Cannot create presenter " + requiresPresenter.value(), e);
            }
            // The view is attached before any lifecycle call, so the presenter never runs without
            // it.
            presenter.attachView(this);
        }
        if (savedInstanceState != null) {
            // Held until the views exist, because the presenter only receives it in onViewCreated.
            presenterState = savedInstanceState.getBundle(STATE_PRESENTER);
        }
        // Uses elapsed realtime, so getDuration is not thrown off by wall clock changes.
        startTime = SystemClock.elapsedRealtime();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Subclasses must return a view. With null, the framework skips onViewCreated and the
        // presenter's onCreate never runs.
        return null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (presenter != null) {
            if (presenterState != null) {
                presenter.onRestoreInstanceState(presenterState);
                // Dropped after use, so a later view recreation without new saved state does not
                // restore stale state.
                presenterState = null;
            }
            presenter.onCreate();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (presenter != null) {
            // activate comes before onStart, and onStop undoes the two in reverse order.
            presenter.activate();
            presenter.onStart();
        }
    }

    @Override
    public void onStop() {
        if (presenter != null) {
            presenter.onStop();
            presenter.deactivate();
        }
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (presenter != null) {
            // A fresh bundle on every save, stored under its own key so the presenter's keys
            // cannot clash with the fragment's.
            Bundle state = new Bundle();
            presenter.onSaveInstanceState(state);
            outState.putBundle(STATE_PRESENTER, state);
        }
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // onDestroy runs before detachView, so the presenter can still reach its view while
            // tearing down.
            presenter.onDestroy();
            presenter.detachView();
        }
        super.onDestroy();
    }

    public P getPresenter() {
        return presenter;
    }

    public int getActionbarTitle() {
        return actionbarTitle;
    }

    public void setActionbarTitle(int actionbarTitle) {
        this.actionbarTitle = actionbarTitle;
        // A title of 0 is stored but leaves the activity's title unchanged.
        if (getActivity() != null && actionbarTitle != 0) {
            getActivity().setTitle(actionbarTitle);
        }
    }

    public void setStatusBarColor(int statusBarColor) {
        this.statusBarColor = statusBarColor;
        // The color is stored even while detached, but it is only applied through a current
        // activity.
        if (getActivity() != null) {
            getActivity().getWindow().setStatusBarColor(statusBarColor);
        }
    }

    /**
     * Milliseconds since this screen was created.
     */
    public long getDuration() {
        return SystemClock.elapsedRealtime() - startTime;
    }

    public void shutdown(Intent result) {
        // Does nothing once detached from the host.
        if (callback != null) {
            callback.shutdown(result);
        }
    }

    @Override
    public boolean onBackButtonPressed() {
        // false leaves the press to the host; a subclass returns true to take it.
        return false;
    }

    @Override
    public boolean onHomeButtonPressed() {
        return false;
    }
}
