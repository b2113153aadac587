/*
 * Shows the glossary as a grid with an A–Z side index and a detail panel that slides in over it.
 * The first creation loads the terms through GlossarioObj.getGlossario into the static glossario
 * list and inserts letter headers and blank padding entries into it. The static CARICATO flag then
 * makes later creations reuse that prepared list. The adapter, the item-click handler and the
 * side-index letters all index that same list, so positions must stay aligned with it. ViewDetail
 * couples the click handler and the close button so only one term is shown at a time, and
 * analytics events are sent on opening and on each click.
 */
package com.garsalio.communication_tablet;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsalio.communication_tablet.models.GlossarioObj;
import com.garsalio.communicationtablet.R;
import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

import java.util.HashMap;
import java.util.List;

@SuppressLint({ "NewApi", "ResourceAsColor" })
public class Glossario extends Fragment  {

	View myFragmentView;
	// Static, so it outlives the fragment; it becomes true only after the headers were inserted,
	// and stays false after a load error so the next creation retries.
	public static boolean CARICATO = false;
	Animation inAnimation;
    Animation outAnimation;

	ViewGroup detail = null;

	// True while the detail panel is hidden. A grid click opens the panel and clears it; later
	// clicks then only send analytics until the close button sets it back.
	boolean ViewDetail = true;

