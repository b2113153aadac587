/*
 * Shows a paged grid of press releases that ComunicatiStampaObj fetches, with a search box and a
 * slide-in detail pane for the tapped entry. Loading fills the static list comunicati.
 * progressShowData pads that list to a whole number of pages, works out the page bounds and button
 * states, and hands a new ComunicatiStampaAdapter the same list plus the start index. A grid click
 * turns the cell position into an absolute index in Selected, then fills the detail pane and wires
 * the save and share buttons; those buttons read comunicati.get(Selected) when they fire. The
 * ViewDetail flag links the grid click and the close button, so the pane is only filled while it
 * is hidden.
 */
package com.garsalio.communication_tablet;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsalio.communicationtablet.R;
import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class ComunicatiStampa extends Fragment {

	/**
	 * Static, so once a load succeeds, later instances of the fragment reuse the static comunicati
	 * list instead of fetching again. It stays false after a failed load, so the next onCreateView
	 * tries again.
	 */
	public static boolean CARICATO = false;
	public ImageButton closeButton;
	public ImageButton MyLibraryBtn;
	public ImageButton btnNext;
	public ImageButton btnPre;

	ViewGroup detail = null;
	View myFragmentView;
	Animation inAnimation;
	Animation outAnimation;
	GridView gridView;

	/**
	 * True while the detail pane is closed. A grid click fills and opens the pane only in that
	 * state and sets this to false; the close button sets it back to true.
	 */
	boolean ViewDetail = true;
	/**
	 * One-based page number. Page n covers list indices from displayPerPage*(n-1) up to, but not
	 * including, displayPerPage*n.
	 */
	public int currentPage = 1;
	public int displayPerPage = 12;

	/**
	 * Absolute list index of the first cell on the current page, recomputed by progressShowData
	 * and copied into each new adapter. indexRowEnd is never assigned in this class.
	 */
	public int indexRowStart = 0;
	public int indexRowEnd = 0;
	public int TotalRows = 0;
	
	/**
	 * Absolute index into comunicati of the last tapped cell. The save and share listeners read it
	 * when they fire, not when they are attached.
	 */
	public int Selected = 0;
	
	/**
	 * Shared across instances and replaced wholesale by a search. progressShowData appends empty
	 * padding entries to it in place.
	 */
	public static List<ComunicatiStampaObj> comunicati;

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is not attached to container here; returning it from onCreateView leaves
		// attachment to the fragment framework.
		myFragmentView = inflater.inflate(R.layout.comunicatistampa, container, false);
				
		// "it" picks the Italian title image; any other value picks the English one.
		MainActivity.titleBar.setImageResource((MainActivity.LANG.equals("it")) ? R.drawable.titolo_comunicati : R.drawable.titolo_comunicati_en);
		
		detail = (ViewGroup) myFragmentView.findViewById(R.id.ComunicatiStampaDetail);
		inAnimation = AnimationUtils.loadAnimation(myFragmentView.getContext(),
				R.anim.slide_in_right);
		outAnimation = AnimationUtils.loadAnimation(myFragmentView.getContext(),
				R.anim.slide_out_right);

		gridView = (GridView) myFragmentView.findViewById(R.id.gridComunicatiStampa);
		
		btnNext = (ImageButton) myFragmentView.findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// There is no bound check here; progressShowData disables btnNext on the last
				// page, so this button cannot move past TotalPage.
				currentPage = currentPage + 1;
				progressShowData();
			}
		});

		btnPre = (ImageButton) myFragmentView.findViewById(R.id.btnPre);
		btnPre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Likewise, btnPre is disabled on page 1, which keeps currentPage at 1 or above.
				currentPage = currentPage - 1;
				progressShowData();
			}
		});

		closeButton = (ImageButton) myFragmentView.findViewById(R.id.closeComunicatiStampa);
		closeButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Only the down event closes the pane. Returning false leaves the event
				// unconsumed, so the button still gets its normal touch handling. Resetting
				// ViewDetail lets the next grid click fill the pane again.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {					
					detail.setAnimation(outAnimation);
					detail.startAnimation(outAnimation);
					detail.setVisibility(View.INVISIBLE);
					ViewDetail = true;
				}
				return false;
			}
		});

		MyLibraryBtn = (ImageButton) myFragmentView.findViewById(R.id.addMyLibrary);

		
		ImageButton btCerca = (ImageButton) myFragmentView.findViewById(R.id.btnCerca);
		btCerca.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {

				EditText editTxt = (EditText) myFragmentView.findViewById (R.id.txtCerca);				
				Editable txtcerca = editTxt.getText();
				// The blank ComunicatiStampaObj exists only to call the fetch method. The box text
				// is sent as a title filter, and an empty box fetches the unfiltered list.
				ComunicatiStampaObj cs = new ComunicatiStampaObj();
				
				try
				{				
					// If the fetch throws, this assignment never happens, so the previous list and
					// page stay on screen behind the alert.
					comunicati = cs.getComunicatiStampa(txtcerca.toString());
					// Back to page 1, because the new result may have fewer pages than the current
					// page number.
					currentPage = 1;
					progressShowData();
				}
				catch (Exception ex)
				{					
					System.out.print(ex.getMessage());
					new AlertDialog.Builder(myFragmentView.getContext()).setTitle("Error").setMessage(getResources().getString(R.string.problemaCaricamentoDati)).setPositiveButton("OK", null).show();
				}
			}			
		});
				
		// This load runs after the buttons are found, because progressShowData below enables and
		// disables them.
		if (!CARICATO)
		{

			ComunicatiStampaObj obj = new ComunicatiStampaObj();
			try {				
				// On failure comunicati keeps its previous value, which is null on a first start.
				// progressShowData then throws on size() and shows its own alert as well.
				comunicati = obj.getComunicatiStampa("");
				CARICATO = true;
			} catch (Exception e1) {
				
				AlertDialog.Builder miaAlert = new AlertDialog.Builder(myFragmentView.getContext());
				miaAlert.setTitle("Error");
				miaAlert.setMessage(getResources().getString(R.string.problemaCaricamentoDati));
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
		
		}

		// Draws page currentPage. That is an instance field, so a new fragment starts on page 1
		// even when it reuses the list.
		progressShowData();
		
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View v,
					int position, long id) {
				
				// Position is relative to the page: on page 3 with 12 per page, position 4 gives
				// Selected = 24 + 4 = 28. This runs even while the pane is already open, and the
				// share and save buttons then act on the new entry.
				Selected = indexRowStart + position;

				if (ViewDetail) {	
					
					detail.setAnimation(inAnimation);
					detail.startAnimation(inAnimation);
					detail.setVisibility(View.VISIBLE);

					try
					{

						// Sends an analytics custom event under "comunicati_stampa". The data map
						// is empty, so only the name, which embeds the title, carries information.
						// A collector failure is logged and does not stop the pane from being
						// filled.
						String eventName = "comunicato aperto:" + comunicati.get(Selected).get_titolo();
						HashMap<String, String> data = new HashMap<String, String>();
				        try 
				        {
				        	final WebtrendsDataCollector collector = WebtrendsDataCollector.getInstance();
				        	collector.onCustomEvent("comunicati_stampa",eventName, data);
				        } 
				        catch (IllegalWebtrendsParameterValueException f) 
				        {
				        	WebtrendsDataCollector.getInstance().getLog().e(f.getMessage());
				        }
				        Log.d("WEBTRENDS", eventName);

						TextView txtTitolo = ((TextView) myFragmentView.findViewById(R.id.txtTitolo));
						txtTitolo.setText(comunicati.get(Selected).get_titolo());

						@SuppressWarnings("deprecation")
						SimpleDateFormat currentDate = new SimpleDateFormat("dd MMMM yyyy");
						TextView txtData = ((TextView) myFragmentView
								.findViewById(R.id.txtData));
						txtData.setText(currentDate.format(comunicati.get(Selected).get_newsDate()));

						WebView txtBody = (WebView) myFragmentView
								.findViewById(R.id.txtBody);

						// The body HTML from the feed is rendered with JavaScript enabled. Because
						// the base URL is null, relative references in it have no server to
						// resolve against.
						txtBody.getSettings().setJavaScriptEnabled(true);
						txtBody.loadDataWithBaseURL(null, comunicati.get(Selected).get_content_body(), "text/html", "utf-8", null);

						// Set only after every field above was filled. If any step throws, the
						// catch hides the pane and ViewDetail stays true, so the next click tries
						// again.
						ViewDetail = false;
												
						// Listeners are attached again on each open, replacing the previous ones,
						// and they look up Selected at click time.
						MyLibraryBtn.setOnClickListener(new View.OnClickListener() {
							
							@SuppressWarnings("deprecation")
							@Override
							public void onClick(View v) {
								
								MyLibraryObj MyLib = new MyLibraryObj(myFragmentView.getContext());
								SimpleDateFormat currentDate = new SimpleDateFormat("dd MMMM yyyy");
								
								// Stores the entry under TYPE_COMUNICATI with its key, formatted
								// date, title, abstract and link. A confirmation appears only when
								// Add returns true; a false result shows nothing.
								boolean esito = MyLib.Add(MyLibraryObj.TYPE_COMUNICATI, 
										comunicati.get(Selected).get_content_key(),
										currentDate.format(comunicati.get(Selected).get_newsDate()),
										comunicati.get(Selected).get_titolo(),
										comunicati.get(Selected).get_abstract(),
										comunicati.get(Selected).get_url());
											
								if (esito) {
									
									AlertDialog.Builder miaAlert = new AlertDialog.Builder(myFragmentView.getContext());
									miaAlert.setTitle("MyLibrary");
									miaAlert.setMessage((getResources().getString(R.string.comunicatoInserito)));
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
								
							}
							
						});
						
						//***********************************************
						// Share
						ImageButton btEmail = (ImageButton) myFragmentView.findViewById(R.id.btEmail);
						btEmail.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								// Only the down event opens the mail composer; other touch events
								// return early without logging.
								if (event.getAction() != MotionEvent.ACTION_DOWN) return false;
								
								String eventName = "evento condiviso via email:" + comunicati.get(Selected).get_titolo();
								HashMap<String, String> data = new HashMap<String, String>();
						        try 
						        {
						        	final WebtrendsDataCollector collector = WebtrendsDataCollector.getInstance();
						        	collector.onCustomEvent("comunicati_stampa",eventName, data);
						        } 
						        catch (IllegalWebtrendsParameterValueException f) 
						        {
						        	WebtrendsDataCollector.getInstance().getLog().e(f.getMessage());
						        }
						        Log.d("WEBTRENDS", eventName);
								
								// ACTION_SENDTO with a bare "mailto:" URI is answered only by mail
								// apps. The title becomes the subject and the entry's link the
								// body. setData clears any type set earlier, so the intent carries
								// only the URI.
								Intent intent = new Intent(Intent.ACTION_SENDTO);
				                intent.setType("text/plain");
				                intent.putExtra(Intent.EXTRA_SUBJECT, comunicati.get(Selected).get_titolo());
				                intent.putExtra(Intent.EXTRA_TEXT, comunicati.get(Selected).get_url());
				                
				                intent.setData(Uri.parse("mailto:"));
				                // NEW_TASK starts the mail app in its own task.
				                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				                startActivity(intent);
								return false;
							}
						});
						
						// Facebook					
						ImageButton btFb = (ImageButton) myFragmentView.findViewById(R.id.btFb);
						btFb.setOnTouchListener(new View.OnTouchListener() {
							
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								
								// Unlike the email button, this sends the analytics event for
								// every touch event, before the ACTION_DOWN test. Only the popup
								// is limited to the down event.
								String eventName = "evento condiviso via facebook:" + comunicati.get(Selected).get_titolo();								
								HashMap<String, String> data = new HashMap<String, String>();
								
						        try 
						        {
						        	final WebtrendsDataCollector collector = WebtrendsDataCollector.getInstance();
						        	collector.onCustomEvent("comunicati_stampa",eventName, data);
						        } 
						        catch (IllegalWebtrendsParameterValueException f) 
						        {
						        	WebtrendsDataCollector.getInstance().getLog().e(f.getMessage());
						        }
						        Log.d("WEBTRENDS", eventName);
								
								if (event.getAction() == MotionEvent.ACTION_DOWN) {
									// The link and title are encoded as parameters of the sharer
									// URL. That whole URL is then encoded again as the next
									// parameter of the login page, so it passes through as a
									// single value.
									String tmpUrl = "https://www.facebook.com/login.php?next=" + Uri.encode("http://www.facebook.com/sharer.php?u=" + Uri.encode(comunicati.get(Selected).get_url()) + "&t=" + Uri.encode(comunicati.get(Selected).get_titolo()));
									// SharePopup is constructed only for its effect; the reference
									// is not kept.
									new SharePopup(tmpUrl , myFragmentView.getContext());
								}
								
								return false;
							}
						});
						
						// Twitter
						ImageButton btTwitter = (ImageButton) myFragmentView.findViewById(R.id.btTwitter);
						btTwitter.setOnTouchListener(new View.OnTouchListener() {
							
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								
								String eventName = "evento condiviso via twitter:" + comunicati.get(Selected).get_titolo();								
								HashMap<String, String> data = new HashMap<String, String>();
								
						        try 
						        {
						        	final WebtrendsDataCollector collector = WebtrendsDataCollector.getInstance();
						        	collector.onCustomEvent("comunicati_stampa",eventName, data);
						        } 
						        catch (IllegalWebtrendsParameterValueException f) 
						        {
						        	WebtrendsDataCollector.getInstance().getLog().e(f.getMessage());
						        }
						        Log.d("WEBTRENDS", eventName);
						        																
								if (event.getAction() == MotionEvent.ACTION_DOWN) {
									// The title and link are each encoded once, as query
									// parameters of the tweet intent page.
									String tmpUrl = "https://twitter.com/intent/tweet?text=" + Uri.encode(comunicati.get(Selected).get_titolo()) + "&url=" + Uri.encode(comunicati.get(Selected).get_url());					
									new SharePopup(tmpUrl,myFragmentView.getContext());
								}
							
								return false;
							}
						});
						
					}
					catch (Exception ex)
					{
						// an entry that cannot fill the detail (a padding cell) closes it again
						detail.clearAnimation();
						detail.setVisibility(View.INVISIBLE);
					}
				}
			}
		});

		return myFragmentView;

	}

	/**
	 * Pads the list, derives paging values from it, updates the buttons and installs a new
	 * adapter. Any exception, including one from a null list, ends in an alert instead of reaching
	 * the caller.
	 */
	public void progressShowData() {

		try
		{

			int tmp = comunicati.size();
			int resto = 0;
			
			// Padding makes the list length a multiple of displayPerPage, so every page fills the
			// grid. With 5 entries, resto = 12 - 5 = 7, giving 12 entries. With 25, 25 % 12 = 1
			// and (12 - 1) % 12 = 11, giving 36. With 24, (12 - 0) % 12 = 0, so a second call on a
			// padded list adds nothing. An empty list gets 12 blank entries.
			if (tmp < displayPerPage)
			{
				resto = displayPerPage - tmp;
			}
			else
			{
				resto = (displayPerPage - tmp % displayPerPage) % displayPerPage;
			}
			
			for (int k=0; k < resto ; k++)
			{
				// Blank entries have all fields null. The adapter shows them as empty cells, and a
				// click on one fails while filling the pane.
				comunicati.add(new ComunicatiStampaObj());			
			}
		
			TotalRows = comunicati.size();
			// For page 3 with 12 per page: 12*3 - 12 = 24.
			indexRowStart = displayPerPage * currentPage - displayPerPage;
	
			int TotalPage = 0;        
	        // After padding, TotalRows is a multiple of displayPerPage, so the last branch matters
	        // only for an unpadded count. For example, 36 rows give 3 pages, and 12 or fewer rows
	        // give 1.
	        if(TotalRows <= displayPerPage){
	                TotalPage = 1;
	        } else if((TotalRows % displayPerPage) == 0){
	                TotalPage = TotalRows / displayPerPage;
	        } else {
	                TotalPage = TotalRows / displayPerPage + 1;
	        }
	        
	        // Using >= rather than == also disables Next if currentPage is somehow past the end.
	        if (currentPage >= TotalPage)
	        {
	        	btnNext.setEnabled(false);
	        }
	        else
	        {
	        	btnNext.setEnabled(true);        	
	        }
	  
	        if (currentPage <= 1)
	        {
	        	btnPre.setEnabled(false);
	        }
	        else
	        {
	        	btnPre.setEnabled(true);        	
	        }
	
			// Display Data
			ComunicatiStampaAdapter CSA = new ComunicatiStampaAdapter(gridView, myFragmentView.getContext(), comunicati);
			CSA.TotalRows = this.TotalRows;
			CSA.indexRowStart = this.indexRowStart;
			CSA.displayPerPage = this.displayPerPage;
			gridView.setAdapter(CSA);
			gridView.setVerticalScrollBarEnabled(false);
	
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			AlertDialog.Builder miaAlert = new AlertDialog.Builder(myFragmentView.getContext());
			miaAlert.setTitle("Error");
			// Unlike the other alerts, this message is a fixed Italian string, not a string
			// resource.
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

	}
}
