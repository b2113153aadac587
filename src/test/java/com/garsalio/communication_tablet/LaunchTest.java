/*
 * Checks that touching the splash screen ends it at once and starts MainActivity, instead of
 * waiting for its timer to run out.
 */
package com.garsalio.communication_tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTestBase {

	@Test
	public void firstTouchEndsSplashAndStartsMainActivity() {
		// create only: the 5 s run in real time from onCreate, and a first setup() can take that long
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).create().get();
		long inizio = System.currentTimeMillis();
		assertNull(shadowOf(splash).peekNextStartedActivity());
		assertFalse(splash.isFinishing());
		long ora = SystemClock.uptimeMillis();
		// repeated until the thread moves on, in case the first touch came before its wait began
		waitFor(() -> {
			splash.onTouchEvent(MotionEvent.obtain(ora, ora, MotionEvent.ACTION_DOWN, 10, 10, 0));
			return shadowOf(splash).peekNextStartedActivity() != null;
		});
		// 3000 ms is well below the 5 s wait, which leaves room for slow polls.
		assertTrue("the touch, not the 5 s wait, ended the splash", System.currentTimeMillis() - inizio < 3000);
		assertTrue(splash.isFinishing());
		// Unlike the peek calls above, getNextStartedActivity consumes the intent.
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}
}
