package com.zalnovex.netspay.api;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zalnovex.nets.hcesdk.exception.ServiceNotInitializedException;
import com.quamera.nofsdk.util.CachedKey;
import com.quamera.nofsdk.util.DeviceIdManager;
import com.quamera.nofsdk.util.KeyEncryptor;
import com.quamera.nofsdk.util.Logger;
import com.quamera.nofsdk.util.SharedPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Stores the temporary data that is used in the MAPService sessions
 */
public class MAPService
{
	public static final String LOGTAG = MAPService.class.getCanonicalName();
	
	/**
	 * Version of the protocol used by the payment application
	 */
	public final static String MAP_VERSION = "1.0";

	public static String getMapVersion() {
		return MAP_VERSION;
	}

	public static String getApplicationSessionId() {
		return netspayService.get("APPLICATION_SESSION_ID");
	}

	public static CachedKey keyObject;
	
	/**
	 * Variable holds the value for the AppVersion
	 */
	@SuppressWarnings("unused")
	public static final String APPVERSION = "1.00";
	
	/**
	 * Variable holds the value for the IssuerID
	 */
	public final static String issuerID = "0001";
	
	/**
	 * Variable holds the reference to the DeviceIDManager 
	 */
	public DeviceIdManager deviceService;
	
	/**
	 * Variable holds the device ID
	 */
	public static String deviceID;
	
	/**
	 * Variable holds the reference to the Context Manager 
	 */
	public Context context;
	
	/**
	 * Variable holds the tap and pay reminder class
	 */
	public Class tapAndPayReminderClass;
	
	/**
	 * Variable holds the value of UnlockScreenReceiver
	 */
	public UnlockScreenReceiver unlockScreenReceiver;
	
	/**
	 * Variable holds the value of static instance of {@link MAPService}
	 */
	public static MAPService mapService;
	
	/**
	 * Variable holds the reference to {@link NetspayService} singleton
	 */
	public static NetspayService netspayService;
	
	/**
	 * Hold list of card face downloaded callbacks if any. 
	 */
	public List<CardFaceDownloadedCallback> cardFaceDownloadedCallbacks;
	
	/**
	 * Constructor
	 * @param netspayService - An instance of the {@link NetspayService}
	 */
	public MAPService(NetspayService netspayService){
		// The constructor also overwrites the static deviceID and netspayService that the static
		// getters use.
		context = netspayService.getContext();
		deviceService = DeviceIdManager.getInstance(context);
		deviceID = deviceService.getDeviceId();
		MAPService.netspayService = netspayService;
	}

	public static String getApplicationId(){
		
		return netspayService.get("KEY_APP_ID");
		
	}
	
	public static String getApplicationSecretKey(){
		
		return netspayService.get("KEY_APP_SECRET");
		
	}

	public static String getIssuerID(){
		
		return issuerID;
		
	}
		
	/**
	 * Gets the issuer dek, generating and storing a new one if none is stored
	 * 
	 * @return the issuer dek
	 */
	public static String getIssuerDEK(){
		String issuerDek = netspayService.get("KEY_ISSUER_DEK");
		
		// The DEK is generated only when none is stored. After that, the persisted value is
		// returned on every call.
		if(issuerDek == null){
			// Generate issuer dek and store it
			byte[] issuerDekBytes = SharedPrefs.setOddParity(KeyEncryptor.randomBytes(16));
			issuerDek = SharedPrefs.toHexString(issuerDekBytes);

			// Store issuer dek
			netspayService.store("KEY_ISSUER_DEK", issuerDek);
		}
		
		return issuerDek;
		
	}
	
