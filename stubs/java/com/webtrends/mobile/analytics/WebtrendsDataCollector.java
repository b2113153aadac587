/*
 * Stand-in for the analytics SDK's data collector (analytics is not rebuilt): events are written
 * to the Android log, nothing is sent.
 */
package com.webtrends.mobile.analytics;

import android.util.Log;

import java.util.Map;

public class WebtrendsDataCollector {

	private static final WebtrendsDataCollector instance = new WebtrendsDataCollector();
	private static final WTLog log = new WTLog();

	public static WebtrendsDataCollector getInstance() {
		return instance;
	}

	public static WTLog getLog() {
		return log;
	}

	public void onCustomEvent(String path, String description, Map<String, String> data)
			throws IllegalWebtrendsParameterValueException {
		if (path == null || description == null)
			throw new IllegalWebtrendsParameterValueException("event without path or description");
		Log.d("WebtrendsStub", path + ": " + description + " " + data);
	}

	public static class WTLog {
		public void e(String message) {
			Log.e("WebtrendsStub", String.valueOf(message));
		}
	}
}
