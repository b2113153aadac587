/*
 * A month grid adapter. The constructor works out how many blank cells precede day 1 in a
 * Monday-first week, the number of days and the cell height. getView() turns a position into a day
 * number. It gathers the titles of every event whose date formats to that day's ddMMyyyy key and
 * colours the cell. getItem() gives nothing, so callers work from the position alone.
 */
package com.garsalio.communication_tablet;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsalio.communication_tablet.models.EventiObj;
import com.garsalio.communicationtablet.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Celle di un mese su 7 colonne, settimana da lunedi': prima le celle vuote, poi un giorno per
 * cella. Each cell's background is a ColorDrawable, calendar_event on days with events.
 */
public class calendarAdapter extends BaseAdapter {

	private Context context;
	private int mese, anno;
	private List<EventiObj> events;
	/**
	 * vuote is 0-6 blank cells, giorni is the days in the month (28-31), and altezza is the cell
	 * height in pixels.
	 */
	private int vuote, giorni, altezza;
	/**
	 * True when an offset was given; only then are event titles shown.
	 */
	private boolean grande;

	/**
	 * month is 0-11. With offset > 0 the weeks share dm.heightPixels - offset; with 0 the cells
	 * keep a small fixed height.
	 */
	public calendarAdapter(Context context, int month, int year, DisplayMetrics dm, List<EventiObj> events, int offset) {
		this.context = context;
		this.mese = month;
		this.anno = year;
		this.events = events;

		Calendar cal = Calendar.getInstance();
		// clear() zeroes the time fields, so the computed weekday is that of the 1st and not
		// affected by the current time.
		cal.clear();
		cal.set(year, month, 1);
		// DAY_OF_WEEK: domenica = 1, lunedi' = 2
		vuote = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		giorni = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

		// Rows rounded up: July 2026 has 2 + 31 = 33 cells, so (33+6)/7 = 5 weeks.
		int settimane = (vuote + giorni + 6) / 7;
		// 30 dp is both the small grids' height and the floor for the large ones.
		altezza = (int) (30 * dm.density);
		grande = offset > 0;
		// With heightPixels 1100, offset 100 and 5 weeks, each cell is 200 px; it is never below
		// 30 dp.
		if (grande)
			altezza = Math.max(altezza, (dm.heightPixels - offset) / settimane);
	}

	@Override
	public int getCount() {
		return vuote + giorni;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so blank cells get ids too.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The height is set only on newly inflated cells; recycled ones already carry this
		// adapter's height.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.calendar_day_cell, parent, false);
			convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, altezza));
		}
		TextView txtGiorno = (TextView) convertView.findViewById(R.id.giorno);
		TextView txtEvento = (TextView) convertView.findViewById(R.id.evento);

		// With 2 blanks, position 2 is day 1; positions 0 and 1 give day numbers below 1 and
		// become blank cells.
		int giorno = position - vuote + 1;
		String titoli = "";
		// Blank cells get no number, no titles and a light grey background.
		if (giorno < 1) {
			txtGiorno.setText("");
			convertView.setBackgroundColor(Color.LTGRAY);
		} else {
			txtGiorno.setText(String.valueOf(giorno));
			// stessa chiave "ddMMyyyy" usata dai click sulle celle
			String chiave = String.format("%02d%02d%04d", giorno, mese + 1, anno);
			SimpleDateFormat sdfmt = new SimpleDateFormat("ddMMyyyy");
			// Each cell scans the whole list. Titles on the same day are joined by newlines in
			// list order.
			for (EventiObj evento : events) {
				if (sdfmt.format(evento.get_date()).equals(chiave))
					titoli += (titoli.equals("") ? "" : "\n") + evento.get_title();
			}
			// White for a day without events, calendar_event for a day with at least one.
			convertView.setBackgroundColor(titoli.equals("") ? Color.WHITE : context.getResources().getColor(R.color.calendar_event));
		}
		// Set on every cell, blank ones included, so a recycled cell never keeps an earlier day's
		// titles.
		txtEvento.setText(titoli);
		// nei mesi piccoli i titoli non entrano nella cella: restano nel testo, non a video
		txtEvento.setVisibility(grande ? View.VISIBLE : View.GONE);

		return convertView;
	}
}
