package com.ixrerex.core.mvp.presenter;

import android.os.Bundle;

/**
 * The presenter of a screen: holds its view while attached and follows the screen's lifecycle.
 */
public abstract class Presenter<V> {

    private V view;
    private boolean active;

    public V getView() {
        return view;
    }

    public boolean hasView() {
        return view != null;
    }

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public void activate() {
        active = true;
    }

    public void deactivate() {
        active = false;
    }

    public boolean isActive() {
        return active;
    }

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }
}
