/*
 * Tests the events calendar: a month grid chosen with month and year buttons or with horizontal
 * swipes, event titles in its day cells, and a popup listing a day's events. apri() must run
 * first, because it sets root, grid and anno, the current year from which the expected month
 * labels are built. swipe() feeds a down, move and up sequence straight to the grid's
 * dispatchTouchEvent. The second test checks that swiping past December or January moves to the
 * next or previous year and relabels the year buttons.
 */
package com.garsalio.communication_tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.garsalio.communicationtablet.R;

import java.util.Calendar;

import org.junit.Test;

public class EventiTest extends TapTestBase {

	private View root;
	private GridView grid;
	private int anno;

	private void apri() {
		startApp(null);
		root = openSection("Eventi", "EVENTI").getView();
		grid = (GridView) root.findViewById(R.id.gridCalendarioFinanziario);
		anno = Calendar.getInstance().get(Calendar.YEAR);
	}

	private void click(int id) {
		root.findViewById(id).performClick();
		settle();
	}

	/** A quick horizontal fling over the grid, dx pixels long (negative: right to left). */
	private void swipe(int dx) {
		long t = SystemClock.uptimeMillis();
		// All three events share downTime t and y 200, and their event times step by 30 ms, so the
		// whole gesture spans 60 ms.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 200, 0));
		// The midway move gives a position sample between the down and the up.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 600 + dx / 2, 200, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 600 + dx, 200, 0));
		settle();
	}

	@Test
	public void monthGridWithTitlesMonthYearButtonsSwipeAndDayPopup() {
		apri();
		click(R.id.btLug);
		assertEquals("Luglio " + anno, text(root, R.id.monthName));
		assertEquals("Mostra fotografica", text(day(grid, 10, false), R.id.evento));
		// Day 11 has no event, so its cell's text is empty.
		assertEquals("", text(day(grid, 11, false), R.id.evento));

		// A negative dx moves right to left and advances one month; a positive one goes back a
		// month.
		swipe(-300);
		assertEquals("Agosto " + anno, text(root, R.id.monthName));
		assertEquals("Meeting internazionale", text(day(grid, 28, false), R.id.evento));
		swipe(300);
		assertEquals("Luglio " + anno, text(root, R.id.monthName));

		click(R.id.btAnnoPrev);
		assertEquals("Luglio " + (anno - 1), text(root, R.id.monthName));
		// btSet picks September of the year shown, which is the previous year after btAnnoPrev.
		click(R.id.btSet);
		assertEquals("Forum sull'energia", text(day(grid, 15, false), R.id.evento));
		// btAnnoSucc returns to this year before btOtt picks October.
		click(R.id.btAnnoSucc);
		click(R.id.btOtt);
		assertEquals("Ottobre " + anno, text(root, R.id.monthName));

		// October 8 holds two events, each row with its own buttons
		assertEquals("Notte dei ricercatori\nConvegno sulla transizione energetica", text(day(grid, 8, true), R.id.evento));
		ListView righe = dayPopup("08 10 " + anno);
		assertEquals(2, righe.getChildCount());
		View seconda = righe.getChildAt(1);
		// The calendar button's intent carries the event's title as the title extra.
		assertEquals("Notte dei ricercatori", tap(righe.getChildAt(0).findViewById(R.id.btCalendar)).getStringExtra("title"));
		assertEquals("Convegno sulla transizione energetica", tap(seconda.findViewById(R.id.btCalendar)).getStringExtra("title"));
		assertTrue(tap(seconda.findViewById(R.id.btVisitaSito)).getDataString().endsWith("/eventi/ev-e11.html"));
		assertEquals("Convegno sulla transizione energetica", tap(seconda.findViewById(R.id.btEmail)).getStringExtra(Intent.EXTRA_SUBJECT));
		// the share links carry the event's own URL and title, encoded
		tap(seconda.findViewById(R.id.btFb));
		assertEquals("https://www.facebook.com/login.php?next=http%3A%2F%2Fwww.facebook.com%2Fsharer.php%3Fu%3Dhttp%253A%252F%252Fwww.portal.example"
				+ "%252Feventi%252Fev-e11.html%26t%3DConvegno%2520sulla%2520transizione%2520energetica", popupUrl());
		tap(seconda.findViewById(R.id.btTwitter));
		assertEquals("https://twitter.com/intent/tweet?text=Convegno%20sulla%20transizione%20energetica&url=http%3A%2F%2Fwww.portal.example%2Feventi%2Fev-e11.html", popupUrl());
		// a row the list reuses shows and acts on its own event
		View riusata = righe.getAdapter().getView(1, righe.getAdapter().getView(0, null, righe), righe);
		assertEquals("Convegno sulla transizione energetica", text(riusata, R.id.txtListaEvTitolo));
		assertEquals("Convegno sulla transizione energetica", tap(riusata.findViewById(R.id.btCalendar)).getStringExtra("title"));
	}

	@Test
	public void swipePastTheYearEndsChangesTheYearAndItsButtons() {
		apri();
		click(R.id.btDic);
		// Swiping forward from December gives January of anno + 1, and the year buttons become
		// anno and anno + 2.
		swipe(-300);
		assertEquals("Gennaio " + (anno + 1), text(root, R.id.monthName));
		assertEquals(String.valueOf(anno), text(root, R.id.btAnnoPrev));
		assertEquals(String.valueOf(anno + 2), text(root, R.id.btAnnoSucc));
		swipe(300);
		// Two back swipes go from January to December, then to November of anno.
		swipe(300);
		assertEquals("Novembre " + anno, text(root, R.id.monthName));
		click(R.id.btGen);
		// A back swipe from January of anno gives December of anno - 1, whose next-year button
		// shows anno.
		swipe(300);
		assertEquals("Dicembre " + (anno - 1), text(root, R.id.monthName));
		assertEquals(String.valueOf(anno), text(root, R.id.btAnnoSucc));
	}
}
