/*
 * Checks the start of MainActivity: the splash image chosen by the lang extra and the orientation,
 * the dashboard fragment arriving after two seconds with the splash hidden three seconds later,
 * English texts and dates, and the alert shown when no network is active. Each test builds or
 * starts the activity and moves time on with advance and settle. Each test ends in
 * retirementCheckDone, which waits for the progress dialog of the start's retirement check to
 * close, so that check's work does not run on into the following test.
 */
package com.garsalio.communication_tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.garsalio.communicationtablet.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class MainWindowTest extends AppTestBase {

	/** Lets the start's retirement check end in this test, not in the next one. */
	private void retirementCheckDone() {
		// Waits until the latest shown dialog is a ProgressDialog that is no longer showing.
		// Returning before then would leave the check's dialogs and timers running into the next
		// test.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
	}

	private int splashImage() {
		// Reads the resource id that the splash layout's background drawable was created from, so
		// a test can compare it with the drawable it expects for that language and orientation.
		return shadowOf(activity.findViewById(R.id.splashscreen_layout).getBackground()).getCreatedFromResId();
	}

	@Test
	public void dashboardAfter2sThenSplashHidden3sLater() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// no lang extra: Italian
		assertEquals(R.drawable.splash_land_it, splashImage());
		// Settling alone does not bring the dashboard: it is expected only once 2000 ms have
		// passed.
		settle();
		assertNull(fragment("DASHBOARD"));
		advance(2000);
		waitFor(() -> fragment("DASHBOARD") != null && fragment("DASHBOARD").getView() != null);
		View splash = activity.findViewById(R.id.splashscreen_layout);
		// At 2900 ms after the dashboard the splash is still visible, and 100 ms later it is gone,
		// which pins the hide to 3000 ms. A longer or shorter delay fails one of the two asserts.
		advance(2900);
		assertEquals(View.VISIBLE, splash.getVisibility());
		advance(100);
		assertEquals(View.GONE, splash.getVisibility());
		retirementCheckDone();
	}

	@Test
	@Config(qualifiers = "+port")
	public void langExtraEnglishInPortrait() {
		startApp("en");
		assertEquals(R.drawable.splash_port_en, splashImage());
		assertEquals("Third quarter results", text(activity.findViewById(R.id.myfragment), R.id.DashComunicatoTesto));
		// dates in the UI language
		Date data = ((Dashboard) fragment("DASHBOARD")).comunicati.get(0).get_newsDate();
		// The expected text uses the pattern dd MMMM yyyy with Locale.US, so the month must appear
		// with its English name.
		assertEquals(new SimpleDateFormat("dd MMMM yyyy", Locale.US).format(data), text(activity.findViewById(R.id.myfragment), R.id.DashComunicatoData));
		retirementCheckDone();
	}

	@Test
	public void noNetworkAlertOkClosesApp() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info set, the connectivity check finds no network when the
		// activity is built.
		shadowOf(cm).setActiveNetworkInfo(null);
		activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("lang", "it")).setup().get();
		AlertDialog alert = null;
		// Other dialogs, such as the progress dialog, are shown too, so the loop keeps the
		// AlertDialog titled Network. If none matches, alert stays null and the asserts below
		// fail.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && "Network".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
				alert = (AlertDialog) d;
		assertEquals(activity.getString(R.string.problemaConnessione), shadowOf(alert).getMessage().toString());
		// The alert can't be cancelled, so OK is the only way out, and pressing it must finish the
		// activity.
		assertFalse(shadowOf(alert).isCancelable());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(activity.isFinishing());
		retirementCheckDone();
	}
}
