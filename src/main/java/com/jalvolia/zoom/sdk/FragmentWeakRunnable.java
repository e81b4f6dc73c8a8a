/*
 * Base class for delayed UI work on a fragment. It holds the fragment only weakly and calls
 * onFragmentReady only while that fragment still exists and is added, so a late post does nothing
 * after detachment.
 */
package com.jalvolia.zoom.sdk;

import android.app.Fragment;

import java.lang.ref.WeakReference;

/*  package-private  */ abstract class FragmentWeakRunnable implements Runnable {
    private WeakReference<Fragment> fragmentRef;

    FragmentWeakRunnable(Fragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void run() {
        Fragment fragment = fragmentRef.get();
        // Does nothing if the fragment was collected or is not added.
        if (!(fragment == null || !fragment.isAdded())) {
            onFragmentReady();
        }
    }

    abstract void onFragmentReady();
}
