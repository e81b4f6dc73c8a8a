/*
 * Returns a per-install device identifier, creating it once and caching it in shared preferences.
 * getDeviceId first looks under PREF_DEVICE_DATA/DEVICE_ID. Only when nothing is stored does it
 * gather IMSI, IMEI, the Android ID, a timestamp and a random UUID, hash them into a hex string
 * and persist the result. Every later call then returns that same stored value. Instances are
 * shared through getInstance, which keeps the first context it receives.
 */
package com.quamera.nofsdk.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Generate / Save / Retrieve Device Id
 */

public class DeviceIdManager {

    /**
     * TAG
     */
    public String TAG = DeviceIdManager.class.getName();

    public DeviceIdManager(Context context) {
        this.context = context;
    }

    public static DeviceIdManager instance;

    /**
     * method getInstance
     * @param context context
     * @return DeviceIdManager
     */
    public static DeviceIdManager getInstance(Context context) {

        // The first caller's context is kept; contexts passed on later calls are ignored.
        if (instance == null) {
            instance = new DeviceIdManager(context);
        }

        return instance;
    }

    public Context context;

    /**
     * getDeviceId
     * @return String
     */
    public String getDeviceId() {
        // A null default marks absence; a stored value is returned as it is, without any check of
        // its format.
        String deviceId = SharedPrefs.getPrefString(context, "PREF_DEVICE_DATA", "DEVICE_ID", null);

        if (deviceId != null) {
            Logger.debug(TAG, "Found existing device ID : " + deviceId);
        } else {
            Logger.debug(TAG, "No Existing Device ID, going to generate");

            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            String imsi = "";
            String imei = "";

            // Any exception lands here, including a null TelephonyManager or a missing permission.
            // Because imsi is assigned first, a failure in getDeviceId keeps the IMSI and leaves
            // imei as the empty string.
            try {
                imsi = telephonyManager.getSubscriberId();
                imei = telephonyManager.getDeviceId();

            } catch (Exception e) {
                Logger.debug(TAG, "Exception in getting subscriber id");
            }

            String androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            String timeStamp = df.format(new Date());

            String uuid = UUID.randomUUID().toString();

            // Falls back from SHA-256 to SHA-1 to MD5; digest stays null only if none of the three
            // is available.
            MessageDigest digest = null;

            try {
                digest = MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException e) {
                Logger.debug(TAG, e.getMessage());
            }

            if (digest == null) {
                try {
                    digest = MessageDigest.getInstance("SHA-1");

                } catch (NoSuchAlgorithmException e) {
                    Logger.debug(TAG, e.getMessage());
                }
            }

            if (digest == null) {
                try {
                    digest = MessageDigest.getInstance("MD5");
                } catch (NoSuchAlgorithmException e) {
                    Logger.debug(TAG, e.getMessage());
                }
            }

            String deviceData = String.format("imsi:%s, imei:%s, androidId:%s, uuid:%s, timestamp:%s",
                    imsi, imei, androidId, timeStamp, uuid);

            byte[] deviceDataBytes;
            try {
                deviceDataBytes = deviceData.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                deviceDataBytes = deviceData.getBytes();
            }

            String digestHex = null;
            // With no digest at all, the id is the 14-digit yyyyMMddHHmmss timestamp. That string
            // has no dashes or letters, so the replace and upper-casing leave it unchanged.
            if (digest == null) {
                digestHex = timeStamp.replaceAll("-", "")
                        .toUpperCase(Locale.US);
            } else {
                byte[] deviceDataDigest = digest.digest(deviceDataBytes);
                digestHex = SharedPrefs.toHexString(deviceDataDigest);
            }

            if (digestHex != null) {
                deviceId = digestHex;
            } else {
                deviceId = uuid;
            }

            // Persisting here is what keeps the id stable. The UUID and timestamp differ on every
            // generation, so a second generation would give a different id.
            SharedPrefs.putPrefString(context, "PREF_DEVICE_DATA",
                    "DEVICE_ID", deviceId);
            Logger.debug(TAG, "Generated Device ID : " + deviceId);
        }

        return deviceId;
    }
}
