package com.ixrerex.nv;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ixrerex.core.data.document.ScanSide;
import com.ixrerex.core.mvp.model.Subscriber;
import com.ixrerex.nv.api.calls.NVBackend;
import com.ixrerex.nv.data.document.NVDocumentType;
import com.ixrerex.nv.enums.NVErrorCase;
import com.ixrerex.nv.models.InitiateModel;
import com.ixrerex.nv.models.NVSettingsModel;
import com.ixrerex.persistence.DataAccess;
import com.ixrerex.sdk.exception.IxrerexError;
import com.ixrerex.sdk.models.CredentialsModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;

import ixrerex.nv.core.AddPartCall;
import ixrerex.nv.core.CallbackError;
import ixrerex.nv.core.FinalizeCall;
import ixrerex.nv.core.InitiateCall;

/**
 * The Netverify scan: creates the scan at the backend, lets the user choose the document type when
 * more than one is offered, photographs each side of the document with the camera, uploads the
 * parts and finalizes the scan. Ends with the scan reference, or with a {@link CallbackError}.
 */
public class NetverifyActivity extends AppCompatActivity {

    private static final int REQUEST_DOCUMENT = 101;
    private static final String STATE_SIDES = "sides";

    private CredentialsModel credentialsModel;
    private NVSettingsModel settingsModel;
    private ArrayDeque<ScanSide> sidesToScan;
    private ScanSide scanningSide;

    private final InitiateSubscriber initiateSubscriber = new InitiateSubscriber();
    private final AddPartSubscriber addPartSubscriber = new AddPartSubscriber();
    private final FinalizeSubscriber finalizeSubscriber = new FinalizeSubscriber();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        credentialsModel = (CredentialsModel) getIntent().getSerializableExtra(NetverifySDK.EXTRA_CREDENTIALS);
        settingsModel = (NVSettingsModel) getIntent().getSerializableExtra(NetverifySDK.EXTRA_SETTINGS);
        if (settingsModel != null && settingsModel.customTheme != 0) {
            setTheme(settingsModel.customTheme);
        }
        super.onCreate(savedInstanceState);

        if (credentialsModel == null || settingsModel == null) {
            shutdown(new CallbackError(new IxrerexError(NVErrorCase.OCR_LOADING_FAILED).getErrorCode(), getString(NVErrorCase.OCR_LOADING_FAILED.getMessage()), null));
            return;
        }
        DataAccess.update(this, CredentialsModel.class, credentialsModel);
        DataAccess.update(this, NVSettingsModel.class, settingsModel);

        NVBackend.registerForUpdates(this, InitiateCall.class, initiateSubscriber);
        NVBackend.registerForUpdates(this, AddPartCall.class, addPartSubscriber);
        NVBackend.registerForUpdates(this, FinalizeCall.class, finalizeSubscriber);
        if (savedInstanceState == null) {
            NVBackend.initiate(this, credentialsModel, settingsModel, null);
        } else if (savedInstanceState.getSerializable(STATE_SIDES) != null) {
            sidesToScan = new ArrayDeque<>(Arrays.asList((ScanSide[]) savedInstanceState.getSerializable(STATE_SIDES)));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (sidesToScan != null) {
            ArrayDeque<ScanSide> sides = new ArrayDeque<>(sidesToScan);
            if (scanningSide != null) {
                sides.addFirst(scanningSide);
            }
            outState.putSerializable(STATE_SIDES, sides.toArray(new ScanSide[0]));
        }
    }

    @Override
    protected void onDestroy() {
        NVBackend.unregisterFromUpdates(InitiateCall.class, initiateSubscriber);
        NVBackend.unregisterFromUpdates(AddPartCall.class, addPartSubscriber);
        NVBackend.unregisterFromUpdates(FinalizeCall.class, finalizeSubscriber);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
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

    private void startDocumentScan(NVDocumentType documentType) {
        sidesToScan = new ArrayDeque<>(Arrays.asList(documentType.getSides()));
        scanNextPart();
    }

    private void scanNextPart() {
        scanningSide = sidesToScan.poll();
        if (scanningSide != null) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_DOCUMENT);
        } else {
            NVBackend.finalizeCall(this, credentialsModel, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_DOCUMENT) {
            return;
        }
        Bitmap image = resultCode == Activity.RESULT_OK && data != null ? (Bitmap) data.getParcelableExtra("data") : null;
        if (image == null) {
            cancel(new IxrerexError(NVErrorCase.CANCEL_TYPE_USER));
            return;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        NVBackend.addPartSync(this, credentialsModel, scanningSide, null, jpeg.toByteArray());
    }

    private void cancel(IxrerexError error) {
        InitiateModel initiateModel = DataAccess.load(this, InitiateModel.class);
        shutdown(new CallbackError(error.getErrorCode(), error.getLocalizedError(this), initiateModel));
    }

    /**
     * Ends the scan with the given result intent: a {@link CallbackError} cancels, any other
     * succeeds.
     */
    public void shutdown(Intent result) {
        setResult(result instanceof CallbackError ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        finish();
    }

    private void onCallError(Throwable t, Class<?> caller) {
        cancel(NVBackend.errorFromThrowable(this, t, caller));
    }

    public class InitiateSubscriber implements Subscriber<String> {
        @Override
        public void onResult(String scanReference) {
            selectDocumentType();
        }

        @Override
        public void onError(Throwable t) {
            onCallError(t, InitiateCall.class);
        }
    }

    public class AddPartSubscriber implements Subscriber<String> {
        @Override
        public void onResult(String response) {
            scanNextPart();
        }

        @Override
        public void onError(Throwable t) {
            onCallError(t, AddPartCall.class);
        }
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
