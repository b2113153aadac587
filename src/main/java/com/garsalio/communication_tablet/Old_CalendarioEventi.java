/*
 * Shows a monthly calendar of events in a grid, under a row of month buttons and two year buttons.
 * onCreateView reads the current month and year once into mese (1 to 12) and anno. Every button
 * changes only one of these two fields and then calls CaricaEventi, which rebuilds the header and
 * the grid from them. CaricaEventi calls getEventi each time, keeps the events whose date has the
 * same month and year, and hands them to calendarAdapter together with a layout offset.
 */
package com.garsalio.communication_tablet;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.garsalio.communication_tablet.models.EventiObj;
import com.garsalio.communicationtablet.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class Old_CalendarioEventi extends Fragment {

	public Button btOld;
	public Button btGen;
	public Button btFeb;
	public Button btMar;
	public Button btApr;
	public Button btMag;
	public Button btGiu;
	public Button btLug;
	public Button btAgo;
	public Button btSet;
	public Button btOtt;
	public Button btNov;
	public Button btDic;
	public Button btAnnoPrev;
	public Button btAnnoSucc;
	View myFragmentView;
	GridView gridView;
	/**
	 * mese and anno are shared by all click listeners and read by CaricaEventi, so they must be
	 * set before it first runs.
	 */
	public int mese;
	public int anno;

	@SuppressLint("SimpleDateFormat")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		myFragmentView = inflater.inflate(R.layout.calendarioeventi, container,false);
		
		gridView = (GridView)myFragmentView.findViewById(R.id.gridCalendarioEventi);
		
		View customNav = inflater.inflate(R.layout.title_bar, null);
		
		ImageView imgTitle = (ImageView) customNav.findViewById(R.id.imgTitle);
		// Picks the Italian title image when MainActivity.LANG is "it" and the English one for any
		// other value.
		imgTitle.setImageResource(MainActivity.LANG.equals("it")?R.drawable.titolo_eventi:R.drawable.titolo_eventi_en);
		
    	// getActionBar() is used without a null check, so the hosting activity must have an action
    	// bar.
    	ActionBar bar = getActivity().getActionBar();
    	bar.setTitle("");
    	bar.setCustomView(customNav);
    	
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());		
		// Calendar.MONTH counts from 0, so 1 is added to keep mese in the range 1 to 12.
		mese = cal.get(Calendar.MONTH) + 1;
		anno = cal.get(Calendar.YEAR);
			
		btAnnoPrev = (Button) myFragmentView.findViewById(R.id.btAnnoPrev);
		btAnnoPrev.setText(String.valueOf(anno -1));
		btAnnoSucc = (Button) myFragmentView.findViewById(R.id.btAnnoSucc);
		btAnnoSucc.setText(String.valueOf(anno + 1));
		
		btAnnoPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Changing anno and then relabelling keeps both labels one year on either side:
				// anno 100 becomes 99, and the buttons then read 98 and 100.
				anno = anno - 1;
				btAnnoPrev.setText(String.valueOf(anno-1));
				btAnnoSucc.setText(String.valueOf(anno+1));
				CaricaEventi();
				
			}
		});
		
		btAnnoSucc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				anno = anno + 1;
				btAnnoPrev.setText(String.valueOf(anno-1));
				btAnnoSucc.setText(String.valueOf(anno+1));
				CaricaEventi();
			}
		});
		
		// Each month button sets mese to its one-based number and reloads; the year stays as it
		// is.
		myFragmentView.findViewById(R.id.btGen).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mese=1;
				CaricaEventi();
				
			}
		});
		myFragmentView.findViewById(R.id.btFeb).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mese=2;
				CaricaEventi();
				
			}
		});
		myFragmentView.findViewById(R.id.btMar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mese=3;
				CaricaEventi();
				
			}
		});
		myFragmentView.findViewById(R.id.btApr).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mese=4;
				CaricaEventi();
				
			}
		});
		myFragmentView.findViewById(R.id.btMag).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mese=5;
				CaricaEventi();
				
			}
		});
		myFragmentView.findViewById(R.id.btGiu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mese=6;
				CaricaEventi();
				
			}
		});
		myFragmentView.findViewById(R.id.btLug).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mese=7;
				CaricaEventi();
				
			}
		});
		myFragmentView.findViewById(R.id.btAgo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mese=8;
				CaricaEventi();
				
			}
		});
		myFragmentView.findViewById(R.id.btSet).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mese=9;
				CaricaEventi();
				
			}
		});
		myFragmentView.findViewById(R.id.btOtt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mese=10;
				CaricaEventi();
				
			}
		});
		myFragmentView.findViewById(R.id.btNov).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mese=11;
				CaricaEventi();
				
			}
		});
		myFragmentView.findViewById(R.id.btDic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mese=12;
				CaricaEventi();
				
			}
		});

		// Loads the current month once and ignores any exception.
		try {
			CaricaEventi();
		}
		catch ( Exception e) {
		}
		
		// Only an exception that escapes this second call shows the alert. CaricaEventi already
		// catches errors from reading events and building the adapter, so only its header update
		// can reach this handler.
		try{
			CaricaEventi();
		}	
		catch (Exception e){
			
			AlertDialog.Builder miaAlert = new AlertDialog.Builder(myFragmentView.getContext());
           	miaAlert.setTitle("Error");
        	miaAlert.setMessage("Problema durante il caricamento dati, riprovare");
        	miaAlert.setPositiveButton("OK", 
        			new DialogInterface.OnClickListener() {                  	
                		@Override
                		public void onClick(DialogInterface dialog, int id) {
                			dialog.dismiss();
            			}
        	});

        	AlertDialog alert = miaAlert.create();
        	alert.show();
		}
		return myFragmentView;
	}
	

	
	/**
	 * Sets the header to the month name and year, then collects the events whose date falls in
	 * that month and year and shows them in the grid.
	 */
	private void CaricaEventi(){
		
		
		String strMese=null;
		
		// Within this class mese is only ever 1 to 12, so the default case is not reached from
		// here.
		switch (mese){
		case 1: strMese = "Gennaio"; break;
		case 2: strMese = "Febbraio"; break;
		case 3: strMese = "Marzo"; break;
		case 4: strMese = "Aprile"; break;
		case 5: strMese = "Maggio"; break;
		case 6: strMese = "Giugno"; break;
		case 7: strMese = "Luglio"; break;
		case 8: strMese = "Agosto"; break;
		case 9: strMese = "Settembre"; break;
		case 10: strMese = "Ottobre"; break;
		case 11: strMese = "Novembre"; break;
		case 12: strMese = "Dicembre"; break;
		default: strMese = "";
		}
		
		strMese = strMese + " " + String.valueOf(anno);
		
		TextView txtMese = (TextView) myFragmentView.findViewById(R.id.monthName);
		txtMese.setText(strMese);
		
	    DisplayMetrics metrics = myFragmentView.getContext().getApplicationContext().getResources().getDisplayMetrics();
	    
	    EventiObj ev = new EventiObj();
	    
	    // month and year as "MMyyyy", to compare with each event date
	    String _dt = String.format("%1$2s",String.valueOf(mese)).replace(' ', '0') + String.format("%1$4s",String.valueOf(anno)).replace(' ', '0');
	    
	    List<EventiObj> events = new ArrayList<EventiObj>();
	    
	    try {
	    	
	    	// Any exception from getEventi or from the loop skips setAdapter, so the grid keeps
	    	// its previous contents.
	    	for (EventiObj object : ev.getEventi("eventi")){
	    		
	    		// Formats each event date with the same MMyyyy pattern as _dt, so equal strings
	    		// mean the same month and year. For example, mese 3 and anno 987, padded to two
	    		// and four digits, give "030987".
	    		String dt = new SimpleDateFormat("MMyyyy").format(object.get_date());
	    		System.out.println("TS = " + object.get_date() + " -- Dt = " + dt + " -- _DT = " + _dt);
	    		if (dt.equals(_dt)){
	    			events.add(object);
	    		}
	    	}

	    	TextView nomeMese = (TextView) myFragmentView.findViewById(R.id.monthName);
	    	// getHeight is 0 until the views are laid out, so during the calls from onCreateView
	    	// the offset is 0. Later calls from the buttons pass the real heights of the header
	    	// and the month table.
	    	int h1 = nomeMese.getHeight();
	    	TableLayout Mesi = (TableLayout)myFragmentView.findViewById(R.id.tabMesi);
	    	int h2 = Mesi.getHeight();
	    	int offset = h1 + h2;
	    	// Passes mese - 1, undoing the +1 applied when mese was read from Calendar.MONTH.
	    	gridView.setAdapter(new calendarAdapter(myFragmentView.getContext(), mese - 1, anno, metrics, events, offset));
			
	    } catch (Exception e) {
	    	
	    }
		
	}
	
}
