/*
 * Static hub for the authentication SDK's networking. It picks per-data-center folder names,
 * encryption keys and certificate pins, builds one shared encryption core on demand, and runs API
 * calls through a queue processor. createIdentity, uploadFaceMap and uploadImages each wrap their
 * data in an ApiCall with a DefaultCredentialsProvider and pass it to executeCall, which registers
 * the subscriber, configures the call and enqueues it. Providers obtain encryption through
 * createEncryptionProvider, which builds aleCore on first use. shutdown resets the queue and
 * releases aleCore, and toIxrerexError turns failures into error reasons.
 */
package ixrerex.auth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixrerex.alejwt.swig.ALECore;
import com.ixrerex.alejwt.swig.ALESettings;
import com.ixrerex.analytics.IxrerexAnalytics;
import com.ixrerex.commons.obfuscate.StringObfuscater;
import com.ixrerex.commons.remote.exception.UnexpectedResponseException;
import com.ixrerex.core.environment.Environment;
import com.ixrerex.core.mvp.model.Subscriber;
import com.ixrerex.core.network.ApiCall;
import com.ixrerex.core.network.EncryptionProvider;
import com.ixrerex.core.network.PinningConfig;
import com.ixrerex.core.network.ale.AleEncryptionProvider;
import com.ixrerex.core.network.ale.AleSecurityConfig;
import com.ixrerex.core.network.ale.SynchronizedAleCore;
import com.ixrerex.sdk.api.QueueProcessor;
import com.ixrerex.sdk.exception.IxrerexError;
import com.ixrerex.sdk.models.CredentialsModel;

import java.io.File;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLException;

public final class AuthSdkManager {
    /**
     * Folder constants for each data center; the folder-name fields below start with these values,
     * and getFolderName returns those fields.
     */
    public static final String usFolder = StringObfuscater.format(new byte[]{}, -8629620379668018696L);
    public static final String euFolder = StringObfuscater.format(new byte[]{}, -5220551819524131551L);
    public static final String sgFolder = StringObfuscater.format(new byte[]{}, 5069046979085571000L);
    public static String usFolderName = usFolder;
    public static String euFolderName = euFolder;
    public static String sgFolderName = sgFolder;

    /**
     * Key ids and public keys are mutable statics that are read only when aleCore is built, so
     * changing them has no effect until shutdown clears the existing core.
     */
    public static String usKeyId = AleSecurityConfig.ALE_KEY_ID_US;
    public static String euKeyId = AleSecurityConfig.ALE_KEY_ID_EU;
    public static String sgKeyId = AleSecurityConfig.ALE_KEY_ID_SG;

    public static String usPublicKey = AleSecurityConfig.ALE_PUBLIC_KEY_US;
    public static String euPublicKey = AleSecurityConfig.ALE_PUBLIC_KEY_EU;
    public static String sgPublicKey = AleSecurityConfig.ALE_PUBLIC_KEY_SG;

    /**
     * Backed by a single-thread executor; resetQueue replaces this processor with a new one that
     * has its own executor.
     */
    public static QueueProcessor queueProcessor = new QueueProcessor(Executors.newSingleThreadExecutor());

    /**
     * Shared by every provider; it is null until createEncryptionProvider first runs and again
     * after shutdown.
     */
    public static ALECore aleCore;

    /**
     * Uses the same class lock as createEncryptionProvider, so the core cannot be deleted while it
     * is being built.
     */
    public static synchronized void shutdown() {
        resetQueue();
        if (aleCore != null) {
            // delete releases the core before the reference is dropped; setting it to null makes
            // the next createEncryptionProvider call build a new one.
            aleCore.delete();
            aleCore = null;
        }
    }

    public static void proceedQueue() {
        queueProcessor.proceed();
    }

    /**
     * Pending calls are aborted and cleared before the processor is replaced, so subscribers
     * registered on the old processor are not carried over to the new one.
     */
    public static void resetQueue() {
        if (queueProcessor != null) {
            queueProcessor.abortAndClear();
        }
        queueProcessor = new QueueProcessor(Executors.newSingleThreadExecutor());
    }

    /**
     * Uses the same folder and SDK label that executeCall passes to each API call.
     */
    public static void unlockAnalytics(Context context, CredentialsModel credentialsModel) {
        IxrerexAnalytics.unlock(context, new DefaultCredentialsProvider(context, credentialsModel), getFolderName(credentialsModel), "Authentication Android SDK 3.9.1");
    }

    public static EncryptionProvider getEncryptionProvider2(Context context, CredentialsModel credentialsModel) {
        return createEncryptionProvider(context, credentialsModel);
    }

