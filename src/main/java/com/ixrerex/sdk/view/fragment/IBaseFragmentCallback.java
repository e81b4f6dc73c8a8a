package com.ixrerex.sdk.view.fragment;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.ixrerex.sdk.models.CredentialsModel;

/**
 * What an SDK's host activity offers its fragments.
 */
public interface IBaseFragmentCallback<A extends IBaseActivityCallback> {
    void startFragment(Fragment fragment, boolean addToBackStack, int enterAnimation, int exitAnimation);

    void closeFragment(int enterAnimation, int exitAnimation);

    /**
     * BaseFragment.shutdown forwards its result here while attached.
     */
    void shutdown(Intent result);

    void setUiAutomationString(String automationString);

    void setUiAutomationId(int automationId);

    CredentialsModel getCredentials();

    /**
     * The host passes back and home presses on to the callback registered here.
     */
    void registerActivityCallback(A activityCallback);

    void announceAccessibilityFragmentTitle();
}