	ViewGroup cont;
	// Lettere
	static String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
		"S", "T", "U", "V", "W", "X", "Y", "Z" };

	private int indexListSize;
	private int sideIndexHeight;
	private static float sideIndexY;
	private static float sideIndexX;
	GridView gridView;
	/** The list of data items */
	static List<GlossarioObj> glossario;

	LayoutInflater infl;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myFragmentView = inflater.inflate(R.layout.glossario, container, false);

		String webtrendsString = "apertura sezione";
		try {
			WebtrendsDataCollector.getInstance().onCustomEvent("glossario",
					webtrendsString, new HashMap<String, String>());
		} catch (IllegalWebtrendsParameterValueException e) {
			WebtrendsDataCollector.getInstance().getLog().e(e.getMessage());
		}
		android.util.Log.d("WEBTRENDS", webtrendsString);

		if (MainActivity.LANG.equals("it")) 
			MainActivity.titleBar.setImageResource(R.drawable.titolo_glossario);
		else
			MainActivity.titleBar.setImageResource(R.drawable.titolo_glossario_en);
	
		
		detail = (ViewGroup) myFragmentView.findViewById(R.id.GlossarioDetail);
		inAnimation = AnimationUtils.loadAnimation(myFragmentView.getContext(),
                R.anim.slide_in_right);
        outAnimation = AnimationUtils.loadAnimation(myFragmentView.getContext(),
                R.anim.slide_out_right);

        gridView = (GridView) myFragmentView.findViewById(R.id.gridGlossario);
		
		ImageButton closeButton = (ImageButton) myFragmentView.findViewById(R.id.closeGlossario); 
		// Hides the panel on ACTION_DOWN and returns false so the button still gets its normal
		// touch handling.
		closeButton.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					detail.setAnimation(outAnimation);
					detail.startAnimation(outAnimation);
					detail.setVisibility(View.INVISIBLE);
					ViewDetail = true;
				}
				return false;
			}
		});
			
		if (!CARICATO)
		{
			try
			{
				GlossarioObj glo = new GlossarioObj();
				glossario = glo.getGlossario();
				
				int indice = 0;
				String TmpLettera,lettera;
				TmpLettera = "";
				lettera = "";
				// indice is the current term's position in the growing list, while pos only bounds
				// the loop. For a new first letter a separator entry holding the letter and a
				// blank separator are inserted before the term. If indice is odd, a blank
				// non-separator goes in first so every header lands on an even index. With Acqua,
				// Ancora, Boa the result is A, blank, Acqua, Ancora, pad, B, blank, Boa, with
				// headers at 0 and 4. Iterations past the list's end fail in get and insert
				// nothing.
				for (int pos = 0; pos< glossario.size();pos++)
				{
					
					try
					{
						// An empty word throws here; the catch keeps the previous letter, so that
						// term joins the previous group.
						TmpLettera = glossario.get(indice).get_word().substring(0,1).toUpperCase();
					}
					catch (Exception e1) {}
					if (!TmpLettera.equals(lettera))
						{
						try
						{
						
							if (indice % 2 == 1 && pos > 0)
							{
								glossario.add(indice,new GlossarioObj( " ",false));
								indice++;
							}
							glossario.add(indice,new GlossarioObj( TmpLettera,true));
							indice++;
							glossario.add(indice,new GlossarioObj( " ",true));
						}
						catch (Exception e1) {}
						}
					indice++;
					lettera = TmpLettera;
				}
				
				
				
				CARICATO = true;
			}
			catch (Exception e11)
			{
				AlertDialog.Builder miaAlert = new AlertDialog.Builder(myFragmentView.getContext());
				miaAlert.setTitle("Error");
				miaAlert.setMessage(getResources().getString(R.string.problemaCaricamentoDati));
				miaAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				AlertDialog alert = miaAlert.create();
				alert.show();

			}
		}	
		// Null only if no load has ever succeeded. The adapter receives this same list instance,
		// so grid positions match the lookups below.
		if (glossario != null)
		{
			try
			{
			gridView.setAdapter(new GlossarioAdapter(gridView,myFragmentView.getContext(),glossario));
			DrawLetters();
			}
			catch (Exception w)
			{}
		}
		
		gridView.setOnItemClickListener(new OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View v,
	                int position, long id) {


	        	// position also counts header and padding entries, so clicking one of them logs
	        	// and shows that entry's own word.
	        	String webtrendsString = "ricerca parola:" + glossario.get(position).get_word();
	    		try {
	    			WebtrendsDataCollector.getInstance().onCustomEvent("glossario",
	    					webtrendsString, new HashMap<String, String>());
	    		} catch (IllegalWebtrendsParameterValueException e) {
	    			WebtrendsDataCollector.getInstance().getLog().e(e.getMessage());
	    		}
	    		android.util.Log.d("WEBTRENDS", webtrendsString);

	        	if (ViewDetail)
	        	{
	        	detail.setAnimation(inAnimation);
	        	detail.startAnimation(inAnimation);
	        	detail.setVisibility(View.VISIBLE);
	        	

	        	
	        	try
	        	{
	        	TextView txtTitoloGlo = (TextView) myFragmentView.findViewById(R.id.txtGloParola);        	
	        	txtTitoloGlo.setText(glossario.get(position).get_word());
	        	
	        	TextView txtTestoGlo = (TextView) myFragmentView.findViewById(R.id.txtGloTesto);        	
	        	txtTestoGlo.setText(glossario.get(position).get_description());
	        	
	        	ViewDetail = false;
	        	}
	        	catch (Exception e)
	        	{
	 
	        	}
	        	}
	        }
	    });
		
		return myFragmentView;
	}
	
	// Lettere laterali
	public void DrawLetters()
	{
		final LinearLayout sideIndex = (LinearLayout) myFragmentView.findViewById(R.id.sideIndex);
		sideIndexHeight = sideIndex.getHeight();
		sideIndex.removeAllViews();
		// TextView for every letter in the array
		indexListSize = LETTERS.length;

		// measure(0, 0) passes UNSPECIFIED specs, so getMeasuredHeight below has a value even
		// before layout.
		myFragmentView.measure(0,0);
		
		int sideIndexUnits = (int) Math.floor(sideIndex.getMeasuredHeight() / 25);
		int indexMaxSize = 24;
		int tmpIndexListSize = indexListSize;
		
		// Halves until the count fits 24: 26 becomes 13, and ratio is 26 / 13 = 2, computed in
		// integer arithmetic before widening to double.
		while(tmpIndexListSize > indexMaxSize){
			tmpIndexListSize=tmpIndexListSize/2;
		}
		
		double ratio = indexListSize / tmpIndexListSize;

		for (int letterIndex = 0; letterIndex < indexListSize; letterIndex++) {
        	
		    String tmpLetter = LETTERS[letterIndex];

		    TextView tmpTV = new TextView(myFragmentView.getContext());
		    tmpTV.setText(tmpLetter);
		    tmpTV.setTag(tmpLetter);
		    tmpTV.setGravity(Gravity.CENTER);
		    tmpTV.setTextColor(getResources().getColor(R.color.black));
		    
		    tmpTV.setTextSize(20);
		    android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		       LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);

		    tmpTV.setLayoutParams(params);

		    tmpTV.setOnClickListener(new OnClickListener() {
		        public void onClick(View view) {
		        	
		            String lettera = view.getTag().toString();
		            int pos = 0;
		            for(int i=0;i < glossario.size();i++)
		            {
		            	if (glossario.get(i).get_word().equals(lettera))
		            	{
		            		pos = i;
		            		break;
		            	}
		            }
		            gridView.setSelection(pos);
		        }
		    });

		    sideIndex.addView(tmpTV);

		}
	}
}
