/*
 * Stand-in for the analytics SDK's configurator (analytics is not rebuilt): nothing to configure.
 */
package com.webtrends.mobile.analytics;

import android.content.Context;

public class WebtrendsConfigurator {

	public static void ConfigureDC(Context context) {
	}
}
