/*
 * Callback that receives a list of results together with a string naming the caller type.
 */
package com.caldefen.android;

import java.util.ArrayList;

public interface ResultCallback {
	public void onResultsReady(ArrayList results, String callerType);
	
}
