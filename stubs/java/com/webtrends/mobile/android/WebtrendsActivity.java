/*
 * Stand-in for the analytics SDK's activity base class (analytics is not rebuilt): a plain
 * Activity, so that MainActivity runs unchanged.
 */
package com.webtrends.mobile.android;

import android.app.Activity;

public class WebtrendsActivity extends Activity {
}