	/**
	 * Computes the KCV of the issuer dek
	 * 
	 * @return the issuer dek KCV
	 */
	public static String getIssuerDEKKCV(){
		CachedKey issuerKey = new CachedKey();
		byte[] keyBytes = SharedPrefs.parseHex(getIssuerDEK());

		if (keyBytes == null) {
			// A null key is only logged, and the method then returns a null KCV.
			Logger.error("com.quamera.nofsdk.o.v", "null key in set3DESSecretKey");
		}

		try {
			if (keyBytes != null) {
				SecretKey newKey = null;

				/* Check allowed Key length for 3DES (112 or 168 bits) */
				if (keyBytes.length == 16) {
					// /* 112 bits: the first 8 bytes are repeated as the third key */
					byte[] tmpKeyBytes1 = new byte[24];
					// A 16-byte key becomes the 24-byte K1|K2|K1 form that DESedeKeySpec needs, by
					// copying the first 8 bytes into bytes 16 to 23.
					System.arraycopy(keyBytes, 0, tmpKeyBytes1, 0,
							keyBytes.length);
					System.arraycopy(keyBytes, 0, tmpKeyBytes1, 16, 8);
					// /* Create desKeySpec */
					DESedeKeySpec desKeySpec = new DESedeKeySpec(tmpKeyBytes1);

					// /* Create Secret Key */
					newKey = SecretKeyFactory.getInstance("DESede")
							.generateSecret(desKeySpec);
					issuerKey.key = newKey;

				} else {
					// /* 168 bits */
					DESedeKeySpec desKeySpec = new DESedeKeySpec(keyBytes);

					// /* Create Secret Key */
					newKey = SecretKeyFactory.getInstance("DESede")
							.generateSecret(desKeySpec);
					issuerKey.key = newKey;
				}

				// generate kcv here
				Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
				cipher.init(Cipher.ENCRYPT_MODE, issuerKey.key);
				// The KCV is eight zero bytes encrypted with the key. The first 3 result bytes,
				// shown as 6 hex characters, form the KCV.
				byte[] clearData = new byte[8];
				byte[] encryptedData = cipher.doFinal(clearData);
				issuerKey.kcv = SharedPrefs.toHexString(encryptedData).substring(0,
						6);
			}
		} catch (Exception exc) {
			Logger.error("com.quamera.nofsdk.o.v",
					"Exception in set key : " + exc.getMessage());
		}
		
		// Returns null if the key is missing or any crypto step throws.
		return issuerKey.kcv;
	}
	
	/**
	 * Get BIN Table entry Certificate A Public Key Exponent
	 * 
	 * @return the Certificate A Public Key Exponent
	 */
	@Deprecated
	public static String getIssuerExponent(){
		throw new RuntimeException("Deprecated");
	}
	
	/**
	 * Get BIN Table entry Certificate A Public Key Modulus
	 * 
	 * @return the Certificate A Public Key Modulus
	 */
	@Deprecated
	public static String getIssuerModulus(){
		throw new RuntimeException("Deprecated");
	}
	
	/**
	 * Get BIN Table entry Certificate A Public Key Id
	 * 
	 * @return the Certificate A Public Key Id
	 */
	@Deprecated
	public static String getIssuerPublicKeyId(){
		throw new RuntimeException("Deprecated");
	}
	
	/**
	 * Get MPA Table entry Certificate A Public Key Exponent
	 * 
	 * @return the Certificate A Public Key Exponent
	 */
	@Deprecated
	public static String getHppExponent(){
		throw new RuntimeException("Deprecated");
	}
	
	/**
	 * Get MPA Table entry Certificate A Public Key Modulus
	 * 
	 * @return the Certificate A Public Key Modulus
	 */
	@Deprecated
	public static String getHppModulus(){
		throw new RuntimeException("Deprecated");
	}
	
	/**
	 * Get MPA Table entry Certificate A Public Key Id
	 * 
	 * @return the Certificate A Public Key Id
	 */
	@Deprecated
	public static String getHppPublicKeyId(){
		throw new RuntimeException("Deprecated");
	}
	
	/**
	 * Returns a reference the MAPService. MAPService should be initialize before executing this method
	 *
	 * @return Instance of the MAPService
	 * @throws ServiceNotInitializedException
	 */
	public static MAPService getInstance() throws ServiceNotInitializedException {
		if(mapService == null) {
			throw new ServiceNotInitializedException("MAPService not initialized. Initialize it first");
		}
		
		return mapService;
	}
	
	/**
	 * Returns the MAPService instance, or null if it was not initialized
	 *
	 * @return Instance of the MAPService
	 */
	public static MAPService getService(){
		return mapService;
	}
	
