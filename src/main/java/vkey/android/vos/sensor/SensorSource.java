package vkey.android.vos.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Base for the sensor samplers. Subclasses supply the sensor type and the event handling. start
 * fetches the SensorManager, looks up the default sensor and registers a SensorListener, or
 * reports an error if the sensor is missing. isSensorAvailable runs the same lookup as a
 * SensorAvailabilityCheck on a single-thread executor. stop unregisters the listener and is called
 * by the pollers when a batch is full.
 */
public abstract class SensorSource {

    public static int encodingKey = 23;
    public static final byte[] ENCODED_STRINGS = {90, 114, 125, 37, -16, 7, 3, -6, 1, 31, -81, 81, -16, 7, 3, -6, 1};

    public Sensor sensor;
    public SensorManager sensorManager;
    public SensorEventListener listener;
    /**
     * Each source owns its own single-thread executor, created with the object.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();

    public abstract int getSensorType();

    public abstract void onSensorEvent(SensorEvent event, SensorCallback callback);

    private Sensor lookupSensor(SensorManager manager) {
        // getDefaultSensor returns null when the device has no sensor of that type, and callers
        // branch on that.
        return manager.getDefaultSensor(getSensorType());
    }

    // Accessors used by the availability check
    public static Sensor setSensor(SensorSource source, Sensor sensor) {
        source.sensor = sensor;
        return sensor;
    }

    public static SensorManager getSensorManager(SensorSource source) {
        return source.sensorManager;
    }

    public static SensorManager setSensorManager(SensorSource source, SensorManager sensorManager) {
        source.sensorManager = sensorManager;
        return sensorManager;
    }

    public static Sensor getSensor(SensorSource source) {
        return source.sensor;
    }

    public static Sensor findSensor(SensorSource source, SensorManager manager) {
        return source.lookupSensor(manager);
    }

    // Rebuilds a string from the encoded table
    public static String decode(int lengthKey, int offsetKey, int valueKey) {
        // offsetKey selects the starting entry as 9 - offsetKey * 5. Each byte after the first
        // adds the entry plus 2, and no index increment happens before the first read.
        int offset = 9 - offsetKey * 5;
        int length = 9 - lengthKey * 3;
        int value = valueKey * 37 + 78;
        byte[] data = ENCODED_STRINGS;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos;
        int index;
        if (data == null) {
            index = offset;
            index++;
            pos = 0;
            value = offset + last + 2;
        } else {
            pos = 0;
            index = offset;
        }
        while (true) {
            out[pos] = (byte) value;
            if (pos == last) {
                // With hibyte 0, each byte becomes a char with the same low eight bits.
                return new String(out, 0);
            }
            pos++;
            byte delta = data[index];
            index++;
            value = value + delta + 2;
        }
    }

    public void start(Context context, SensorCallback callback) {
        // The key comes from the table itself, so editing that entry changes which slice and
        // length decode produces.
        byte key = ENCODED_STRINGS[8];
        sensorManager = (SensorManager) context.getSystemService(decode(key, key, key).intern());
        sensor = lookupSensor(sensorManager);

        // A null sensor means the type is absent. Then no listener is registered and stop must not
        // be relied on.
        if (sensor != null) {
            listener = new SensorListener(this, callback);
            // The third argument is the sampling period in microseconds, so 5000 asks for about
            // one event every 5 ms; the framework treats it as a hint.
            sensorManager.registerListener(listener, sensor, 5000);
        } else {
            // One below the start key, which selects a different slice for the error message.
            int errorKey = ENCODED_STRINGS[8] - 1;
            callback.onError(new RuntimeException(decode(errorKey, errorKey, errorKey).intern()));
        }
    }

    public boolean isSensorAvailable(Context context) {
        // The calling thread blocks on get until the single-thread executor has run the check.
        Future<Boolean> futureResult = executor.submit(new SensorAvailabilityCheck(this, context));

        boolean isAvailable = false;
        try {
            // Any exception from the check or from waiting leaves isAvailable false.
            isAvailable = futureResult.get();
        } catch (Exception ignored) {
        }

        return isAvailable;
    }

    public void stop() {
        // Unregisters the listener stored by start.
        sensorManager.unregisterListener(listener);
    }
}
