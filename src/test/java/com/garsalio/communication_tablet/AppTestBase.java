/*
 * A Robolectric base on a large landscape tablet configuration. Before each test it starts and
 * resets ContentServer, fixes the language to Italian and clears the sections' loaded flags.
 * startApp() then launches MainActivity and waits for the dashboard, and the helpers drive the app
 * through its own menu, taps and popups. Waiting mixes real sleeps with runs of the main looper,
 * because background work posts its results there. startApp() must come first, since the other
 * helpers use activity.
 */
package com.garsalio.communication_tablet;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.garsalio.communicationtablet.R;

import contentserver.ContentServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app the way its launcher does (MainActivity from the manifest, after the splash),
 * against the content server stand-in, and drives it through its own views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public abstract class AppTestBase {

	/**
	 * Set by startApp(); null before it.
	 */
	protected MainActivity activity;
	protected ActivityController<MainActivity> controller;

	@Before
	public void avviaServer() {
		// reset() after start() leaves no failing paths from an earlier test, as
		// CalendarioFinanziarioTest relies on.
		ContentServer.start();
		ContentServer.reset();
		// Static fields outlive a test, so they are set again. Italian matches the menu titles the
		// tests click and the it_IT locale in the request paths.
		MainActivity.LANG = "it";
		MainActivity.LOCALE = "it_IT";
		// a new process: the sections load their lists again
		ComunicatiStampa.CARICATO = false;
		Documenti.CARICATO = false;
		Glossario.CARICATO = false;
		CalendarioFinanziario.CARICATO = false;
	}

	/** Launches MainActivity (lang null: no extras) and waits for the Dashboard. */
	protected MainActivity startApp(String lang) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		if (lang != null)
			intent.putExtra("lang", lang);
		// setup() takes the activity through create, start and resume before the splash delay.
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		activity = controller.get();
		// Moves the looper clock 2 s, so delayed posts due within that time run.
		advance(2000);
		// Both the fragment and its view must exist: the fragment can be found before its view is
		// created.
		waitFor(() -> fragment("DASHBOARD") != null && fragment("DASHBOARD").getView() != null);
		// the retirement check is over when its progress dialog has closed
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
		settle();
		return activity;
	}

	/** Runs the main looper's clock forward. */
	protected void advance(long ms) {
		// Runs only tasks posted to the main looper that fall due within ms; background threads
		// are not awaited.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** Lets background threads and tasks finish, running what they post to the main looper. */
	protected void settle() {
		// About 300 ms of real time, in 15 rounds of 20 ms, each followed by running the main
		// looper; longer work is not awaited.
		for (int i = 0; i < 15; i++) {
			pausa(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Polls every 20 ms, running the main looper between checks so posted results can make the
	 * condition true. After 20 s of real time it fails the test.
	 */
	protected void waitFor(BooleanSupplier condition) {
		long fine = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > fine)
				throw new AssertionError("condition not reached in 20 s");
			pausa(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	protected Fragment fragment(String tag) {
		// Null while no fragment with that tag is attached.
		return activity.getFragmentManager().findFragmentByTag(tag);
	}

	/** Opens a section as a user does: the title bar's menu button, then the item's title. */
	protected Fragment openSection(String title, String tag) {
		// The menu button is expected to show the SlideMenu, whose rows are looked up by exact
		// title.
		activity.findViewById(R.id.menu_button).performClick();
		SlideMenu menu = (SlideMenu) activity.findViewById(R.id.slideMenu);
		TextView voce = findText(menu, title);
		if (voce == null)
			throw new AssertionError("no menu item " + title);
		voce.performClick();
		// Waits for isResumed(), not just the fragment's presence, so the section's view and loads
		// have started.
		waitFor(() -> fragment(tag) != null && fragment(tag).isResumed());
		settle();
		return fragment(tag);
	}

	/** The first TextView under root whose text is exactly text. */
	protected static TextView findText(View root, String text) {
		// Depth-first in child order; the first exact text match wins, so an earlier view with the
		// same text hides later ones.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return (TextView) root;
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = findText(group.getChildAt(i), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A finger tap (down, up) on v: one tap starts one activity or opens one dialog at most; returns the activity. */
	protected Intent tap(View v) {
		// Drops activities queued by earlier steps, so only this tap's start is counted.
		shadowOf(activity).clearNextStartedActivities();
		// Dialog count before the tap, for the one-dialog check below.
		int dialogs = ShadowDialog.getShownDialogs().size();
		long t = SystemClock.uptimeMillis();
		// The point (1,1) is in v's own coordinates, just inside its top-left corner.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		// Runs what the touch posted, such as the click sent after ACTION_UP.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(activity).getNextStartedActivity();
		// A second queued start means the tap fired more than one action.
		assertNull("a second activity from one tap", shadowOf(activity).getNextStartedActivity());
		assertTrue("a second dialog from one tap", ShadowDialog.getShownDialogs().size() <= dialogs + 1);
		return started;
	}

	/** A finger tap given to root (the window, or a row of views) at a point of v, as fractions of v's width and height. */
	protected void tapAt(View root, View v, float fx, float fy) {
		int[] xy = new int[2], at = new int[2];
		v.getLocationInWindow(xy);
		root.getLocationInWindow(at);
		// A view at window x 300, root at 100, width 200 and fx 0.5 gives x = 300 - 100 + 100 =
		// 300 in root's coordinates.
		float x = xy[0] - at[0] + v.getWidth() * fx, y = xy[1] - at[1] + v.getHeight() * fy;
		root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		// Lets the click and any short delayed posts run.
		advance(100);
	}

	/** The page a URL gives (the content server stand-in answers the app's hosts). */
	protected static String page(String url) throws IOException {
		// Uses the JVM's URL handling, so the request takes the same route as the app's own
		// requests; the stream is closed by try-with-resources.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A finger going down on v: the app's share and close buttons act on ACTION_DOWN. */
	protected static void touch(View v) {
		// Only ACTION_DOWN is sent, with no ACTION_UP.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	/** The URL loaded by the WebView of the latest popup (SharePopup, DownloadPopup). */
	protected static String popupUrl() {
		// Searches the latest dialog's window for its first WebView and reads the URL the shadow
		// recorded.
		return shadowOf(webView(ShadowDialog.getLatestDialog().getWindow().getDecorView())).getLastLoadedUrl();
	}

	private static WebView webView(View v) {
		if (v instanceof WebView)
			return (WebView) v;
		// The loop condition also checks for ViewGroup, so a leaf that is not a WebView yields
		// null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = webView(((ViewGroup) v).getChildAt(i));
			if (w != null)
				return w;
		}
		return null;
	}

	private static void pausa(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so later code can still see the interruption.
			Thread.currentThread().interrupt();
		}
	}
}
