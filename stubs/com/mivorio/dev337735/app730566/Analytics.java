// Stand-in for the analytics service: each call writes what it was given to the log; event
// parameters are kept until they are sent.
package com.mivorio.dev337735.app730566;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Analytics
{
	private static final String TAG = "Analytics";
	private static final Map<String, String> parameters = new LinkedHashMap<String, String>();

	public static void trackEvent(String category, String action) {
		trackEvent(category, action, null);
	}

	public static void trackEvent(String category, String action, String label) {
		Log.i(TAG, "event " + category + " / " + action + (label != null ? " / " + label : ""));
	}

	public static synchronized void putEventParameter(String name, String value) {
		parameters.put(name, value);
	}

	public static synchronized void sendEventParameters() {
		Log.i(TAG, "parameters " + parameters);
		parameters.clear();
	}

	public static void endEvent(String name) {
		Log.i(TAG, "end " + name);
	}

	public static void flush() {
		Log.i(TAG, "flush");
	}
}
