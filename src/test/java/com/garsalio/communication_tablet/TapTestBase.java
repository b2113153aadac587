/*
 * Helpers for the calendar tests. day finds the month grid's cell for a day number by its giorno
 * text and can tap it. dayPopup checks the popup that a tap opened and hands back the list of its
 * events.
 */
package com.garsalio.communication_tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garsalio.communicationtablet.R;

import org.robolectric.RuntimeEnvironment;

/** Calendar cells and the day popup, for the calendar screens. */
public abstract class TapTestBase extends AppTestBase {

	/** The cell the month grid shows for day n (tapped when tap is set). */
	protected View day(GridView grid, int n, boolean tap) {
		for (int p = 0; p < grid.getCount(); p++) {
			// Each cell is built fresh from the adapter with no convertView, so the returned view
			// is a copy and not the one on screen.
			View cella = grid.getAdapter().getView(p, null, grid);
			// The first match wins: if the grid also shows days of the next or previous month, a
			// cell carrying the same number earlier in the grid is the one returned.
			if (text(cella, R.id.giorno).equals(String.valueOf(n))) {
				if (tap) {
					// The position is passed as the id too.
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
		// The latest PopupWindow of the whole application. The title compared is a two-digit day,
		// then a two-digit month, then a four-digit year, separated by spaces.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals(title, text(popup.getContentView(), R.id.txtTitoloEv));
		return (ListView) popup.getContentView().findViewById(R.id.listEventi);
	}
}
