/*
 * Bridges string-named actions with JSON arguments onto a card-payment SDK whose entry point is
 * NofService, and reports every outcome as a plain string through NetsClickCallback.
 * Initialization must come first: it decrypts the application id and secret with an RSA private
 * key passed in by the caller, builds the public key set from the login response, and starts the
 * service. Registration, deregistration and debit calls each build a fresh request object, invoke
 * it with a callback that forwards the SDK's answer, and clear the field afterwards. Permission
 * helpers check runtime permissions against the held Activity.
 */
package com.fennofen.netsclick;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.quamera.nofsdk.exception.CardNotRegisteredException;
import com.quamera.nofsdk.exception.ServiceAlreadyInitializedException;
import com.quamera.nofsdk.exception.ServiceNotInitializedException;
import com.quamera.nofsdk.model.PublicKeyComponent;
import com.quamera.nofsdk.model.PublicKeySet;
import com.quamera.nofsdk.request.Debit;
import com.quamera.nofsdk.request.Deregistration;
import com.quamera.nofsdk.request.NofService;
import com.quamera.nofsdk.request.Registration;
import com.quamera.nofsdk.request.StatusCallback;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetsMobileSDK {
    /**
     * Supplies the context for service initialization, resource lookup and every runtime
     * permission check.
     */
    private Activity activity;
    /**
     * Set while initialization is under way, so that a second initNetsSDK call that arrives
     * meanwhile returns early without any callback.
     */
    private AtomicBoolean isInitializing = new AtomicBoolean(false);

    public NetsMobileSDK(Activity activity) {
        this.activity = activity;
    }

    /**
     * Used both by the KeyFactory that parses the private key and by the Cipher that decrypts with
     * it, so the key type and the cipher always match.
     */
    public final static String ALGORITHM = "RSA";

    /**
     * Dispatches on the action name, reading its arguments from fixed positions in data. It
     * returns false only for an unknown action. A missing or mistyped argument throws
     * JSONException out of this method before any callback fires. The key argument is used only by
     * initNetsSDK. The debit action normalizes its amount through formatAmount, while debitWithPIN
     * passes its amount string through unchanged.
     */
    public boolean execute(String action, String key, JSONArray data, NetsClickCallback callback) throws JSONException {
        if (action.equals("initNetsSDK")) {
            Log.d("+_", "Inside initNetsSDK");
            initNetsSDK(data.getString(0), key, data.getJSONObject(1), callback);
        } else if (action.equals("registerCard")) {
            Log.d("+_", "Inside registerCard");
            registerCard(data.getString(0), data.getString(1), callback);
        } else if (action.equals("deregisterCard")) {
            Log.d("+_", "Inside deregisterCard");
            deregisterCard(callback);
        } else if (action.equals("debit")) {
            Log.d("+ _", "Inside debit");
            debit(formatAmount(data.getString(0)), callback);
        } else if (action.equals("debitWithPIN")) {
            Log.d("+_", "Inside debitWithPIN");
            debitWithPIN(data.getString(0), data.getString(1), data.getString(2), callback);
        } else if (action.equals("getPermissionsStatus")) {
            Log.d("+_", "Inside getPermissionsStatus");
            getPermissionsStatus(callback);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Truncates toward zero: "12.99" parses to 12.99, then becomes 12, then "12". A negative value
     * like "-3.7" gives "-3". A value beyond int range saturates at Integer.MAX_VALUE or
     * MIN_VALUE. A non-numeric string throws NumberFormatException to the caller.
     */
    private String formatAmount(String amount) {
        // Remove the decimal part.
        return String.valueOf((int) Double.parseDouble(amount));
    }

    /**
     * Builds the SDK key set from one top-level key (the map key) plus one key per entry of the
     * hppDetails array, registered under that entry's issuer id.
     */
    private PublicKeySet getAppPublicKeySet(String publicKeyId, JSONObject response) {
        String hppIssuerId = "";
        String hppPublicKeyId = "";
        String hppPublicKeyModulus = "";
        String hppPublicKeyExponent = "";
        String mapPublicKeyExponent = "";
        String mapPublicKeyModulus = "";
        String mapPublicKeyId = "";
        JSONArray array = new JSONArray();
        JSONObject issuerJson = new JSONObject();

        // A missing field is only logged. The affected values stay empty strings and the array
        // stays empty, so a set is still returned.
        try {
            mapPublicKeyId = response.getString("mapPublicKeyId");
            mapPublicKeyExponent = response.getString("mapPublicKeyExponent");
            mapPublicKeyModulus = response.getString("mapPublicKeyModulus");
            array = response.getJSONArray("hppDetails");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PublicKeyComponent mapPublicKey = new PublicKeyComponent(mapPublicKeyId, mapPublicKeyExponent, mapPublicKeyModulus);
        PublicKeySet publicKey = new PublicKeySet(mapPublicKey);
        // The hpp variables are declared outside the loop, so an entry whose parse fails partway
        // keeps the values read from the previous entry for any field it did not reach.
        for (int iCount = 0; iCount < array.length(); iCount++) {
            try {
                issuerJson = array.getJSONObject(iCount);
                hppIssuerId = issuerJson.getString("hppIssuerId");
                hppPublicKeyId = issuerJson.getString("hppPublicKeyId");
                hppPublicKeyModulus = issuerJson.getString("hppPublicKeyModulus");
                hppPublicKeyExponent = issuerJson.getString("hppPublicKeyExponent");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PublicKeyComponent hppPublicKey = new PublicKeyComponent(hppPublicKeyId, hppPublicKeyExponent, hppPublicKeyModulus);
            publicKey.addHppPublicKey(hppIssuerId, hppPublicKey);
        }

        return publicKey;
    }

    /**
     * Decryption and parsing run before the busy check. An exception there reports an error, but
     * execution continues into initialization with whatever values were read so far.
     */
    private void initNetsSDK(String host, String secretKey, JSONObject responseFromLoginApi, NetsClickCallback netsClickCallback) {
        String hostUrl = "";
        String apiGatewayHostUrl = "";
        String applicationId = "";
        String secretValue = "";
        String serverName = "";

        try {
            hostUrl = responseFromLoginApi.getString("hostUrl");
            apiGatewayHostUrl = responseFromLoginApi.getString("apiGwUrl");
            // Both encrypted values are Base64 RSA ciphertexts, and each is decrypted with a
            // private key parsed from secretKey. The key is parsed separately for each value.
            applicationId = new String(decrypt(responseFromLoginApi.getString("applicationId"), getPrivateKey(secretKey)));
            secretValue = new String(decrypt(responseFromLoginApi.getString("appSecret"), getPrivateKey(secretKey)));
            serverName = responseFromLoginApi.getString("serverName");

            // Keep only the part after the last '|' of each decrypted value.
            String[] arr = applicationId.split(Pattern.quote("|"));
            applicationId = arr[arr.length - 1];

            String[] arr2 = secretValue.split(Pattern.quote("|"));
            secretValue = arr2[arr2.length - 1];
        } catch (JSONException | NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException | InvalidKeySpecException e) {
            e.printStackTrace();
            netsClickCallback.error("Exception: " + e);
        }

        // The SDK's debug mode follows whether the host app is built debuggable.
        NofService.setSdkDebuggable((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        Log.d("+_", "====================doInit==============");

        if (isInitializing.get()) {
            Log.d("+_", "Is already initializing");
            return;
        }

        isInitializing.set(true);

        try {

            // An already running service is reported as success and is not reinitialized.
            if (NofService.isInitialized()) {
                Log.d("+_", "isInitialized: true");
                isInitializing.set(false);
                netsClickCallback.success("NETS_ALREADY_INITIALIZED");
                return;
            }

            Log.d("+_", "before initialize: ");

            // The CA certificate is passed as a raw resource id looked up by serverName. The host
            // argument is passed through to the key-set builder.
            NofService.initialize(activity, hostUrl, apiGatewayHostUrl, applicationId, secretValue,
                    getAppPublicKeySet(host, responseFromLoginApi), getCaResource(serverName),
                    new StatusCallback<String, String>() {

                        @Override
                        public void success(String s) {
                            // Only status "00" clears the busy flag and reports success. Any other
                            // success status is ignored here.
                            if (s.equals("00")) {
                                isInitializing.set(false);
                                Log.d("+_", "Init success");
                                netsClickCallback.success("NETS_INITIALIZED");
                            }
                        }

                        @Override
                        public void failure(String s) {
                            isInitializing.set(false);
                            Log.d("+_", "Init Failure: " + s);
                            // For "200051", SHOW_SETTINGS_PROMPT may be sent first, and error is
                            // then called a second time with the raw code.
                            if (s.equals("200051")) {
                                String[] permissions = {
                                        Manifest.permission.READ_PHONE_STATE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                };

                                // The prompt is sent only when at least one of the two permissions
                                // is denied and no rationale may be shown.
                                if (shouldShowSettingsPrompt(permissions)) {
                                    Log.d("####", "SHOW_SETTINGS_PROMPT");
                                    netsClickCallback.error("SHOW_SETTINGS_PROMPT");
                                }
                            }
                            netsClickCallback.error(s);
                        }
                    });

            // Cleared as soon as initialize returns, so the guard covers the synchronous part of
            // the call. Completion arrives later through the callback.
            isInitializing.set(false);
        } catch (ServiceAlreadyInitializedException serviceAlready) {
            Log.d("+_", "In catch: " + serviceAlready);
            isInitializing.set(false);
            netsClickCallback.success("ServiceAlreadyInitializedException");
        }
    }

    /**
     * Resolves a file under res/raw whose name equals serverName. Resources.getIdentifier returns
     * 0 when no such resource exists.
     */
    private int getCaResource(String serverName) {
        int resId = activity.getResources().getIdentifier(serverName, "raw", activity.getPackageName());
        return resId;
    }

    /**
     * Package-visible and nulled after each invoke, so each registerCard call builds a
     * Registration from its own arguments.
     */
    Registration registration;

    private void registerCard(String mobileNumber, String descriptiveText, NetsClickCallback netsClickCallback) {
        if (registration == null) {
            // The Registration constructor takes the descriptive text first and the mobile number
            // second, the reverse of this method's parameters.
            registration = new Registration(descriptiveText, mobileNumber);
        }

        try {
            registration.invoke(new StatusCallback<String, String>() {

                @Override
                public void success(String s) {
                    Log.d("+_", "Registration Was Success: " + s);
                    netsClickCallback.success(s);
                }

                @Override
                public void failure(String s) {
                    Log.d("+_", "Registration Was Failure: " + s);
                    netsClickCallback.error(s);
                }
            });
        } catch (ServiceNotInitializedException serviceNotInitialized) {
            Log.d("+_", "Registration failed: " + serviceNotInitialized.getMessage());
            netsClickCallback.error("ServiceNotInitializedException");
        }

        // Runs right after invoke returns, whether or not the SDK has answered yet. The callback
        // keeps reporting through its own captured references.
        registration = null;
    }

    /**
     * Holds the request only for the duration of one deregisterCard call.
     */
    Deregistration deregistration;

    private void deregisterCard(NetsClickCallback netsClickCallback) {
        if (deregistration == null) {
            deregistration = new Deregistration();
        }

        try {
            // A raw StatusCallback is used, so results arrive as Object and are turned into
            // strings with toString before forwarding.
            deregistration.invoke(new StatusCallback() {

                @Override
                public void success(Object o) {
                    Log.d("+_", "Deregistration success:  " + o);
                    netsClickCallback.success(o.toString());
                }

                @Override
                public void failure(Object o) {
                    Log.d("+_", "Deregistration failed:  " + o);
                    netsClickCallback.error(o.toString());
                }
            });
        } catch (CardNotRegisteredException e) {
            Log.d("+_", "Deregistration Error:  " + e.getMessage());
            netsClickCallback.error(e.getMessage());
        } catch (ServiceNotInitializedException serviceNotInitialized) {
            Log.d("+_", "Deregistration Error  " + serviceNotInitialized.getMessage());
            netsClickCallback.error("ServiceNotInitializedException");
        }

        deregistration = null;
    }

    /**
     * Shared by debit and debitWithPIN. Because it is nulled at the end of each call, the next
     * call of either kind builds its own Debit.
     */
    Debit debit;

    /**
     * The amount arrives already truncated to a whole number by formatAmount.
     */
    private void debit(String amountInCents, NetsClickCallback netsClickCallback) {
        if (debit == null) {
            debit = new Debit(amountInCents);
        }

        try {
            debit.invoke(new StatusCallback<String, String>() {
                @Override
                public void success(String s) {
                    Log.d("+_", "Debit Cryptogram Success: " + s);
                    netsClickCallback.success(s);
                }

                @Override
                public void failure(String s) {
                    Log.d("+_", "Was Failure: " + s);
                    netsClickCallback.error(s);
                }
            });
        } catch (ServiceNotInitializedException serviceNotInitialized) {
            Log.d("+_", "Debit Error: " + serviceNotInitialized.getMessage());
            netsClickCallback.error("ServiceNotInitializedException");
        }

        debit = null;
        Log.d("+_", "Debit END");
    }

    /**
     * Builds the three-argument Debit that carries the PIN and the tid. Results are forwarded the
     * same way as in debit.
     */
    private void debitWithPIN(String amountInCents, String pinForDebit, String tid, NetsClickCallback netsClickCallback) {

        Log.d("+_", "Debit amountInCents: " + amountInCents);

        if (debit == null) {
            debit = new Debit(amountInCents, pinForDebit, tid);
        }

        try {
            debit.invoke(new StatusCallback<String, String>() {
                @Override
                public void success(String s) {
                    Log.d("+_", "Debit WIth PIN Cryptogram Success: " + s);
                    netsClickCallback.success(s);
                }

                @Override
                public void failure(String s) {
                    Log.d("+_", "Was Failure: " + s);
                    netsClickCallback.error(s);
                }
            });
        } catch (ServiceNotInitializedException serviceNotInitialized) {
            Log.d("+_", "Debit Error: " + serviceNotInitialized.getMessage());
            netsClickCallback.error("ServiceNotInitializedException");
        }

        debit = null;
        Log.d("+_", "Debit WITH PIN END");
    }


    /**
     * Turns the combined check of three permissions into success or error.
     */
    private void getPermissionsStatus(NetsClickCallback callback) {
        if (checkPermissions(activity)) {
            callback.success("PERMISSIONS_GRANTED");
        } else {
            callback.error("PERMISSIONS_DENIED");
        }
    }

    /**
     * Base64-decodes the input, then decrypts it in one doFinal call. With the transformation
     * given only as "RSA", mode and padding are the provider's defaults. Wrong key or padding
     * surfaces as BadPaddingException.
     */
    private byte[] decrypt(String encrypted, PrivateKey privateKey) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {

        byte[] encryted = Base64.decode(encrypted, Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);

        byte[] decrypted = cipher.doFinal(encryted);

        return decrypted;
    }

    /**
     * Expects secretKey to be a Base64 DER encoding of a PKCS#8 RSA private key. Malformed bytes
     * throw InvalidKeySpecException.
     */
    private PrivateKey getPrivateKey(String secretKey) throws NoSuchAlgorithmException, InvalidKeySpecException {

        KeyFactory factory = KeyFactory.getInstance(ALGORITHM);
        byte[] encoded = Base64.decode(secretKey, Base64.DEFAULT);
        return factory.generatePrivate(new PKCS8EncodedKeySpec(encoded));
    }

    /**
     * Returns true only on API 23 or later with read storage, write storage and phone-state
     * permissions all granted. It returns false on any denial, on any exception, and on every
     * lower API level.
     */
    private boolean checkPermissions(Activity activity) {
        boolean permissionStatus = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    permissionStatus = true;
                } else {
                    return false;
                }
            } catch (Exception c) {
                permissionStatus = false;
            }
        } else {
            permissionStatus = false;
        }
        return permissionStatus;
    }


    /**
     * Returns true only when the single permission is granted. Both a denial and an exception
     * yield false.
     */
    private boolean checkPermissionState(String permission) {
        boolean permissionStatus = true;
        try {

            if (ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                permissionStatus = true;

            } else {
                return false;
            }
        } catch (Exception c) {
            permissionStatus = false;
        }


        return permissionStatus;

    }

    /**
     * Returns true at the first permission that is not granted and for which the platform offers
     * no rationale. For example, if write storage is denied and the rationale is false, the result
     * is true. The platform reports the rationale as false both for a never-asked permission and
     * after a permanent refusal. The method returns false below API 23 and on any exception.
     */
    private boolean shouldShowSettingsPrompt(String[] permissionsList) {
        boolean permissionStatus = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (int i = 0; i < permissionsList.length; i++) {
                    boolean permissionStatusAsPerRequest = ActivityCompat.shouldShowRequestPermissionRationale(activity,
                            permissionsList[i]);
                    Log.d("##wild", "##permision Status::" + permissionStatusAsPerRequest + "##Permission" + permissionsList[i]);
                    if (!permissionStatusAsPerRequest && !checkPermissionState(permissionsList[i])) {
                        // user checked do not ask again, so now we prompt to go to settings
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        return permissionStatus;
    }

}
