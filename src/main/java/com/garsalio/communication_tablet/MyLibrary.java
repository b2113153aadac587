/*
 * Shows the user's saved library items in a grid, one category at a time (media, documents,
 * communications or news), reading them through a MyLibraryObj database helper. Each category
 * button sets _type and calls progressShowData, which rebuilds the grid adapter from a fresh
 * cursor and installs the item click handler. onStart opens the shared helper my and onStop closes
 * it; onResume clicks the media button, so each resume reloads the media category. Tapping a
 * document opens a popup of downloadable files, while tapping any other item slides in a detail
 * panel with an image, video, audio, HTML body or thumbnail, plus email, Facebook and Twitter
 * share buttons. An edit mode shows per-row checkboxes so that checked rows can be deleted by key,
 * and the fragment itself serves as the MediaController control and the prepared-listener for the
 * audio player.
 */
package com.garsalio.communication_tablet;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.garsalio.communication_tablet.models.WebImageView;
import com.garsalio.communicationtablet.R;
import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class MyLibrary extends Fragment implements MediaController.MediaPlayerControl, MediaPlayer.OnPreparedListener {

    /**
     * Grid that progressShowData fills. The edit, delete and cancel handlers walk its child views
     * to reach the row checkboxes.
     */
    GridView gridView;
    /**
     * Sliding detail panel. An item click (outside documents) makes it visible, and the close
     * button hides it.
     */
    ViewGroup detail = null;
    Animation inAnimation;
    Animation outAnimation;
    /**
     * Gate for the detail panel: an item click fills the panel only while this is true. The fill
     * sets it to false, so later clicks do nothing until the close button sets it back to true.
     */
    boolean ViewDetail = true;
    public int currentPage = 1;
    public int displayPerPage = 12;
    public int indexRowStart = 0;
    public int indexRowEnd = 0;
    public int TotalRows = 0;
    /**
     * Grid position of the last clicked item.
     */
    public int Selected = 0;
    /**
     * Audio player for the current detail item, or null when there is none. It is created in the
     * audio branch of the item click and released by the close button or onPause.
     */
    MediaPlayer mediaPlayer;
    MediaController mediaController;
    public ImageButton btnNext;
    public ImageButton btnPre;
    public ImageButton closeButton;
    public ImageButton MyLibraryBtn;
    public Button btDelete;
    public Button btAnnulla;
    public Button btModifica;
    /**
     * Helper shared by progressShowData. It is valid only between onStart, which opens it, and
     * onStop, which closes it.
     */
    MyLibraryObj my;
    View myFragmentView;
    Button btMyMedia;
    Button btMyDoc;
    Button btMyCom;
    Button btMyNotizie;
    /**
     * Base window coordinates for the document popup, which is shown 30 px right of and below this
     * point.
     */
    public int xPos, yPos;

    /**
     * Current category. The category buttons write it, and progressShowData, the item click
     * handler and the delete handler read it.
     */
    int _type = MyLibraryObj.TYPE_MEDIA;

    /**
     * Inflates the layout, reports entry to the section to analytics, sets the title image and
     * wires every button. No data is loaded here: onResume triggers the first load.
     * setRetainInstance keeps this fragment object, and so its fields, across activity recreation.
     */
    @SuppressLint("NewApi")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setRetainInstance(true);
        myFragmentView = inflater.inflate(R.layout.mylibrary, container, false);
        
        // Used only for the debug log line below. The analytics event itself is sent with its own
        // literal and an empty attribute map.
        String valori = "accesso sezione";
        try {
			Map<String, String> map = new HashMap<String, String>();
	        WebtrendsDataCollector.getInstance().onCustomEvent("my_library", "accesso sezione", map);
        } catch (IllegalWebtrendsParameterValueException e) {
			// A rejected analytics parameter is only logged through the collector's own log, so
			// section entry continues.
			WebtrendsDataCollector.getInstance().getLog().e(e.getMessage());
		}
        Log.d("WEBTRENDS", valori);
        // The title bar is a static view owned by MainActivity; this swaps its image for the
        // library title.
        MainActivity.titleBar.setImageResource(R.drawable.titolo_mylibrary);
        detail = (ViewGroup) myFragmentView.findViewById(R.id.MyLibraryDetail);
        
        // Loaded once and reused: inAnimation when the detail panel opens, outAnimation when the
        // close button hides it.
        inAnimation = AnimationUtils.loadAnimation(myFragmentView.getContext(),
                R.anim.slide_in_right);
        outAnimation = AnimationUtils.loadAnimation(myFragmentView.getContext(),
                R.anim.slide_out_right);
        gridView = (GridView) myFragmentView.findViewById(R.id.gridMyLibrary);
        
        
        btModifica = (Button) myFragmentView.findViewById(R.id.btModifica);
        // Enters selection mode only when the grid has an adapter with at least one row. It hides
        // itself and shows the delete and cancel buttons in its place.
        btModifica.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (gridView.getAdapter()!=null)

                {
                // count is the adapter's row count, but getChildAt only reaches rows that
                // currently have views. With 30 rows and 12 on screen, i from 12 to 29 returns
                // null and is skipped, so only on-screen rows get a checkbox.
                int count = gridView.getAdapter().getCount();
                Log.d("TESTING", "Count " + count);
                if (count > 0)

                {

                    v.setVisibility(View.INVISIBLE);
                    btDelete.setVisibility(View.VISIBLE);
                    btAnnulla.setVisibility(View.VISIBLE);

                    // Seleziono gli elementi visibili

                    for (int i = 0; i < count; i++) {
                        Log.d("TESTING", "I--> " + i);
                        LinearLayout itemLayout = (LinearLayout) gridView.getChildAt(i);
                        // Marks a row as "Null" when it has no view or its view has no chkSel
                        // checkbox; only other rows have their checkbox shown.
                        String IsNull = itemLayout == null || itemLayout.findViewById(R.id.chkSel) == null ? "Null"
                                : "";
                        if (IsNull != "Null") {
                            CheckBox checkbox = (CheckBox) itemLayout
                                    .findViewById(R.id.chkSel);
                            checkbox.setVisibility(View.VISIBLE);
                        }
                    }
                }

                }
            }
        });
        
        // Delete button (resource btSalva). It opens its own helper and deletes every checked
        // on-screen row by the key stored in the checkbox tag for the current _type. It then
        // closes that helper, restores the edit button and reloads the grid only if at least one
        // row was deleted.
        btDelete = (Button) myFragmentView.findViewById(R.id.btSalva);
        btDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                
                boolean deleted = false;
				MyLibraryObj MyLib = new MyLibraryObj(myFragmentView.getContext());
				 
                int count = gridView.getAdapter().getCount();
                
                for (int i = 0; i < count; i++) {                	
                	LinearLayout itemLayout = (LinearLayout) gridView.getChildAt(i);
                	
                			if (itemLayout != null)
                			{
                	            CheckBox checkbox = (CheckBox) itemLayout.findViewById(R.id.chkSel);
                 	            
                 	            if (checkbox.isChecked())
                 	            {
                 	            	deleted = true;
                 	            	// The tag holds the row's _id string, which
                 	            	// MyLibaryAdapter.bindView sets.
                 	            	MyLib.Delete(checkbox.getTag().toString(), _type);
                 	            }
                		           
                			}
                }
                MyLib.close();
                
                btAnnulla.setVisibility(View.INVISIBLE);
                btDelete.setVisibility(View.INVISIBLE);
                btModifica.setVisibility(View.VISIBLE);
                
                // The reload builds a new cursor and adapter, so deleted rows disappear; with
                // nothing deleted the grid is left as it is.
                if (deleted)
                	progressShowData();
            }
        });
        
        btAnnulla = (Button) myFragmentView.findViewById(R.id.btAnnulla);
        // Leaves selection mode: it restores the edit button and hides the checkboxes of on-screen
        // rows. Their checked state is left untouched.
        btAnnulla.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.setVisibility(View.INVISIBLE);
                btDelete.setVisibility(View.INVISIBLE);
                btModifica.setVisibility(View.VISIBLE);
                btAnnulla.setVisibility(View.INVISIBLE);

                int count = gridView.getAdapter().getCount();

                // Seleziono gli elementi visibili

                for (int i = 0; i < count; i++) {
                    LinearLayout itemLayout = (LinearLayout) gridView
                            .getChildAt(i);
                    if (itemLayout != null) {
                        CheckBox checkbox = (CheckBox) itemLayout
                                .findViewById(R.id.chkSel);
                        checkbox.setVisibility(View.INVISIBLE);
                    }
                }

            }
        });
        
        btMyMedia = (Button) myFragmentView.findViewById(R.id.btMyMedia);
        // Each category button only changes _type and reloads, so the grid, empty text and click
        // behaviour all follow from the type.
        btMyMedia.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
            	
            	_type = MyLibraryObj.TYPE_MEDIA;            	
            	progressShowData();    	
                
            }
        });

        btMyDoc = (Button) myFragmentView.findViewById(R.id.btMyDoc);
        // Document items open a download-list popup instead of the detail panel.
        btMyDoc.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {

            	_type = MyLibraryObj.TYPE_DOCUMENTI;            	
            	progressShowData();
 
            }
        });
                
        btMyCom = (Button) myFragmentView.findViewById(R.id.btMyCom);
        // For this category the detail panel renders the item's riga3 value as HTML.
        btMyCom.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
                
            	_type = MyLibraryObj.TYPE_COMUNICATI;            	
            	progressShowData();
            }
        });
                
        btMyNotizie = (Button) myFragmentView.findViewById(R.id.btMyNotizie);
        // For news the detail panel shows the riga1 thumbnail image.
        btMyNotizie.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
                
            	_type = MyLibraryObj.TYPE_NEWS;            	
            	progressShowData();
            }
        });
        
        btnNext = (ImageButton) myFragmentView.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currentPage = currentPage + 1;
            }
        });

        btnPre = (ImageButton) myFragmentView.findViewById(R.id.btnPre);
        btnPre.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currentPage = currentPage - 1;
            }
        });      

        
        closeButton = (ImageButton) myFragmentView.findViewById(R.id.closeMyLibrary);
        // Acts on ACTION_DOWN and returns false, so the touch is not consumed. The audio player is
        // stopped if it is playing, and released in any case (also while still preparing). The
        // panel is then hidden and ViewDetail reset so the next item click fills it again.
        closeButton.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) 
                        {
                        	detail.setAnimation(outAnimation);
                        	detail.startAnimation(outAnimation);	
                        	if (mediaPlayer != null)	
                        	{
                        		if (mediaPlayer.isPlaying())
                        		{
                                	mediaController.hide();                        			
                	                mediaPlayer.stop();
                        		}
                	                mediaPlayer.release();
                	                mediaPlayer = null;
                        	}
                        	// The video view also anchors the audio controller, so it is hidden
                        	// here for video and audio items alike.
                        	VideoView video3 = (VideoView) myFragmentView.findViewById(R.id.riga3Video);
                        	video3.setVisibility(View.GONE);
                        	detail.setVisibility(View.INVISIBLE);
                        	ViewDetail = true;
                        }
                        return false;
                    }
                });
                
        
        return myFragmentView;
    }
    
    @Override
    public void onResume() {
    	// Reselects the media category on every resume. A category chosen before the pause is not
    	// restored, and this needs my, which onStart has already reopened.
    	btMyMedia.performClick();
        super.onResume();
    }
    
    /**
     * Stops and releases the player only when it is playing. A player still preparing is kept, and
     * onPrepared then skips start because the fragment is no longer resumed.
     */
    @Override
    public void onPause() {

  	  super.onPause();

      if (mediaPlayer != null)	 
      {
    	  if (mediaPlayer.isPlaying())
  		{   
  			mediaPlayer.stop();
  			mediaPlayer.release();
  			mediaPlayer = null;
  		}   	  
      }                		
  	
    }

    @Override
    public void onStart() {
    	super.onStart();
    
        // Opened at every start, because onStop closes it. progressShowData reads it on every
        // resume.
        my = new MyLibraryObj(myFragmentView.getContext());
    }

      
    /**
     * Closes the helper opened in onStart. progressShowData must not run again until the next
     * onStart replaces my.
     */
    @Override
    public void onStop() {
        my.close();
        super.onStop();
    }

    /**
     * Loads the rows of the current category into the grid. Zero rows show the empty-state text
     * and hide the grid; the previous adapter stays attached but hidden. Otherwise it sets a new
     * adapter and item click handler. Any exception shows an error dialog and is logged.
     */
    public void progressShowData() {
        
    	TextView tvNoElements = (TextView) myFragmentView.findViewById(R.id.no_elements_tv);
    	tvNoElements.setVisibility(View.GONE);
    	gridView.setVisibility(View.VISIBLE);
        // Carica i dati
        try {

            Cursor c = my.fetchMyLibrary(_type);

            // Columns the adapter resolves by name; its constructor throws if any is missing, and
            // the catch below turns that into the error dialog.
            String[] columns = new String[] { "riga1",
                    "riga2", "riga3",
                    "_id" };
            int[] to = new int[] { R.id.detailDate, R.id.detailTitle,
                    R.id.detailAbstract, R.id.chiave };

            // The empty-state text and grid were reset at the top, so each call starts from a
            // visible grid.
            if (c.getCount()==0)
            {
            	tvNoElements.setVisibility(View.VISIBLE);
            	gridView.setVisibility(View.GONE);
            }
            else
            {
            	Log.d("TESTING","Popolo grid, " + c.getCount() + " elements");
            	gridView.setAdapter(new MyLibaryAdapter(myFragmentView.getContext(), R.layout.mylibrarygrid, c, columns,
                        to, _type));

            	// Replaced on every reload. The handler branches on the fragment's _type as it is
            	// at click time.
            	gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View v,
                        int position, long id) {
                    
                	Selected = position;
                	if (_type == MyLibraryObj.TYPE_DOCUMENTI)
                	{
                		try
                		{                			
        			        // The hidden chiave view holds the row's _id, which bindView copies
        			        // there.
        			        TextView chiave = (TextView) v.findViewById(R.id.chiave);  
        			        String key = (String) chiave.getText();
        			        // myx and c1 are not closed here: the popup list adapter keeps reading
        			        // c1 while it is shown.
        			        final MyLibraryObj myx = new MyLibraryObj(myFragmentView.getContext());
        			        Cursor c1 = myx.fetchMyLibraryDownloads(key);
               	            
        			        // Maps the download rows' file name, size and URL into the popup row
        			        // views. The URL view is read back when a row is tapped.
        			        String[] columns = new String[] { "filename",
                                    "dimensione", "fileurl"};
        			        int[] to = new int[] {R.id.DownloadTitolo,R.id.DownloadDimensione, R.id.DownloadUrl};

        			        final SimpleCursorAdapter dataAdapter = new SimpleCursorAdapter(
        			        		myFragmentView.getContext(), R.layout.document_download, c1, columns,
        			        		to, 0);
        			        
        			      	// Popup size in pixels.
        			      	int popupWidth = 400;
        			        int popupHeight = 250; 
        			        LinearLayout viewGroup = (LinearLayout) myFragmentView.findViewById(R.id.popupDocumenti);
        			        
        			        LayoutInflater layoutInflater = (LayoutInflater)myFragmentView.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE); 
        			        View layout = layoutInflater.inflate(R.layout.documenti_popup, viewGroup);

        			        ListView lst = (ListView) layout.findViewById(R.id.listDownload);
        			        lst.setAdapter(dataAdapter);
        			        // A tap on a download row reads its URL back from the hidden
        			        // DownloadUrl view and opens it in a DownloadPopup through the Google
        			        // Docs viewer address, with the URL appended after url=.
        			        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        				    	 @Override
        				    	 public void onItemClick(AdapterView<?> parent, final View itemView, int position, long id) {										   										    											    
        				    	  
        					    	  TextView TxtDownloadUrl = (TextView) itemView.findViewById(R.id.DownloadUrl);        			
        							  String DownloadUrl = (String) TxtDownloadUrl.getText();	                    			  
        								
									new DownloadPopup("http://docs.google.com/gview?embedded=true&url=" + DownloadUrl,myFragmentView.getContext()); 
									  }
        					    	});	
        			        
        			        
        			        PopupWindow popup = new PopupWindow(myFragmentView.getContext());
         			        popup.setContentView(layout);
         			        popup.setWidth(popupWidth);
         			        popup.setHeight(popupHeight);
         			        // A focusable popup receives key and touch input, so its list can be
         			        // used.
         			        popup.setFocusable(true);

         			        // Display la finestra
         			        int OFFSET_X = 30;
         			        int OFFSET_Y = 30;

         			        // With NO_GRAVITY the offsets are window coordinates: for xPos 100 and
         			        // yPos 200 the popup's top-left is at 130, 230.
         			        popup.showAtLocation(layout, Gravity.NO_GRAVITY, xPos+OFFSET_X, yPos+OFFSET_Y);
                		}catch (Exception ex)
         			    {       		    	
         				    // Failures while building the popup are only printed to standard
         				    // output, and no popup appears.
         				    System.out.print(ex.getMessage());
         			    } 	                		
                	}
                	else
                	{                    
                    // Only a closed panel is filled; see ViewDetail.
                    if (ViewDetail) {
                     detail.setAnimation(inAnimation);
                     detail.startAnimation(inAnimation);
                     detail.setVisibility(View.VISIBLE);
                        try {
                            // Detail columns as read below: riga1 is the thumbnail URL, riga2 the
                            // title, riga3 the type or body, and riga4 the content URL.
                            String cols[] = new String[] { "riga1",
                                    "riga2", "riga3",
                                    "riga4" };

                            TextView chiave = (TextView) v
                                    .findViewById(R.id.chiave);
                            String key = (String) chiave.getText();
                            
                            if (key != null) {                                // Carico i dati di dettaglio                                
                                String obj_thumb = "";                               
                                String obj_title = "";                              
                                String obj_type = "";
                                String obj_url = "";
                                MyLibraryObj myx = new MyLibraryObj(
                                		myFragmentView.getContext());
                                Cursor c1 = myx.find(key);
                                // If the key matches no row, all four strings stay empty and the
                                // panel is filled with blanks.
                                if (c1.moveToFirst()) {
                                    final int index1col = c1
                                            .getColumnIndex(cols[0]);
                                    obj_thumb = c1.getString(index1col);
                                    final int index2col = c1
                                            .getColumnIndex(cols[1]);
                                    obj_title = c1.getString(index2col);
                                    // fromHtml followed by toString drops the markup and decodes
                                    // entities, so the title and share text are plain.
                                    obj_title = Html.fromHtml(obj_title).toString();
                                    final int index3col = c1
                                            .getColumnIndex(cols[2]);
                                    obj_type = c1.getString(index3col);
                                    final int index4col = c1
                                            .getColumnIndex(cols[3]);
                                    obj_url = c1.getString(index4col);
                                    myx.close();

                                }
                                Log.d("TESTING", "1-" + obj_thumb + ", 2-" + obj_title + " 3-" + obj_type + " 4-" + obj_url);
                                TextView view;

                                view = (TextView) myFragmentView
                                        .findViewById(R.id.detailAbstract);
                                // riga3 is shown unparsed in the abstract view, including for
                                // communications, where it is HTML.
                                view.setText(obj_type);
                                view = (TextView) myFragmentView
                                        .findViewById(R.id.detailTitle);
                                view.setText(obj_title);
                                // The video, web and image views are hidden first, so only the one
                                // the branch below chooses ends up visible.
                                VideoView video3 = (VideoView) myFragmentView.findViewById(R.id.riga3Video);
                              
                                video3.setVisibility(View.GONE);
                                
                                final WebView web3 = (WebView) myFragmentView.findViewById(R.id.riga3Web);
                                web3.setVisibility(View.GONE);
                                
                                // Cancello l'immagine
                                WebImageView image = (WebImageView) detail.findViewById(R.id.detailImage);
                                image.setVisibility(View.GONE);
                                                                                         
                                if (_type == MyLibraryObj.TYPE_MEDIA)
                                {
                                	// The media kind comes from the prefix of riga3: "image/jpeg"
                                	// starts with "im" and shows as an image, "video/mp4" starts
                                	// with "vi" and plays as a video, and anything else, such as
                                	// "audio/mpeg", goes to the audio player.
                                	if (obj_type.startsWith("im"))
                                    {
                                		// Immagine
                                		image.setImageUrlNoArray(obj_url);                                		
                                		image.setVisibility(View.VISIBLE);                                    		                                    		
                                    }
                                	else if (obj_type.startsWith("vi") )    	                               	
                                	{													                               		
                                		// Video
                                		Uri uri = Uri.parse(obj_url);
    			                		// This local controller shadows the field, which is
    			                		// reserved for the audio player below.
    			                		MediaController mediaController = new MediaController(myFragmentView.getContext());
    			                        mediaController.setAnchorView(video3);
    			                        video3.setMediaController(mediaController);
    			                        video3.setVideoURI(uri);
                                		// VideoView buffers the URI and starts playback once it is
                                		// ready, with its own controller.
                                		video3.start();  
                                		video3.setVisibility(View.VISIBLE);                                    		
                                	}
                                	else
                                	{
                                		// Audio path. The player is kept in the field so the close
                                		// button and onPause can stop and release it. prepareAsync()
                                		// returns at once and onPrepared starts the player when the
                                		// source is ready; an IOException only logs, leaving video3
                                		// visible and empty.
                                		mediaPlayer = new MediaPlayer();
                                		mediaPlayer.setOnPreparedListener(MyLibrary.this);
                                	    mediaController = new MediaController(myFragmentView.getContext());
                                	    mediaController.setMediaPlayer(video3); 
                                	    video3.setVisibility(View.VISIBLE);
                                	    
                                        try {
                                            mediaPlayer.setDataSource(obj_url);
                                            mediaPlayer.prepareAsync();
                                            
                                        } catch (IOException e) {
                                            Log.e("TESTING", "Could not open file " + obj_url + " for playback.", e);
                                        }             
                                		
                                	}
                                                    	
                                }  
                                else if (_type == MyLibraryObj.TYPE_COMUNICATI)
                                {                               	
                                		// Relazioni attuali, qui arriva diretto l'html
                	        	    	web3.getSettings().setJavaScriptEnabled(true);
                	        	    	web3.loadDataWithBaseURL(null, obj_type, "text/html", "utf-8", null);
                	        	    	web3.setBackgroundColor(Color.TRANSPARENT);
                	        	    	web3.setVisibility(View.VISIBLE); 
                                	
                                }
                                else if (_type == MyLibraryObj.TYPE_NEWS)
                                {                                	
                                	Log.d("TESTING","Eni news");
                                	image.setImageUrlNoArray(obj_thumb);                               		
                               	    image.setVisibility(View.VISIBLE);
                                }
                                
                                // The panel is now filled, and further item clicks are ignored
                                // until it is closed.
                                ViewDetail = false;
                                
                                // Share handlers are replaced on each fill so that they capture
                                // this item's plain title and URL. Each acts on ACTION_DOWN only,
                                // reports the share to analytics with the title, and returns false
                                // so the touch is not consumed.
                                ImageButton btEmail = (ImageButton) myFragmentView.findViewById(R.id.btEmail);
                                final String shareTitle = obj_title;
                                final String shareUrl = obj_url;
                                btEmail.setOnTouchListener(new View.OnTouchListener() 
                                {
                                	public boolean onTouch(View v, MotionEvent event) 
                                	{
                                		if (event.getAction() != MotionEvent.ACTION_DOWN) return false;
                                		String valori = "condivisione via email:"+shareTitle;
                                		try {

                                			Map<String, String> map = new HashMap<String, String>();
                                	        WebtrendsDataCollector.getInstance().onCustomEvent("my_library", valori, map);
								        } catch (IllegalWebtrendsParameterValueException e) {
											WebtrendsDataCollector.getInstance().getLog().e(e.getMessage());
										}
                                		Log.d("WEBTRENDS", valori);
                    					// ACTION_SENDTO with mailto: targets email apps, with the
                    					// title as subject and the URL as body. setData after
                    					// setType clears the type, so matching relies on the
                    					// mailto: scheme.
                    					Intent in = new Intent(Intent.ACTION_SENDTO);
                               			in.setType("text/plain");
                               			in.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
                       					in.putExtra(Intent.EXTRA_TEXT, shareUrl);
                       					in.setData(Uri.parse("mailto:"));
                       					// Needed because the activity is started with the
                       					// application-style NEW_TASK flag rather than as part of
                       					// the current task stack.
                       					in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                       					startActivity(in);					                     				   
                						return false;
                					}					
                				});      		
                                ImageButton btFb = (ImageButton) myFragmentView.findViewById(R.id.btFb);
                                btFb.setOnTouchListener(new View.OnTouchListener() {
                                	public boolean onTouch(View v, MotionEvent event) {
                                		if (event.getAction() != MotionEvent.ACTION_DOWN) return false;
                                		
                                		String valori = "condivisione via facebook:"+shareTitle;
                                		try {
                                			Map<String, String> map = new HashMap<String, String>();
                                	        WebtrendsDataCollector.getInstance().onCustomEvent("my_library", valori, map);
								        } catch (IllegalWebtrendsParameterValueException e) {
											WebtrendsDataCollector.getInstance().getLog().e(e.getMessage());
										}
                                		Log.d("WEBTRENDS", valori);
                    					// The sharer address is built with the URL and title each
                    					// encoded, then encoded whole as the login page's next
                    					// parameter. A title such as A&B becomes A%26B, then
                    					// A%2526B in the final address.
                    					new SharePopup("https://www.facebook.com/login.php?next=" + Uri.encode("http://www.facebook.com/sharer.php?u=" + Uri.encode(shareUrl) + "&t=" + Uri.encode(shareTitle)),myFragmentView.getContext());
                    					return false;
                					}					
                				});            			
                                ImageButton btTwitter  = (ImageButton) myFragmentView.findViewById(R.id.btTwitter);
                                btTwitter.setOnTouchListener(new View.OnTouchListener() {
                                	public boolean onTouch(View v, MotionEvent event) {
                                		if (event.getAction() != MotionEvent.ACTION_DOWN) return false;
                                			
                                		String valori = "condivisione via twitter:"+shareTitle;
                                		try {
                                			
                                			Map<String, String> map = new HashMap<String, String>();
                                	        WebtrendsDataCollector.getInstance().onCustomEvent("my_library", valori, map);
								        } catch (IllegalWebtrendsParameterValueException e) {
											WebtrendsDataCollector.getInstance().getLog().e(e.getMessage());
										}
                                		Log.d("WEBTRENDS", valori);
                    					// Parameters are encoded once: a title with a space, such
                    					// as "My doc", is sent as My%20doc.
                    					new SharePopup("https://twitter.com/intent/tweet?text=" + Uri.encode(shareTitle) + "&url=" + Uri.encode(shareUrl),myFragmentView.getContext());
                    					return false;
                					}					
                				});
                            }

                        } catch (Exception e) {
						}
                    }
                	}

                }
            });

            }
            

        } catch (Exception ex) {
                   
        	// Shown when fetching or binding throws anywhere in this method; the message comes
        	// from the problemaCaricamentoDati string resource.
        	AlertDialog.Builder miaAlert = new AlertDialog.Builder(myFragmentView.getContext());
    		miaAlert.setTitle("Error");		 
    		miaAlert.setMessage(getResources().getString(R.string.problemaCaricamentoDati));

    		miaAlert.setPositiveButton("OK",   new DialogInterface.OnClickListener() 
    		{
    		    public void onClick(DialogInterface dialog, int id) 
    			{    						
    				dialog.dismiss();
    			} 
    		});

    		miaAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
    		});
    		
    		AlertDialog alert = miaAlert.create();
        	alert.show();
    		
            // The exception text is also logged so the cause is not lost when the dialog is
            // dismissed.
            Log.e("TESTING", ex.toString());
        }

    }

    // Adapter di gestioniì classe interna
    public class MyLibaryAdapter extends SimpleCursorAdapter {
        private Context context;
        private int layout;
        private Cursor c;
        private int _type;
        int colRiga1;
        int colRiga2;
        int colRiga3;
        int colChiave;

        /**
         * Grid adapter for one category. Column indexes are resolved once with
         * getColumnIndexOrThrow, so a missing column fails in the constructor, inside
         * progressShowData's try block.
         */
        public MyLibaryAdapter(Context context, int layout, Cursor c,
                String[] from, int[] to, int _type) {
            super(context, layout, c, from, to);
            this.context = context;
            this.layout = layout;
            this.c = c;
            // Copied at construction, so an adapter keeps the category it was built for even after
            // the fragment's _type changes.
            this._type = _type;

            Log.d("TESTING", "Numero elementi " + c.getCount());
            colRiga1 = c.getColumnIndexOrThrow("riga1");
            colRiga2 = c.getColumnIndexOrThrow("riga2");
            colRiga3 = c.getColumnIndexOrThrow("riga3");
            colChiave = c.getColumnIndexOrThrow("_id");
        }

        /**
         * Caches the row's views. newView stores it as the row tag and bindView reads it back,
         * avoiding repeated findViewById calls.
         */
        private class ViewHolder {
            TextView txtriga1;
            TextView txtriga2;
            TextView txtriga3;
            TextView chiave;
            WebImageView imgriga1;
            CheckBox chkSel;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();
            View view = LayoutInflater.from(context)
                    .inflate(layout, null);
            holder.txtriga1 = (TextView) view.findViewById(R.id.prima_riga);
            holder.txtriga2 = (TextView) view.findViewById(R.id.seconda_riga);
            holder.txtriga3 = (TextView) view.findViewById(R.id.terza_riga);
            holder.chiave = (TextView) view.findViewById(R.id.chiave);
            holder.imgriga1 = (WebImageView) view
                    .findViewById(R.id.prima_riga_img);
            holder.chkSel = (CheckBox) view.findViewById(R.id.chkSel);
            view.setTag(holder);
            return view;
        }

        @Override
        public int getCount() {
            // Row count is taken straight from the cursor given at construction.
            return c.getCount();
        }

        @Override
        public void bindView(View convertView, Context context, Cursor c) {

            ViewHolder holder = (ViewHolder) convertView.getTag();

            if (holder != null) {
                // Media and news treat riga1 as an image URL loaded into the image view; the other
                // categories show riga1 as plain text with HTML removed.
                if (_type == MyLibraryObj.TYPE_MEDIA || _type == MyLibraryObj.TYPE_NEWS) {
                    // Immagini
                    holder.txtriga1.setVisibility(View.GONE);
                    holder.imgriga1.setVisibility(View.VISIBLE);
                    holder.imgriga1.setImageUrlNoArray(c
                            .getString(colRiga1));
                    
                    // Visualizzo la thumb di enews
                    if (_type == MyLibraryObj.TYPE_NEWS)
                    {
                    // News rows hide the third line and center-crop the thumbnail to fill the
                    // cell.
                    holder.txtriga3.setVisibility(View.GONE);
                    holder.imgriga1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }

                } else {
                    // Testi
                    holder.txtriga1.setVisibility(View.VISIBLE);
                    holder.imgriga1.setVisibility(View.GONE);

                    String  riga1 = Html.fromHtml(c.getString(colRiga1)).toString();
                                       
                    if (holder.txtriga1 != null) {
                        holder.txtriga1.setText(riga1);               
                    }
                }

                
                // riga2 is shown with its markup removed, while riga3 is shown as stored.
                Spanned ss = Html.fromHtml(c.getString(colRiga2));
                holder.txtriga2.setText(ss.toString());
                holder.txtriga3.setText(c.getString(colRiga3));

                // Carico la chiave
                final String elementKey = c.getString(colChiave);
                Log.d("TESTING", "KEY " + elementKey);
                // The key goes to the hidden chiave view, which the item click handler reads, and
                // to the checkbox tag, which the delete handler reads.
                holder.chiave.setText(elementKey);

                // Aggiungo un tag al checkbox per poter gestire la seleziione
                holder.chkSel.setTag(elementKey);

            }

        }

    }

    /**
     * These MediaPlayerControl methods back the audio controller once onPrepared points it at this
     * fragment. They report no pause or seek, zero position, duration and buffer, and not playing,
     * while start, pause and seekTo do nothing, so the controller's buttons do not act on
     * mediaPlayer.
     */
    @Override
    public boolean canPause() {
        return false;
    }

    @Override
    public boolean canSeekBackward() {
        return false;
    }

    @Override
    public boolean canSeekForward() {
        return false;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        return 0;
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public void pause() {

    }

    @Override
    public void seekTo(int pos) {
    }

    @Override
    public void start() {
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    /**
     * Called when prepareAsync finishes. It then connects the controller to this fragment's
     * control methods and shows it through the handler.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        Log.d("TESTING", "onPrepared");
        // Not started when the fragment has paused while the source was being prepared.
        if (isResumed())
        	mediaPlayer.start();
        mediaController.setMediaPlayer(this);        
            handler.post(new Runnable() {
                public void run() {
                    mediaController.setEnabled(true);
                    mediaController.show();
                }
            });
    }
    /**
     * Created when the fragment object is built, so it posts to that thread's looper, the one
     * onPrepared uses to show the controller.
     */
    private Handler handler = new Handler();

    // Adapter che gestisce le info del popup
    public class MyLibaryDownloadAdapter extends SimpleCursorAdapter {
        private Context context;
        private int layout;
        private Cursor c;

        /**
         * Cursor adapter for download rows, which inflates the given layout and sets the title and
         * size views.
         */
        public MyLibaryDownloadAdapter(Context context, int layout, Cursor c,
                String[] from, int[] to) {
            super(context, layout, c, from, to);
            this.context = context;
            this.layout = layout;
            this.c = c;
        }

        /**
         * Inflates against parent without attaching, so the row keeps the layout parameters from
         * its XML root.
         */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            return inflater.inflate(layout, parent, false);

        }

        @Override
        public void bindView(View v, Context context, Cursor c) {
            TextView txtTitolo = (TextView) v.findViewById(R.id.DownloadTitolo);
            txtTitolo.setText(c.getColumnIndex("filename"));
            TextView txtDim = (TextView) v.findViewById(R.id.DownloadDimensione);
            txtDim.setText(c.getColumnIndex("dimensione"));
        }

    }

}
