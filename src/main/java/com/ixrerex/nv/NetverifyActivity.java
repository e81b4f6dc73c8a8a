package com.ixrerex.nv;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ixrerex.commons.camera.CameraUtils;
import com.ixrerex.commons.utils.DeviceRotationManager;
import com.ixrerex.core.data.document.ScanSide;
import com.ixrerex.core.environment.Environment;
import com.ixrerex.core.mvp.model.Subscriber;
import com.ixrerex.nv.api.calls.NVBackend;
import com.ixrerex.nv.data.document.NVDocumentType;
import com.ixrerex.nv.enums.NVErrorCase;
import com.ixrerex.nv.jallelor.view.fragment.NVJallelorFragment;
import com.ixrerex.nv.models.InitiateModel;
import com.ixrerex.nv.models.JallelorTokenModel;
import com.ixrerex.nv.models.NVScanPartModel;
import com.ixrerex.nv.models.NVSettingsModel;
import com.ixrerex.nv.models.ReportingModel;
import com.ixrerex.nv.models.SelectionModel;
import com.ixrerex.nv.models.ServerSettingsModel;
import com.ixrerex.nv.view.fragment.INetverifyActivityCallback;
import com.ixrerex.nv.view.fragment.INetverifyFragmentCallback;
import com.ixrerex.nv.view.fragment.LoadingView;
import com.ixrerex.nv.zoom.view.fragment.NVZoomFragment;
import com.ixrerex.persistence.DataAccess;
import com.ixrerex.sdk.exception.IxrerexError;
import com.ixrerex.sdk.models.CredentialsModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Locale;

import ixrerex.nv.core.AddPartCall;
import ixrerex.nv.core.CallbackError;
import ixrerex.nv.core.FinalizeCall;
import ixrerex.nv.core.InitiateCall;
import ixrerex.nv.core.JallelorTokenCall;

/**
 * The Netverify scan: creates the scan at the backend, lets the user choose the document type when
 * more than one is offered, photographs each side of the document with the camera and uploads it,
 * runs the face step that the backend's settings ask for, and finalizes the scan. Ends with the
 * scan reference, or with a {@link CallbackError}. Hosts the fragments of the face step.
 */
public class NetverifyActivity extends AppCompatActivity implements INetverifyFragmentCallback {

    public static final int REQUEST_DOCUMENT = 101;

    private CredentialsModel credentialsModel;
    private NVSettingsModel settingsModel;
    private FrameLayout container;
    private DeviceRotationManager rotationManager;
    private INetverifyActivityCallback activityCallback;
    private NVScanPartModel scanningPart;

    private final FinalizeSubscriber finalizeSubscriber = new FinalizeSubscriber();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        credentialsModel = (CredentialsModel) getIntent().getSerializableExtra(NetverifySDK.EXTRA_CREDENTIALS);
        settingsModel = (NVSettingsModel) getIntent().getSerializableExtra(NetverifySDK.EXTRA_SETTINGS);
        if (settingsModel != null && settingsModel.customTheme != 0) {
            setTheme(settingsModel.customTheme);
        }
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        container.setId(R.id.netverify_fragment_container);
        setContentView(container);
        rotationManager = new DeviceRotationManager(this);

        if (credentialsModel == null || settingsModel == null) {
            cancel(new IxrerexError(NVErrorCase.OCR_LOADING_FAILED));
            return;
        }
        DataAccess.update(this, CredentialsModel.class, credentialsModel);
        DataAccess.update(this, NVSettingsModel.class, settingsModel);
        if (DataAccess.load(this, ReportingModel.class) == null) {
            DataAccess.update(this, ReportingModel.class, new ReportingModel());
        }

