/*
 * Static logging facade that writes to Android's Log under a tag prefixed with "NOF_SDK ". It then
 * forwards the same message to every registered listener whose weak reference is still set.
 * Nothing is written or forwarded unless the public enabled flag is true, and enable() and
 * release() have empty bodies, so callers must set enabled directly. reset() clears the duplicates
 * cache and restamps lastClearTime.
 */
package com.quamera.nofsdk.util;

import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Logger {


	private static final HashMap<String,Long> duplicatesCache = new HashMap<String,Long>();

	private static long lastClearTime = System.currentTimeMillis();

	public static boolean enabled = false;

	public static void enable(){
	}

    public static void release(){
    }

	/**
	 * Starts a new logging period: the duplicates cache is cleared.
	 */
	public static void reset(){
		duplicatesCache.clear();
		lastClearTime = System.currentTimeMillis();
	}
	
	public static void error(String pSource, String pMessage) {

		final String printThisOffToTheLog = "NOF_SDK "+pSource;

		if(enabled){
			Log.e(printThisOffToTheLog, pMessage);

			// Listeners are held weakly, so a listener that has been garbage-collected is skipped
			// rather than kept alive; cleared references stay in the list.
			for (WeakReference<LogListener> listenerRef : listeners) {
				if(listenerRef != null && listenerRef.get() != null) {
					listenerRef.get().onLog(Log.ERROR, printThisOffToTheLog, pMessage, null);
				}
			}
		}
	}
	
	public static void warn(String pSource, String pMessage) {
		final String printThisOffToTheLog = "NOF_SDK "+pSource;
		if(enabled){
			Log.w(printThisOffToTheLog, pMessage);

			for (WeakReference<LogListener> listenerRef : listeners) {
				if(listenerRef != null && listenerRef.get() != null) {
					listenerRef.get().onLog(Log.WARN, printThisOffToTheLog, pMessage, null);
				}
			}
		}
	}

    public static void debug(String pSource, String pMessage) {
        if(enabled){
            Log.d("NOF_SDK "+pSource, pMessage);

            for (WeakReference<LogListener> listenerRef : listeners) {
				if(listenerRef != null && listenerRef.get() != null) {
					// Unlike the other levels, debug passes the bare source to listeners, without
					// the "NOF_SDK " prefix used for the Android tag.
					listenerRef.get().onLog(Log.DEBUG, pSource, pMessage, null);
				}
            }
        }

    }

    public static void logException(String pSource, String pException, Exception ex) {
        final String printThisOffToTheLog = "NOF_SDK "+pSource;
        if(enabled){
            // The Android tag gets the prefix twice here: source "Net" logs as "NOF_SDK NOF_SDK
            // Net", while listeners receive "NOF_SDK Net".
            Log.e("NOF_SDK "+ printThisOffToTheLog, pException, ex);
			for (WeakReference<LogListener> listenerRef : listeners) {
				if(listenerRef != null && listenerRef.get() != null) {
					listenerRef.get().onLog(Log.ERROR, printThisOffToTheLog, pException, ex);
				}
			}
        }
    }

	public static void logException(String pSource, Exception ex) {
		final String printThisOffToTheLog = "NOF_SDK "+pSource;
		if(enabled){
			// When logging is enabled, ex is dereferenced for its message, so passing a null ex
			// throws NullPointerException; the message itself may be null.
			Log.e("NOF_SDK "+ printThisOffToTheLog, ex.getMessage(), ex);

			for (WeakReference<LogListener> listenerRef : listeners) {
				if(listenerRef != null && listenerRef.get() != null) {
					listenerRef.get().onLog(Log.ERROR, printThisOffToTheLog, ex.getMessage(), ex);
				}
			}
		}
	}
	
	
	/** List of logging listeners */
	public static List<WeakReference<LogListener>> listeners = new ArrayList<WeakReference<LogListener>>();
    /**
     * Interface to receive callback for log messages.
     */
    public interface LogListener {
        /**
         * pLevel is an android.util.Log priority constant such as Log.ERROR. pException is null
         * except when the call comes from the logException overloads.
         */
        void onLog(int pLevel, String pTag, String pMessage, Exception pException);
    }

}
