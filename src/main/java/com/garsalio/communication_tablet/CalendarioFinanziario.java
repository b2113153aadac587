/*
 * Shows a twelve-month financial calendar for one year, with buttons for the previous, current and
 * next year. onCreateView puts the month grids into the static grids list in January-to-December
 * order. It then either runs LoaderEventi to fetch all events of type _type in the background or,
 * when CARICATO says an earlier load succeeded, rebuilds the grids at once from the static
 * eventsAll. initCalendar filters eventsAll per month for each grid's adapter. A tap on a
 * highlighted day opens a popup listing that day's events through EventListAdapter, whose rows
 * offer the event's site, adding it to the device calendar, and sharing by e-mail, Facebook or
 * Twitter.
 */
package com.garsalio.communication_tablet;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garsalio.communication_tablet.models.EventiObj;
import com.garsalio.communicationtablet.R;
import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CalendarioFinanziario extends Fragment{

	private boolean carico = false;
	/**
	 * Year whose events initCalendar shows; set to the current year in onCreateView and to one of
	 * the three button years on click.
	 */
	public int anno;
	View myFragmentView;
	TextView titleYear;
	/**
	 * Month counter used inside initCalendar: it runs from 1 to 12 across grids and is stored as
	 * each grid's tag, which the day-click handler reads back.
	 */
	public int mese;

	public Button btGen, btFeb, btMar, btApr, btMag, btGiu, btLug, btAgo, btSet, btOtt, btNov, btDic, btAnnoPrev, btAnnoSucc;
	public Button btOld;

	public int xPos; 
	public int yPos;

	/**
	 * Event type passed to getEventi; being static, it is shared by every instance and is set in
	 * onCreateView before any load starts.
	 */
	public static String _type = "";

	/**
	 * Rebuilt for each month as the list handed to that month's adapter, while eventsAll holds
	 * every loaded event and outlives the fragment's view.
	 */
	private static List<EventiObj> events;
	private static List<EventiObj> eventsAll;

	/**
	 * Month grids in calendar order; index i is month i+1, which initCalendar relies on when it
	 * numbers them.
	 */
	static List<GridView> grids;

	private float mTouchX;
	/**
	 * While true, a new view reuses eventsAll with no fetch and no progress dialog.
	 */
	public static boolean CARICATO = false;
	Button currentYear;
	Button nextYear;
	Button prevYear;
	ProgressDialog dialog;
	GridView gridView;
	View gen, feb, mar, apr, mag, giu, lug, ago, set, ott, nov, dic;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		_type = "finanziario";

		myFragmentView = inflater.inflate(R.layout.c_calendariofinanziario, container, false);

		// WEBTRENDS
		try {
			// An analytics failure is written to the collector's own log and does not stop the
			// view from being built.
			WebtrendsDataCollector.getInstance().onCustomEvent("calendario_finanziario", "accesso sezione", new HashMap<String, String>());
		} catch (IllegalWebtrendsParameterValueException e) {
			WebtrendsDataCollector.getInstance().getLog().e(e.getMessage());
		}
		Log.d("WEBTRENDS", "accesso lista");
		// FINE WEBTRENDS
		
		titleYear = (TextView) myFragmentView.findViewById(android.R.id.title);
		currentYear = (Button) myFragmentView.findViewById(R.id.current_year);
		nextYear = (Button) myFragmentView.findViewById(R.id.next_year);
		prevYear = (Button) myFragmentView.findViewById(R.id.prev_year);

		gen = (View) myFragmentView.findViewById(R.id.calendar_gen);
		feb = (View) myFragmentView.findViewById(R.id.calendar_feb);
		mar = (View) myFragmentView.findViewById(R.id.calendar_mar);
		apr = (View) myFragmentView.findViewById(R.id.calendar_apr);
		mag = (View) myFragmentView.findViewById(R.id.calendar_mag);
		giu = (View) myFragmentView.findViewById(R.id.calendar_giu);
		lug = (View) myFragmentView.findViewById(R.id.calendar_lug);
		ago = (View) myFragmentView.findViewById(R.id.calendar_ago);
		set = (View) myFragmentView.findViewById(R.id.calendar_set);
		ott = (View) myFragmentView.findViewById(R.id.calendar_ott);
		nov = (View) myFragmentView.findViewById(R.id.calendar_nov);
		dic = (View) myFragmentView.findViewById(R.id.calendar_dic);

		GridView gri_gen = (GridView) gen.findViewById(R.id.my_month);
		GridView gri_feb = (GridView) feb.findViewById(R.id.my_month);
		GridView gri_mar = (GridView) mar.findViewById(R.id.my_month);
		GridView gri_apr = (GridView) apr.findViewById(R.id.my_month);
		GridView gri_mag = (GridView) mag.findViewById(R.id.my_month);
		GridView gri_giu = (GridView) giu.findViewById(R.id.my_month);
		GridView gri_lug = (GridView) lug.findViewById(R.id.my_month);
		GridView gri_ago = (GridView) ago.findViewById(R.id.my_month);
		GridView gri_set = (GridView) set.findViewById(R.id.my_month);
		GridView gri_ott = (GridView) ott.findViewById(R.id.my_month);
		GridView gri_nov = (GridView) nov.findViewById(R.id.my_month);
		GridView gri_dic = (GridView) dic.findViewById(R.id.my_month);
		
		// The title image follows the app language: the Italian image for "it", the English one
		// for anything else.
		MainActivity.titleBar.setImageResource( MainActivity.LANG.equals("it") ? R.drawable.titolo_calendario_finanziario : R.drawable.titolo_calendario_finanziario_en);
		Calendar calendar = Calendar.getInstance();

		anno = calendar.get(Calendar.YEAR);
		// Captured once: the year buttons set anno relative to this value, not to the year already
		// shown, so pressing the previous-year button twice still shows the year before the
		// current one.
		final int yearCurrent = anno;

		grids = new ArrayList<GridView>();
		
		grids.add(gri_gen);
		grids.add(gri_feb);
		grids.add(gri_mar);
		grids.add(gri_apr);
		grids.add(gri_mag);
		grids.add(gri_giu);
		grids.add(gri_lug);
		grids.add(gri_ago);
		grids.add(gri_set);
		grids.add(gri_ott);
		grids.add(gri_nov);
		grids.add(gri_dic);

		currentYear.setText(String.valueOf(yearCurrent));
		currentYear.setTextColor(getResources().getColor(R.color.red));
		prevYear.setText(String.valueOf(yearCurrent - 1));		
		nextYear.setText(String.valueOf(yearCurrent + 1));

		// Each year button colours itself red and the other two black, then starts a new
		// LoaderEventi, which fetches the whole event list again and redraws all grids for the new
		// anno.
		prevYear.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {

				anno = yearCurrent - 1;

				prevYear.setTextColor( getResources().getColor( R.color.red ) );
				nextYear.setTextColor( getResources().getColor( R.color.black ) );
				currentYear.setTextColor( getResources().getColor( R.color.black ) );

				new LoaderEventi().execute();
			}

		});

		nextYear.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {

				anno = yearCurrent + 1;
				nextYear.setTextColor( getResources().getColor( R.color.red ) );
				prevYear.setTextColor( getResources().getColor( R.color.black ) );
				currentYear.setTextColor( getResources().getColor( R.color.black ) );

				new LoaderEventi().execute();
			}

		});
		currentYear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				anno = yearCurrent;
				currentYear.setTextColor( getResources().getColor( R.color.red ) );
				nextYear.setTextColor( getResources().getColor( R.color.black ) );
				prevYear.setTextColor( getResources().getColor( R.color.black ) );

				new LoaderEventi().execute();
			}

		});

		if (!CARICATO)
			new LoaderEventi().execute();
		else
			new LoaderEventi().initCalendar();
		return myFragmentView;

	} 

	/**
	 * Fetches the events off the UI thread and redraws the calendar afterwards; the dialog shown
	 * in onPreExecute is dismissed in onPostExecute whether or not the fetch worked.
	 */
	private  class LoaderEventi extends AsyncTask<String, Long, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(getActivity());
			dialog.setTitle("Loading...");
			dialog.setMessage("Loading...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();				
		}

		@Override
		protected String doInBackground(String... params) {

			EventiObj ev = new EventiObj();
			try {
				// When this throws, the exception is only printed and eventsAll keeps any earlier
				// list, so the redraw that follows uses those earlier events.
				eventsAll = ev.getEventi(_type);
				// Set only when getEventi succeeds, so a failed load is tried again at the next
				// view of this fragment.
				CARICATO = true;

				Log.d("TESTING", "Esecuzione ");
			} catch (Exception e) {

				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			initCalendar();

			dialog.dismiss();
		}

		/**
		 * Rebuilds the adapter, tag and click handler of all twelve grids for anno.
		 */
		private void initCalendar() {


			// With no events, the grids keep whatever adapters they had and the year title is not
			// updated.
			if (eventsAll == null || eventsAll.isEmpty())
				return;

			titleYear.setText(String.valueOf(anno));

			
			mese = 1;

			DisplayMetrics dm = myFragmentView.getContext().getApplicationContext().getResources().getDisplayMetrics();

			for (final GridView grid : grids )

			{

				events = new ArrayList<EventiObj>();

				// Builds the MMyyyy key events are matched against: width-padded formatting with
				// spaces turned into zeros makes month 3 into "03" and pads the year to four
				// digits.
				String _dt = String.format("%1$2s", String.valueOf(mese)).replace(' ', '0') + String.format("%1$4s", String.valueOf(anno)).replace(' ', '0');
				for (EventiObj object : eventsAll) {
					// Every month scans all of eventsAll, so a redraw makes twelve passes over the
					// list.
					String dt = new SimpleDateFormat("MMyyyy").format(object.get_date());
					if (dt.equals(_dt))
						events.add(object);
				}

				grid.setTag(mese);
				// The adapter gets the zero-based month, so January is passed as 0.
				grid.setAdapter(new calendarAdapter(myFragmentView.getContext(), (mese-1), anno, dm, events, 0));
				grid.setOnItemClickListener( new AdapterView.OnItemClickListener() { 
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) { 

						TextView txtGiorno = (TextView) v.findViewById(R.id.giorno);
						// Pads the day label the same way, so "5" becomes "05" for the ddMMyyyy
						// key below.
						String giorno = String.format("%2s",txtGiorno.getText()).replace(' ', '0');

						ColorDrawable viewColor = (ColorDrawable) v.getBackground();

						int color = viewColor.getColor();

						// Any exception in this block, including a cast failure when the cell
						// background is not a ColorDrawable, ends the tap without a popup.
						try
						{
							List<EventiObj> eventsDay = new ArrayList<EventiObj>();	

							// Only cells with the calendar_event background colour are searched; a
							// tap on any other cell leaves eventsDay empty and shows nothing.
							if ( color == getResources().getColor(R.color.calendar_event)) {

								int mese_tag = (Integer) parent.getTag();

								String _dt = giorno + String.format("%1$2s", String.valueOf(mese_tag)).replace(' ', '0') + String.format("%1$4s", String.valueOf(anno)).replace(' ', '0');

								for (EventiObj object : eventsAll) {	
									
									String dt = new SimpleDateFormat("ddMMyyyy").format(object.get_date());

									if (dt.equals(_dt))
										eventsDay.add(object);

								}

							} 

							if ( eventsDay.size() > 0 ){


								ListAdapter adapter = new EventListAdapter (myFragmentView.getContext(), eventsDay);

								// 400dp converted to pixels for the screen density.
								int popupWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400,   getResources().getDisplayMetrics()); 

								int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,   getResources().getDisplayMetrics());

								int popupHeight;
								// Height mixes raw pixels with the 40dp value: at density 1.5, dp
								// is 60, so one event gives 150 + 80 = 230 px and three events
								// give 450 + 60 + 30 = 540 px.
								if (eventsDay.size() == 1)
									popupHeight = (150 * eventsDay.size()) + ((dp+20)*eventsDay.size());
								else
									popupHeight = (150 * eventsDay.size()) + dp + 30;


								LinearLayout viewGroup = (LinearLayout) myFragmentView.findViewById(R.id.popupCalendario);  

								LayoutInflater layoutInflater 
								= (LayoutInflater)myFragmentView.getContext()
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
								View layout = layoutInflater.inflate(R.layout.calendario_popup, viewGroup);

								TextView txtTit = (TextView) layout.findViewById(R.id.txtTitoloEv);
								
								int mese_tag = (Integer) parent.getTag();
								
								// Popup title shows the tapped day as day, month and year
								// separated by spaces.
								String _dtX = giorno + " " + String.format("%1$2s", String.valueOf(mese_tag)).replace(' ', '0') + " " + String.format("%1$4s", String.valueOf(anno)).replace(' ', '0');
								txtTit.setText(_dtX);
								
								ListView lst = (ListView) layout.findViewById(R.id.listEventi);
								lst.setAdapter(adapter);

								final PopupWindow popup = new PopupWindow(myFragmentView.getContext());

								popup.setContentView(layout);
								popup.setWidth(popupWidth);
								popup.setHeight(popupHeight);
								popup.setFocusable(true);

								// Anchored just below the tapped day cell.
								popup.showAsDropDown(v);
							}
						} catch (Exception e){

						}
					}
				});
				mese++;

			}

		}


	}

	/**
	 * Binds a day's events to popup rows, each with site, calendar and sharing buttons; it keeps
	 * only the event list and the last bound position.
	 */
	public static class EventListAdapter extends BaseAdapter implements ListAdapter {

		/**
		 * Overwritten by every getView call, so it holds the most recently bound row rather than a
		 * user's choice.
		 */
		public int Selected;
		Context context;
		public List<EventiObj> eve;

		public EventListAdapter(Context context, List<EventiObj> eve) {
			this.context = context;
			this.eve = eve;
		}	

		@Override
		public int getCount() {
			return eve.size();
		}

		@Override
		public Object getItem(int position) {
			return eve.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 

			// a recycled view is reused, and every row is bound to its own event
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.calendario_lista, null);
			}

				TextView txtTitolo = (TextView) convertView.findViewById(R.id.txtListaEvTitolo);
				txtTitolo.setText(eve.get(position).get_title());
				Selected = position;

				ImageButton visitWebSite = (ImageButton) convertView.findViewById(R.id.btVisitaSito);
				// INVISIBLE rather than GONE keeps the button's space in the row layout when the
				// event has no URL.
				if (eve.get(position).get_url() == null || "".equals(eve.get(position).get_url()))
				{
					visitWebSite.setVisibility(View.INVISIBLE);

				} else {

					visitWebSite.setVisibility(View.VISIBLE);
					visitWebSite.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(eve.get(position).get_url()));
							context.startActivity(browserIntent);
						}
					});	
				}

				ImageButton btCalendar = (ImageButton) convertView.findViewById(R.id.btCalendar);
				// Acts on ACTION_DOWN only, once per tap. Returning false leaves the event to the
				// button's own handling.
				btCalendar.setOnTouchListener(new View.OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() != MotionEvent.ACTION_DOWN) return false;

						String webtrendsString = "evento aggiunto al calendario:" + eve.get(position).get_title();


						try { WebtrendsDataCollector.getInstance().onCustomEvent("calendario_finanziario",webtrendsString, new HashMap<String, String>());} 
						catch (IllegalWebtrendsParameterValueException e) {WebtrendsDataCollector.getInstance().getLog().e(e.getMessage()); }
						Log.d("WEBTRENDS", webtrendsString);
						
						// Begin and end are the same instant, so the calendar editor opens with a
						// zero-length event at the event's time; beginTime, endTime and title are
						// the calendar provider's extra keys.
						Date d1 = new Date(eve.get(position).get_date().getTime());
						Intent intent = new Intent(Intent.ACTION_EDIT);
						intent.setType("vnd.android.cursor.item/event");

						intent.putExtra("beginTime", d1.getTime());
						intent.putExtra("endTime", d1.getTime());					
						intent.putExtra("title", eve.get(position).get_title());

						context.startActivity(intent);					
						return false;
					}});

				ImageButton btEmail = (ImageButton) convertView.findViewById(R.id.btEmail);
				btEmail.setOnTouchListener(new View.OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Same ACTION_DOWN gate as the calendar button, so one tap sends one
						// e-mail intent.
						if (event.getAction() != MotionEvent.ACTION_DOWN) return false;

						String webtrendsString = "evento condivisione via email:" + eve.get(position).get_title();


						try { WebtrendsDataCollector.getInstance().onCustomEvent("calendario_finanziario",webtrendsString, new HashMap<String, String>());} 
						catch (IllegalWebtrendsParameterValueException e) {WebtrendsDataCollector.getInstance().getLog().e(e.getMessage()); }
						Log.d("WEBTRENDS", webtrendsString);
						
						// setData clears the text/plain type set above, so the intent resolves on
						// the mailto scheme alone, with subject and body taken from the event;
						// NEW_TASK lets it start from a context that is not an Activity.
						Intent intent = new Intent(Intent.ACTION_SENDTO);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_SUBJECT, eve.get(position).get_title());
						intent.putExtra(Intent.EXTRA_TEXT, eve.get(position).get_description());
						intent.setData(Uri.parse("mailto:"));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);	

						return false;
					}});

				ImageButton btFb = (ImageButton) convertView.findViewById(R.id.btFb);
				btFb.setOnTouchListener(new View.OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event) {

						String webtrendsString = "evento condiviso via facebook:" + eve.get(position).get_title();


						try { WebtrendsDataCollector.getInstance().onCustomEvent("calendario_finanziario",webtrendsString, new HashMap<String, String>());} 
						catch (IllegalWebtrendsParameterValueException e) {WebtrendsDataCollector.getInstance().getLog().e(e.getMessage()); }
						Log.d("WEBTRENDS", webtrendsString);
						
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							// The share address goes as the encoded next parameter of the login
							// page; the event URL and title are encoded inside it first, so they
							// end up encoded twice.
							new SharePopup("https://www.facebook.com/login.php?next=" + Uri.encode("http://www.facebook.com/sharer.php?u=" + Uri.encode(eve.get(position).get_url()) + "&t=" + Uri.encode(eve.get(position).get_title())),context);
						}
						
						return false;
					}});

				ImageButton btTwitter = (ImageButton) convertView.findViewById(R.id.btTwitter);
				btTwitter.setOnTouchListener(new View.OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event) {

						String webtrendsString = "evento condiviso via twitter:" + eve.get(position).get_title();


						try { WebtrendsDataCollector.getInstance().onCustomEvent("calendario_finanziario",webtrendsString, new HashMap<String, String>());} 
						catch (IllegalWebtrendsParameterValueException e) {WebtrendsDataCollector.getInstance().getLog().e(e.getMessage()); }
						Log.d("WEBTRENDS", webtrendsString);
						
						if (event.getAction() == MotionEvent.ACTION_DOWN){
							// Title and URL are each encoded as separate query parameters of the
							// tweet intent.
							new SharePopup("https://twitter.com/intent/tweet?text=" + Uri.encode(eve.get(position).get_title()) + "&url=" + Uri.encode(eve.get(position).get_url()),context);
						}
						
						return false;
					}});

			return convertView;

		}
	}
}