        NVBackend.registerForUpdates(this, FinalizeCall.class, finalizeSubscriber);
        if (savedInstanceState == null) {
            NVBackend.initiate(this, credentialsModel, settingsModel, new Subscriber<String>() {
                @Override
                public void onResult(String scanReference) {
                    selectDocumentType();
                }

                @Override
                public void onError(Throwable t) {
                    onCallError(t, InitiateCall.class);
                }
            });
        } else {
            // Recreated: the part being scanned is still the active part of the saved upload model.
            SelectionModel selectionModel = DataAccess.load(this, SelectionModel.class);
            scanningPart = selectionModel == null ? null : selectionModel.getUploadModel().getActivePart();
        }
    }

    @Override
    protected void onDestroy() {
        NVBackend.unregisterFromUpdates(FinalizeCall.class, finalizeSubscriber);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (activityCallback != null && activityCallback.onBackButtonPressed()) {
            return;
        }
        cancel(new IxrerexError(NVErrorCase.CANCEL_TYPE_USER));
    }

    /**
     * With one preselected document type that one is scanned, else the user picks one.
     */
    private void selectDocumentType() {
        if (settingsModel.preselectedDocumentTypes.size() == 1) {
            startDocumentScan(settingsModel.preselectedDocumentTypes.get(0));
            return;
        }
        final NVDocumentType[] types = settingsModel.preselectedDocumentTypes.isEmpty()
                ? NVDocumentType.values()
                : settingsModel.preselectedDocumentTypes.toArray(new NVDocumentType[0]);
        String[] names = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            names[i] = getString(types[i] == NVDocumentType.PASSPORT ? R.string.netverify_document_passport : R.string.netverify_document_identity_card);
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.netverify_document_selection_title)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startDocumentScan(types[which]);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel(new IxrerexError(NVErrorCase.CANCEL_TYPE_USER));
                    }
                })
                .show();
    }

    /**
     * The parts of the scan: the document's sides, then the face when the backend runs a face step.
     */
    private void startDocumentScan(NVDocumentType documentType) {
        SelectionModel selectionModel = new SelectionModel(documentType, settingsModel.enableVerification);
        for (ScanSide side : documentType.getSides()) {
            selectionModel.getUploadModel().addPart(side);
        }
        ServerSettingsModel serverSettingsModel = DataAccess.load(this, ServerSettingsModel.class);
        if (serverSettingsModel != null && serverSettingsModel.hasFaceStep()) {
            selectionModel.getUploadModel().addPart(ScanSide.FACE);
        }
        DataAccess.update(this, SelectionModel.class, selectionModel);
        scanNextPart();
    }

    private void scanNextPart() {
        SelectionModel selectionModel = DataAccess.load(this, SelectionModel.class);
        scanningPart = selectionModel.getUploadModel().getActivePart();
        if (scanningPart == null) {
            NVBackend.finalizeCall(this, credentialsModel, null);
        } else if (scanningPart.getSideToScan() == ScanSide.FACE) {
            startFaceStep(scanningPart);
        } else {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_DOCUMENT);
        }
    }

    /**
     * The face step of the backend's liveness provider: the ZoOm screen, or the JalleLor screen once
     * its session token is there.
     */
    private void startFaceStep(NVScanPartModel part) {
        DataAccess.update(this, NVScanPartModel.class, part);
        ServerSettingsModel serverSettingsModel = DataAccess.load(this, ServerSettingsModel.class);
        if (!ServerSettingsModel.PROVIDER_JALLELOR.equals(serverSettingsModel.getFaceProvider())) {
            startFragment(NVZoomFragment.newInstance(null), false, 0, 0);
            return;
        }
        NVBackend.requestJallelorTokenSync(this, credentialsModel, new Subscriber<JallelorTokenModel>() {
            @Override
            public void onResult(JallelorTokenModel tokenModel) {
                startFragment(NVJallelorFragment.Companion.newInstance(null), false, 0, 0);
            }

            @Override
            public void onError(Throwable t) {
                onCallError(t, JallelorTokenCall.class);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_DOCUMENT) {
            return;
        }
        Bitmap image = resultCode == Activity.RESULT_OK && data != null ? (Bitmap) data.getParcelableExtra("data") : null;
        if (image == null || scanningPart == null) {
            cancel(new IxrerexError(NVErrorCase.CANCEL_TYPE_USER));
            return;
        }
        final NVScanPartModel part = scanningPart;
        File imageFile = new File(Environment.getDataDirectory(this), String.format(Locale.ENGLISH, "tmp_%d", System.currentTimeMillis()));
        CameraUtils.saveBitmap(image, imageFile, Bitmap.CompressFormat.JPEG, 90, credentialsModel.getSessionKey());
        part.getScannedImage().setImagePath(imageFile.getAbsolutePath());
        NVBackend.addPartSync(this, credentialsModel, part, new Subscriber<String>() {
            @Override
            public void onResult(String response) {
                part.setUploaded(true);
                SelectionModel selectionModel = DataAccess.load(NetverifyActivity.this, SelectionModel.class);
                selectionModel.getUploadModel().replace(part.getSideToScan(), part);
                DataAccess.update(NetverifyActivity.this, SelectionModel.class, selectionModel);
                scanNextPart();
            }

            @Override
            public void onError(Throwable t) {
                onCallError(t, AddPartCall.class);
            }
        }, part.getScannedImage().getImageData(credentialsModel.getSessionKey()));
    }

    private void cancel(IxrerexError error) {
        InitiateModel initiateModel = DataAccess.load(this, InitiateModel.class);
        shutdown(new CallbackError(error.getErrorCode(), error.getLocalizedError(this), initiateModel));
    }

    private void onCallError(Throwable t, Class<?> caller) {
        cancel(NVBackend.errorFromThrowable(this, t, caller));
    }

    /**
     * Ends the scan with the given result intent: a {@link CallbackError} cancels, any other
     * succeeds.
     */
    @Override
    public void shutdown(Intent result) {
        if (isFinishing()) {
            return;
        }
        setResult(result instanceof CallbackError ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        finish();
    }

    @Override
    public void startFragment(Fragment fragment, boolean addToBackStack, int enterAnimation, int exitAnimation) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (enterAnimation != 0 || exitAnimation != 0) {
            transaction.setCustomAnimations(enterAnimation, exitAnimation);
        }
        transaction.replace(R.id.netverify_fragment_container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void closeFragment(int enterAnimation, int exitAnimation) {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void setUiAutomationString(String automationString) {
        container.setContentDescription(automationString);
    }

    @Override
    public void setUiAutomationId(int automationId) {
        container.setContentDescription(getString(automationId));
    }

    @Override
    public CredentialsModel getCredentials() {
        return credentialsModel;
    }

    @Override
    public void registerActivityCallback(INetverifyActivityCallback activityCallback) {
        this.activityCallback = activityCallback;
    }

    @Override
    public void announceAccessibilityFragmentTitle() {
        container.announceForAccessibility(getTitle());
    }

    @Override
    public void setBackgroundColor(int color) {
        container.setBackgroundColor(color);
    }

    /**
     * The Netverify theme has no action bar, so only the actions run.
     */
    @Override
    public void hideActionbar(boolean hide, Runnable startAction, Runnable endAction) {
        if (startAction != null) {
            startAction.run();
        }
        if (endAction != null) {
            endAction.run();
        }
    }

    @Override
    public void animateActionbar(boolean show, boolean animate, Runnable startAction, Runnable endAction, Runnable cancelAction) {
        hideActionbar(!show, startAction, endAction);
    }

    @Override
    public DeviceRotationManager getRotationManager() {
        return rotationManager;
    }

    @Override
    public LoadingView getLoadingView(LoadingView.LoadingCallback loadingCallback, LoadingView.ViewState viewState) {
        return new LoadingView(container, loadingCallback, viewState);
    }

    @Override
    public boolean isRunningTest() {
        return ActivityManager.isRunningInTestHarness();
    }

    public class FinalizeSubscriber implements Subscriber<String> {
        @Override
        public void onResult(String response) {
            try {
                JSONObject result = new JSONObject(response);
                Intent intent = new Intent();
                intent.putExtra(NetverifySDK.EXTRA_SCAN_REFERENCE, result.getString("scanReference"));
                intent.putExtra(NetverifySDK.EXTRA_SCAN_DATA, new NetverifyDocumentData(result.isNull("mrzData") ? null : result.optString("mrzData", null)));
                shutdown(intent);
            } catch (JSONException e) {
                onCallError(e, FinalizeCall.class);
            }
        }

        @Override
        public void onError(Throwable t) {
            onCallError(t, FinalizeCall.class);
        }
    }
}