    /**
     * Builds the core once under the class lock. The data center of the first caller fixes the key
     * and folder, and later callers with a different data center reuse that core until shutdown.
     */
    public static synchronized EncryptionProvider createEncryptionProvider(Context context, CredentialsModel credentialsModel) {
        if (aleCore == null) {
            String keyId = null;
            String pubKey = null;
            // A data center outside these three cases leaves keyId and pubKey null; a null data
            // center makes the enum switch throw NullPointerException.
            switch (credentialsModel.getDataCenter()) {
                case EU:
                    keyId = euKeyId;
                    pubKey = euPublicKey;
                    break;
                case US:
                    keyId = usKeyId;
                    pubKey = usPublicKey;
                    break;
                case SG:
                    keyId = sgKeyId;
                    pubKey = sgPublicKey;
                    break;
            }

            // Loads the native library before the native settings and core objects below are
            // created.
            Environment.loadAleLib();
            String alePath = AleSecurityConfig.getFolder(getFolderName(credentialsModel));

            ALESettings aleSettings = new ALESettings();
            aleSettings.setKeyID(keyId);
            aleSettings.setPublicKey(pubKey);

            // The app data directory path, with the folder path and a trailing slash appended when
            // getFolder returns one.
            String directory = Environment.getDataDirectory(context).getAbsolutePath() + "";
            if (alePath != null) {
                directory += alePath + "/";
            }
            File directoryFile = new File(directory);
            // mkdirs also creates missing parent directories; if it fails, the RuntimeException
            // leaves aleCore null, so a later call tries again.
            if (!directoryFile.exists() && !directoryFile.mkdirs()) {
                throw new RuntimeException("cannot create directory " + directoryFile);
            }
            aleSettings.setDirectory(directory);

            // The core is wrapped in SynchronizedAleCore before it is stored for sharing.
            aleCore = new SynchronizedAleCore(aleSettings);
        }
        // Each call returns a new provider that uses the shared core and the authorization of the
        // model passed in.
        return new AleEncryptionProvider(aleCore, credentialsModel.getAuthorization());
    }

    public static void createIdentity(
            Context context,
            CredentialsModel credentialsModel,
            AuthMerchantSettingsModel requestModel,
            Subscriber<AuthSettings> subscriber) {
        // The call is built with a null subscriber; the real subscriber is registered with the
        // queue by executeCall.
        IdentityCreateCall identityCreateCall = new IdentityCreateCall(
                context,
                new DefaultCredentialsProvider(context, credentialsModel),
                requestModel,
                null);
        executeCall(context, subscriber, identityCreateCall, credentialsModel);
    }

    public static void uploadFaceMap(
            Context context,
            CredentialsModel credentialsModel,
            byte[] faceMapData,
            Subscriber<String> subscriber) {
        FaceMapUploadCall faceMapUploadCall = new FaceMapUploadCall(
                context,
                new DefaultCredentialsProvider(context, credentialsModel),
                faceMapData,
                null);
        executeCall(context, subscriber, faceMapUploadCall, credentialsModel);
    }

    public static void uploadImages(
            Context context,
            CredentialsModel credentialsModel,
            Subscriber<Void> subscriber,
            String[] imagePaths,
            String selfiePath) {
        ImagesUploadCall imagesUploadCall = new ImagesUploadCall(
                context,
                new DefaultCredentialsProvider(context, credentialsModel),
                imagePaths,
                selfiePath,
                null);
        executeCall(context, subscriber, imagesUploadCall, credentialsModel);
    }

    /**
     * A null class or a null subscriber makes this do nothing.
     */
    public static void unregisterCall(Class<? extends ApiCall> callClass, Subscriber subscriber) {
        if (callClass != null && subscriber != null) {
            queueProcessor.unregister(callClass, subscriber);
        }
    }

    /**
     * The subscriber is registered under the call's class, so unregisterCall with the same class
     * and subscriber detaches it; registration happens before the call is enqueued.
     */
    public static void executeCall(Context context, Subscriber subscriber, ApiCall apiCall, CredentialsModel credentialsModel) {
        queueProcessor.register(context, apiCall.getClass(), subscriber);
        apiCall.configure(getFolderName(credentialsModel), "Authentication Android SDK 3.9.1");
        queueProcessor.addToQueue(apiCall);
    }

