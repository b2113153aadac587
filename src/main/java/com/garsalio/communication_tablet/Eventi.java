/*
 * Shows a month of events as a calendar grid, with a popup list of the events of a tapped day.
 * onCreateView builds the view, logs an analytics event and loads every event into eventsAll while
 * CARICATO is false. It wires the month buttons, the two year buttons and horizontal flings on the
 * grid so each one changes mese or anno and then calls CaricaEventi. CaricaEventi highlights the
 * month button, sets the title, copies the events of mese and anno into events and binds a new
 * grid adapter. Tapping a grid cell filters events again by day and opens a PopupWindow whose
 * rows, built by EventListAdapter, open the event's web page, add it to a calendar or share it.
 */
package com.garsalio.communication_tablet;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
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
import android.widget.TableLayout;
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

public class Eventi extends Fragment {
	/**
	 * Root view inflated in onCreateView. CaricaEventi and every click handler find their child
	 * views through it, so it must be set before any of them runs.
	 */
	View myFragmentView;
	/**
	 * mese counts months from 1 (January) to 12 and anno is the full year. Every navigation path
	 * changes one or both and then calls CaricaEventi, which reads them.
	 */
	public int anno, mese;
	/**
	 * Static, so one value is shared by every instance. onCreateView overwrites it on each call.
	 */
	public static String _type="";
	
	/**
	 * The twelve month fields are what CaricaEventi maps mese to. btOld holds the button that the
	 * previous CaricaEventi call highlighted, so the next call can clear its border.
	 */
	public Button btGen, btFeb, btMar, btApr, btMag, btGiu, btLug, btAgo, btSet, btOtt, btNov, btDic, btOld;
	public Button btAnnoPrev, btAnnoSucc;
	
	/**
	 * Set true by a fling just before it reloads, and set back to false in the finally block of
	 * the load.
	 */
	private boolean carico = false;
	/**
	 * Becomes true only after getEventi returns, so a later onCreateView on the same instance
	 * skips the reload. After a failure it stays false and the next onCreateView tries again.
	 */
	private boolean CARICATO = false;
	/**
	 * Events of the displayed month only. CaricaEventi rebuilds it on each call, and the day-click
	 * handler filters it further.
	 */
	private List<EventiObj> events;
	/**
	 * Full list returned by getEventi. It stays null if that call threw. The filter loop in
	 * CaricaEventi then throws into its catch, and no new adapter is set.
	 */
	private List<EventiObj> eventsAll;
	private float mTouchX;
	
	/**
	 * Day grid of the displayed month. Each CaricaEventi call gives it a new adapter and a new
	 * item-click listener.
	 */
	GridView gridView;
	
