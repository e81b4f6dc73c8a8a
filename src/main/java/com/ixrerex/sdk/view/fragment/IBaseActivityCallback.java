package com.ixrerex.sdk.view.fragment;

/**
 * What the host activity passes on to its top fragment.
 */
public interface IBaseActivityCallback {
    /**
     * BaseFragment answers false to both presses unless a subclass overrides it.
     */
    boolean onBackButtonPressed();

    boolean onHomeButtonPressed();
}
