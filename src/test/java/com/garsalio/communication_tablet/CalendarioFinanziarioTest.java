/*
 * Runs the financial calendar section in the launched app. The first test opens it from the slide
 * menu and checks which July and February cells carry the event colour for the current, previous
 * and next year from ContentServer's data. It then opens the 30 July popup and taps each button of
 * its two rows, checking the intents and popup URLs they produce. The second test makes the events
 * request fail on the first opening and checks that a later opening loads the events again.
 */
package com.garsalio.communication_tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.garsalio.communicationtablet.R;

import contentserver.ContentServer;

import java.util.Calendar;

import org.junit.Test;

public class CalendarioFinanziarioTest extends TapTestBase {

	/**
	 * The events request for the it_IT locale set in AppTestBase; requests are matched by prefix.
	 */
	private static final String EVENTI = "/portal/app/EventsServlet?locale=it_IT&category=finanziari&category=presentazioni";

	/**
	 * Reads the ColorDrawable that calendarAdapter sets as a cell's background; day(…, false)
	 * returns a day's cell.
	 */
	private int colour(GridView mese, int giorno) {
		return ((ColorDrawable) day(mese, giorno, false).getBackground()).getColor();
	}

	@Test
	public void yearGridsAndDayPopupWhoseRowsActOnTheirOwnEvent() {
		startApp(null);
		View root = openSection("Calendario finanziario", "CALENDARIO_FINANZIARIO").getView();
		// The year comes from the clock, so the expected event days for anno, anno - 1 and anno +
		// 1 come from ContentServer's data for each of those years.
		int anno = Calendar.getInstance().get(Calendar.YEAR);
		int evento = root.getResources().getColor(R.color.calendar_event);
		GridView febbraio = (GridView) root.findViewById(R.id.calendar_feb).findViewById(R.id.my_month);
		GridView luglio = (GridView) root.findViewById(R.id.calendar_lug).findViewById(R.id.my_month);
		// The heading shows the year whose grids are on screen.
		assertEquals(String.valueOf(anno), text(root, android.R.id.title));
		assertEquals(evento, colour(luglio, 30));
		assertNotEquals(evento, colour(luglio, 29));

		root.findViewById(R.id.prev_year).performClick();
		// settle() after each year change lets the new year's events be loaded and the grids
		// redrawn before colours are read.
		settle();
		assertEquals(String.valueOf(anno - 1), text(root, android.R.id.title));
		assertEquals(evento, colour(luglio, 28));
		assertNotEquals(evento, colour(luglio, 30));
		root.findViewById(R.id.next_year).performClick();
		settle();
		assertEquals(String.valueOf(anno + 1), text(root, android.R.id.title));
		assertEquals(evento, colour(febbraio, 18));
		root.findViewById(R.id.current_year).performClick();
		settle();
		assertEquals(String.valueOf(anno), text(root, android.R.id.title));

		// July 30 holds two events: each row's buttons act on the row's own event
		day(luglio, 30, true);
		ListView righe = dayPopup("30 07 " + anno);
		// Both events are present as laid-out rows.
		assertEquals(2, righe.getChildCount());
		View prima = righe.getChildAt(0), seconda = righe.getChildAt(1);
		assertEquals("Risultati del secondo trimestre", text(prima, R.id.txtListaEvTitolo));
		assertEquals("Conference call sui risultati", text(seconda, R.id.txtListaEvTitolo));
		// Tapping the first row's button must carry the first event's title, not the last one
		// bound.
		assertEquals("Risultati del secondo trimestre", tap(prima.findViewById(R.id.btCalendar)).getStringExtra("title"));
		Intent calendario = tap(seconda.findViewById(R.id.btCalendar));
		assertEquals(Intent.ACTION_EDIT, calendario.getAction());
		assertEquals("Conference call sui risultati", calendario.getStringExtra("title"));
		Intent sito = tap(seconda.findViewById(R.id.btVisitaSito));
		assertEquals(Intent.ACTION_VIEW, sito.getAction());
		assertTrue(sito.getDataString().endsWith("/eventi/ev-f09.html"));
		Intent mail = tap(seconda.findViewById(R.id.btEmail));
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("Conference call sui risultati", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		tap(seconda.findViewById(R.id.btFb));
		// The share address and title appear doubly percent-encoded because they sit inside an
		// already encoded parameter.
		assertEquals("https://www.facebook.com/login.php?next=http%3A%2F%2Fwww.facebook.com%2Fsharer.php%3Fu%3Dhttp%253A%252F%252Fwww.portal.example"
				+ "%252Feventi%252Fev-f09.html%26t%3DConference%2520call%2520sui%2520risultati", popupUrl());
		tap(seconda.findViewById(R.id.btTwitter));
		assertEquals("https://twitter.com/intent/tweet?text=Conference%20call%20sui%20risultati&url=http%3A%2F%2Fwww.portal.example%2Feventi%2Fev-f09.html", popupUrl());
		// a row the list reuses shows and acts on its own event
		View riusata = righe.getAdapter().getView(1, righe.getAdapter().getView(0, null, righe), righe);
		assertEquals("Conference call sui risultati", text(riusata, R.id.txtListaEvTitolo));
		assertEquals("Conference call sui risultati", tap(riusata.findViewById(R.id.btCalendar)).getStringExtra("title"));
	}

	@Test
	public void aFailedLoadIsTriedAgainAtTheNextView() {
		startApp(null);
		// Only the events request fails; the rest of the section loads.
		ContentServer.fail(EVENTI);
		openSection("Calendario finanziario", "CALENDARIO_FINANZIARIO");
		// reset() lifts the failure before the section is opened again.
		ContentServer.reset();
		// Switching to another section first makes the calendar come back as a new fragment view.
		openSection("Borsa", "BORSA");
		View root = openSection("Calendario finanziario", "CALENDARIO_FINANZIARIO").getView();
		// A new events request shows that the failed load was not remembered as done.
		assertTrue(ContentServer.requests().stream().anyMatch(r -> r.startsWith(EVENTI)));
		GridView luglio = (GridView) root.findViewById(R.id.calendar_lug).findViewById(R.id.my_month);
		assertEquals(root.getResources().getColor(R.color.calendar_event), colour(luglio, 30));
	}
}
