/*
 * Looks up a source's default sensor as a Callable so that SensorSource.isSensorAvailable can run
 * it on the source's executor and wait for the Future. The check stores the fetched SensorManager
 * and Sensor back into the source, so it changes source state as well as returning a result.
 */
package vkey.android.vos.sensor;

import android.content.Context;
import android.hardware.SensorManager;

import java.util.concurrent.Callable;

public class SensorAvailabilityCheck implements Callable{

    public static int encodingKey = 236;
    public static final byte[] ENCODED_STRINGS = {100, 2, -24, 109, 12, -11, -7, 2, -5};

    public final SensorSource source;
    public final Context context;

    public SensorAvailabilityCheck(SensorSource source, Context context) {
        this.source = source;
        this.context = context;
    }

    // Rebuilds a string from the encoded table
    public static String decode(int offsetKey, int valueKey, int lengthKey) {
        int length = 6 - lengthKey * 4;
        int index = offsetKey * 4 + 4;
        byte[] data = ENCODED_STRINGS;
        int value = valueKey * 3 + 115;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos;
        if (data == null) {
            value = last + -value - 2;
            index++;
            pos = 0;
        } else {
            pos = 0;
        }
        while (true) {
            out[pos] = (byte) value;
            if (pos == last) {
                // With hibyte 0, each byte becomes a char with the same low eight bits.
                return new String(out, 0);
            }
            pos++;
            value = value + -data[index] - 2;
            index++;
        }
    }

    /**
     * The return value is always a Boolean, which isSensorAvailable's Future<Boolean> relies on.
     */
    @Override
    public Object call() {
        return checkAvailability();
    }

    public Boolean checkAvailability() {
        SensorSource.setSensorManager(source, (SensorManager) context.getSystemService(decode(0, 0, 0).intern()));
        SensorSource.setSensor(source, SensorSource.findSensor(source, SensorSource.getSensorManager(source)));

        // True exactly when the manager returned a default sensor of the source's type.
        return SensorSource.getSensor(source) != null ? true : false;
    }
}
