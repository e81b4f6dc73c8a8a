package com.caldefen.android;

import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;

import com.caldefen.android.vguard.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Watches the attached displays and broadcasts the names of the non-default ones.
 */
public final class DisplayMonitor {

	/**
	 * Created lazily by the synchronized getInstance; only access through that method is guarded.
	 */
	public static DisplayMonitor instance;

	public static final byte[] encodedStrings = {75, -101, 41, -109, -87, -2, 40, -10, 10, -10, 11, 21, 51, 34, -8, -7,
			21, 8, -1, 86, -75, 19, 15, -9, 21, 9, 76, -58, -15, 71, 34, -43, 20, 5, 0, 79, -52, 3, 86, -43, -8, -7, 21,
			8, -1, 19, 14, -12, 83, -43, -5, 18, -6, 11, 14, 13, 62, -64, 23, -6, 28, -9, 22, 62, -32, 23, -6, 28, -9,
			22, -19, 20, 24, -7, 21, 8, -1, -9, 20, 19, 15, -9, 17, 3, 15, -16, 35, 3, -2, 11, 12, 19, -16, 2, 25, 21,
			-4, 16, -6, 19, 14, -12, 83, -43, -5, 18, -6, 11, 14, 13, 62, -64, 23, -6, 28, -9, 22, 62, -32, 23, -6, 28,
			-9, 22, -19, 20, 24, -7, 21, 8, -1, -9, 20, 19, 15, -9, 17, 3, 15, -16, 35, 7, -7, 23, 10, -9, 23, 9, 3,
			-2, 11, 12, 19, -16};

	public DisplayChangeListener displayListener;

	/**
	 * The monitor argument is unused; the call behaves like broadcastDisplays.
	 */
	public static void notifyDisplays(DisplayMonitor monitor, Display[] displays, Context context) {
		ArrayList<String> displayList = getExternalDisplayNames(displays);
		if (!displayList.isEmpty()) {
			sendDisplayNames(displayList, context);
		}
	}

	public static synchronized DisplayMonitor getInstance() {
		if (instance == null) {
			instance = new DisplayMonitor();
		}
		return instance;
	}

	public final void startListening(Context context) {
		// Registration happens once per instance. A second call does nothing, even with another
		// Context.
		if (displayListener == null) {
			byte[] data = encodedStrings;
			byte serviceStart = data[34];
			DisplayManager displayManager = (DisplayManager) context.getSystemService(decodeString(serviceStart, serviceStart, data[51]));
			displayListener = new DisplayChangeListener(this, displayManager, context);
			// Display callbacks run on the main looper, whatever thread calls startListening.
			displayManager.registerDisplayListener(displayListener, new Handler(Looper.getMainLooper()));
			// The displays already attached are reported once at start, since the listener only
			// reports later changes.
			broadcastDisplays(displayManager.getDisplays(), context);
		}
	}

	/**
	 * Skips the default display and one decoded name. The HashSet removes duplicate names, so the
	 * list order is unspecified. An empty list means no broadcast is sent.
	 */
	public static ArrayList<String> getExternalDisplayNames(Display[] displays) {
		HashSet<String> displaySet = new HashSet<>();
		for (Display display : displays) {
			if (display.getDisplayId() != Display.DEFAULT_DISPLAY) {
				String name = display.getName();
				byte[] data = encodedStrings;
				if (!name.equals(decodeString(117, data[17], -data[36]))) {
					boolean isSecure = (display.getFlags() & Display.FLAG_SECURE) != 0;
					String prefix = decodeString(134, data[10], data[86]);
					String displayName = display.getName();
					int separatorLen = -data[96];
					// Each accepted display is logged with its secure flag before it is added.
					AppConfig.databaseHandler.put(AppConfig.logTag, prefix + displayName + decodeString(144, separatorLen, separatorLen | 0x68) + isSecure, false);
					displaySet.add(display.getName());
				}
			}
		}
		return new ArrayList<>(displaySet);
	}

	private void broadcastDisplays(Display[] displays, Context context) {
		ArrayList<String> displayList = getExternalDisplayNames(displays);
		if (!displayList.isEmpty()) {
			sendDisplayNames(displayList, context);
		}
	}

	public static void sendDisplayNames(ArrayList<String> displayNames, Context context) {
		byte[] data = encodedStrings;
		Intent intent = new Intent(decodeString(49, -data[31], data[34]));
		intent.putExtra(decodeString(103, 48, data[34]), displayNames);
		// Delivered through the local broadcast manager, so only receivers registered with it in
		// this process get the names.
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	// Decodes a string from the encoded table as a running sum of deltas.
	public static String decodeString(int start, int offset, int length) {
		int current = 118 - length;
		int index = 147 - start;
		int count = offset + 7;
		byte[] data = encodedStrings;
		byte[] chars = new byte[count];
		int position = 0;
		while (true) {
			index++;
			chars[position] = (byte) current;
			if (++position == count) {
				return new String(chars, 0).intern();
			}
			current = current - data[index] + 8;
		}
	}
}
