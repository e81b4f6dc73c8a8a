/*
 * Combines a basic emulator check that runs at once with a sensor-based one that runs later
 * through a Handler and reports through a callback. detectStart stores the basic result
 * immediately, then posts work that either marks the sensor check unavailable, when no
 * accelerometer, gyroscope or compass feature is present, or starts a SensorGroup whose result
 * sets isAdvancedEmulator. The getters only read the flags, so until the posted work and its
 * callback have run, the advanced flags stay false and isEmulator reflects the basic result alone.
 */
package vkey.android.vos.EmulatorDetection;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import vkey.android.vos.sensor.AccelerometerSampler;
import vkey.android.vos.sensor.GyroscopeSampler;
import vkey.android.vos.sensor.MagneticSampler;
import vkey.android.vos.sensor.SensorCallback;
import vkey.android.vos.sensor.SensorGroup;

public class MainEmulatorDetector {
	
	private Context ctx;
	
	/**
	 * All three flags default to false and are written only by detectStart and the work it posts.
	 */
	boolean isBasicEmulator, isAdvancedEmulator, advancedNotAvailable;
	
	public MainEmulatorDetector(Context ctx){
		this.ctx = ctx;
	}

    public void detectStart() {
    	isBasicEmulator = new BasicEmulatorDetector(ctx).detect();

    	//Run the sensor based detection on the main thread
    	new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
		    	PackageManager manager = ctx.getPackageManager();
		    	boolean hasAccelerometer = manager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
		    	boolean hasGyroscope = manager.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);
		    	boolean hasCompass = manager.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);

		    	if(hasAccelerometer || hasGyroscope || hasCompass){
		    		advancedNotAvailable = false;
		    		AccelerometerSampler accelerometerDetector = new AccelerometerSampler(500, 10);
			    	GyroscopeSampler gyroscopeDetector = new GyroscopeSampler(500, 10);
			    	MagneticSampler magnetometerDetector = new MagneticSampler(500, 10);
			    	SensorGroup emulatorDetector = new SensorGroup(accelerometerDetector, gyroscopeDetector, magnetometerDetector);
					
					// checkAll runs before startAll with the same Context, and all three samplers
					// are built with the same 500 and 10 arguments.
					emulatorDetector.checkAll(ctx);
					
					// The following line is for detection occurring in the UI thread.
					emulatorDetector.startAll(ctx, new SensorCallback() {
				
						@Override
						public void onResult(boolean stablePosition) {
							// A position that never changed is an emulator's.
							if(stablePosition)
								isAdvancedEmulator = true;
							else
								isAdvancedEmulator = false;
						}
				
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
	
	public boolean isEmulator(){
		if(advancedNotAvailable)
			return isBasicEmulator;
		else
			return isBasicEmulator || isAdvancedEmulator;
	}
}
