/*
 * Runs the app as a launcher would, for a look by hand rather than for assertions. SplashScreen
 * starts, a touch makes it start the next activity, and MainActivity is built from that intent,
 * with the lang property added as an extra when it is set. After the clock moves on and the
 * Dashboard has loaded, every visible text and every open alert is printed and the window is drawn
 * to a PNG. NATIVE graphics mode makes Robolectric draw real pixels instead of blank bitmaps.
 */
package com.garsalio.communication_tablet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsalio.communicationtablet.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (mvn -q test -Pstart [-Dlang=en]): launches the app in its host as a launcher
 * does, prints what the Dashboard shows and writes target/screen.png. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends AppTestBase {

	@Test
	public void start() throws Exception {
		// the launcher activity from the manifest; a touch skips the splash wait
		final ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
		long ora = SystemClock.uptimeMillis();
		// A single ACTION_DOWN at (10, 10) whose down time and event time are both now.
		splash.get().onTouchEvent(MotionEvent.obtain(ora, ora, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// peek leaves the intent queued, so the getNextStartedActivity call below still receives
		// it.
		waitFor(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);

		Intent intent = shadowOf(splash.get()).getNextStartedActivity();
		// The empty default means no extra is added and the app picks its own language.
		String lang = System.getProperty("lang", "");
		if (!lang.isEmpty())
			intent.putExtra("lang", lang);
		activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

		// First 2000, then a wait until the Dashboard fragment and its view exist, then settle, a
		// further 3000 and settle again, so that delayed loads have run before the printing.
		advance(2000);
		waitFor(() -> fragment("DASHBOARD") != null && fragment("DASHBOARD").getView() != null);
		settle();
		advance(3000);
		settle();

		System.out.println("== Dashboard");
		stampa(activity.findViewById(R.id.myfragment));
		// The shown-dialogs list also holds dismissed dialogs, hence the isShowing filter.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog instanceof AlertDialog) {
				System.out.println("== Dialog: " + shadowOf((AlertDialog) dialog).getTitle() + ": "
						+ shadowOf((AlertDialog) dialog).getMessage());
			}
		}
		screenshot(activity, "target/screen.png");
		System.out.println("== Screenshot: target/screen.png");
	}

	/**
	 * Depth-first walk in child order.
	 */
	private static void stampa(View view) {
		// A view that is not VISIBLE hides its whole subtree, so the walk stops here.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Buttons are TextViews too, so their labels are printed as well.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				stampa(((ViewGroup) view).getChildAt(i));
	}

	private static void screenshot(Activity activity, String file) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// Measured EXACTLY at 1280x800 and laid out at that size, so the view tree fills the
		// bitmap exactly.
		decor.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 1280, 800);
		Bitmap bitmap = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
