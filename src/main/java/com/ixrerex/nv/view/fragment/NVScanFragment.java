package com.ixrerex.nv.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixrerex.nv.NetverifyActivity;

/**
 * The camera scan of the active part: photographs it with the camera, and the Netverify activity
 * uploads the photo as that part (the face step falls back to it after the face screen's internal
 * errors).
 */
public class NVScanFragment extends Fragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation; after recreation the capture has already been started.
        if (savedInstanceState == null) {
            // Started from the activity, so the photo arrives in the activity's result handling
            // under REQUEST_DOCUMENT, not in this fragment.
            requireActivity().startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), NetverifyActivity.REQUEST_DOCUMENT);
        }
    }
}