	/**
	 * Initialize MAPService
	 * @param netspayService
	 * @return the MAPService instance
	 */
	public static MAPService initialize(NetspayService netspayService)
	{
		// Only the first call builds the service. init() must run here, because the callback list
		// and keyObject are created there. Registering a callback before this fails.
		if(mapService == null){
			mapService = new MAPService(netspayService);
			mapService.init();
		}
		
		return mapService;
	}
	
	/**
	 * Returns the context manager for MAPService
	 *
	 * @return The context Manager
	 */
	public Context getContext(){
		return context;
	}

	/**
	 * Gets the tap and pay reminder class
	 *
	 */
	public Class getTapAndPayReminderClass() {
		return tapAndPayReminderClass;
	}

	public void init(Context context){
		setContext(context);
	}
	
	/**
	 * Registeres card face downloaded callback
	 */
	public void registerCardFaceDownloadedCallback(CardFaceDownloadedCallback cardFaceDownloadedCallback){ 
		// Duplicates are ignored, using equals(), so each callback fires once per download.
		if(!cardFaceDownloadedCallbacks.contains(cardFaceDownloadedCallback)){
			cardFaceDownloadedCallbacks.add(cardFaceDownloadedCallback);
			return;
		}
		Logger.debug(LOGTAG, "already present. Not adding");
	}
	
	/**
	 * Sets the context of the MAPService
	 *
	 * @param context - The context manager
	 */
	public void setContext(Context context){
		this.context = context;
	}
	
	/**
	 *
	 * @return The DeviceID
	 */
	public static String getDeviceID(){
		return deviceID;
	}
	
	/**
	 *
	 * @return The MAPID
	 */
	public static String getMapID(){
		return netspayService.getMapPublicKey().getId();
	}
	
	/**
	 *
	 * @return The KCV
	 */
	public static String getKcv(){
		// keyObject is created in init() and is null before initialize(). Its kcv is never set in
		// this class.
		return keyObject.kcv;
	}
	
	/*
	* Setup the unlock screen 
	*/
	public synchronized void setUpUnlockListener(Class<?> newActivityClass){	
			// Does nothing unless a receiver was assigned. After one run, the timer nulls the
			// receiver, so a second call does nothing until a new receiver is set.
			if(unlockScreenReceiver != null){
			unlockScreenReceiver.setActivityClass(newActivityClass);
			IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
			intentFilter.addAction(Intent.ACTION_USER_PRESENT);

			//Register the unlock broadcast receiver with the Context
			getContext().registerReceiver(unlockScreenReceiver, intentFilter);

			//Start a timer for cdcvmUnlockEffectiveInterval
			Timer timer = new Timer();
			final UnlockScreenReceiver registeredReceiver = unlockScreenReceiver;

			//Kill/unregister the broadcast receiver after unlockEffectiveInterval has elapsed
			timer.schedule(new TimerTask(){

				@Override
				public void run() {
					synchronized (MAPService.this) {
						if (unlockScreenReceiver != registeredReceiver) {
							return;
						}
						//Unregister the cdcvm broadcast receiver
						getContext().unregisterReceiver(registeredReceiver);
						// Runs on the Timer thread after the unlock-effective interval: 60 seconds by
						// default, converted to ms with a long multiply.
						unlockScreenReceiver = null;
					}
				}			
			}, HCEConfiguration.getCdcvmUnlockEffectiveInterval()*1000L);
		}
	}
	
	/**
	 * Triggers the cardface downloaded callbacks if any.
	 */
	public void triggerCardFaceDownloadedCallback(String deviceRegisterReferenceId){
		// Callbacks are called in registration order on the caller's thread. Registering during
		// the loop would throw ConcurrentModificationException.
		for(CardFaceDownloadedCallback  loadedCallback: cardFaceDownloadedCallbacks ){
			loadedCallback.refreshDisplay(deviceRegisterReferenceId);
		}
	}
	
	public void init() {
		keyObject = new CachedKey();
		cardFaceDownloadedCallbacks = new ArrayList<CardFaceDownloadedCallback>();
	}
	
	
}
