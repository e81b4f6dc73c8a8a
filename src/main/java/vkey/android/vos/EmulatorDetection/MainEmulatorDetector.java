package vkey.android.vos.EmulatorDetection;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import vkey.android.vos.EmulatorDetection.AdvancedEmulatorDetector.AccelerometerDetector;
import vkey.android.vos.EmulatorDetection.AdvancedEmulatorDetector.Callback;
import vkey.android.vos.EmulatorDetection.AdvancedEmulatorDetector.EmulatorDetector;
import vkey.android.vos.EmulatorDetection.AdvancedEmulatorDetector.GyroscopeDetector;
import vkey.android.vos.EmulatorDetection.AdvancedEmulatorDetector.MagnetometerDetector;

/**
 * Combines a basic check, run at once, with a sensor based check posted to the main thread. The
 * sensor result lands later.
 */
public class MainEmulatorDetector {
	
	private Context ctx;
	
	boolean isBasicEmulator, isAdvancedEmulator, advancedNotAvailable;
	
	public MainEmulatorDetector(Context ctx){
		this.ctx = ctx;
	}

    public void detectStart() {
    	// This runs on the caller's thread, before the sensor work is queued.
    	isBasicEmulator = new BasicEmulatorDetector(ctx).detect();

    	//Run the sensor based detection on the main thread
    	new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
		    	PackageManager manager = ctx.getPackageManager();
		    	boolean hasAccelerometer = manager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
		    	boolean hasGyroscope = manager.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);
		    	boolean hasCompass = manager.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);

		    	// The sensor check needs only one of the three sensors. With none of them, only
		    	// the basic result counts.
		    	if(hasAccelerometer || hasGyroscope || hasCompass){
		    		advancedNotAvailable = false;
		    		AccelerometerDetector accelerometerDetector = new AccelerometerDetector(500, 10);
			    	GyroscopeDetector gyroscopeDetector = new GyroscopeDetector(500, 10);
			    	MagnetometerDetector magnetometerDetector = new MagnetometerDetector(500, 10);
			    	EmulatorDetector emulatorDetector = new EmulatorDetector(accelerometerDetector, gyroscopeDetector, magnetometerDetector);
					
					// This has to run before detect, because detect reads that configuration from
					// ctx.
					emulatorDetector.setValidCount(ctx);
					
					// The following line is for detection occurring in the UI thread.
					emulatorDetector.detect(ctx, new Callback() {
				
						@Override
						public void onDetect(boolean isDevice) {
							// isDevice true sets isAdvancedEmulator to true, and false clears it.
							if(isDevice)
								isAdvancedEmulator = true;
							else
								isAdvancedEmulator = false;
						}
				
						// Errors are dropped, so isAdvancedEmulator keeps its previous value,
						// false by default.
						@Override
						public void onError(Exception e) {
						
						}
					});
		    	} else {
		    		advancedNotAvailable = true;
		    	}
		    }
    	});
    }

	public boolean isAdvancedNotAvailable() {
		return advancedNotAvailable;
	}


	public boolean isBasicEmulator() {
		return isBasicEmulator;
	}
	
	public boolean isAdvancedEmulator() {
		return isAdvancedEmulator;
	}
	
	/**
	 * Until the posted task runs, advancedNotAvailable and isAdvancedEmulator are both false. The
	 * result then equals isBasicEmulator.
	 */
	public boolean isEmulator(){
		if(advancedNotAvailable)
			return isBasicEmulator;
		else
			return isBasicEmulator || isAdvancedEmulator;
	}
}
