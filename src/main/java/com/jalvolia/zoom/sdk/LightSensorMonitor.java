/*
 * Detects a scene that is too dark and fires one delayed onFrame callback. After start, readings
 * come from the light sensor, registered 50 ms later, and from a timer that estimates brightness
 * from the FrameProcessor's latest frame each second. A dark reading, below 3 from the sensor or
 * below 75 from the frame, schedules the callback 200 ms ahead and a bright one cancels it. Once
 * the callback fires, stop releases the sensor and timers.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

final class LightSensorMonitor implements SensorEventListener {
	interface FrameListener {
		public abstract void onFrame();
	}

	/**
	 * Weak references keep the monitor from holding the listener or frame source alive; a
	 * collected one turns off its path.
	 */
	private WeakReference<FrameListener> callbackRef = new WeakReference<FrameListener>(null);
	private WeakReference<FrameProcessor> sourceRef = new WeakReference<FrameProcessor>(null);
	private SensorManager sensorManager;
	private Sensor lightSensor;
	private Timer sampleTimer;
	private Timer delayTimer;
	private boolean stopped;
	private boolean sensorActive;
	private int sampleCount;

	LightSensorMonitor(Context context) {
		sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
		stopped = false;
		sensorActive = false;
		sampleCount = 0;
	}

	final synchronized void start(FrameListener callback, FrameProcessor source) {
		callbackRef = new WeakReference<FrameListener>(callback);
		sourceRef = new WeakReference<FrameProcessor>(source);


		if (lightSensor != null) {
			// new Handler() binds to the calling thread's Looper, so start must run on a thread
			// that has one.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public final void run() {
					sensorManager.registerListener(LightSensorMonitor.this, lightSensor, SensorManager.SENSOR_DELAY_FASTEST);
				}
			}, 50);
			sensorActive = true;
		}


		TimerTask sampleTask = new TimerTask() {
			@Override
			public final void run() {
				++sampleCount;
				FrameProcessor source = sourceRef.get();
				// While the sensor is active, a tick right after a sensor event makes the count 1
				// and returns; the next tick with no event makes it 2 and samples the frame.
				if (source == null || sensorActive && sampleCount <= 1) {
					return;
				}

				FrameProcessor.Frame frame = source.getLastFrame();
				if (frame != null) {
					int sampleCount = 0;
					float totalBrightness = 0.0f;
					byte[] pixels = frame.data;
					int dataSize = frame.width * frame.height;
					int lastRowPixels = dataSize / 4;
					// Average every fourth byte of the frame to estimate its brightness
					for (int i = 1; i <= dataSize; i += 4) {
						sampleCount += pixels[i - 1] & 0xff;
						if (i % 8421504 == 0) {
							totalBrightness += sampleCount / (float)lastRowPixels;
							sampleCount = 0;
						}
					}
					int brightness = (int)(totalBrightness + sampleCount / (float)lastRowPixels);
					// Bytes are read as unsigned 0 to 255, so a 640x480 frame whose sampled bytes
					// all equal 60 averages 60, below 75, and a capture is scheduled.
					if (brightness < 75) {
						scheduleFrameCapture();
					} else if (delayTimer != null) {
						delayTimer.cancel();
						delayTimer = null;
					}
				}
			}
		};

		sampleTimer = new Timer();
		try {
			// The first sample comes after 500 ms, then one every 1000 ms; the
			// IllegalStateException a cancelled Timer throws is ignored.
			sampleTimer.scheduleAtFixedRate(sampleTask, 500, 1000);
		} catch (IllegalStateException ise) {
		}
	}

	private synchronized void scheduleFrameCapture() {
		// Only one capture can be pending, so repeated dark readings do not push the 200 ms
		// deadline back.
		if (delayTimer == null) {
			delayTimer = new Timer();
			try {
				delayTimer.schedule(new TimerTask() {
					@Override
					public final void run() {
						FrameListener callback = callbackRef.get();
						if (callback != null) {
							callback.onFrame();
							stop();
						}
					}
				}, 200);
			} catch (IllegalStateException ise) {
			}
		}
	}

	final void stop() {
		stopped = true;
		if (lightSensor != null) {
			final Sensor sensor = lightSensor;
			// Nulling lightSensor first makes a second stop skip unregistering.
			lightSensor = null;
			Runnable job = new Runnable() {
				@Override
				public final void run() {
					sensorManager.unregisterListener(LightSensorMonitor.this, sensor);
				}
			};
			new UnregisterTask(job).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		if (delayTimer != null) {
			delayTimer.cancel();
			delayTimer = null;
		}
		if (sampleTimer != null) {
			sampleTimer.cancel();
			sampleTimer = null;
		}
		if (callbackRef != null) {
			// Clearing the reference stops a pending delayed task from calling onFrame once it
			// runs.
			callbackRef.clear();
		}
	}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		// The stopped flag keeps events that arrive before the asynchronous unregister from
		// scheduling a capture.
		if (stopped) {
			return;
		}
		sampleCount = 0;
		if (event.values[0] < 3) {
			scheduleFrameCapture();
		} else if (delayTimer != null) {
			delayTimer.cancel();
			delayTimer = null;
		}
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
