package com.garsalio.communication_tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garsalio.communicationtablet.R;

import org.robolectric.RuntimeEnvironment;

/** Touches, calendar cells, the day popup and the share popup, for the calendar and media screens. */
public abstract class TapTestBase extends AppTestBase {

	/** A finger tap (down, up) on v; returns the activity it started, if any. */
	protected Intent tap(View v) {
		shadowOf(activity).clearNextStartedActivities();
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).peekNextStartedActivity();
	}

	/** The cell the month grid shows for day n (tapped when tap is set). */
	protected View day(GridView grid, int n, boolean tap) {
		for (int p = 0; p < grid.getCount(); p++) {
			View cella = grid.getAdapter().getView(p, null, grid);
			if (text(cella, R.id.giorno).equals(String.valueOf(n))) {
				if (tap) {
					grid.performItemClick(cella, p, p);
					settle();
				}
				return cella;
			}
		}
		throw new AssertionError("no day " + n);
	}

	/** The events listed by the day popup now showing, whose title is "dd MM yyyy". */
	protected static ListView dayPopup(String title) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals(title, text(popup.getContentView(), R.id.txtTitoloEv));
		return (ListView) popup.getContentView().findViewById(R.id.listEventi);
	}
}
