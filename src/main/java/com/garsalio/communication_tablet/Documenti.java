/*
 * Shows a paged grid of documents filtered by category and year, with popup menus to change either
 * filter and a per-document popup listing its attachments. onCreateView loads the first list once
 * per process into static fields, then wires the next/previous buttons, the two filter menus and
 * the grid listeners. progressShowData pads the list to whole pages, works out the page window and
 * button states, and installs a fresh DocumentiAdapter. Each filter change reloads documenti and
 * resets currentPage to 1 before redrawing. Each grid tap maps the on-page position to an absolute
 * index through indexRowStart and opens the attachment popup near the last touch point.
 */
package com.garsalio.communication_tablet;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garsalio.communicationtablet.R;
import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class Documenti extends Fragment {

	View myFragmentView;
	AlertDialog mAlertDialog;
	GridView gridView;
	ListView mListview;
	Button mButton, mButton_Sample;
	/**
	 * Absolute index in documenti of the last tapped document; the popup's buttons read it when
	 * they are clicked.
	 */
	public int Selected;
	/**
	 * Last touch coordinates on the grid, recorded by the touch listener and used to place the
	 * attachment popup.
	 */
	public int xPos;
	public int yPos;
	public ImageButton btnNext;
	public ImageButton btnPre;
	ViewGroup detail = null;
	boolean ViewDetail = true;
	static String categoria = "";
	static String anno = "";
	ArrayAdapter<String> adpter;
	String[] values;
	Animation inAnimation, outAnimation;
	/**
	 * These are static, so the first load and the category list survive fragment recreation. Later
	 * instances reuse documenti and categories instead of fetching them again, and categoria and
	 * anno (above) name the filter that documenti was loaded with.
	 */
	public static boolean CARICATO = false;
	public static List<DocumentiObj> documenti;
	static List<String> categories;
	private PopupMenu popupMenu;
	private PopupMenu popupMenuYear;
	private PopupMenu popupMenuDownload;
	/**
	 * One-based page number; progressShowData turns it into indexRowStart, so every change to it
	 * is followed by that call.
	 */
	public int currentPage = 1;
	public int displayPerPage = 12;
	/**
	 * Index in documenti of the first row on the current page, e.g. page 3 with 12 per page starts
	 * at 24.
	 */
	public int indexRowStart = 0;
	public int indexRowEnd = 0;
	/**
	 * Size of documenti after padding, a multiple of displayPerPage once progressShowData has
	 * completed.
	 */
	public int TotalRows = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myFragmentView = inflater.inflate(R.layout.documenti, container,
				false);
		
		String webtrendsString = "accesso sezione";
		try {
			// Records an analytics event for entering the section; a rejected parameter is only
			// logged, so the view still builds.
			WebtrendsDataCollector.getInstance().onCustomEvent("documenti", webtrendsString,new HashMap<String, String>());
		} catch(IllegalWebtrendsParameterValueException e){
			WebtrendsDataCollector.getInstance().getLog().e(e.getMessage());
		}
		Log.d("WEBTRENDS", webtrendsString);
		MainActivity.titleBar.setImageResource(MainActivity.LANG.equals("it") ? R.drawable.titolo_documenti : R.drawable.titolo_documenti_en);
		gridView = (GridView) myFragmentView.findViewById(R.id.gridDocumenti);

		btnNext = (ImageButton) myFragmentView.findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// progressShowData disables btnNext on the last page and btnPre on the first,
				// which is what keeps currentPage within range here.
				currentPage++;
				progressShowData();
			}
		});

		btnPre = (ImageButton) myFragmentView.findViewById(R.id.btnPre);
		btnPre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentPage--;
				progressShowData();
			}
		});

		// Only the first instance loads; later ones reuse the static list and keep the last chosen
		// filters.
		if (!CARICATO) {
			anno = Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
			categoria = "bil-rap";
			try {
				DocumentiObj doc = new DocumentiObj();
				documenti = doc.getDocumenti(categoria, anno);
				// If the current year has no documents, fall back to the previous year, and anno
				// keeps whichever year was used.
				if(documenti.size()==0){
					 anno = Integer.toString(Calendar.getInstance().get(Calendar.YEAR) - 1);
					 documenti = doc.getDocumenti(categoria, anno);
				}
				categories = doc.getDocumentiCategory();
				// Set only after both loads succeed, so after a failure the next instance tries
				// again.
				CARICATO = true;
			} catch (Exception e1) {
						AlertDialog.Builder miaAlert = new AlertDialog.Builder(myFragmentView.getContext());
						miaAlert.setTitle("Error");
						miaAlert.setMessage(getResources().getString(R.string.problemaCaricamentoDati));	
						miaAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {		
			   			public void onClick(DialogInterface dialog, int id){
						dialog.dismiss();
			   			}
						});
						miaAlert.create().show();
			}
		}

		// Draws the first page before the menus are built; the category and year menu listeners
		// call it again after reloading.
		progressShowData();

		try {

			// POPUP CATEGORIE
			popupMenu = new PopupMenu(myFragmentView.getContext(),(Button)myFragmentView.findViewById(R.id.btCategory));
			String cat = "";
			// Each entry is key_label: the key goes to getDocumenti and the label is shown. The
			// menu item id is the list index, which the click listener uses to find the entry
			// again, and cat ends as the label of the active category.
			for (int i = 0; i < categories.size(); i++) {
				String arr[] = categories.get(i).split("_");
				if (arr[0].equals(categoria)) {
					cat = arr[1];
				}
				popupMenu.getMenu().add(Menu.NONE, i, Menu.NONE, arr[1]);
			}

			final Button btCategory = (Button) myFragmentView.findViewById(R.id.btCategory);
			final Button btAnno = (Button) myFragmentView.findViewById(R.id.btAnno);

			btCategory.setText(cat);
			btAnno.setText(anno);
			// Keeps the year button hidden when the view is rebuilt on one of the year-less
			// categories.
			if (categoria.equals("resp-imp")|| categoria.equals("corp-gov") || categoria.equals("analisi"))
				btAnno.setVisibility(View.GONE);
			popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					String[] arr = categories.get(item.getItemId()).split("_");
					try {
						DocumentiObj doc = new DocumentiObj();
						// These categories are not split by year, so the year button is hidden and
						// an empty year is passed. The buttons change once the documents are loaded.
						if (arr[0].equals("resp-imp")|| arr[0].equals("corp-gov") || arr[0].equals("analisi")){
							documenti = doc.getDocumenti(arr[0],"");
							btAnno.setVisibility(View.GONE);
						}
						else {
							// Dated categories reuse the year currently selected, so switching
							// category keeps the year filter.
							documenti = doc.getDocumenti(arr[0],anno);
							btAnno.setVisibility(View.VISIBLE);
						}
						btCategory.setText(arr[1]);
						// The filter fields and page change only after the load succeeds, so on
						// failure the previous list and labels stay in place.
						categoria = arr[0];
						currentPage = 1;
						progressShowData();
					} catch (Exception e) {
						new AlertDialog.Builder(myFragmentView.getContext()).setTitle("Error").setMessage(getResources().getString(R.string.problemaCaricamentoDati)).setPositiveButton("OK", null).show();
					}
					return false;
				}
			});

			myFragmentView.findViewById(R.id.btCategory).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupMenu.show();
				}
			});

			// POPUP ANNO
			popupMenuYear = new PopupMenu(myFragmentView.getContext(),(Button) myFragmentView.findViewById(R.id.btAnno));
			// Offers the current year and the nine before it; each item id is the year itself, so
			// the listener reads the year straight from getItemId.
			int tmpAnno = Calendar.getInstance().get(Calendar.YEAR);
			for (int i = tmpAnno; i > (tmpAnno - 10); i--) {
				popupMenuYear.getMenu().add(Menu.NONE, i, Menu.NONE,
						Integer.toString(i));
			}

			popupMenuYear.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					try {
						DocumentiObj doc = new DocumentiObj();
						// Reloads with the current category; the year-less categories hide this
						// button, so this is reached from dated ones.
						documenti = doc.getDocumenti(categoria, Integer.toString(item.getItemId()));
						btAnno.setText(Integer.toString(item.getItemId()));
						anno = Integer.toString(item.getItemId());
						currentPage = 1;
						progressShowData();
					} catch (Exception e) {
						new AlertDialog.Builder(myFragmentView.getContext()).setTitle("Error").setMessage(getResources().getString(R.string.problemaCaricamentoDati)).setPositiveButton("OK", null).show();
					}
					return false;
				}
			});

			myFragmentView.findViewById(R.id.btAnno).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupMenuYear.show();
				}
			});

			gridView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					xPos = (int) event.getX();
					yPos = (int) event.getY();
					// Returns false so the touch still reaches the grid and item clicks fire; only
					// the coordinates are kept.
					return false;
				}
			});
			
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						final int position, long id) {
					
					// Logs the opened document's title as an analytics event before the popup is
					// built.
					String webtrendsString = "documento aperto:" + documenti.get(indexRowStart + position).get_title();
					try {
					WebtrendsDataCollector.getInstance().onCustomEvent("documenti", webtrendsString,new HashMap<String, String>());
					} catch(IllegalWebtrendsParameterValueException e){
					WebtrendsDataCollector.getInstance().getLog().e(e.getMessage());
					}
					Log.d("WEBTRENDS", webtrendsString);
				
					// grid positions are relative to the current page
					Selected = indexRowStart + position;
                
					try {
						 // The selected document's attachment list backs the download list in the
						 // popup.
						 ListAdapter adapter = new DownListAdapter(myFragmentView.getContext(),documenti.get(Selected).get_attachments());
						 final int popupWidth = 400, popupHeight = 250;
						 ViewGroup viewGroup = (LinearLayout) myFragmentView.findViewById(R.id.popupDocumenti);					 
						 // inflate layout			
						 LayoutInflater layoutInflater = (LayoutInflater) myFragmentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);					 
						 View layout = layoutInflater.inflate(R.layout.documenti_popup, viewGroup);
						 
						 final ImageButton MyLibraryBtn = (ImageButton)layout.findViewById(R.id.addMyLibrary); 
						 		MyLibraryBtn.setOnClickListener(new View.OnClickListener() {
					            	@Override
					                public void onClick(View v) {
					            		MyLibraryObj MyLib = new MyLibraryObj(myFragmentView.getContext());
					            		// Stores the document with its formatted date, title and
					            		// attachment count; the confirmation dialog appears only
					            		// when AddDownload returns true.
					            		if (MyLib.AddDownload(MyLibraryObj.TYPE_DOCUMENTI, documenti.get(Selected).get_contentkey(),
					            							  new SimpleDateFormat("dd MMMM yyyy").format(documenti.get(Selected).get_date()),
					            							  documenti.get(Selected).get_title(),
					            							  Integer.toString(documenti.get(Selected).get_attachments().size()) + " documenti",
					            							  "",
					            							  documenti.get(Selected).get_attachments())) {
					            			AlertDialog.Builder miaAlert = new AlertDialog.Builder(myFragmentView.getContext());
											miaAlert.setTitle("MyLibrary");
											miaAlert.setMessage(getResources().getString(R.string.documentoInserito));	
											miaAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {		
							    			public void onClick(DialogInterface dialog, int id){
							    				dialog.dismiss();
							    			}
							    			});
							    			AlertDialog alert = miaAlert.create();
							    			alert.show();
					            		}
					            	}
				            	}); 
						 
						 ListView lst = (ListView) layout.findViewById(R.id.listDownload);
						 lst.setAdapter(adapter); 			
						 lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							  @Override
							  public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
								  // Here position is the attachment row, while Selected still
								  // names the document; the attachment URL is wrapped in an
								  // embedded viewer address and handed to DownloadPopup.
								  new DownloadPopup("http://docs.google.com/gview?embedded=true&url=" + documenti.get(Selected).get_attachments().get(position).getUrl(),myFragmentView.getContext());				
							  }
						 });
						 
						 final PopupWindow popup = new PopupWindow(myFragmentView.getContext());
				         popup.setContentView(layout);
				         popup.setWidth(popupWidth);
				         popup.setHeight(popupHeight);	
				         // Focusable so the popup receives touch and key input.
				         popup.setFocusable(true);			
				         
						 final int OFFSET_X = 30;
						 final int OFFSET_Y = 30;	        
						 // Places the popup 30 pixels right of and below the grid-relative touch
						 // coordinates.
						 popup.showAtLocation(layout, Gravity.NO_GRAVITY, xPos + OFFSET_X,yPos + OFFSET_Y);	
											 
					} catch (Exception ex) {
						System.out.print(ex.getMessage());
					}				
				}
			});
			
		} catch (Exception ex) {
			System.out.print(ex.getMessage());
		}
		
		return myFragmentView;
	}
	
	/**
	 * Pads documenti with empty DocumentiObj entries up to a whole number of pages, computes
	 * indexRowStart and the page count, enables the arrows by page bounds, and gives a new adapter
	 * the window to show. Padding changes the shared static list, but a size that is already a
	 * multiple of displayPerPage adds nothing, so repeated calls are stable.
	 */
	public void progressShowData() {
		int Add=0;
		DocumentiAdapter DOCU;
		try
		{
		// get total records
		int tmp = documenti.size();
		// pad the list with empty items
		if(tmp < displayPerPage)
			Add = displayPerPage - tmp;
		else
		{
			// With 12 per page, 15 documents give (12 - 3) % 12 = 9 extra rows for 24 in total,
			// and 24 give (12 - 0) % 12 = 0; the branch above pads fewer than one page, including
			// none, to exactly 12.
			Add = (displayPerPage - tmp % displayPerPage) % displayPerPage;
		}
		for(int k=0;k<Add;k++)
		{
			documenti.add(new DocumentiObj());
		}
		TotalRows = documenti.size();
		indexRowStart = displayPerPage * currentPage
				- displayPerPage;
	
		
		// TotalRows is now a multiple of displayPerPage, so this comes to TotalRows /
		// displayPerPage with a floor of 1, e.g. 24 rows give 2 pages.
		int TotalPage = 1;
		if (TotalRows <= displayPerPage) {
			TotalPage = 1;
		} else if ((TotalRows % displayPerPage) == 0) {
			TotalPage = (TotalRows / displayPerPage);
		} else {
			TotalPage = (TotalRows / displayPerPage) + 1;
		}

		// With >= here and <= below, both arrows are disabled when everything fits on one page.
		if (currentPage >= TotalPage) {
			btnNext.setEnabled(false);
		} else {
			btnNext.setEnabled(true);
		}
		if (currentPage <= 1) {
			btnPre.setEnabled(false);
		} else {
			btnPre.setEnabled(true);
		}
		// A new adapter each call, given the full list plus the window fields, so the grid shows
		// rows indexRowStart to indexRowStart + displayPerPage - 1.
		DOCU = new DocumentiAdapter(gridView,
				myFragmentView.getContext(), documenti);
		DOCU.TotalRows = TotalRows;
		DOCU.indexRowStart = indexRowStart;
		DOCU.displayPerPage = displayPerPage;
		gridView.setAdapter(DOCU);
		}
		catch (Exception ex) {
			ex.printStackTrace();	
			AlertDialog.Builder miaAlert = new AlertDialog.Builder(myFragmentView.getContext());
			miaAlert.setTitle("Error");
			miaAlert.setMessage("Problema durante il caricamento dati, riprovare");	
			miaAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {		
	   			public void onClick(DialogInterface dialog, int id){
					dialog.dismiss();
	   			}
			});
			AlertDialog alert = miaAlert.create();
			alert.show();
		}
	}
	
	/**
	 * Lists a document's attachments in the popup, one row each with title and size; the row
	 * position is the index the download click listener uses.
	 */
	public static class DownListAdapter extends BaseAdapter implements ListAdapter 
	{
		public List<DocumentiObj.Attachments> docs;	
		private Context context;
		
		public DownListAdapter(Context context, List<DocumentiObj.Attachments> attachments) {
			this.context = context;
			this.docs = attachments;
		}

		@Override
		public int getCount() {
			return docs.size();
		}

		@Override
		public Object getItem(int pos) {
			return docs.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View gridView;

			// Reuses a recycled row when given one; both fields are rewritten every time, so no
			// stale text remains.
			if (convertView == null) {

				gridView = inflater.inflate(R.layout.document_download, null);
			} else {
				gridView = convertView;
			}
			TextView txtTitolo = (TextView) gridView.findViewById(R.id.DownloadTitolo); 
			txtTitolo.setText(docs.get(position).getTitle());
			
			TextView txtDim = (TextView) gridView.findViewById(R.id.DownloadDimensione); 
			txtDim.setText(docs.get(position).getSize());			

			return gridView;
		}
		
	}
	
}
