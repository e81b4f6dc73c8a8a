/*
 * Bridges Cordova JavaScript calls to a card-on-file payment SDK so a page can initialize the
 * service, register or deregister a card, request a debit with or without PIN, and query runtime
 * permissions. execute routes each action name to a private method, reading positional arguments
 * from the JSON array, and every result reaches JavaScript through the CallbackContext, often
 * later from an SDK StatusCallback. Initialization first decrypts the application id and secret
 * with an RSA private key built from a Base64 PKCS#8 constant. It then builds the public key set
 * from the same JSON map, resolves a raw CA certificate resource and calls NofService.initialize,
 * with the isInitializing flag turning away overlapping attempts. Request objects sit in fields
 * only for the length of one call.
 */
package cordova.plugin.nets.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.util.Log;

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

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetsMobileSDK extends CordovaPlugin {

    /**
     * Each request field is created inside its method and set back to null at that method's end,
     * so every call builds a new request from its own arguments.
     */
    Registration registration;
    Deregistration deregistration;
    Debit debit;

    /**
     * Set before NofService.initialize and cleared on the already-initialized path, on a "00"
     * success, on failure, on ServiceAlreadyInitializedException and right after initialize
     * returns.
     */
    private AtomicBoolean isInitializing = new AtomicBoolean(false);
    /**
     * Used both for KeyFactory and Cipher.getInstance; with only the algorithm name, the
     * provider's default mode and padding apply.
     */
    public static final String ALGORITHM = "RSA";

    /**
     * Base64 text of a PKCS#8 private key, parsed by getPrivateKey for every credential decrypted
     * during initialization.
     */
    public static final String PRIVATE_STR = "<PRIVATE_KEY_PLACEHOLDER>";

    /**
     * Returns true for the six handled actions and false for any other, which Cordova reports as
     * an invalid action; a missing or mistyped argument makes args.getX throw JSONException out of
     * this method.
     */
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {

        if (action.equals("initNetsSDK")) {

            Log.d("+_", "Inside initNetsSDK");

            // Index 0 is the environment string and index 1 the parameter object holding hosts,
            // encrypted credentials, server name and key material.
            NetsMobileSDK.this.initNetsSDK(
                    args.getString(0),
                    args.getJSONObject(1),
                    callbackContext
            );

            return true;

        } else if (action.equals("registerCard")) {

            Log.d("+_", "Inside registerCard");

            // Arguments arrive as card number suffix then issuer id, while Registration takes them
            // in the reverse order.
            NetsMobileSDK.this.registerCard(
                    args.getString(0),
                    args.getString(1),
                    callbackContext
            );

            return true;

        } else if (action.equals("deregisterCard")) {

            Log.d("+_", "Inside deregisterCard");

            NetsMobileSDK.this.deregisterCard(
                    callbackContext
            );

            return true;

        } else if (action.equals("debit")) {

            Log.d("+_", "Inside debit");

            // The amount string goes to Debit unchanged.
            NetsMobileSDK.this.debit(
                    args.getString(0),
                    callbackContext
            );

            return true;

        } else if (action.equals("debitWithPIN")) {

            Log.d("+_", "Inside debitWithPIN");

            // Amount, title and subtitle, in that order, feed the three-argument Debit
            // constructor.
            NetsMobileSDK.this.debitWithPIN(
                    args.getString(0),
                    args.getString(1),
                    args.getString(2),
                    callbackContext
            );

            return true;

        }  else if (action.equals("getPermissionsStatus")) {
            Log.d("+_", "Inside getPermissionsStatus");
            NetsMobileSDK.this.getPermissionsStatus(
                    callbackContext
            );

            return true;
        }

        // Unhandled action name.
        return false;
    }

    /**
     * Builds one key set from the top-level map key fields, then adds one HPP key per hppDetails
     * entry, registered under that entry's hppIssuerId.
     */
    private PublicKeySet getAppPublicKeySet(String environment, JSONObject parameterMap) {
        String mapPublicKeyId = "";
        String mapPublicKeyExponent = "";
        String mapPublicKeyModulus = "";

        JSONArray hppDetailsArray = new JSONArray();

        // Fields are read in order, so on a JSONException the ones already read keep their values
        // and the rest stay at their defaults; for example, a missing mapPublicKeyModulus leaves
        // the modulus "" and hppDetails an empty array, giving a set with no HPP keys.
        try {
            mapPublicKeyId = parameterMap.getString("mapPublicKeyId");
            mapPublicKeyExponent = parameterMap.getString("mapPublicKeyExponent");
            mapPublicKeyModulus = parameterMap.getString("mapPublicKeyModulus");
            hppDetailsArray = parameterMap.getJSONArray("hppDetails");
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        PublicKeyComponent mapPublicKeyComponent = new PublicKeyComponent(mapPublicKeyId, mapPublicKeyExponent, mapPublicKeyModulus);
        PublicKeySet publicKeySet = new PublicKeySet(mapPublicKeyComponent);

        JSONObject temp = new JSONObject();

        String hppIssuerId = "";
        String hppPublicKeyId = "";
        String hppPublicKeyModulus = "";
        String hppPublicKeyExponent = "";

        // The per-entry variables live outside the loop, so an entry missing a field keeps the
        // previous entry's values for every field not yet read (or "" on the first entry) and is
        // still added.
        for (int i = 0; i < hppDetailsArray.length(); i++) {
            try {
                temp = hppDetailsArray.getJSONObject(i);
                hppIssuerId = temp.getString("hppIssuerId");
                hppPublicKeyId = temp.getString("hppPublicKeyId");
                hppPublicKeyModulus = temp.getString("hppPublicKeyModulus");
                hppPublicKeyExponent = temp.getString("hppPublicKeyExponent");
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            PublicKeyComponent hppPublicKeyComponent = new PublicKeyComponent(hppPublicKeyId, hppPublicKeyExponent, hppPublicKeyModulus);
            publicKeySet.addHppPublicKey(hppIssuerId, hppPublicKeyComponent);
        }

        return publicKeySet;
    }

    /**
     * Expects hostUrl, apiGwUrl, applicationId, appSecret and serverName in the map, plus the key
     * fields read by getAppPublicKeySet.
     */
    private void initNetsSDK(String environment, JSONObject  parameterMap, final CallbackContext callbackContext) {
        String hostUrl = "";
        String apiGwHost = "";
        String serverName = "";
        String applicationId = "";
        String appSecret = "";
        try {
            hostUrl = parameterMap.getString("hostUrl");
            apiGwHost = parameterMap.getString("apiGwUrl");

            // The credential arrives Base64-encoded and RSA-encrypted; decrypted bytes become a
            // String using the platform default charset.
            applicationId = new String(decrypt(parameterMap.getString("applicationId"), getPrivateKey(PRIVATE_STR)));
            appSecret = new String(decrypt(parameterMap.getString("appSecret"), getPrivateKey(PRIVATE_STR)));
            serverName = parameterMap.getString("serverName");

            // Pattern.quote is needed because split takes a regex and a bare "|" would match the
            // empty string; "a|b|c" splits into three parts and keeps "c", while text without "|"
            // is kept whole.
            String[] arr = applicationId.split(Pattern.quote("|"));
            applicationId = arr[arr.length - 1];

            String[] app_arr = appSecret.split(Pattern.quote("|"));
            appSecret = app_arr[app_arr.length - 1];
        } catch (JSONException | NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException
                | IllegalBlockSizeException | BadPaddingException | InvalidKeySpecException exception) {
            exception.printStackTrace();
            callbackContext.error("Exception: " + exception);
        }

        // SDK debug mode is switched off before every initialization attempt.
        NofService.setSdkDebuggable(false);

        Log.d("+_", "====================doInit==============");

        // A call arriving while another initialization is in progress returns without sending any
        // result to its callback.
        if (isInitializing.get()) {
            Log.d("+_", "Is already initializing");
            return;
        }

        this.isInitializing.set(true);

        try {

            // An already running service answers success with NETS_ALREADY_INITIALIZED and skips
            // initialize.
            if(NofService.isInitialized()){
                Log.d("+_", "isInitialized: " + true);
                this.isInitializing.set(false);
                callbackContext.success("NETS_ALREADY_INITIALIZED");
                return;
            }

              Log.d("+_", "before initialize: ");
		// The CA certificate is passed as the raw resource id found from serverName, and the key
		// set is rebuilt from the same parameter map.
		NofService.initialize(cordova.getActivity(), hostUrl, apiGwHost, applicationId, appSecret, getAppPublicKeySet(environment, parameterMap), getCaResource(serverName), new StatusCallback<String, String>() {
                @Override
                public void success(String arg0) {
                    // Only code "00" resolves the JavaScript promise as success; any other success
                    // code sends nothing.
                    if (arg0.equals("00")) {
                        NetsMobileSDK.this.isInitializing.set(false);
                        Log.d("+_", "Init success");
                        callbackContext.success("NETS_INITIALIZED");
                    }
                }

                @Override
                public void failure(String arg0) {

                    NetsMobileSDK.this.isInitializing.set(false);
                    Log.d("+_", "Init Failure: "+arg0);
                    // SHOW_SETTINGS_PROMPT is sent only when at least one listed permission is
                    // denied without a rationale; Cordova keeps only the first result of a
                    // finished callback context, so in that case the page sees
                    // SHOW_SETTINGS_PROMPT rather than the raw code.
                    if(arg0.equals("20051")) { // permissions not available
                      String[] permissions = {
                              Manifest.permission.READ_PHONE_STATE,
                              Manifest.permission.WRITE_EXTERNAL_STORAGE
                      };
                      boolean showSettings = NetsMobileSDK.this.shouldShowSettingsPrompt(permissions);
                      if(showSettings) {
                          Log.d("####", "SHOW_SETTINGS_PROMPT");
                          callbackContext.error("SHOW_SETTINGS_PROMPT");
                      }
                    }
                    callbackContext.error(arg0);
                }
            });
            // Cleared as soon as initialize returns, independent of when the SDK callback fires.
            isInitializing.set(false);
        } catch (ServiceAlreadyInitializedException e) {
            Log.d("+_", "In catch: " + e);
            this.isInitializing.set(false);
            // An already initialized service counts as success, reported with the exception name
            // as the message.
            callbackContext.success("ServiceAlreadyInitializedException");
        }
    }

    /**
     * Looks up a res/raw resource by name, without extension, in the app's package; getIdentifier
     * returns 0 when no such resource exists.
     */
    private int getCaResource(String crtFileName) {
        int crt = cordova.getActivity().getResources().getIdentifier(crtFileName, "raw",cordova.getActivity().getPackageName());
        return crt;
    }

    private void registerCard(String cardNoSuffix, String issuerId, final CallbackContext callbackContext) {

        // The field is null here after every completed call, so a new Registration is built from
        // this call's issuer and suffix.
        if (registration == null) {
            registration = new Registration(issuerId, cardNoSuffix);
        }

        try {
            registration.invoke(new StatusCallback<String, String>() {
                @Override
                public void success(String s) {
                    Log.d("+_", "Registration Was Success: " + s);
                    callbackContext.success(s);
                }

                @Override
                public void failure(String s) {
                    Log.d("+_", "Registration Was Failure: " + s);
                    callbackContext.error(s);
                }
            });
        } catch (ServiceNotInitializedException e) {
            Log.d("+_", "Registration failed: " + e.getMessage());
            // Raised when card registration is attempted before the service is initialized.
            callbackContext.error("ServiceNotInitializedException");
        }

        // The anonymous callback captures callbackContext rather than the field, so clearing it
        // does not stop the pending result from being delivered.
        registration = null;
    }

    private void deregisterCard(final CallbackContext callbackContext) {

        if (deregistration == null) {
            deregistration = new Deregistration();
        }

        try {
            // Uses the untyped StatusCallback, so both outcomes are turned into strings with
            // toString before reaching JavaScript.
            deregistration.invoke(new StatusCallback() {

                @Override
                public void success(Object arg0) {
                    Log.d("+_", "Deregistration success:  " + arg0);
                    callbackContext.success(arg0.toString());
                }

                @Override
                public void failure(Object arg0) {
                    Log.d("+_", "Deregistration failed:  " + arg0);
                    callbackContext.error(arg0.toString());
                }
            });
        } catch (CardNotRegisteredException e) {
            Log.d("+_", "Deregistration Error:  " + e.getMessage());

            // The exception message itself is sent as the error text, unlike the fixed name used
            // for an uninitialized service.
            callbackContext.error(e.getMessage());
        } catch (ServiceNotInitializedException e) {
            Log.d("+_", "Deregistration Error  " + e.getMessage());

            callbackContext.error("ServiceNotInitializedException");
        }

        deregistration = null;
    }

    private void debit(String amount, final CallbackContext callbackContext) {

        // Same per-call lifecycle as registration: built from this call's amount, then cleared
        // after invoke returns.
        if (debit == null)
            debit = new Debit(amount);

        try {
            debit.invoke(new StatusCallback<String, String>() {

                @Override
                public void success(String s) {
                    Log.d("+_", "Debit Cryptogram Success: " + s);
                    callbackContext.success(s);
                }

                @Override
                public void failure(String s) {
                    Log.d("+_", "Was Failure: " + s);
                    callbackContext.error(s);
                }
            });
        } catch (ServiceNotInitializedException e) {
            Log.d("+_", "Debit Error: " + e.getMessage());

            callbackContext.error("ServiceNotInitializedException");
        }

        debit = null;
        Log.d("+_", "Debit END");
    }

    private void debitWithPIN(String amount, String title, String subtitle, final CallbackContext callbackContext) {
        Log.d("+_", "Debit amountInCents: " + amount);

        // Shares the debit field with debit, and the title and subtitle go to the SDK's PIN entry
        // variant of Debit.
        if (debit == null)
            debit = new Debit(amount, title, subtitle);

        try {
            debit.invoke(new StatusCallback<String, String>() {

                @Override
                public void success(String s) {
                    Log.d("+_", "Debit WIth PIN Cryptogram Success: " + s);
                    callbackContext.success(s);
                }

                @Override
                public void failure(String s) {
                    Log.d("+_", "Was Failure: " + s);
                    callbackContext.error(s);
                }
            });
        } catch (ServiceNotInitializedException e) {
            Log.d("+_", "Debit Error: " + e.getMessage());

            callbackContext.error("ServiceNotInitializedException");
        }

        debit = null;
        Log.d("+_", "Debit WITH PIN END");
    }

    private void getPermissionsStatus(CallbackContext callbackContext) {

            // Reports all three checked permissions as one result: success PERMISSIONS_GRANTED or
            // error PERMISSIONS_DENIED.
            boolean status = checkPermissions(this.cordova.getActivity());

            if(status) {
                callbackContext.success("PERMISSIONS_GRANTED");
            } else {
                callbackContext.error("PERMISSIONS_DENIED");
            }
    }

    private byte[] decrypt(String text, PrivateKey key) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        byte[] dectyptedText = null;
        // Base64.DEFAULT accepts input containing line breaks; malformed Base64 throws
        // IllegalArgumentException, which the caller's catch does not list.
        byte[] decodedText = Base64.decode(text, Base64.DEFAULT);

        // get an RSA cipher object
        final Cipher cipher = Cipher.getInstance(ALGORITHM);
        // decrypt the text using the private key
        cipher.init(Cipher.DECRYPT_MODE, key);
        // doFinal decrypts the whole block in one step; a key that does not match the ciphertext
        // usually fails here with BadPaddingException.
        dectyptedText = cipher.doFinal(decodedText);
        return dectyptedText;
    }

    /**
     * Decodes the Base64 text, wraps the bytes as PKCS#8 and asks the RSA KeyFactory for a private
     * key; bytes that are not a valid RSA PKCS#8 key throw InvalidKeySpecException.
     */
    private PrivateKey getPrivateKey(String key) throws NoSuchAlgorithmException, InvalidKeySpecException {

        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        byte[] decodedKey = Base64.decode(key, Base64.DEFAULT);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(decodedKey);
        return keyFactory.generatePrivate(keySpec);
    }

    /**
     * On API 23 and above, true only when read storage, write storage and phone state are all
     * granted; any exception counts as not granted.
     */
    private boolean checkPermissions(Activity activity){
          int currentapiVersion = android.os.Build.VERSION.SDK_INT;
          boolean status = true;
          if (currentapiVersion >= Build.VERSION_CODES.M){
                try {
                status = ActivityCompat.checkSelfPermission(activity,Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                         ActivityCompat.checkSelfPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                         ActivityCompat.checkSelfPermission(activity,Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            } catch (Exception e) {
                status = false;
            }
          } else {
            // Below API 23 this method returns false without checking anything.
            status = false;
          }

          return status;
    }

      /**
       * Single-permission check used by shouldShowSettingsPrompt; any exception is reported as not
       * granted.
       */
      private boolean checkPermissionState(String permission){
        boolean status = true;
        try {
            Activity activity = this.cordova.getActivity();
            int state = ActivityCompat.checkSelfPermission(activity,permission);
            status = state == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            status = false;
        }
        return status;
      }


      /**
       * On API 23 and above, true when some permission is denied and the system offers no
       * rationale, which is the state after the user blocks further prompts and also for a
       * permission never requested yet.
       */
      private boolean shouldShowSettingsPrompt(String[] permissions) {
        boolean showSettings = false;
        try {
             int currentapiVersion = android.os.Build.VERSION.SDK_INT;
             if (currentapiVersion >= Build.VERSION_CODES.M){
                 // Stops at the first permission that needs the settings prompt; the rest are not
                 // checked.
                 for(int i=0; i< permissions.length; i++) {
                    Activity activity = this.cordova.getActivity();
                    boolean status = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
                    Log.d("##wild", "##permision Status::"+status+"##Permission"+permissions[i]);
                    if(!status && !this.checkPermissionState(permissions[i])) {
                        // Never Show again is checked
                        showSettings  = true;
                        break;
                    }
                 }
             }
        } catch (Exception exceception) {
            // Any failure while checking falls back to not showing the settings prompt.
            showSettings  = false;
        }
        return showSettings;
      }

}
