/*
 * Passes objects through a Parcel by writing only their hashCode as an int key and keeping the
 * object in a static map until readFromParcel takes it back; 0 marks null. Objects with equal hash
 * codes share a key, so the later one replaces the earlier.
 */
package com.jalvolia.zoom.sdk;

import android.os.Parcel;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

// used for parcelling objects via their hash codes;
// the objects themselves are kept in memory until they are read back
final class ParcelableObjectStore {
    private static HashMap<Integer,Object> pendingObjects = new HashMap<>();
    private static Timer expiryTimer = null;

    static <T> void  writeToParcel(T object, Parcel dest){
        if(object != null) {
            dest.writeInt(store(object));
        }else{
            dest.writeInt(0);
        }
    }

    static <T> T readFromParcel( Parcel in) {
        int hashCode = in.readInt();
        if(hashCode != 0) {
            return (T) take(hashCode);
        }
        return null;
    }

    private synchronized static int store(final Object object){
        final int key = object.hashCode();

        if(expiryTimer == null) {
            expiryTimer = new Timer();
        }
        // expire stored results after five minutes.
        expiryTimer.schedule(new TimerTask() { public final void run() {
            take(key);
        }}, 300000L);

        pendingObjects.put(key, object);
        return key;
    }

    private synchronized static Object take(int key) {
        Object object = pendingObjects.remove(key);

        // Cancelling the timer when the map empties drops every pending expiry task; the next
        // store creates a new timer.
        if(expiryTimer != null && pendingObjects.isEmpty()) {
            expiryTimer.cancel();
            expiryTimer = null;
        }

        return object;
    }
}