	/**
	 * Inflates the calendar layout and wires all navigation. It ends with a first CaricaEventi
	 * call, made only after the buttons and grid are found, because CaricaEventi uses both.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		// This must be set before getEventi, which receives it as the list type.
		_type = "eventi";
		myFragmentView = inflater.inflate(R.layout.calendariofinanziario, container, false);
		
		try {
			// Logged each time the view is created. An illegal-parameter exception from the
			// collector is written to the collector's own log and does not stop view creation.
			WebtrendsDataCollector.getInstance().onCustomEvent("eni_events", "accesso lista", new HashMap<String,String>());
		} catch (IllegalWebtrendsParameterValueException e) {
			//failed to properly handle the exception.
			WebtrendsDataCollector.getInstance().getLog().e(e.getMessage());
		}
		Log.d("WEBTRENDS","accesso lista");
		
        //##### SWIPE #########################
		
        final GestureDetector gesture = new GestureDetector(getActivity(),
                new GestureDetector.SimpleOnGestureListener() {

                        // The detector's return values never reach the grid, because the grid's
                        // touch listener ignores them and returns false.
                        @Override
                        public boolean onDown(MotionEvent e) {
                            return true;
                        }

                        @Override
                        public boolean onFling(MotionEvent e1, MotionEvent e2,
                                        float velocityX, float velocityY) {
                            // result stays true only for the exception path. Otherwise it is
                            // replaced by the default listener's answer.
                            boolean result = true;
                            try {
                                // A fling that travels more than 250 px vertically is taken as a
                                // vertical scroll and leaves the month unchanged.
                                if (Math.abs(e1.getY() - e2.getY()) > 250)
                                    return false;
                                
                                // Right-to-left fling: the start x minus the end x must exceed 120
                                // px at more than 200 px/s. For example, x going from 600 to 400
                                // at 900 px/s gives a difference of 200 and moves to the next
                                // month. The mirrored test below moves back a month.
                                if( (e1.getX() - e2.getX()) > 120 && Math.abs(velocityX) > 200 ) {
                                	mese ++;
                                	// past December: move to January of the next year
                                	if (mese > 12) {
                                		mese = 1;
                                		anno++;
                                		// Both year buttons are relabeled only when the year rolls
                                		// over, because they always show anno - 1 and anno + 1.
                                		btAnnoPrev.setText(String.valueOf(anno - 1));
                                		btAnnoSucc.setText(String.valueOf(anno + 1));
                                	}
                                	carico = true;
                                	CaricaEventi();
                                } else if( (e2.getX() - e1.getX()) > 120 && Math.abs(velocityX) > 200 ) {
                                	mese --;
                                	// before January: move to December of the previous year
                                	if (mese < 1) {
                                		mese = 12;
                                		anno--;
                                		btAnnoPrev.setText(String.valueOf(anno - 1));
                                		btAnnoSucc.setText(String.valueOf(anno + 1));
                                	}
                                	carico = true;
                                	CaricaEventi();
                                }
                            } catch (Exception e) {
                            	// Any exception thrown while handling the fling ends it with true
                            	// and skips the default handling.
                            	return result;
                            }
                            // Reached after a month change or when neither direction matched. It
                            // returns the default listener's result.
                            result = super.onFling(e1, e2, velocityX, velocityY);
                            return result;
                        }
            });
		
		//##### END SWIPE #################
		
        //#### IMAGE BANNER
        MainActivity.titleBar.setImageResource((MainActivity.LANG.equals("it") ? R.drawable.titolo_eventi : R.drawable.titolo_eventi_en));
		
        gridView = (GridView) myFragmentView.findViewById(R.id.gridCalendarioFinanziario);
        // Records every touch position for the day popup and feeds the event to the gesture
        // detector. Returning false lets the grid still scroll and report item clicks.
        gridView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	xPos = (int) event.getX(); yPos = (int) event.getY();
            	gesture.onTouchEvent(event);
            	return false;
            }
        });
        
        Calendar cal = Calendar.getInstance();
		
		Date now = new Date();
		cal.setTime(now);
		// Calendar.MONTH counts from 0, so a March date returns 2 and mese becomes 3.
		mese = cal.get(Calendar.MONTH) + 1;
		anno = cal.get(Calendar.YEAR);
		
		// Stored in fields so CaricaEventi can highlight them. Their click listeners are attached
		// below through separate lookups of the same ids.
		btGen = (Button) myFragmentView.findViewById(R.id.btGen); btFeb = (Button) myFragmentView.findViewById(R.id.btFeb);
		btMar = (Button) myFragmentView.findViewById(R.id.btMar); btApr = (Button) myFragmentView.findViewById(R.id.btApr);
		btMag = (Button) myFragmentView.findViewById(R.id.btMag); btGiu = (Button) myFragmentView.findViewById(R.id.btGiu);
		btLug = (Button) myFragmentView.findViewById(R.id.btLug); btAgo = (Button) myFragmentView.findViewById(R.id.btAgo);
		btSet = (Button) myFragmentView.findViewById(R.id.btSet); btOtt = (Button) myFragmentView.findViewById(R.id.btOtt);
		btNov = (Button) myFragmentView.findViewById(R.id.btNov); btDic = (Button) myFragmentView.findViewById(R.id.btDic);
		
		btAnnoPrev = (Button) myFragmentView.findViewById(R.id.btAnnoPrev);
		// Year buttons show the years on either side of anno. Every path that changes anno sets
		// these labels again.
		btAnnoPrev.setText(String.valueOf(anno - 1));
		btAnnoSucc = (Button) myFragmentView.findViewById(R.id.btAnnoSucc);
		btAnnoSucc.setText(String.valueOf(anno+1));
		// Stepping the year keeps mese as it is and moves only anno.
		btAnnoPrev.setOnClickListener(new View.OnClickListener()
	    {
	        public void onClick (View v)
	        {
	        	anno--;
	        	btAnnoPrev.setText(String.valueOf(anno - 1));
	    		btAnnoSucc.setText(String.valueOf(anno + 1));
	    		CaricaEventi();
	        }
	    });
		btAnnoSucc.setOnClickListener(new View.OnClickListener()
	    {
	        public void onClick (View v)
	        {
	        	anno++;
	        	btAnnoPrev.setText(String.valueOf(anno - 1));
	    		btAnnoSucc.setText(String.valueOf(anno + 1));
	    		CaricaEventi();
	        }
	    });
		
		// Each month button sets mese to its own number and leaves anno as it is.
		myFragmentView.findViewById(R.id.btGen).setOnClickListener(new View.OnClickListener()
	    {
	        public void onClick (View v)
	        {
	        	mese = 1;
	        	CaricaEventi();
	        }
	    });
		myFragmentView.findViewById(R.id.btFeb).setOnClickListener(new View.OnClickListener()
	    {
	        public void onClick (View v)
	        {
	        	mese = 2;
	        	CaricaEventi();
	        }
	    });
		myFragmentView.findViewById(R.id.btMar).setOnClickListener(new View.OnClickListener()
	    {
	        public void onClick (View v)
	        {
	        	mese = 3;
	        	// Only this handler also sets its button's selected state.
	        	v.setSelected(true);
	        	CaricaEventi();
	        }
	    });
		myFragmentView.findViewById(R.id.btApr).setOnClickListener(new View.OnClickListener()
	    {
	        public void onClick (View v)
	        {
	        	mese = 4;
	        	CaricaEventi();
	        }
	    });
		myFragmentView.findViewById(R.id.btMag).setOnClickListener(new View.OnClickListener()
	    {
	        public void onClick (View v)
	        {
	        	mese = 5;
	        	CaricaEventi();
	        }
	    });
		myFragmentView.findViewById(R.id.btGiu).setOnClickListener(new View.OnClickListener()
	    {
	        public void onClick (View v)
	        {
	        	mese = 6;
	        	CaricaEventi();
	        }
	    });
		myFragmentView.findViewById(R.id.btLug).setOnClickListener(new View.OnClickListener()
	    {
	        public void onClick (View v)
	        {
	        	mese = 7;
	        	CaricaEventi();
	        }
	    });
		myFragmentView.findViewById(R.id.btAgo).setOnClickListener(new View.OnClickListener()
	    {
	        public void onClick (View v)
	        {
	        	mese = 8;
	        	CaricaEventi();
	        }
	    });
		myFragmentView.findViewById(R.id.btSet).setOnClickListener(new View.OnClickListener()
	    {
	        public void onClick (View v)
	        {
	        	mese = 9;
	        	CaricaEventi();
	        }
	    });
		myFragmentView.findViewById(R.id.btOtt).setOnClickListener(new View.OnClickListener()
	    {
	        public void onClick (View v)
	        {
	        	mese = 10;
	        	CaricaEventi();
	        }
	    });
		myFragmentView.findViewById(R.id.btNov).setOnClickListener(new View.OnClickListener()
	    {
	        public void onClick (View v)
	        {
	        	mese = 11;
	        	CaricaEventi();
	        }
	    });
		myFragmentView.findViewById(R.id.btDic).setOnClickListener(new View.OnClickListener()
	    {
	        public void onClick (View v)
	        {
	        	mese = 12;
	        	CaricaEventi();
	        }
	    });
		
		// If loading throws, an alert shows the localized error text, CARICATO stays false and the
		// view is still returned. CaricaEventi then runs with eventsAll still null.
		if(!CARICATO) { try {
			EventiObj ev = new EventiObj();
			eventsAll = ev.getEventi(_type);
			CARICATO = true;
		} catch(Exception e) {
			final AlertDialog.Builder miaAlert = new AlertDialog.Builder(myFragmentView.getContext());
			miaAlert.setTitle("Error");
			miaAlert.setMessage(getResources().getString(R.string.problemaCaricamentoDati));
			miaAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			final AlertDialog alert = miaAlert.create();
			alert.show();
		} }
		
		// First load, for the current month and year.
		CaricaEventi();
		
		return myFragmentView;
	}
	
	/**
	 * Shows a modal progress dialog, then picks the month name and button for mese and highlights
	 * that button. It sets the title and starts a thread that only posts the filtering and grid
	 * binding back to the UI thread. The dialog is dismissed in the finally block of that posted
	 * work, so it closes whether or not the work succeeds.
	 */
	private void CaricaEventi() {
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setTitle("Loading...");
		dialog.setMessage("Loading...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.show();
		
		Button btMese = null;
		
		String strMese;
		// The default case leaves btMese null. Every shown path keeps mese between 1 and 12.
		switch(mese) {
		case 1: {
			strMese = getResources().getString(R.string.gennaio);
			btMese = btGen;
			break;
		} case 2: {
			strMese = getResources().getString(R.string.febbraio);
			btMese = btFeb;
			break;
		} case 3: {
			strMese = getResources().getString(R.string.marzo);
			btMese = btMar;
			break;
		} case 4: {
			strMese = getResources().getString(R.string.aprile);
			btMese = btApr;
			break;
		} case 5: {
			strMese = getResources().getString(R.string.maggio);
			btMese = btMag;
			break;
		} case 6: {
			strMese = getResources().getString(R.string.giugno);
			btMese = btGiu;
			break;
		} case 7: {
			strMese = getResources().getString(R.string.luglio);
			btMese = btLug;
			break;
		} case 8: {
			strMese = getResources().getString(R.string.agosto);
			btMese = btAgo;
			break;
		} case 9: {
			strMese = getResources().getString(R.string.settembre);
			btMese = btSet;
			break;
		} case 10: {
			strMese = getResources().getString(R.string.ottobre);
			btMese = btOtt;
			break;
		} case 11: {
			strMese = getResources().getString(R.string.novembre);
			btMese = btNov;
			break;
		} case 12: {
			strMese = getResources().getString(R.string.dicembre);
			btMese = btDic;
			break;
		} default: {
			strMese = "";
			break;
		}
		}
		
		//coloro bottone
		GradientDrawable drawable = new GradientDrawable();
		// The selected month gets a 1 px yellow border on a white fill.
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setStroke(1, Color.YELLOW);
		drawable.setColor(Color.WHITE);
		btMese.setBackgroundDrawable(drawable);
		//scoloro spo bottone
		if(btOld != null && btOld != btMese) {
			// The previous button gets a zero-width stroke, which removes its border. This is
			// skipped when the button is the same one, so its highlight is not wiped.
			GradientDrawable drawable2 = new GradientDrawable();
			drawable2.setShape(GradientDrawable.RECTANGLE);
			drawable2.setStroke(0, Color.YELLOW);
			drawable2.setColor(Color.WHITE); 
			btOld.setBackgroundDrawable(drawable2);
		}
		
		// Remembered so the next call can clear this highlight.
		btOld = btMese;
		
		// Title reads as the localized month name, a space, then the year.
		strMese = strMese+" "+String.valueOf(anno);
		
		final TextView txtMese = (TextView) myFragmentView.findViewById(R.id.monthName);
		txtMese.setText(strMese);
		
		// The thread's only job is to post to the UI thread. The filtering and view work therefore
		// run on the main thread after the current event is handled.
		Thread mThread = new Thread() {
			@Override
			public void run() {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						// Display metrics of the application context, handed to the grid adapter.
						DisplayMetrics dm = myFragmentView.getContext().getApplicationContext().getResources().getDisplayMetrics();
						// The month key is the month padded to two digits followed by the year
						// padded to four, so mese 3 gives "03" plus the year. It must match the
						// "MMyyyy" pattern below character for character, or no event passes the
						// filter.
						String _dt = String.format("%1$2s", String.valueOf(mese)).replace(' ',  '0') + String.format("%1$4s", String.valueOf(anno)).replace(' ',  '0');
						try {
							// A fresh list each call, so events never keeps entries from a
							// previous month.
							events = new ArrayList<EventiObj>();
							for (EventiObj object : eventsAll) {
								// Formats each event date in the default time zone. For example,
								// any date in March of the displayed year gives "03" plus the year
								// and matches _dt.
								SimpleDateFormat sdfmt = new  SimpleDateFormat("MMyyyy");
								String dt = sdfmt.format(object.get_date());
								if(dt.equals(_dt)) {
									events.add(object);
								}
							}
							// Measures the whole view with unspecified specs to get the heights of
							// the title and the month table. Their sum, offset, is passed to the
							// adapter.
							myFragmentView.measure(0, 0);
							
							TextView nomeMese = (TextView) myFragmentView.findViewById(R.id.monthName);
							int h1 = nomeMese.getMeasuredHeight();
							TableLayout Mesi = (TableLayout) myFragmentView.findViewById(R.id.tabMesi);
							int h2 = Mesi.getMeasuredHeight();
							
							int offset = h1 + h2;
							
							// The adapter gets mese - 1, the same zero-based numbering that
							// Calendar.MONTH returns.
							gridView.setAdapter(new calendarAdapter(myFragmentView.getContext(), mese - 1, anno, dm, events, offset));
							
							// A new listener is set on each load. It reads mese, anno and events
							// only when a cell is tapped.
							gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> parent, View v, int position, long id) {									
									TextView txtGiorno = (TextView) v.findViewById(R.id.giorno);
									// Pads the cell's day text to two characters, so "7" becomes
									// "07".
									String giorno = String.format("%2s", txtGiorno.getText()).replace(' ',  '0');
									
									TextView txtEvento = (TextView) v.findViewById(R.id.evento);
									
									try {
										List<EventiObj> eventsDay = new ArrayList<EventiObj>();
										// A cell whose event text is empty collects nothing, and
										// the empty list means no popup opens.
										if(!txtEvento.getText().equals("")) {
											// The day key adds the grid cell's day number in
											// front. The %2s padding turns a cell text of "7" into
											// "07", to match the "ddMMyyyy" pattern below.
											String _dt = giorno + String.format("%1$2s", String.valueOf(mese)).replace(' ',  '0') + String.format("%1$4s", String.valueOf(anno)).replace(' ',  '0');
											for (EventiObj object : events) {
												SimpleDateFormat sdfmt = new  SimpleDateFormat("ddMMyyyy");
												String dt = sdfmt.format(object.get_date());
												if(dt.equals(_dt)) {
													eventsDay.add(object);
												}
											}
										}
										// The popup opens only when at least one event falls on
										// the tapped day.
										if(eventsDay.size() > 0) {
										ListAdapter adapter = new EventListAdapter(myFragmentView.getContext(), eventsDay);
										
										// Fixed width in pixels.
										int popupWidth = 300;
										
										//calcolo altezza
										int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
										
										int popupHeight;
										// Height is 150 px per event plus the 40 dp header in
										// pixels plus a margin. At density 1, dp is 40, so one
										// event gives 150 + 60 = 210 and three events give 450 +
										// 40 + 30 = 520.
										if(eventsDay.size() == 1) {
											popupHeight = ((eventsDay.size() * 150) + ((dp + 20) * eventsDay.size()));
										} else {
											popupHeight = ((eventsDay.size() * 150) + dp + 30);
										}
											
										// When this group is found, inflate attaches the popup
										// layout to it and returns the group. Otherwise it returns
										// the newly inflated layout.
										LinearLayout viewGroup = (LinearLayout) myFragmentView.findViewById(R.id.popupCalendario);
										
										LayoutInflater layoutInflater = (LayoutInflater) myFragmentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
										View layout = layoutInflater.inflate(R.layout.calendario_popup, viewGroup);																				
										
										//compilo titolo della giornata
										TextView txtTit = (TextView) layout.findViewById(R.id.txtTitoloEv);
										// Day title with spaces, for example "07 03 " followed by
										// the year.
										String _dtX = giorno + " " + String.format("%1$2s", String.valueOf(mese)).replace(' ',  '0') + " " + String.format("%1$4s", String.valueOf(anno)).replace(' ',  '0');
										txtTit.setText(_dtX);
										
										ListView lst = (ListView) layout.findViewById(R.id.listEventi);
										lst.setAdapter(adapter);
										
										PopupWindow popup = new PopupWindow(myFragmentView.getContext());
										
										popup.setContentView(layout);
										popup.setWidth(popupWidth);
										popup.setHeight(popupHeight);
										// Focusable so the popup receives key input while it is
										// shown.
										popup.setFocusable(true);
										
										final int OFFSET_X = 30;
										final int OFFSET_Y = 30;
										
										// The popup opens 30 px right of and 30 px below the last
										// touch that the grid's touch listener recorded.
										popup.showAtLocation(layout, Gravity.NO_GRAVITY, xPos + OFFSET_X, yPos + OFFSET_Y);
										}
									} catch(Exception e) { }
								}
							});	
						} catch (Exception ex) {
							// A failure while filtering or binding is printed. The finally block
							// still closes the dialog and clears carico.
							System.out.println("Errore " + ex.getMessage());
						} finally {
							dialog.dismiss();
							carico = false;
						}
					}
				});
			}
		};
		
		// Started without a reference being kept. Its posted runnable does all the work.
		mThread.start();	
	}
	
	/**
	 * Adapter for the events of a single day in the popup list. A row is inflated once and bound
	 * to the event of its position every time, reused or new.
	 */
	public static class EventListAdapter extends BaseAdapter implements ListAdapter { 
	    /**
	     * Events of the tapped day, in the order they were filtered. Rows index into it by
	     * position.
	     */
	    public List<EventiObj> eve;
	    /**
	     * Written on each bind, so it holds the position of the row bound most recently.
	     */
	    public int Selected;
	    /**
	     * Context used to inflate rows and to start every activity that the row buttons launch.
	     */
	    Context context;
	    
	    public EventListAdapter(Context context, List<EventiObj> eve) {
	    	this.context = context;
	        this.eve = eve;
	    }

	    @Override
	    public int getCount() {
	        // Row count equals the list size. The day-click handler only builds the adapter for a
	        // non-empty list.
	        return this.eve.size();
	    }

	    @Override
	    public Object getItem(int position) {
	        return this.eve.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        // The position itself serves as the row id.
	        return position;
	    }
	    
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	        final View view;
	        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        
	        // A reused row keeps its old views. Every listener below is set again on each bind,
	        // replacing those of the row's previous position.
	        if (convertView == null) {
		        view = inflater.inflate(R.layout.calendario_lista, null);
	        } else { view = convertView; }
	
		         final TextView txtTitolo = (TextView)view.findViewById(R.id.txtListaEvTitolo);
		         txtTitolo.setText(eve.get(position).get_title());
		         
		         // Selected ends up holding the position of the most recently bound row.
		         Selected = position;
		         
		         ImageButton visitWebSite = (ImageButton)view.findViewById(R.id.btVisitaSito);
		        // setto il click al bottone "visita sito web"
		         if(eve.get(position).get_url()!=null && !"".equals(eve.get(position).get_url())) {
		        	 visitWebSite.setVisibility(View.VISIBLE);
		        	 visitWebSite.setOnClickListener(new View.OnClickListener() {
		        		@Override
		        		public void onClick(View v) {
		        			// bottone "Apri web site": apre il browser web con l'url specificato
		        				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(eve.get(position).get_url()));
		        				  // Opens the event URL with ACTION_VIEW through the adapter's
		        				  // context.
		        				  context.startActivity(browserIntent);
		        		}
		        	});
		         } else
		        	 visitWebSite.setVisibility(View.INVISIBLE);
		         
		         ImageButton btCalendar = (ImageButton) view.findViewById(R.id.btCalendar);
		         // Acts only on ACTION_DOWN, so one press logs and launches once. It returns false
		         // for every event.
		         btCalendar.setOnTouchListener(new View.OnTouchListener() {
		             
		             @Override
		             public boolean onTouch(View v, MotionEvent event) {
		            	 if (event.getAction() != MotionEvent.ACTION_DOWN) return false;
		            	 String webtrendsString = "evento aggiunto al calendario:" + eve.get(position).get_title(); 
		     			
		     			 try {
		     				 WebtrendsDataCollector.getInstance().onCustomEvent("eni_event", 
		     						 			webtrendsString, new HashMap<String,String>());
		     			 } catch (com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException e) {
		     				 //failed to properly handle the exception.
		     				 WebtrendsDataCollector.getInstance().getLog().e(e.getMessage());
		     			 }
		     			 Log.d("WEBTRENDS",webtrendsString);
		     			 
		     			 // Begin and end take the same instant, so the calendar entry starts with
		     			 // zero length.
		     			 final Date d1 = new Date(eve.get(position).get_date().getTime());
		     			 
	            	     // ACTION_EDIT with the calendar event item type and the beginTime,
	            	     // endTime and title extras asks a calendar app to open a new-event
	            	     // editor.
	            	     Intent intent = new Intent(Intent.ACTION_EDIT);
		                 intent.setType("vnd.android.cursor.item/event");
		                 intent.putExtra("beginTime", d1.getTime());
		                 intent.putExtra("endTime", d1.getTime());
		                 intent.putExtra("title", eve.get(position).get_title());
		                 context.startActivity(intent);
	            	     
		                 // Returning false leaves the event to the button.
		                 return false;         
		             }
		         });
		         
		         ImageButton btEmail = (ImageButton) view.findViewById(R.id.btEmail);
		         btEmail.setOnTouchListener(new View.OnTouchListener() {
		             
		             @Override
		             public boolean onTouch(View v, MotionEvent event) {
		            	 if (event.getAction() != MotionEvent.ACTION_DOWN) return false;
		            	 String webtrendsString = "evento condiviso via email:" + eve.get(position).get_title(); 
		     			
		     			 try {
		     				 WebtrendsDataCollector.getInstance().onCustomEvent("eni_event", 
		     						 			webtrendsString, new HashMap<String,String>());
		     			 } catch (com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException e) {
		     				 //failed to properly handle the exception.
		     				 WebtrendsDataCollector.getInstance().getLog().e(e.getMessage());
		     			 }
		     			 Log.d("WEBTRENDS",webtrendsString);
		     			 
		            	// Mail share: the subject is the title, the body is the description and
		            	// mailto: is the target. FLAG_ACTIVITY_NEW_TASK is added because the
		            	// launch goes through a plain context.
		            	Intent intent = new Intent(Intent.ACTION_SENDTO);
		        		intent.setType("text/plain");
		        		intent.putExtra(Intent.EXTRA_SUBJECT, eve.get(position).get_title());
		        		intent.putExtra(Intent.EXTRA_TEXT, eve.get(position).get_description());
		        		
		        		intent.setData(Uri.parse("mailto:"));
	        			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        		
		        		context.startActivity(intent);
	            	     
		                 return false;         
		             }
		         });
		         
		         ImageButton btFb = (ImageButton) view.findViewById(R.id.btFb);
		         btFb.setOnTouchListener(new View.OnTouchListener() {
		             
		             @Override
		             public boolean onTouch(View v, MotionEvent event) {
		            	 // Unlike the calendar and email buttons, this one logs the analytics call
		            	 // for every touch event of the press. Only ACTION_DOWN builds the share
		            	 // address and opens SharePopup.
		            	 String webtrendsString = "evento condiviso via facebook:" + eve.get(position).get_title(); 
		     			
		     			 try {
		     				 WebtrendsDataCollector.getInstance().onCustomEvent("eni_event", 
		     						 			webtrendsString, new HashMap<String,String>());
		     			 } catch (com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException e) {
		     				 //failed to properly handle the exception.
		     				 WebtrendsDataCollector.getInstance().getLog().e(e.getMessage());
		     			 }
		     			 Log.d("WEBTRENDS",webtrendsString);
		     			 
		            	if(event.getAction() == MotionEvent.ACTION_DOWN) {
	        				 // The inner share address carries the encoded event URL and title.
	        				 // That whole address is encoded again as the next parameter of the
	        				 // login page, so its own separators survive as one value.
	        				 String shareUrl = "https://www.facebook.com/login.php?next=" + Uri.encode("http://www.facebook.com/sharer.php?u=" + Uri.encode(eve.get(position).get_url()) + "&t=" + Uri.encode(eve.get(position).get_title()));   
		        	     
		        	     // The SharePopup is built with the address and the context, and no
		        	     // reference to it is kept.
		        	     new SharePopup(shareUrl, context);
	        			}
	            	     
		                 return false;         
		             }
		         });
		         
		         ImageButton btTwitter = (ImageButton) view.findViewById(R.id.btTwitter);
		         btTwitter.setOnTouchListener(new View.OnTouchListener() {
		             
		             @Override
		             public boolean onTouch(View v, MotionEvent event) {
		            	 // Like the Facebook button, this logs for every touch event and shares
		            	 // only on ACTION_DOWN.
		            	 String webtrendsString = "evento condiviso via twitter:" + eve.get(position).get_title(); 
		     			
		     			 try {
		     				 WebtrendsDataCollector.getInstance().onCustomEvent("eni_event", 
		     						 			webtrendsString, new HashMap<String,String>());
		     			 } catch (com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException e) {
		     				 //failed to properly handle the exception.
		     				 WebtrendsDataCollector.getInstance().getLog().e(e.getMessage());
		     			 }
		     			 Log.d("WEBTRENDS",webtrendsString);
		     			 
		            	if(event.getAction() == MotionEvent.ACTION_DOWN) {
	        				 // Title and URL are each encoded once, as the text and url parameters
	        				 // of the tweet address.
	        				 String shareUrl = "https://twitter.com/intent/tweet?text=" + Uri.encode(eve.get(position).get_title()) + "&url=" + Uri.encode(eve.get(position).get_url());
		        	     
		        	     new SharePopup(shareUrl, context);
	        			}
	            	     
		                 return false;         
		             }
		         });
	        // Returned with all listeners bound to this position.
	        return view;
	    }
	}
	
	/**
	 * The last touch position, in coordinates relative to the grid, is updated on every touch by
	 * the grid's touch listener.
	 */
	public int xPos, yPos;
}