    /**
     * Returns null for any data center other than EU, US or SG; a null data center throws
     * NullPointerException at the switch.
     */
    public static String getFolderName(CredentialsModel credentialsModel) {
        switch (credentialsModel.getDataCenter()) {
            case EU:
                return euFolderName;
            case US:
                return usFolderName;
            case SG:
                return sgFolderName;
        }
        return null;
    }

    /**
     * An IxrerexError is returned unchanged; any other failure becomes a new error with a reason,
     * a call number and an HTTP status.
     */
    public static IxrerexError toIxrerexError(Context context, Throwable t, Class<?> caller) {
        if (t instanceof IxrerexError) {
            return (IxrerexError) t;
        }

        // The default when no branch below matches, for example a 500 response or a socket timeout
        // on a connected device.
        AuthErrorReason authErrorReason = AuthErrorReason.GENERAL_NETWORK_ERROR;
        NetworkInfo activeNetworkInfo = null;
        // With no context the network info stays null, so the reason becomes DEVICE_IS_OFFLINE.
        if (context != null) {
            activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        }

        int callName = 0;
        int statusCode = 0;

        // Call numbers are 1 for identity creation, 2 for face map upload, 3 for image upload and
        // 0 for any other caller.
        if (caller == IdentityCreateCall.class) {
            callName = 1;
        } else if (caller == FaceMapUploadCall.class) {
            callName = 2;
        } else if (caller == ImagesUploadCall.class) {
            callName = 3;
        }

        // Being offline takes priority over any status code. The branches are ordered: a 412 from
        // IdentityCreateCall becomes ENROLLMENT_INVALID, so the later 412 branch yields
        // TRANSACTION_FINISHED only for other callers. For example, a 412 from FaceMapUploadCall
        // on a connected device gives TRANSACTION_FINISHED with call number 2.
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            authErrorReason = AuthErrorReason.DEVICE_IS_OFFLINE;
        } else if (t instanceof UnexpectedResponseException
                && (callName == 1)
                && (((UnexpectedResponseException) t).getStatusCode() == 400
                || ((UnexpectedResponseException) t).getStatusCode() == 404
                || ((UnexpectedResponseException) t).getStatusCode() == 412)) {
            authErrorReason = AuthErrorReason.ENROLLMENT_INVALID;
        } else if (t instanceof UnexpectedResponseException && ((UnexpectedResponseException) t).getStatusCode() == 401) {
            authErrorReason = AuthErrorReason.AUTH_FAILED;
        } else if (t instanceof UnexpectedResponseException && ((UnexpectedResponseException) t).getStatusCode() == 305) {
            authErrorReason = AuthErrorReason.ALE_KEY_NOT_VALID;
        } else if (t instanceof UnexpectedResponseException && ((UnexpectedResponseException) t).getStatusCode() == 412) {
            authErrorReason = AuthErrorReason.TRANSACTION_FINISHED;
        } else if (t instanceof SSLException) {
            authErrorReason = AuthErrorReason.CERTIFICATE_ERROR;
        }

        // The HTTP status is kept even when the reason is DEVICE_IS_OFFLINE; failures that are not
        // HTTP responses report 0.
        if (t instanceof UnexpectedResponseException) {
            statusCode = ((UnexpectedResponseException) t).getStatusCode();
        }
        return new IxrerexError(authErrorReason, callName, statusCode);
    }

    /**
     * Binds a context and a credentials model to the provider interface that API calls use; each
     * call built by this class gets its own instance.
     */
    public static class DefaultCredentialsProvider implements CredentialsProvider {

        public Context context;
        public CredentialsModel credentialsModel;

        public DefaultCredentialsProvider(Context context, CredentialsModel credentialsModel) {
            this.context = context;
            this.credentialsModel = credentialsModel;
        }

        @Override
        public CredentialsModel getCredentialsModel() {
            return credentialsModel;
        }

        @Override
        public EncryptionProvider getEncryptionProvider() {
            // Goes through the shared core, so the first provider that asks for encryption causes
            // it to be built.
            return AuthSdkManager.getEncryptionProvider2(context, credentialsModel);
        }

        @Override
        public byte[][] getPublicKeys() {
            // Pins are chosen by data center; any other data center returns null.
            byte[][] certPins = null;
            switch (credentialsModel.getDataCenter()) {
                case US:
                    certPins = PinningConfig.PUBLIC_KEY_US;
                    break;
                case EU:
                    certPins = PinningConfig.PUBLIC_KEY_EU;
                    break;
                case SG:
                    certPins = PinningConfig.PUBLIC_KEY_SG;
                    break;
            }
            return certPins;
        }

        @Override
        public boolean isOffline() {
            // Always reports the device as online.
            return false;
        }
    }

}
