/*
 * Drives a media gallery screen: a highlights view (a two-page pager plus eight fixed tiles) is
 * shown first, and a paginated grid shows the items of a chosen category, which can be narrowed
 * further by subcategory or by media type. onCreateView binds the views and wires the paging and
 * type buttons. onActivityCreated then loads the categories and highlights and builds the category
 * menu, and only a category choice in onMenuItemClick creates the selector that the type and
 * subcategory filters read. Grid clicks, highlight tiles and the broadcast receiver all show an
 * item through openDetail, which slides in a detail panel, displays or plays the item and rebinds
 * the share and library buttons to it. The close button, onPause and the ViewDetail flag undo or
 * guard that state, while the paging fields are shared by showGridData, the paging buttons and the
 * grid click handler.
 */
package com.garsalio.communication_tablet;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.garsalio.communication_tablet.adapters.HighlightsPageAdapter;
import com.garsalio.communication_tablet.adapters.MediaGridAdapter;
import com.garsalio.communication_tablet.helpers.MediaSelector;
import com.garsalio.communication_tablet.models.WebImageView;
import com.garsalio.communicationtablet.R;
import com.viewpagerindicator.PageIndicator;
import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class Mediateca extends Fragment implements OnClickListener, OnMenuItemClickListener, OnPreparedListener, MediaController.MediaPlayerControl{
	/**
	 * Holds the "open_detail_mediateca" action; onStart registers broadcastReceiver with it and
	 * onStop unregisters it.
	 */
	private IntentFilter filter = new IntentFilter();
	View myFragmentView;
	LayoutInflater inflater;
	GridView gridView;
	private PopupMenu popupMenuCategory, popupMenuSubCategory;
	public Button btCategory,ButtonSubCategory,btnTutti;
	public Button btnVideo,btnAudio,btnImmagini;
	VideoView video;
	MediaObj mediaX;
	/**
	 * These lists are static, so they outlive the fragment. high_medias is fetched once and reused
	 * by later instances, all_medias holds the latest category load, and loaded_medias is the list
	 * showGridData last displayed, which the paging buttons and grid clicks read back.
	 */
	public static ArrayList<MediaObj> all_medias,high_medias,loaded_medias;
	ViewGroup detail = null;
	Animation inAnimation, outAnimation;
	/**
	 * True while no detail is open. Grid clicks open a detail only while it is true; openDetail
	 * clears it and the close button sets it again.
	 */
	boolean ViewDetail = true;
	MediaController mediaController;
    MediaPlayer mediaPlayer;
    private Handler handler = new Handler();
    ViewPager viewPager;
    PageIndicator cpi;
    RelativeLayout highElement3,highElement4,highElement5,highElement6,highElement7;
	RelativeLayout  highElement8,highElement9,highElement10;
	public ImageButton btnNext,btnPre,btnMyLibrary;
	/**
	 * One-based page number; showGridData derives indexRowStart from it.
	 */
	public int currentPage = 1;
	/**
	 * Items per grid page; onCreateView resets it from the orientation, to 15 in portrait and 21
	 * otherwise.
	 */
	public int displayPerPage = 21;
    /**
     * Index in loaded_medias of the first item on the current page; with 21 per page, page 3
     * starts at 42.
     */
    public int indexRowStart = 0;
    public int indexRowEnd = 0;
    public int TotalMedia = 0;
    public boolean isVideo;
    /**
     * Built from all_medias only when a category is picked in onMenuItemClick; the type and
     * subcategory filters query it.
     */
    MediaSelector selector;
    String _type = "all";
    String _category = "all";
    /**
     * Absolute index into loaded_medias of the last clicked grid cell.
     */
    int Selected;
    LinearLayout highlightsGrid;
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Kept so initHighGrid can inflate one tile per highlight slot.
		this.inflater = inflater;	
		
		myFragmentView = inflater.inflate(R.layout.mediateca, container, false);
		
		String webtrendsString = "apertura sezione";
		try {
			WebtrendsDataCollector.getInstance().onCustomEvent("media_gallery", webtrendsString, new HashMap<String, String>());
		} catch (IllegalWebtrendsParameterValueException e) {
			WebtrendsDataCollector.getInstance().getLog().e(e.getMessage());
		}
		Log.d("WEBTRENDS", webtrendsString);
		
		MainActivity.titleBar.setImageResource(R.drawable.titolo_mediateca);
		detail = (ViewGroup) myFragmentView.findViewById(R.id.MediatecaDetail);

		// inAnimation slides the detail panel in when an item opens; outAnimation slides it out on
		// close.
		inAnimation = AnimationUtils.loadAnimation(myFragmentView.getContext(), R.anim.slide_in_right);
		outAnimation = AnimationUtils.loadAnimation(myFragmentView.getContext(), R.anim.slide_out_right);
		
		if(this.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			displayPerPage = 15;
		}
		else
		{
			displayPerPage = 21;
		}
				
		// openDetail starts a video while its view is still hidden. This listener makes the
		// VideoView visible only when the slide-in ends, and only when isVideo marks the open item
		// as a video.
		inAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) { }

			@Override
			public void onAnimationRepeat(Animation arg0) { }

			@Override
			public void onAnimationEnd(Animation arg0) {
				if(isVideo){
					VideoView video = (VideoView) myFragmentView.findViewById(R.id.Video);
					video.setVisibility(View.VISIBLE);
				}
			}
		});

		
        gridView = (GridView) myFragmentView.findViewById(R.id.gridMediateca);
        highlightsGrid = (LinearLayout) myFragmentView.findViewById(R.id.grid_media_high);
        ButtonSubCategory = (Button) myFragmentView.findViewById(R.id.btSubCategory);
        btCategory = (Button) myFragmentView.findViewById(R.id.btCategory);
        highElement3 = (RelativeLayout) myFragmentView.findViewById(R.id.content_high3);
        highElement4 = (RelativeLayout) myFragmentView.findViewById(R.id.content_high4);
        highElement5 = (RelativeLayout) myFragmentView.findViewById(R.id.content_high5);
        highElement6 = (RelativeLayout) myFragmentView.findViewById(R.id.content_high6);
        highElement7 = (RelativeLayout) myFragmentView.findViewById(R.id.content_high7);
        highElement8 = (RelativeLayout) myFragmentView.findViewById(R.id.content_high8);
        highElement9 = (RelativeLayout) myFragmentView.findViewById(R.id.content_high9);
        highElement10 = (RelativeLayout) myFragmentView.findViewById(R.id.content_high10);
        
        viewPager = (ViewPager) myFragmentView.findViewById(R.id.viewer_media_images);
        cpi= (PageIndicator)myFragmentView. findViewById(R.id.viewer_media_cpi);
        
        btnNext = (ImageButton) myFragmentView.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Next and Previous only move currentPage and redraw loaded_medias; showGridData
				// recomputes indexRowStart and disables Next on the last page and Previous on the
				// first.
				currentPage++;
				showGridData(loaded_medias);
			}

		});
        
        btnPre = (ImageButton) myFragmentView.findViewById(R.id.btnPre);
        btnPre.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				currentPage--;
				showGridData(loaded_medias);
			}

		});
        
        btnTutti = (Button) myFragmentView.findViewById(R.id.btTutti);
        btnTutti.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Restarts at page one with the whole category load, dropping any type filter.
				currentPage = 1;
				showGridData(all_medias);
			}

		});
        
        btnVideo = (Button) myFragmentView.findViewById(R.id.btVideo);
        btnVideo.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Each type button narrows all_medias through selector and restarts at page one;
				// selector exists only after a category has been chosen.
				_type = "video";
				currentPage = 1;
				showGridData(selector.selectType(_type));
			}

		});
        
        btnAudio = (Button) myFragmentView.findViewById(R.id.btAudio);
        btnAudio.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				_type = "audio";
				currentPage = 1;
				showGridData(selector.selectType(_type));
			}

		});
        
        btnImmagini = (Button) myFragmentView.findViewById(R.id.btImmagini);
        btnImmagini.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				_type = "immagine";
				currentPage = 1;
				showGridData(selector.selectType(_type));
			}

		});
	
		ImageButton closeButton = (ImageButton) myFragmentView.findViewById((R.id.closeMediateca));
		// Acts only on ACTION_DOWN and returns false, so the touch is not consumed.
		closeButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg1.getAction() == MotionEvent.ACTION_DOWN)
				{
					
				    // A playing player is stopped; any player, playing, preparing or finished, is
				    // then released and dropped.
				    if (mediaPlayer != null) {
						if(mediaPlayer.isPlaying()){
							mediaController.hide();
							mediaPlayer.stop();
						}
						mediaPlayer.release();
						mediaPlayer = null;
				    }
				    
					// Both media views are hidden and the panel is made invisible in the same
					// handler that starts the slide-out. Resetting ViewDetail lets grid clicks
					// open a detail again.
					detail.setAnimation(outAnimation);
					detail.startAnimation(outAnimation);
					VideoView video = (VideoView) detail.findViewById((R.id.Video));
					video.setVisibility(View.GONE);					
					WebImageView image = (WebImageView) detail.findViewById((R.id.Image));
					image.setVisibility(View.GONE);
					detail.setVisibility(View.INVISIBLE);
					ViewDetail = true;
				}
				return false;
			}
		});
		
		btnMyLibrary = (ImageButton) myFragmentView.findViewById((R.id.addMyLibrary));
		
		
		return myFragmentView;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);	
		

		try{
			//Inizializzo elementi mediateca
			mediaX = new MediaObj();
			
			// Keys are category strings of the form id_label, each mapped to a list of subcategory
			// strings of the same form. Both menus split on "_", taking the label from part 1 and
			// the id from part 0; for example, "12_Sport" gives the label "Sport" and the id "12".
			categoriesMap = mediaX.getMediaCategories();
			
			// Menu item ids are positions in this list, so the category menu must be built from
			// the same list that resolves a click. HashMap key order is unspecified, but both
			// sides read this one copy.
			categoriesList = new ArrayList<String>(categoriesMap.keySet());
			
			// The grid stays hidden until a category is picked; the highlights layout is shown
			// instead.
			gridView.setVisibility(View.GONE);
			
			// Highlights are fetched only while the static list is null, so later fragment
			// instances reuse the first load.
			if(high_medias == null){
				high_medias = mediaX.getMediaHighlights();
			}
			
			// initHighGrid reads indices 0 through 9, so a list of fewer than ten highlights
			// throws here, and the catch below reports it in an error dialog.
			initHighGrid(high_medias);
	        
			highlightsGrid.setVisibility(View.VISIBLE);

		}
		catch(Exception ex){
			ex.printStackTrace();
			AlertDialog.Builder miaAlert = new AlertDialog.Builder(myFragmentView.getContext());
			miaAlert.setTitle("Error");
			miaAlert.setMessage("Problema durante il caricamento dati, riprovare");
			miaAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id)
				{dialog.dismiss();}});
			AlertDialog alert = miaAlert.create();
			alert.show();
		}
		
		// Runs even when the block above failed. If categoriesList was never set, the loop throws,
		// and the empty catch leaves the category menu and the grid click listener unset.
		try{
			popupMenuCategory = new PopupMenu(myFragmentView.getContext(),  (Button) myFragmentView.findViewById(R.id.btCategory));
			popupMenuCategory.getMenu().add(Menu.NONE, 0, Menu.NONE, "Highlights");
			// Id 0 is Highlights, and the entry at position k of categoriesList gets id k+1;
			// onMenuItemClick subtracts one to map back.
			for(int i=1; i<=categoriesList.size(); i++)
			{
				String[] arr = categoriesList.get(i-1).split("_");
				popupMenuCategory.getMenu().add(Menu.NONE, i, Menu.NONE, arr[1]);
			}
			popupMenuCategory.setOnMenuItemClickListener(this);
	 
			myFragmentView.findViewById(R.id.btCategory).setOnClickListener(this);
			
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
			    @Override
			    public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
			    {
			    	Log.d("TESTING","Selected "+position);
			    	// The code treats position as a cell within the current page and adds
			    	// indexRowStart to reach the item in loaded_medias; for example, position 4 on
			    	// page 2 with 21 per page gives 25.
			    	Selected = indexRowStart + position;
			       	// A grid click is ignored while a detail is showing.
			       	if(ViewDetail){
			    		openDetail(loaded_medias.get(Selected));
			    	}      
			    }
			});
		}
		catch(Exception e){
			
		}
	
	}
	
    List<String> categoriesList;
    HashMap<String,ArrayList<String>> categoriesMap;

	
	/**
	 * Shows one item in the detail panel. It logs a start event, fills the title and abstract from
	 * HTML, then shows an image, starts a video or prepares an audio player, depending on the
	 * lowercased type prefix. It also rebinds the library, email, Facebook and Twitter buttons to
	 * this item, replacing the listeners from the previous open. Any exception in the try is
	 * swallowed, so a failure partway leaves the panel visible with whatever was set so far. Only
	 * grid clicks check ViewDetail before calling it.
	 */
	private void openDetail(final MediaObj mediaObj){

		detail.setAnimation(inAnimation);
		detail.startAnimation(inAnimation);
		Log.d("TESTING","Down url "+mediaObj.get_downloadurl()+"url "+mediaObj.get_type());
		
		final String webtrendsString = "media view";
		// The start event carries the item's title and type, plus "start" as the media event.
		HashMap<String,String> attrs = new HashMap<String, String>();
		attrs.put("mediaName", mediaObj.get_title());
		attrs.put("mediaType", mediaObj.get_type());
		attrs.put("mediaEvent", "start");
		try {
			WebtrendsDataCollector.getInstance().onCustomEvent("media_gallery", webtrendsString, attrs);
		} catch (IllegalWebtrendsParameterValueException e) {
			WebtrendsDataCollector.getInstance().getLog().e(e.getMessage());
		}
		Log.d("WEBTRENDS", webtrendsString);
		
		WebImageView image = (WebImageView) detail.findViewById(R.id.Image);
		video = (VideoView) myFragmentView.findViewById(R.id.Video);
		// Both media views start hidden, so only the branch chosen below reveals one; the video
		// waits for the slide-in to end.
		image.setVisibility(View.GONE);
		video.setVisibility(View.GONE);
		detail.requestFocus();
		detail.setVisibility(View.VISIBLE);
		
		try{
		// Html.fromHtml parses the markup, and toString keeps only the plain text, dropping any
		// styling spans.
		Spanned ss = Html.fromHtml(mediaObj.get_title());
		TextView txtTitolo = (TextView) myFragmentView.findViewById(R.id.txtTitolo);
		txtTitolo.setText(ss.toString());
		
		ss = Html.fromHtml(mediaObj.get_abstract());
		TextView txtBody = (TextView) myFragmentView.findViewById(R.id.txtBody);
		txtBody.setText(ss.toString());
		
		// Types are matched by prefix after lowercasing: "im" means an image and "vi" a video, and
		// anything else, including an empty type, goes to the audio player.
		if(mediaObj.get_type().toLowerCase().startsWith("im")){
			image.setImageUrlNoArray(mediaObj.get_url());
			image.setVisibility(View.VISIBLE);
			isVideo = false;
		}
		else if(mediaObj.get_type().toLowerCase().startsWith("vi")){
			// This MediaController is local to the branch; the field of the same name is used only
			// for the audio player in onPrepared.
			Uri uri = Uri.parse(mediaObj.get_url());
			MediaController mediaController = new MediaController(myFragmentView.getContext());
	        mediaController.setAnchorView(video);
			video.setMediaController(mediaController);
			video.setVideoURI(uri);
			video.start();
			isVideo = true;
		}
		else{
			// Clearing isVideo keeps the slide-in listener from revealing the VideoView for audio,
			// as the image branch does for images.
			isVideo = false;
			// An audio opened over another releases the previous player.
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			// The fragment itself receives the prepared callback. mediaController is created here
			// so onPrepared has a controller to attach.
			mediaPlayer = new MediaPlayer();					
			mediaPlayer.setOnPreparedListener(Mediateca.this);					
			mediaController = new MediaController(myFragmentView.getContext());
			try {
				mediaPlayer.setDataSource(mediaObj.get_url());
				// Prepared off the UI thread; onPrepared starts it.
				mediaPlayer.prepareAsync();
			} catch (IOException e) {
				// If the data source cannot be set, the player is never prepared and nothing
				// plays; only the log records it.
				Log.e("TESTING", "Could not open file " + mediaObj.get_url() + " for playback.", e);
			}
		}
		
		// Set only after the content is in place; from here on, grid clicks are ignored until the
		// close button resets it.
		ViewDetail = false;
		
		//MyLibrary
		btnMyLibrary.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each open replaces this listener, so the button always saves the item opened
				// last; the dialog appears only when Add reports success.
				MyLibraryObj MyLib = new MyLibraryObj(myFragmentView.getContext());
				
				if(MyLib.Add(MyLibraryObj.TYPE_MEDIA, mediaObj.get_contentkey(), mediaObj.get_thumbnail(), mediaObj.get_title(), mediaObj.get_type(), mediaObj.get_url()))
				{
					Log.d("TESTING", "URL "+mediaObj.get_url());
					MyLib.close();	
					
					AlertDialog.Builder miaAlert = new AlertDialog.Builder(myFragmentView.getContext());
					miaAlert.setTitle("MyLibrary");
					
					// These prefix checks are case-sensitive, unlike the lowercased checks above.
					// A type that matches none of them gets a dialog with no message.
					if(mediaObj.get_type().startsWith("vid"))
						miaAlert.setMessage(getResources().getString(R.string.videoInserito));
					else if(mediaObj.get_type().startsWith("im"))
						miaAlert.setMessage(getResources().getString(R.string.immagineInserita));
					else if(mediaObj.get_type().startsWith("aud"))
						miaAlert.setMessage(getResources().getString(R.string.audioInserito));
					
					miaAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id)
						{dialog.dismiss();}});
					AlertDialog alert = miaAlert.create();
					alert.show();
				}
			}
	    });
		
		ImageButton btEmail = (ImageButton) myFragmentView.findViewById(R.id.btEmail);
		
		btEmail.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Only ACTION_DOWN triggers a share, and false is returned so the touch is not
				// consumed.
				if (arg1.getAction() != MotionEvent.ACTION_DOWN) return false;
				
				String webtrendsString = "condivisione via email:"+mediaObj.get_title();
				try {
					WebtrendsDataCollector.getInstance().onCustomEvent("media_gallery", webtrendsString, new HashMap<String, String>());
				} catch (IllegalWebtrendsParameterValueException e) {
					WebtrendsDataCollector.getInstance().getLog().e(e.getMessage());
				}
				Log.d("WEBTRENDS", webtrendsString);
				
		        // The title becomes the mail subject and the media URL the body.
		        Intent intent = new Intent(Intent.ACTION_SENDTO);
		        intent.setType("text/plain");
		        intent.putExtra(Intent.EXTRA_SUBJECT,mediaObj.get_title());
		        intent.putExtra(Intent.EXTRA_TEXT,mediaObj.get_url());
		        intent.setData(Uri.parse("mailto:")); // Solo le app per l'email dovrebbero rispondere
		        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        startActivity(intent);
				return false;
			}
		});
		
		ImageButton btFb = (ImageButton) myFragmentView.findViewById(R.id.btFb);
		
		btFb.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg1.getAction() != MotionEvent.ACTION_DOWN) return false;
				
				String webtrendsString = "condivisione via facebook:"+mediaObj.get_title();
				try {
					WebtrendsDataCollector.getInstance().onCustomEvent("media_gallery", webtrendsString, new HashMap<String, String>());
				} catch (IllegalWebtrendsParameterValueException e) {
					WebtrendsDataCollector.getInstance().getLog().e(e.getMessage());
				}
				Log.d("WEBTRENDS", webtrendsString);
				
				// The media URL and title are encoded into the sharer link, and the whole link is
				// encoded again as the next parameter of the login URL. This keeps the sharer
				// link's own ? and & inside that parameter's value.
				if(arg1.getAction() == MotionEvent.ACTION_DOWN)
				{	new SharePopup("https://www.facebook.com/login.php?next="+Uri.encode("http://www.facebook.com/sharer.php?u="+Uri.encode(mediaObj.get_url())+"&t="+Uri.encode(mediaObj.get_title())), myFragmentView.getContext());} 
				
				return false;
			}
		});
		
		ImageButton btTwitter = (ImageButton) myFragmentView.findViewById(R.id.btTwitter);
		
		btTwitter.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg1.getAction() != MotionEvent.ACTION_DOWN) return false;
				
				String webtrendsString = "condivisione via twitter:"+mediaObj.get_title();
				try {
					WebtrendsDataCollector.getInstance().onCustomEvent("media_gallery", webtrendsString, new HashMap<String, String>());
				} catch (IllegalWebtrendsParameterValueException e) {
					WebtrendsDataCollector.getInstance().getLog().e(e.getMessage());
				}
				Log.d("WEBTRENDS", webtrendsString);
				
				// The tweet intent takes the title as text and the media URL as url, each encoded
				// once.
				if(arg1.getAction() == MotionEvent.ACTION_DOWN)
				{new SharePopup("https://twitter.com/intent/tweet?text="+Uri.encode(mediaObj.get_title())+"&url="+Uri.encode(mediaObj.get_url()), myFragmentView.getContext());}

				return false;
			}
		});
		}catch(Exception e){}
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    // Like the close button, this stops a playing player, then releases and drops any player.
	    if (mediaPlayer != null) {
			if(mediaPlayer.isPlaying()){
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
	    }
	}
	
	/**
	 * Called once prepareAsync completes for the player created in openDetail; the parameter
	 * shadows the field but is that same player.
	 */
	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		Log.d("TESTING","onPrepared");
		mediaPlayer.start();
		// The controller is bound to this fragment's MediaPlayerControl methods, not to the
		// player, so it reads the fixed values those methods return.
		mediaController.setMediaPlayer(this);
		// Enabling and showing the controller are posted to the handler as a single queued step
		// after playback starts.
		handler.post(new Runnable() {

			@Override
			public void run() {
				mediaController.setEnabled(true);
				mediaController.show();
			}
		});
		
	}

	/**
	 * Fills the eight fixed slots with highlights 2 through 9 and the pager with highlights 0 and
	 * 1, so grid_elements needs at least ten entries. The paging buttons are made unclickable for
	 * the highlights view; showGridData makes them clickable again.
	 */
	private void initHighGrid(ArrayList<MediaObj> grid_elements){
		Log.d("TESTING","Start");
		
		//disabilito pulsanti
		btnPre.setClickable(false);
		btnNext.setClickable(false);
		
		ArrayList<RelativeLayout> layouts = new ArrayList<RelativeLayout>();
		layouts.add(highElement3);	//3
		layouts.add(highElement4);	//4
        layouts.add(highElement5);	//5
        layouts.add(highElement6);	//6
        layouts.add(highElement7);	//7
        layouts.add(highElement8);	//8
        layouts.add(highElement9);	//9
        layouts.add(highElement10);	//10
        
        int i = 0;
        for(RelativeLayout element : layouts){
        	View view = inflater.inflate(R.layout.layout_media_high, null);
        	WebImageView image = (WebImageView) view.findViewById(R.id.highMediaImage);
        	TextView txtTitolo = (TextView) view.findViewById(R.id.highMediaTitle);
        	TextView txtTipo = (TextView) view.findViewById(R.id.highMediaTipo);
        	TextView txtAbstract = (TextView) view.findViewById(R.id.highAbstract);
        	// Slot i shows element i+2, skipping the two pager entries; highElement3 shows index 2
        	// and highElement10 shows index 9.
        	final MediaObj media_element = grid_elements.get(i+2);
        	
        	txtAbstract.setVisibility(View.GONE);
        	txtTitolo.setText(media_element.get_title());
        	txtTipo.setText(media_element.get_type());
        	image.setImageUrlNoArray(media_element.get_thumbnail());
        	
        	element.addView(view);
        	
        	// The slot opens its own highlight directly, without the ViewDetail check that grid
        	// clicks use.
        	element.setOnClickListener(
        		new View.OnClickListener() {

        			@Override
        			public void onClick(View v) {
        				openDetail(media_element);
        			}
        		}
        	);
        	i++;
        }
        
        //Viewer highlights mediateca
        HighlightsPageAdapter highadapter = new HighlightsPageAdapter(myFragmentView.getContext(),grid_elements.subList(0,2) );
        // The pager gets the first two highlights as a subList view of the list, and the indicator
        // follows it, starting at page 0.
        viewPager.setAdapter(highadapter);        
        cpi.setViewPager(viewPager);
		cpi.setCurrentItem(0);
		
		Log.d("TESTING","Stop");
	}
    
	/**
	 * Shows a list in the grid at currentPage, which callers set beforehand. It stores the list as
	 * loaded_medias, pads it with empty items to a whole number of pages, computes the page start
	 * and the page count, sets the paging buttons, and hands everything to a new MediaGridAdapter.
	 * The padding is appended to the passed list itself, so a list shown again gains nothing,
	 * because its length is already a whole multiple.
	 */
	public void showGridData(ArrayList<MediaObj> showList)
	{
		loaded_medias = showList;
		
		btnPre.setClickable(true);
		btnNext.setClickable(true);
		
		int tmp = showList.size();
		
		// resto is the number of blank items needed to fill the last page. With 21 per page, 5
		// items get 16 blanks (21 in all), 30 get (21 - 9) % 21 = 12 (42 in all), and 42 get none.
		// An empty list gets a full page of blanks.
		int resto;
		
		//inserisco dei medias in modo tale da avere una griglia completa
		if(tmp<displayPerPage) resto = displayPerPage - tmp; else resto = (displayPerPage - tmp % displayPerPage) % displayPerPage;
		for(int k=0; k<resto; k++){
			showList.add(new MediaObj());
		}
		
		//per sicurezza ricalcolo la dimensione
		TotalMedia = showList.size();
				
        // First index of the current page: 0 on page 1, displayPerPage on page 2.
        indexRowStart = displayPerPage * currentPage- displayPerPage;
		
		int TotalPage;
		
		// For example, 42 items at 21 per page give 2 pages, and 21 or fewer give 1.
		if (TotalMedia <= displayPerPage)
            TotalPage = 1;
        else if ((TotalMedia % displayPerPage) == 0)
        	TotalPage = TotalMedia / displayPerPage;
        else
        	TotalPage = TotalMedia / displayPerPage + 1;

		//paginator
		if (currentPage >= TotalPage)
            btnNext.setEnabled(false);
        else
        	btnNext.setEnabled(true);
        // Previous is disabled on page one, and Next on or past the last page, so these buttons
        // cannot move currentPage outside 1 to TotalPage.
        if (currentPage <= 1)
        	btnPre.setEnabled(false);
        else
        	btnPre.setEnabled(true);
		
		// The adapter receives the whole padded list; the current page reaches it only through the
		// three fields set below.
		MediaGridAdapter MA = new MediaGridAdapter(gridView, myFragmentView.getContext(), showList);
        
        MA.TotalMedia = TotalMedia;
        MA.displayPerPage = displayPerPage;
        MA.indexRowStart = indexRowStart;

        gridView.setAdapter(MA);
	}
	
	/**
	 * Handles the category menu. Id 0 returns to the highlights view and hides the filter buttons.
	 * Any other id loads that category, builds a selector and a new subcategory menu, reveals the
	 * grid and the filter buttons, and shows the first page of the load.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		
		int selected = item.getItemId();
		String categoryString;
		
		if(selected != 0){
		
			// Ids are offset by one from categoriesList, matching how onActivityCreated built the
			// menu.
			categoryString = categoriesList.get(selected-1);
			btCategory.setText(categoryString.split("_")[1]);
			
			MediaObj mediaX = new MediaObj();
			// The part before "_" is the id passed to getMedia; the part after it is the label
			// shown on the button.
			_category = categoryString.split("_")[0];
			
			Log.d("TESTING","Categ -> "+_category);
			
			try {
				// If loading throws, the category gets an empty list, and the empty case below
				// shows a toast.
				all_medias = mediaX.getMedia("all",_category,36);
			}
			catch (Exception e) {
				e.printStackTrace();
				all_medias = new ArrayList<MediaObj>();
		    }
			
			// An empty result still goes on to the grid, where showGridData pads it to one page of
			// blank items.
			if(all_medias == null || all_medias.isEmpty()){
				Toast toast = Toast.makeText(myFragmentView.getContext(), getResources().getString(R.string.no_elements), Toast.LENGTH_SHORT);
				toast.show();
			}
			// The selector is replaced on each category pick, so the type and subcategory filters
			// always work on the latest load.
			selector = new MediaSelector(all_medias);
			
			// Paging restarts for the new category.
			currentPage = 1;
			indexRowStart = 0;
	        indexRowEnd = 0;
	        TotalMedia = 0;
		
			popupMenuSubCategory = new PopupMenu(myFragmentView.getContext(),  (Button) myFragmentView.findViewById(R.id.btSubCategory));
				
			ArrayList<String> sons = new ArrayList<String>(); 
	
			// Item 0 of the subcategory menu is the "all" entry, labelled in English when
			// MainActivity.LANG is "en" and in Italian otherwise.
			if(MainActivity.LANG.equals("en")){ 
		         popupMenuSubCategory.getMenu().add(Menu.NONE, 0, Menu.NONE, "All SubCategories");
			}else{
		         popupMenuSubCategory.getMenu().add(Menu.NONE, 0, Menu.NONE, "Tutte le Sottocategorie");
			}
			// sons is the chosen category's subcategory list; the subcategory at position k gets
			// id k+1, mirroring the category menu.
			sons= categoriesMap.get(categoriesList.get(selected-1));

		    for(int i=1; i<=sons.size(); i++)
		    {
		        String[] arr = sons.get(i-1).split("_");
		        popupMenuSubCategory.getMenu().add(Menu.NONE, i, Menu.NONE, arr[1]);
		    }

		    gridView.setVisibility(View.VISIBLE);
			
			highlightsGrid.setVisibility(View.GONE);
	
			// The listener captures categoryString, so its ids resolve against the category that
			// built this menu.
			popupMenuSubCategory.setOnMenuItemClickListener(
					new OnMenuItemClickListener() {
		
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							
							Log.d("TESTING","Click submenu "+item.getItemId());
		
							int selected = item.getItemId();
							String _subCategory;
						
							if(selected != 0){
									 // Reads the same list as sons from the map; the id part
									 // filters the selector's items and the label goes on the
									 // button.
									 String[] arr = categoriesMap.get(categoryString).get(selected-1).split("_");
									 ButtonSubCategory.setText(arr[1]);
		
									 _subCategory = arr[0];
									 
								 	currentPage = 1;
									indexRowStart = 0;
							        indexRowEnd = 0;
							        TotalMedia = 0;

								 	showGridData(selector.selectSubcategory(_subCategory));
								 
		
							}else{
										// Id 0 puts the "all" label back and shows the whole
										// category load again.
										ButtonSubCategory.setText(popupMenuSubCategory.getMenu().getItem(0).getTitle());
										showGridData(all_medias);
								}
		
								return false;
							}
						});
			
				// The subcategory button starts on the "all" label for each new category.
				ButtonSubCategory.setText(popupMenuSubCategory.getMenu().getItem(0).getTitle());
				ButtonSubCategory.setOnClickListener(this);
				
				ButtonSubCategory.setVisibility(View.VISIBLE);
				btnAudio.setVisibility(View.VISIBLE);
				btnImmagini.setVisibility(View.VISIBLE);
				btnTutti.setVisibility(View.VISIBLE);
				btnVideo.setVisibility(View.VISIBLE);
					
				// The grid first shows every item of the category, unfiltered.
				showGridData(all_medias);
			
			}else{ 
				// Back to highlights: the filter buttons are hidden, but their listeners and the
				// selector stay as they were.
				gridView.setVisibility(View.GONE);
							
				highlightsGrid.setVisibility(View.VISIBLE);
				
				btCategory.setText(popupMenuCategory.getMenu().getItem(0).getTitle());
				
				ButtonSubCategory.setVisibility(View.INVISIBLE);
				btnAudio.setVisibility(View.INVISIBLE);
				btnImmagini.setVisibility(View.INVISIBLE);
				btnTutti.setVisibility(View.INVISIBLE);
				btnVideo.setVisibility(View.INVISIBLE);
				
		}
		
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState){

	super.onSaveInstanceState(outState);
	}
	
	/**
	 * Shared click handler for the two menu buttons. Each button gets this listener only after its
	 * menu is built: the category menu in onActivityCreated and the subcategory menu on a category
	 * pick.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btCategory) {
			popupMenuCategory.show();
		}
		else if(v.getId() == R.id.btSubCategory) {
			popupMenuSubCategory.show();
		}
		else{
			Log.d("TESTING", "Click!");
		}		
	}
	
    /**
     * Opens a highlight by index when the action arrives; for example, position 3 opens
     * high_medias.get(3). A missing extra gives -1 and, like an index out of range, is ignored.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){
	
        @Override
        public void onReceive(Context context, Intent intent) {

        	int position =  intent.getIntExtra("position", -1);
        	Log.d("TESTING", "Ricevuto " + intent.getAction()+"--"+position);
        	if (high_medias == null || position < 0 || position >= high_medias.size()) {
        		return;
        	}
        	openDetail(high_medias.get(position));
        }
    };
    
	@Override
	public void onStart()
	{
        super.onStart();
        // Registers through the view's context, so onCreateView must already have run; onStop
        // undoes it.
        filter.addAction("open_detail_mediateca");
        myFragmentView.getContext().registerReceiver(broadcastReceiver, filter);
	}

	@Override
	public void onStop()
	{
        super.onStop();
        // Pairs with onStart, so a stopped fragment opens no detail.
        myFragmentView.getContext().unregisterReceiver(broadcastReceiver);
	}

	/**
	 * MediaPlayerControl for the audio controller: every method below returns a fixed value or
	 * does nothing. The controller therefore cannot pause, seek or show progress, whatever the
	 * player is doing.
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
	

}
