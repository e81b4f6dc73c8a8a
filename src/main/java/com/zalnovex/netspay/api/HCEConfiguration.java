package com.zalnovex.netspay.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quamera.nofsdk.util.Logger;
import com.quamera.nofsdk.util.RegistrationState;

import java.util.Date;

/**
 * The Class HCEConfiguration
 */
public class HCEConfiguration {

	public final static String LOGTAG = HCEConfiguration.class.getCanonicalName();
	
	public static final String TAG_CDCVM_REQUIRED = "cdcvm_required";
	public static final String TAG_RETRY_INTERVAL = "retryInterval";
	public static final String TAG_RETRY_DURATION = "retryDuration";
	/**
	 * Key used for store Registration State of the Application
	 */
	public static final String TAG_REGISTRATION_STATUS = "reg_state";
	public static final String TAG_PIN_TRY_LIMIT = "pinTryLimit";
	public static final String TAG_FAILED_PIN_TRY = "failedPinTry";
	public static final String TAG_USAGE_MODE = "usage_mode_list_preference";
	public static final String TAG_CDCVM_RETRY_LIMIT = "cdcvmRetryLimit";
	public static final String TAG_LAST_APPLICATION_LOGIN_HOUSEKEEPING = "lastApplicationLoginHouseKeeping";
	public static final String TAG_APPLICATION_LOGIN_HOUSEKEEPING_INTERVAL = "applicationLoginHouseKeepingInterval";
	
	/** The Constant TAG_MIN_TOKENS. */
	public static final String TAG_MIN_TOKENS = "minTokens";
	
	public static final String TAG_MAX_TTL_BEFORE_INVALIDATE_KEYS = "maxTTLBeforeInvalidateKeys";
	
	public static final String TAG_MAX_TRANS_BEFORE_INVALIDATE_KEYS = "maxTransBeforeInvalidateKeys";
	
	public static final String TAG_CUMMULATIVE_AMT_BEFORE_INVALID_KEYS = "cummulativeAmtBeforeInvalidateKeys";
	
	/** The Constant TAG_HOUSEKEEPING_INTERVAL. */
	public static final String TAG_HOUSEKEEPING_INTERVAL = "housekeepingInterval";
	
	public static final String TAG_DB_RE_ENCRYPT_INTERVAL = "DBReencryptInterval";
	
	public static final int DEFAULT_CDCVM_VALID_INTERVAL = 30; //in seconds
	public static final int DEFAULT_CDCVM_UNLOCK_EFFECTIVE_INTERVAL = 60; //in seconds
	
	
	/**
	 * Every accessor reads preferences through this static context. init() must run before any
	 * getter or store call.
	 */
	public static Context context;
	
	public static Date lastCDCVMVerification;

	
	/**
	 * Gets the boolean.
	 * 
	 * @param key
	 *            the key
	 * @param defaultVal
	 *            the default val
	 * @return the boolean
	 */
	public static boolean getBoolean(String key, boolean defaultVal) {

		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(key, defaultVal);
	}

	/**
	 * Gets the int.
	 * 
	 * @param key
	 *            the key
	 * @return the int
	 */
	public static int getInt(String key) {
		// A missing key reads as 0. The getters below treat 0 as "not set" and fall back to a
		// default.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				key, 0);
	}

	
	/**
	 * Store.
	 * 
	 * @param key
	 *            the key
	 * @param value
	 *            the value
	 */
	public static void store(String key, boolean value) {

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}

	/**
	 * Store.
	 * 
	 * @param key
	 *            the key
	 * @param value
	 *            the value
	 */
	public static void store(String key, String value) {

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();
		editor.putString(key, value);
		editor.apply();
	}

	/**
	 * Store.
	 * 
	 * @param key
	 *            the key
	 * @param value
	 *            the value
	 */
	public static void store(String key, int value) {

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();
		editor.putInt(key, value);
		editor.apply();
	}

	/**
	 * Checks if is cDCVM required.
	 * 
	 * @return true, if is cDCVM required
	 */
	public static boolean cdcvmRequired() {

		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(TAG_CDCVM_REQUIRED, true);
	}

	/**
	 * Fix the Retry Interval in Secs
	 * 
	 * @param timeInSeconds
	 */
	public static void putRetryInterval(int timeInSeconds) {
		store(TAG_RETRY_INTERVAL, timeInSeconds);
	}

