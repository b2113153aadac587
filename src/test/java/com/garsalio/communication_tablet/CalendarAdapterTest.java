/*
 * Tests calendarAdapter on its own, for months of 2026 with density 1 and a 1100 px screen height.
 * Each cell is rendered through getView() with no convertView and a fresh GridView parent. The
 * tests read the day number and title texts and the ColorDrawable background. They cover the
 * Monday-first blank cells, the day-month-year match of events and the height shared out when an
 * offset is given.
 */
package com.garsalio.communication_tablet;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.garsalio.communication_tablet.models.EventiObj;
import com.garsalio.communicationtablet.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric provides the resources and layout inflation that getView() needs.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarAdapterTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Shared by the adapters; adapter() sets its fields before each use.
	 */
	private final DisplayMetrics dm = new DisplayMetrics();

	/**
	 * An event at 10:00 on the given day. set_date() takes seconds, hence millis / 1000.
	 */
	private static EventiObj evento(int anno, int mese, int giorno, String titolo) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(anno, mese, giorno, 10, 0);
		EventiObj e = new EventiObj();
		e.set_date(c.getTimeInMillis() / 1000);
		e.set_title(titolo);
		return e;
	}

	/**
	 * Density 1 makes 30 dp equal 30 px; the year is always 2026.
	 */
	private calendarAdapter adapter(int mese, List<EventiObj> eventi, int offset) {
		dm.density = 1;
		dm.heightPixels = 1100;
		return new calendarAdapter(context, mese, 2026, dm, eventi, offset);
	}

	private View cella(calendarAdapter a, int posizione) {
		// A null convertView makes every call inflate a new cell and set its height.
		return a.getView(posizione, null, new GridView(context));
	}

	private static String testo(View cella, int id) {
		return ((TextView) cella.findViewById(id)).getText().toString();
	}

	@Test
	public void weeksStartOnMondayAfterBlankCells() {
		// in 2026 June starts on a Monday, February on a Sunday, July on a Wednesday
		calendarAdapter giugno = adapter(Calendar.JUNE, Collections.emptyList(), 0);
		// June 2026 starts on a Monday: no blanks, so 30 cells, and day 1 sits at position 0.
		assertEquals(30, giugno.getCount());
		assertEquals("1", testo(cella(giugno, 0), R.id.giorno));
		calendarAdapter febbraio = adapter(Calendar.FEBRUARY, Collections.emptyList(), 0);
		// February starts on a Sunday: 6 blanks plus 28 days.
		assertEquals(6 + 28, febbraio.getCount());
		assertEquals("", testo(cella(febbraio, 5), R.id.giorno));
		assertEquals("1", testo(cella(febbraio, 6), R.id.giorno));
		// Position 33 is 6 blanks plus 27, so day 28, the last cell.
		assertEquals("28", testo(cella(febbraio, 33), R.id.giorno));
		// July starts on a Wednesday: 2 blanks put day 1 at position 2.
		assertEquals("1", testo(cella(adapter(Calendar.JULY, Collections.emptyList(), 0), 2), R.id.giorno));
	}

	@Test
	public void eventDaysListTheirTitlesInTheEventColour() {
		List<EventiObj> eventi = Arrays.asList(evento(2026, Calendar.JULY, 30, "Primo"), evento(2026, Calendar.JULY, 30, "Secondo"),
				evento(2025, Calendar.JULY, 29, "Altro anno"), evento(2026, Calendar.AUGUST, 29, "Altro mese"));
		calendarAdapter luglio = adapter(Calendar.JULY, eventi, 0);
		// Day d of July sits at position 2 + d - 1, so day 30 is at 31 and day 29 at 30.
		View trenta = cella(luglio, 2 + 29), ventinove = cella(luglio, 2 + 28);
		// Same-day titles are joined with a newline in list order.
		assertEquals("Primo\nSecondo", testo(trenta, R.id.evento));
		assertEquals(context.getResources().getColor(R.color.calendar_event), ((ColorDrawable) trenta.getBackground()).getColor());
		// the key is day, month and year: the same day of another month or year is no event
		assertEquals("", testo(ventinove, R.id.evento));
		assertEquals(Color.WHITE, ((ColorDrawable) ventinove.getBackground()).getColor());
		// the small grids keep the titles out of sight
		assertEquals(View.GONE, trenta.findViewById(R.id.evento).getVisibility());
	}

	@Test
	public void withAnOffsetTheWeeksShareTheRestOfTheScreen() {
		// July 2026 spans 5 weeks: (1100 - 100) / 5 pixels each, titles shown
		View cella = cella(adapter(Calendar.JULY, Collections.singletonList(evento(2026, Calendar.JULY, 1, "Uno")), 100), 2);
		// max(30, (1100 - 100) / 5) = 200 px.
		assertEquals(200, cella.getLayoutParams().height);
		assertEquals(View.VISIBLE, cella.findViewById(R.id.evento).getVisibility());
	}
}