	/**
	 * Get the Retry Interval in Secs
	 */
	public static int getRetryInterval() {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				TAG_RETRY_INTERVAL, 60);
	}

	/**
	 * Fix the Retry Duration in Secs
	 * 
	 * @param timeInSeconds
	 */
	public static void putRetryDuration(int timeInSeconds) {
		store(TAG_RETRY_DURATION, timeInSeconds);
	}

	/**
	 * Get the Retry Duration in Secs
	 */
	public static int getRetryDuration() {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				TAG_RETRY_DURATION, 300);
	}

	/**
	 * Store Pin try limit
	 * 
	 * @param count
	 */
	public final static void putPinTryLimit(int count) {
		store(TAG_PIN_TRY_LIMIT, count);
	}

	/**
	 * Gets the Pin try limit
	 */
	public final static int getPinTryLimit() {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				TAG_PIN_TRY_LIMIT, 3);
	}

	/**
	 * Gets the CDCVM retry limit, 3 if none is stored.
	 */
	public static int getCDCVMRetryLimit() {
		// A stored 0 counts as unset, so the limit can never be set to 0. It comes back as 3.
		int limit = getInt(TAG_CDCVM_RETRY_LIMIT);
		if (limit == 0) {
			return 3;
		}
		return limit;
	}

	/**
	 * Increment failed pin tries.
	 */
	public static void incrementFailedPinTries() {
		// Read-modify-write with an asynchronous apply(). Two overlapping calls can both read the
		// same count and lose one increment.
		store(TAG_FAILED_PIN_TRY,
				PreferenceManager.getDefaultSharedPreferences(context).getInt(
						TAG_FAILED_PIN_TRY, 0) + 1);
	}

	/**
	 * Reset failed pin tries.
	 */
	public static void resetFailedPinTries() {
		store(TAG_FAILED_PIN_TRY, 0);
	}

	/**
	 * Sets the manual mode.
	 */
	public void setManualMode() {
		store(TAG_USAGE_MODE, "0");
	}

	/**
	 * Sets the always on.
	 */
	public void setAlwaysOn() {
		store(TAG_USAGE_MODE, "1");
	}

	/**
	 * Sets the always on with on device cvm.
	 */
	public void setAlwaysOnWithOnDeviceCVM() {
		store(TAG_USAGE_MODE, "2");
	}

	

	

	/**
	 * Gets the failed pin tries.
	 * 
	 * @return the failed pin tries
	 */
	public static int getFailedPinTries() {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				TAG_FAILED_PIN_TRY, 0);
	}

	
	/**
	 * Sets the last application login housekeeping.
	 * 
	 * @param lastAppHouseKeeping
	 *            the new last application login housekeeping
	 */
	public static void setLastApplicationLoginHouseKeeping(long lastAppHouseKeeping) {
		store(TAG_LAST_APPLICATION_LOGIN_HOUSEKEEPING, lastAppHouseKeeping);
	}

	/**
	 * Gets the last application login house keeping.
	 * 
	 * @return the last application login house keeping
	 */
	public static long getLastApplicationLoginHouseKeeping() {
		return getLong(TAG_LAST_APPLICATION_LOGIN_HOUSEKEEPING);
	}

	/**
	 * Gets the long.
	 * 
	 * @param key
	 *            the key
	 * @return the long
	 */
	public static long getLong(String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getLong(
				key, 0);
	}

	/**
	 * Store.
	 * 
	 * @param key
	 *            the key
	 * @param value
	 *            the value
	 */
	public static void store(String key, long value) {

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();
		editor.putLong(key, value);
		editor.apply();
	}

	

	

	 
	public static void init(Context conext) {
		HCEConfiguration.context = conext;
	}

	/**
	 * Gets the context.
	 *
	 */
	public static Context getContext() {
		return context;
	}
	
	/**
	 * Stores the minimum number of tokens.
	 *
	 * @param minTokens the min tokens
	 */
	public static void  putMinTokens(int  minTokens) {
		store(TAG_MIN_TOKENS, minTokens);
	}

	/**
	 * Gets the minimum number of tokens.
	 *
	 * @param minTokens the default value
	 * @return the min tokens
	 */
	public static int getMinTokens(int minTokens) {
		
		// A stored 0 counts as unset and returns the caller's default. The same rule holds for
		// every getX(default) below, so 0 cannot be stored as a real value.
		if((getInt(TAG_MIN_TOKENS)) == 0){
			return minTokens;
		}		
		return getInt(TAG_MIN_TOKENS);
	}

	
	/**
	 * Store the maxTTLBeforeInvalidateKeys (Sec).
	 *
	 * @param timeInSecond the time in second
	 */
	@Deprecated
	public static void putMaxTTLBeforeInvalidateKeys(int timeInSecond) {
		store(TAG_MAX_TTL_BEFORE_INVALIDATE_KEYS , timeInSecond);		
	}
	
	/**
	 * Fetch value of  maxTTLBeforeInvalidateKeys (Sec).
	 *
	 * @param timeInSecond the time in second
	 */
	public static int getMaxTTLBeforeInvalidateKeys(int timeInSecond) {
		
		if((getInt(TAG_MAX_TTL_BEFORE_INVALIDATE_KEYS)) == 0){
			return timeInSecond;
		}		
		return getInt(TAG_MAX_TTL_BEFORE_INVALIDATE_KEYS);	
		
	}
	
	/**
	 * Store the maxTransBeforeInvalidateKeys.
	 *
	 * @param transactionCount the transaction count
	 */
	public static void putMaxTransBeforeInvalidateKeys(int transactionCount) {
		store(TAG_MAX_TRANS_BEFORE_INVALIDATE_KEYS , transactionCount);		
	}
	
	/**
	 * Fetch value of  MaxTransBeforeInvalidateKeys.
	 *
	 * @param transactionCount the transaction count
	 * @return the max trans before invalidate keys
	 */
	public static int getMaxTransBeforeInvalidateKeys(int transactionCount) {
		
		if((getInt(TAG_MAX_TRANS_BEFORE_INVALIDATE_KEYS)) == 0){
			return transactionCount;
		}		
		return getInt(TAG_MAX_TRANS_BEFORE_INVALIDATE_KEYS);	
		
	}
	/**
	 * Store the cummulativeAmtBeforeInvalidateKeys.
	 *
	 * @param timeInSecond the cumulative amount
	 */
	public static void putCummulativeAmtBeforeInvalidateKeys(int timeInSecond) {
		store(TAG_CUMMULATIVE_AMT_BEFORE_INVALID_KEYS , timeInSecond);		
	}
	
	/**
	 * Fetch getCummulativeAmtBeforeInvalidateKeys
	 *
	 * @param defaultValue the default value
	 * @return the cummulative amt before invalidate keys
	 */
	public static int getCummulativeAmtBeforeInvalidateKeys(int defaultValue) {
		
		if((getInt(TAG_CUMMULATIVE_AMT_BEFORE_INVALID_KEYS)) == 0){
			return defaultValue;
		}		
		return getInt(TAG_CUMMULATIVE_AMT_BEFORE_INVALID_KEYS);	
		
	}
	
	/**
	 * Store the housekeepingInterval (Sec).
	 *
	 * @param timeInSecond the time in second
	 */
	public static void putHousekeepingInterval(int timeInSecond) {
		store(TAG_HOUSEKEEPING_INTERVAL , timeInSecond);		
	}
	
	/**
	 * Fetch value of  HousekeepingInterval (Sec).
	 *
	 * @param defaultValue the default value
	 * @return the housekeeping interval
	 */
	public static int getHousekeepingInterval(int defaultValue) {
		
		if((getInt(TAG_HOUSEKEEPING_INTERVAL)) == 0){
			return defaultValue;
		}		
		return getInt(TAG_HOUSEKEEPING_INTERVAL);	
		
	}
	
	
	/**
	 * Store the cdcvmUnlockEffectiveInterval in secs.
	 *
	 * @param timeInSeconds the time in seconds
	 */
	public static void putCdcvmUnlockEffectiveInterval(int timeInSeconds) {
		store("cdcvmUnlockEffectiveInterval", timeInSeconds);
	}
	
	
	/**
	 * Store the cdcvm screen timeout in secs.
	 *
	 * @param timeInSeconds the time in seconds
	 */
	public static void putCdcvmScreenTimeout(int timeInSeconds) {
		store("cdcvmScreenTimeout" , timeInSeconds);		
	}
	
	/**
	 * Get cdcvm screen timeout
	 *
	 * @param timeInSeconds the time in seconds
	 * @return the cdcvm screen timeout
	 */
	public static int getCdcvmScreenTimeout(int timeInSeconds) {
		
		if((getInt("cdcvmScreenTimeout")) == 0){
			return timeInSeconds;
		}		
		return getInt("cdcvmScreenTimeout");	
		
	}
	
	
	
	/**
	 * Store the cdcvm check interval in secs.
	 *
	 * @param timeInSeconds the time in seconds
	 */
	public static void putCdcvmValidInterval(int timeInSeconds) {
		store("cdcvmValidInterval" , timeInSeconds);		
	}
	
	/**
	 * Get cdcvm Check Interval value
	 *
	 * @return the cdcvm valid interval
	 */
	public static int getCdcvmValidInterval() {
		
		if((getInt("cdcvmValidInterval")) == 0){
			return DEFAULT_CDCVM_VALID_INTERVAL;
		}		
		return getInt("cdcvmValidInterval");	
		
	}
	
	public static int getCdcvmUnlockEffectiveInterval() {
		
		if((getInt("cdcvmUnlockEffectiveInterval")) == 0){
			return DEFAULT_CDCVM_UNLOCK_EFFECTIVE_INTERVAL;
		}		
		return getInt("cdcvmUnlockEffectiveInterval");	
		
	}
	
	/**
	 * Store the DBReencryptInterval in secs.
	 *
	 * @param timeInSeconds the time in seconds
	 */
	public static void putDBReencryptInterval(int timeInSeconds) {
		store(TAG_DB_RE_ENCRYPT_INTERVAL , timeInSeconds);		
	}
	
	/**
	 * Get DBReencryptInterval value
	 *
	 * @return the database re encrypt interval
	 */
	public static int getDBReencryptInterval() {
		
		if((getInt(TAG_DB_RE_ENCRYPT_INTERVAL)) == 0){
			// The fallback of 3600 seconds is one hour.
			return 3600;
		}		
		return getInt(TAG_DB_RE_ENCRYPT_INTERVAL);	
		
	}

	/**
	 * Checks if is application registered.
	 *
	 * @return true, if application is registered
	 */
	public static boolean isRegistered() {
		// The state is stored as an enum ordinal. Reordering RegistrationState would change the
		// meaning of values already stored. A missing key counts as UNREGISTERED.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(TAG_REGISTRATION_STATUS,
				RegistrationState.UNREGISTERED.ordinal()) == RegistrationState.REGISTERED.ordinal();
	}

	/**
	 * Checks if is application unregistered.
	 *
	 * @return true, if is application unregistered
	 */
	public static boolean isUnregistered() {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(TAG_REGISTRATION_STATUS,
				RegistrationState.UNREGISTERED.ordinal()) == RegistrationState.UNREGISTERED.ordinal();
	}

	/**
	 * Checks if is application activated.
	 *
	 * @return true, if is application activated
	 */
	public static boolean isActivated() {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(TAG_REGISTRATION_STATUS,
				RegistrationState.UNREGISTERED.ordinal()) == RegistrationState.ACTIVATED.ordinal();
	}
	
	/**
	 * Sets the registration status.
	 *
	 * @param status the new registration status
	 */
	public static void setRegistrationStatus(RegistrationState status) {
		store(TAG_REGISTRATION_STATUS, status.ordinal());
	}
	
	
	
	/**
	 * Checks if is cDCVM required.
	 *
	 * @return true, if is cDCVM required
	 */
	public static boolean isCDCVMRequired(){
		
		// Always returns true, whatever is stored under TAG_CDCVM_REQUIRED. cdcvmRequired() reads
		// the stored value instead.
		return true;
	}
	
	/**
	 * Gets the application login house keeping interval.
	 *
	 * @return the application login house keeping interval, 30 minutes in ms if none is stored
	 */
	public static long getApplicationLoginHouseKeepingInterval(){
		long interval = getLong(TAG_APPLICATION_LOGIN_HOUSEKEEPING_INTERVAL);
		if(interval == 0){
			// The fallback is 1,800,000 ms, which is 30 minutes. Unlike the second-based settings,
			// this value is in milliseconds.
			return 1800000L;
		}else{
		return interval;
		}
	}

	/**
	 * Sets the application login house keeping interval.
	 *
	 * @param interval the new application login house keeping interval
	 */
	public static void setApplicationLoginHouseKeepingInterval(long interval){
		store(TAG_APPLICATION_LOGIN_HOUSEKEEPING_INTERVAL, interval);
	}

	/**
	 * Checks if is cDCVM verified.
	 *
	 * @return true, if is cDCVM verified
	 */
	public static boolean isCDCVMVerified() {
		Logger.debug(LOGTAG,"is CDCVM verified");
		if (lastCDCVMVerification != null) {
			Date currentDate = new Date();
			long diffTime = currentDate.getTime()
					- lastCDCVMVerification.getTime();

			// The interval is in seconds and is converted to ms. With the default of 30, a
			// verification counts for 30,000 ms. The check is in-memory only, so a restart leaves
			// no verification in place.
			if (diffTime <= getCdcvmValidInterval() * 1000) {
				return true;
			}
		} else {
			Logger.debug(LOGTAG,"last cdcvm verified date is null");
		}

		

		return false;
	}

	/**
	 * Sets the cDCVM verified.
	 *
	 * @param lastValidated the new cDCVM verified
	 */
	public static void setCDCVMVerified(Date lastValidated) {
		// Held only in a static field and never persisted. Passing null makes isCDCVMVerified()
		// return false.
		lastCDCVMVerification = lastValidated;
	}
	
}
