/*
 * Builds a tablet dashboard fragment that fetches news, press releases, documents, financial
 * events, a glossary entry and media highlights, fills summary boxes with them, and slides a
 * detail overlay in when an item is picked. onCreateView wires the overlay's animations and close
 * button. onStart, or populateViewDashboard after a rotation, loads the data, binds each box and
 * registers a receiver. That receiver's "open_detail" and "open_detail_news" intents carry a list
 * position for openDetail or openDetailNews. The ViewDetail flag is shared by every opener and
 * closer: openers run only while it is true and clear it, and the close buttons set it again.
 */
package com.garsalio.communication_tablet;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import com.garsalio.communication_tablet.adapters.ImagePageAdapter;
import com.garsalio.communication_tablet.adapters.MediaPageAdapter;
import com.garsalio.communication_tablet.models.EventiObj;
import com.garsalio.communication_tablet.models.GlossarioObj;
import com.garsalio.communication_tablet.models.MainNewsObj;
import com.garsalio.communication_tablet.models.WebImageView;
import com.garsalio.communicationtablet.R;
import com.viewpagerindicator.PageIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Dashboard extends Fragment
{   
	/**
	 * Threshold of 30 kept as a class constant; none of the handlers in this class read it.
	 */
	final static int MIN_DISTANCE = 30;
	
	/**
	 * Root of the dashboard layout. Every lookup in the handlers goes through this field at the
	 * moment the handler runs, so after populateViewForOrientation swaps in a new layout, older
	 * listeners still find the views of the current layout.
	 */
	View myFragmentView;
	
	/**
	 * Overlay container shared by the media, press-release, calendar and glossary details; news
	 * uses a container of its own. Each opener rewrites the visibility of the children it cares
	 * about and leaves the rest as the previous opener left them.
	 */
	ViewGroup detail = null;
	/**
	 * True while no overlay is open. Each opener checks it, then sets it false, and both close
	 * buttons and populateViewForOrientation set it back to true. A tap or broadcast that arrives
	 * while an overlay is up is ignored rather than queued.
	 */
	boolean ViewDetail=true;
    /**
     * Read by the slide-in listener, which shows the video only when both flags are true as the
     * animation ends. openDetail sets isVideo only for non-image media, and the listener clears
     * isMedia after every run, so later slide-ins started by other boxes leave the video hidden.
     */
    boolean isMedia = false;
    boolean isVideo = false;
    
    /**
     * Page indicator bound to the news pager; it is looked up and bound again on every binding
     * pass.
     */
    PageIndicator cpi;
    
    /**
     * Dashboard boxes that openDetail and openDetailNews make unclickable while an overlay is up
     * and the close buttons make clickable again. Each one is assigned by its own section of the
     * binding pass, inside that section's try block.
     */
    LinearLayout boxDocumenti;
    LinearLayout boxGlossario;
    LinearLayout boxComunicati;
    
    /**
     * Text of a calendar slot, also one of the views the openers disable. In portrait it ends up
     * holding the second calendar slot, because the binding pass assigns it twice.
     */
    TextView txtTitoloCal;
    
    /**
     * Filled by the load step of onStart or populateViewDashboard and read later by the box
     * handlers and the receiver. mnList and mediaHigh are indexed directly with the position
     * carried in a broadcast, so a position beyond their size throws inside onReceive.
     */
    List<MainNewsObj> mnList;
    List<ComunicatiStampaObj> comunicati;
    List<DocumentiObj> documenti;
    List<EventiObj> eventi;
    /**
     * Single glossary entry; GetSingle is called on it to fill it, and the glossary box and its
     * overlay read get_word and get_description from this same object.
     */
    GlossarioObj glo;
    List<MediaObj> mediaHigh;
    
    View mediaView;
    ViewPager viewPagerNews;
    
    ViewFlipper flipMediateca;
    
    WebView webViewBorsa;
    
    /**
     * Loaded anew with each inflation. inAnimation carries the listener that reveals the video, so
     * both inflation paths attach that listener again right after loading.
     */
    Animation inAnimation;
    Animation outAnimation;
    
    /**
     * Guards the load step in onStart and populateViewDashboard. While it is false, each call
     * fetches every list again before binding the views; if it were true, the lists already held
     * would be bound as they are.
     */
    private boolean CARICATO = false;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {   
    	
    	// With attachToRoot false the inflater returns the dashboard layout itself, and the
    	// fragment's container adds it once this method returns it.
    	myFragmentView = inflater.inflate(R.layout.dashboard, container,false);

    	// Preparo layout e animazioni
    	detail = (ViewGroup) myFragmentView.findViewById(R.id.DashboardDetail);
    	// The same two Animation objects are reused by every overlay opening and closing, so the
    	// listener set on inAnimation fires for every opener, not only the media one.
    	inAnimation = AnimationUtils.loadAnimation(myFragmentView.getContext(), R.anim.slide_in_right);
    	outAnimation = AnimationUtils.loadAnimation(myFragmentView.getContext(), R.anim.slide_out_right);
    	
    	inAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {}
			@Override public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation)
			{
				// The VideoView stays hidden while the container slides and appears at the end
				// only for a video media item. isMedia is then cleared, so the next slide-in from
				// a press-release, calendar or glossary box, none of which sets it, leaves the
				// video hidden.
				if (isMedia){
	    			if (isVideo)
	    			{
						// The video is looked up through the field at the end of the animation, so
						// after a rotation it is found in whichever layout is current.
						VideoView video = (VideoView) myFragmentView.findViewById(R.id.riga3Video);
						video.setVisibility(View.VISIBLE);
	    			}
	    		}
				isMedia = false;

			}
		});
    	
    	ImageButton closeDetail = (ImageButton) myFragmentView.findViewById(R.id.closeDashboard);
		// Acts on ACTION_DOWN, the first contact, and returns false so the touch is not consumed.
		// It slides the shared overlay out, re-enables the boxes an opener disabled, hides the
		// video and the overlay, and sets ViewDetail back so the next tap or broadcast can open a
		// detail.
		closeDetail.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN){
                    // Close Detail Animation

					detail.setAnimation(outAnimation);
                    detail.startAnimation(outAnimation);
                    boxDocumenti.setClickable(true);
                    viewPagerNews.setClickable(true);
                    boxComunicati.setClickable(true);
                    // boxGlossario is assigned at the end of the glossary section, after its word
                    // and description are read, so it can still be null when that section did not
                    // finish; the other boxes are used without a check.
                    if (boxGlossario != null)
                    	boxGlossario.setClickable(true);
                    txtTitoloCal.setClickable(true);
                    
                    // The video is hidden here explicitly because the slide-in listener may have
                    // made it visible for a media item.
                    VideoView video = (VideoView) detail.findViewById(R.id.riga3Video);
                    video.setVisibility(View.INVISIBLE);
                    // INVISIBLE keeps the overlay's space in the layout, whereas the news close
                    // button uses GONE for its own container.
                    detail.setVisibility(View.INVISIBLE);
                    ViewDetail=true;
                }
				return false;
			}
		});

        // MainActivity.titleBar is static, so the dashboard sets its title image directly each
        // time its view is built; populateViewForOrientation repeats this after a rotation.
        MainActivity.titleBar.setImageResource(R.drawable.titolo_dash);
             
        return myFragmentView;
    } 
    
    // Ricevo gli intent per aprire il dettaglio sulla selezione di un media o di una news
    private IntentFilter filter=new IntentFilter();
  	/**
  	 * The action alone selects the list: "open_detail" opens a media item from mediaHigh, and any
  	 * other action that reaches it, which with this filter means "open_detail_news", opens a news
  	 * item from mnList. The "position" extra indexes that list.
  	 */
  	private BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("open_detail")){
				// Bundle.getInt returns 0 when the key is missing, so a broadcast without
				// "position" opens the first item of the list.
				int element = intent.getExtras().getInt("position");
				Log.d("TESTING","Ricevuto " + intent.getAction() + "--" + element);
				
				// While an overlay is open, ViewDetail is false and the broadcast is only logged,
				// so a second selection cannot stack a new overlay on the current one.
				if (ViewDetail)
					openDetail(mediaHigh.get(element));
				
			}
			else
			{
				int element = intent.getExtras().getInt("position");
				Log.d("TESTING","Ricevuto " + intent.getAction() + "--" + element);
				
				if (ViewDetail)
					openDetailNews(mnList.get(element));
				
			}
			
		}
	};
	
    /**
     * Shows one news item in the news container: it disables the dashboard boxes, fills title and
     * abstract from HTML, shows the image only for types starting with "im", and rebinds the
     * MyLibrary, mail, share and close buttons to this item. Each call replaces the listeners set
     * by the previous call, so the buttons always act on the item last opened.
     */
    private void openDetailNews(final MainNewsObj mainNewsObj)
	{
    	ViewDetail =false;
		final ViewGroup detailNews = (ViewGroup) myFragmentView.findViewById(R.id.DashboardDetailNews);
	
		detailNews.setAnimation(inAnimation);
		detailNews.startAnimation(inAnimation);
		detailNews.requestFocus();
		boxDocumenti.setClickable(false);
		viewPagerNews.setClickable(false);
        boxComunicati.setClickable(false);
        if (boxGlossario != null)
        	boxGlossario.setClickable(false);
        txtTitoloCal.setClickable(false);
        // isMedia true with isVideo false makes the slide-in listener clear isMedia without
        // touching the video, which news never shows.
        isMedia = true;
        isVideo = false;
        
        // The image starts hidden and is shown again below only for image types, so a text-only
        // item does not keep the picture of the previous one.
        WebImageView webImage = (WebImageView) myFragmentView.findViewById(R.id.image_news);
        webImage.setVisibility(View.GONE);
        
         final TextView detailTitle = (TextView) myFragmentView.findViewById(R.id.tv_title_news);
         final TextView detailAbstract = (TextView) myFragmentView.findViewById(R.id.tv_abstract_news);
    	// Orientation is read when the detail opens, so the background artwork matches the layout
    	// on screen at that moment.
    	int orientation = this.getResources().getConfiguration().orientation;
    	if (orientation == Configuration.ORIENTATION_LANDSCAPE)
    		detailNews.setBackgroundResource(R.drawable.bkg_dettaglio_landscape);
    	else
    		detailNews.setBackgroundResource(R.drawable.bkg_dettaglio_portrait);
    	
    	detailNews.setVisibility(View.VISIBLE);
    	((ImageButton)myFragmentView.findViewById(R.id.addMyLibrary)).setVisibility(View.VISIBLE);
        ((Button)myFragmentView.findViewById(R.id.vaiGlossario)).setVisibility(View.GONE);
        ((TextView)myFragmentView.findViewById(R.id.txtDashboardDetail)).setVisibility(View.GONE);

        // Html.fromHtml parses tags and entities and toString drops the spans, so the title shows
        // as plain text; for example "A &amp; B" becomes "A & B".
        Spanned spannedText = Html.fromHtml(mainNewsObj.get_title());
        detailTitle.setText(spannedText.toString());
        // The single-argument setTextSize uses scaled pixels, so the size 26 follows the user's
        // font-size setting.
        detailTitle.setTextSize(26);
        detailTitle.setVisibility(View.VISIBLE);
        detailAbstract.setText(Html.fromHtml(mainNewsObj.get_abstract()).toString());
        WebView web = (WebView) myFragmentView.findViewById(R.id.riga3Web);
        web.setVisibility(View.GONE);
        
        Log.d("TESTING", "TIPO -> " + mainNewsObj.get_type());
	
        //Inserisco l'immagine
    	if (mainNewsObj.get_type().startsWith("im"))
    	{
	    	webImage.setImageUrlNoArray(mainNewsObj.get_image_ipad());
	    	webImage.setVisibility(View.VISIBLE);
	    	
	    	isVideo = false;
	    	
    	}
    	
    	
    	// Bottone per la MyLibrary
        final ImageButton btnMyLibrary = (ImageButton) myFragmentView.findViewById(R.id.btn_news_addlibrary);
		 // The listener disables the button before adding, so a second tap on the same item adds
		 // nothing. The next openDetailNews call registers a new listener, and setOnClickListener
		 // makes the button clickable again.
		 btnMyLibrary.setOnClickListener(new View.OnClickListener() {
	          @Override
	          public void onClick(View v) {
	        	  // MyLib is final so the dialog's OK handler can close it; it is closed when the
	        	  // user taps OK after a successful Add.
	        	  final MyLibraryObj MyLib = new MyLibraryObj(myFragmentView.getContext());
	        	  btnMyLibrary.setClickable(false);
	        	  typeToInt(mainNewsObj);
	        	  // The news image goes in the thumbnail position and its web URL in the url
	        	  // position.
	        	  if (MyLib.Add(MyLibraryObj.TYPE_NEWS,mainNewsObj.get_content_key(), mainNewsObj.get_image_ipad(), mainNewsObj.get_title(), mainNewsObj.get_type(), mainNewsObj.get_url_web()))
	        	  {
	        		  // The confirmation dialog appears only when Add returns true; on false
	        		  // nothing is shown and the button stays disabled for this item.
	        		  AlertDialog.Builder miaAlert = new AlertDialog.Builder(myFragmentView.getContext());
	        		  miaAlert.setTitle("MyLibrary");
	        		  miaAlert.setMessage(getResources().getString(R.string.newsInserita));

	        		  miaAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	        			  public void onClick(DialogInterface dialog, int id) {
	        				  dialog.dismiss();
	        				  MyLib.close();
	        			  }
	        		});

	        		  AlertDialog alert = miaAlert.create();
	        		  alert.show();
                }
	         }
		 });
		
		 
		// Bottone per la email
		final ImageButton btEmail = (ImageButton) myFragmentView.findViewById(R.id.btn_mail_news);

		// Each press opens a mail composer with the news title as subject and its web address as
		// body; touches other than ACTION_DOWN pass through untouched.
		btEmail.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() != MotionEvent.ACTION_DOWN) return false;
				// setData runs after setType, and Intent.setData clears any type set before it, so
				// the intent is resolved on the mailto: scheme alone, which is what mail apps
				// register for.
				final Intent intent=new Intent(Intent.ACTION_SENDTO );
				
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, mainNewsObj.get_title());
				intent.putExtra(Intent.EXTRA_TEXT,mainNewsObj.get_url_web());
				intent.setData(Uri.parse("mailto:"));
				// FLAG_ACTIVITY_NEW_TASK starts the composer as a task of its own.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				return false;
			}
		});
		
		//Bottone per facebook
		ImageButton btFb = (ImageButton) myFragmentView.findViewById(R.id.btn_facebook_news);

		btFb.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					// The sharer address is built with its own parameters encoded, then encoded
					// once more as the value of next. A title "A&B" becomes "A%26B" inside the
					// sharer query and "A%2526B" in the final address. SharePopup receives that
					// address together with the view's context.
					new SharePopup("https://www.facebook.com/login.php?next=" + Uri.encode("http://www.facebook.com/sharer.php?u=" + Uri.encode(mainNewsObj.get_url_web()) + "&t=" + Uri.encode(mainNewsObj.get_title())), myFragmentView.getContext());
					
				}
				return false;
			}
		});
		
		//Bottone Twitter
		ImageButton btTwitter = (ImageButton) myFragmentView.findViewById(R.id.btn_twitter_news);

		btTwitter.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					// Title and web address are direct query values of the tweet address, so each
					// is encoded once; a space in the title becomes "%20".
					new SharePopup("https://twitter.com/intent/tweet?text=" + Uri.encode(mainNewsObj.get_title()) + "&url=" + Uri.encode(mainNewsObj.get_url_web()), myFragmentView.getContext());
					
				}
				return false;
			}
		});
		
		//Bottone chiudi
    	ImageButton closeDetail = (ImageButton) myFragmentView.findViewById(R.id.btn_chiudi_news);
		// Unlike the shared overlay's close button, this one sets the news container GONE, which
		// frees its layout space, and leaves the video alone because news never shows it.
		closeDetail.setOnTouchListener(new View.OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{

					detailNews.setAnimation(outAnimation);
					detailNews.startAnimation(outAnimation);
					viewPagerNews.setClickable(true);
					boxDocumenti.setClickable(true);
					boxComunicati.setClickable(true);
                    if (boxGlossario != null)
                    	boxGlossario.setClickable(true);
                    txtTitoloCal.setClickable(true);
					detailNews.setVisibility(View.GONE);
                    // Setting ViewDetail back lets the receiver and the boxes open a detail again.
                    ViewDetail=true;
                }
				return false;
			}
		});
		
	}

	//Apro in Overlay il Dettaglio Media
	private void openDetail(final MediaObj mediaObj)
    {	
    	// Opens the shared overlay for a media item: category header, title, abstract and date,
    	// then either its thumbnail for types starting with "im" or a streamed video for every
    	// other type. The title is anchored below whichever of the two is shown, and MyLibrary,
    	// mail and share buttons are rebound to this item.
    	ViewDetail =false;
    	detail.setAnimation(inAnimation);
    	detail.startAnimation(inAnimation);
    	detail.requestFocus();
    	boxDocumenti.setClickable(false);
		viewPagerNews.setClickable(false);
        boxComunicati.setClickable(false);
        if (boxGlossario != null)
        	boxGlossario.setClickable(false);
        txtTitoloCal.setClickable(false);
        isMedia = true;
        isVideo = false;
        
        WebImageView webImage = (WebImageView) myFragmentView.findViewById(R.id.riga3Image);
        webImage.setVisibility(View.GONE);
        
		// The video starts invisible on every open; for a video item the slide-in listener reveals
		// it once isVideo is set below and the animation ends.
		VideoView video = (VideoView) myFragmentView.findViewById(R.id.riga3Video);
		video.setVisibility(View.INVISIBLE);
		
		final TextView detailDate = (TextView) myFragmentView.findViewById(R.id.detailDate);
         final TextView detailTitle = (TextView) myFragmentView.findViewById(R.id.detailTitle);
         final TextView detailAbstract = (TextView) myFragmentView.findViewById(R.id.detailAbstract);
    	int orientation = this.getResources().getConfiguration().orientation;
    	if (orientation == Configuration.ORIENTATION_LANDSCAPE)
    		detail.setBackgroundResource(R.drawable.bkg_dettaglio_landscape);
    	else
    		detail.setBackgroundResource(R.drawable.bkg_dettaglio_portrait);
    	
    	detail.setVisibility(View.VISIBLE);
    	((ImageButton)myFragmentView.findViewById(R.id.addMyLibrary)).setVisibility(View.VISIBLE);
        ((Button)myFragmentView.findViewById(R.id.vaiGlossario)).setVisibility(View.GONE);
        ((TextView)myFragmentView.findViewById(R.id.txtDashboardDetail)).setText(mediaObj.get_category());
        // The header shows the item's category, while the title, abstract and date views, which
        // other openers may have hidden, are made visible again here.
        detailTitle.setText(mediaObj.get_title());
        detailTitle.setVisibility(View.VISIBLE);
        detailAbstract.setText(Html.fromHtml(mediaObj.get_abstract()).toString());
        detailAbstract.setVisibility(View.VISIBLE);
        // SimpleDateFormat without a locale uses the default locale, so the month name follows the
        // device language: two-digit day, full month name, four-digit year.
        detailDate.setText(new SimpleDateFormat("dd MMMM yyyy").format(mediaObj.get_date()));
        detailDate.setVisibility(View.VISIBLE);
        WebView web = (WebView) myFragmentView.findViewById(R.id.riga3Web);
        web.setVisibility(View.GONE);
        //Inserisco la miniatura del video / l'immagine
        Log.d("TESTING", "TIPO -> " + mediaObj.get_type());
    	// Prefix test: image types show the thumbnail, and anything else, whatever its type
    	// string, goes down the video branch.
    	if (mediaObj.get_type().startsWith("im"))
    	{
	    	webImage.setImageUrlNoArray(mediaObj.get_thumbnail());
	    	webImage.setVisibility(View.VISIBLE);
	    	
	    	isVideo = false;
	    	
	    	// A fresh LayoutParams replaces all earlier rules on the title, so only the BELOW rule
	    	// added here positions it, and margins or anchors set by a previous opener do not
	    	// carry over.
	    	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	        lp.addRule(RelativeLayout.BELOW, webImage.getId());
	        detailTitle.setLayoutParams(lp); 
    	}
    	else
    	{
    		isVideo = true;
    		// The media URL is parsed as given and handed to the VideoView; the MediaController
    		// anchored to the video supplies play, pause and seek controls.
    		Uri uri=Uri.parse(mediaObj.get_url());
			MediaController mediaController=new MediaController(detail.getContext());
			mediaController.setAnchorView(video);
			video.setMediaController(mediaController);
			video.setVideoURI(uri);
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	        lp.addRule(RelativeLayout.BELOW, video.getId());
	        detailTitle.setLayoutParams(lp);
			
	        // Playback is requested now, while the view is still invisible; the slide-in listener
	        // makes the view visible when the animation ends.
	        video.start();
    	}

    	
    	
		final ImageButton btnMyLibrary = (ImageButton) myFragmentView.findViewById(R.id.addMyLibrary);
	     // Same disable-then-add pattern as the news button. The message depends on the type
	     // prefix, "vid" for video and "im" for image, and a type matching neither shows the
	     // dialog with its title only.
	     btnMyLibrary.setOnClickListener(new View.OnClickListener() {
	          @Override
	          public void onClick(View v) {
	        	  btnMyLibrary.setClickable(false);
	        	  MyLibraryObj MyLib = new MyLibraryObj(myFragmentView.getContext());
	        	  if (MyLib.Add(MyLibraryObj.TYPE_MEDIA, mediaObj.get_contentkey(), mediaObj.get_thumbnail(), mediaObj.get_title(), mediaObj.get_type(), mediaObj.get_url()))
	        	  {
	        		  AlertDialog.Builder miaAlert = new AlertDialog.Builder(myFragmentView.getContext());
	        		  miaAlert.setTitle("MyLibrary");
	        		  if (mediaObj.get_type().startsWith("vid"))
	        			  miaAlert.setMessage(getResources().getString(R.string.videoInserito));
	        		  else if (mediaObj.get_type().startsWith("im"))
	        			  miaAlert.setMessage(getResources().getString(R.string.immagineInserita));
	        		  // MyLib is closed before the dialog is built, so the OK handler here only
	        		  // dismisses.
	        		  MyLib.close();
	        		  miaAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	        			  public void onClick(DialogInterface dialog, int id) {
	        				  dialog.dismiss();
	        			  }
	        		});

	        		  AlertDialog alert = miaAlert.create();
	        		  alert.show();
                }
	         }
	     });
	     
		final ImageButton btEmail = (ImageButton) myFragmentView.findViewById(R.id.btEmail);

		// Mail subject is the media title and the body is the media URL itself, the same address
		// the video branch plays.
		btEmail.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() != MotionEvent.ACTION_DOWN) return false;
				final Intent intent=new Intent(Intent.ACTION_SENDTO );
				
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, mediaObj.get_title());
				intent.putExtra(Intent.EXTRA_TEXT, mediaObj.get_url());
				intent.setData(Uri.parse("mailto:"));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				return false;
			}
		});
		
		final ImageButton btFb = (ImageButton) myFragmentView.findViewById(R.id.btFb);

		btFb.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					// Same double-encoded sharer address as the news version, built from the media
					// URL instead of a web page address.
					new SharePopup("https://www.facebook.com/login.php?next=" + Uri.encode("http://www.facebook.com/sharer.php?u=" + Uri.encode(mediaObj.get_url()) + "&t=" + Uri.encode(mediaObj.get_title())), myFragmentView.getContext());
					
				}
				return false;
			}
		});
		
		final ImageButton btTwitter = (ImageButton) myFragmentView.findViewById(R.id.btTwitter);

		btTwitter.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					// Tweet address with the media title and media URL, each encoded once.
					new SharePopup("https://twitter.com/intent/tweet?text=" + Uri.encode(mediaObj.get_title()) + "&url=" + Uri.encode(mediaObj.get_url()), myFragmentView.getContext());
					
				}
				return false;
			}
		});
		
    }

	@Override
	public void onStop()
	{
		// Pairs with the registration at the end of onStart: the receiver is removed whenever the
		// fragment stops, so broadcasts sent while it is stopped open nothing.
		getActivity().unregisterReceiver(broadcastReceiver);
		super.onStop();
	}

	@Override
	public void onStart()
	{
		// Loads the data, binds every dashboard box and then registers the receiver. Each box is
		// bound in its own try block with an empty catch, so a missing list entry or view ends
		// that box's setup while the other boxes still bind.
		super.onStart();
		if (!CARICATO){
		try
		{	
			//Carico i dati
			MainNewsObj mn = new MainNewsObj();
	       	mnList = mn.getMainNews();
	       	ComunicatiStampaObj cs = new ComunicatiStampaObj();
	       	// Portrait shows two press-release slots and landscape one, so the count fetched
	       	// follows the orientation at load time.
	       	int n_comunicati = 1;
	       	int orientation = Dashboard.this.getResources().getConfiguration().orientation;
	    	if (orientation == Configuration.ORIENTATION_PORTRAIT)
	    		n_comunicati = 2;
	       	comunicati = cs.GetSingle(n_comunicati);
	    	DocumentiObj doc = new DocumentiObj();
	    	documenti = doc.GetDashboard();
	    	Log.d("TESTING", "Doc dash " + documenti.size());
	    	EventiObj ev = new EventiObj();
	    	// Only events of the "finanziario" category are fetched; getNearestDate then finds the
	    	// one closest to now, whether before or after.
	    	eventi = ev.getEventi("finanziario");
	    	// Example: for events on days 2, 5 and 9 with today day 8, the distances are 6, 3 and
	    	// 1, so index is 2. Slot 0 then takes the day-9 event and slot 1 the day-5 event
	    	// listed before it. With index 1, the first two entries simply swap.
	    	int index=getNearestDate(eventi,new Date());
	    	// When the nearest event is already first (or the list is empty) no event precedes it:
	    	// the list stays as it is, and slot 1 shows the event listed after it.
	    	if (index > 0)
	    	{
	    		EventiObj precedente = eventi.get(index-1);
	    		eventi.set(0, eventi.get(index));
	    		eventi.set(1, precedente);
	    	}
	    	glo = new GlossarioObj();
	    	glo.GetSingle();
	    	// MEDIA
	    	MediaObj media = new MediaObj();
	       	mediaHigh = media.getMediaHighlights();
		}
		catch (Exception e)
		{
			// A failure in the load step is only printed; the binding below then runs with
			// whatever lists were assigned before the failure.
			e.printStackTrace();
		}
		}//if
    	
		try
		{
			// setViewPager follows setAdapter because the indicator reads the pager's adapter when
			// it is attached.
			viewPagerNews = (ViewPager)  myFragmentView.findViewById(R.id.viewerImages);
			ImagePageAdapter imageAdapter = new ImagePageAdapter(myFragmentView.getContext(), mnList);
			viewPagerNews.setAdapter(imageAdapter);
			
			cpi = (PageIndicator) myFragmentView.findViewById(R.id.cpi_events);
			cpi.setViewPager(viewPagerNews);
			cpi.setCurrentItem(0);
			
			// JavaScript is enabled for the embedded page. Returning false from
			// shouldOverrideUrlLoading keeps any link the page follows inside this WebView instead
			// of handing it to a browser app.
			webViewBorsa = (WebView) myFragmentView.findViewById(R.id.webViewBorsa); 
			WebSettings wsettings = webViewBorsa.getSettings(); 
			wsettings.setJavaScriptEnabled(true);
			webViewBorsa.setWebViewClient(new WebViewClient() {    
			    @Override
			    public boolean shouldOverrideUrlLoading(WebView view, String url){
			        return false;
			    }
			});
			
			// The locale code is turned into hyphenated tag form, for example "it_IT" becomes
			// "it-IT", before being passed as the lang parameter.
			String lang = MainActivity.LOCALE.replace("_", "-");
			
			webViewBorsa.loadUrl("http://tools.euroland.com/investortools/it-eni/mobilegraph/small.aspx?lang=" + lang);
			
			try
			{
				
			// COMUNICATI STAMPA
	    	TextView txtTitoloCS = (TextView) myFragmentView.findViewById(R.id.DashComunicatoTesto);
	    	
	    	// Titles are cut to fit the box: more than 65 characters in landscape or 50 in
	    	// portrait keeps the first 65 or 50 and appends "...", so a 70-character landscape
	    	// title shows as 68 characters.
	    	String txt = comunicati.get(0).get_titolo();
	    	int orientation = Dashboard.this.getResources().getConfiguration().orientation;
	    	if (orientation == Configuration.ORIENTATION_LANDSCAPE)
	    	{	if (txt.length() > 65)
	    			txt = txt.substring(0,65) + "...";
	    	}
	    	else 
	    		if (txt.length() > 50)
	    			txt = txt.substring(0,50) + "...";
	    	
	    	
	    	txtTitoloCS.setText(txt);
	    	
	    	TextView txtDataCS = (TextView) myFragmentView.findViewById(R.id.DashComunicatoData);
	    	txtDataCS.setText(new SimpleDateFormat("dd MMMM yyyy").format(comunicati.get(0).get_newsDate()));
	    	
	    	// boxComunicati is the field the openers disable and the close buttons re-enable; its
	    	// click handler opens the shared overlay with the first press release.
	    	boxComunicati = (LinearLayout) myFragmentView.findViewById(R.id.boxComunicati);
	    	
	    	boxComunicati.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	// Opens the shared overlay for comunicati.get(0): header, date, title with a
		        	// top margin, and the HTML body in the WebView, while abstract, image and
		        	// video are hidden. MyLibrary, mail and share buttons are rebound to this
		        	// release.
		        	if (ViewDetail)
		        	{ 
		        		ViewDetail = false;
		        		detail.setAnimation(inAnimation);
		            	detail.startAnimation(inAnimation);
		            	int orientation = Dashboard.this.getResources().getConfiguration().orientation;
		            	if (orientation == Configuration.ORIENTATION_LANDSCAPE)
		            		detail.setBackgroundResource(R.drawable.bkg_dettaglio_landscape);
		            	else
		            		detail.setBackgroundResource(R.drawable.bkg_dettaglio_portrait);
		            	
		            	detail.setVisibility(View.VISIBLE);
		                
		            	((TextView)myFragmentView.findViewById(R.id.txtDashboardDetail)).setText(getResources().getString(R.string.comunicatistampa));
		            	// Everything below sits in an empty catch. If a lookup here throws, the
		            	// overlay stays open as far as it was filled, and the close button still
		            	// restores ViewDetail.
		            	try
		            	{
		            		((ImageButton)myFragmentView.findViewById(R.id.addMyLibrary)).setVisibility(View.VISIBLE);
			                ((Button)myFragmentView.findViewById(R.id.vaiGlossario)).setVisibility(View.GONE);
			                ((LinearLayout)myFragmentView.findViewById(R.id.boxSocial)).setVisibility(View.VISIBLE);
			                VideoView video = (VideoView) myFragmentView.findViewById(R.id.riga3Video);
		    				video.setVisibility(View.INVISIBLE);
		    				WebImageView webImage = (WebImageView) myFragmentView.findViewById(R.id.riga3Image);
		    		        webImage.setVisibility(View.GONE);
		    				
			                //Data del comunicato
		                    String riga1= new SimpleDateFormat("dd MMMM yyyy").format(comunicati.get(0).get_newsDate());
			                //titolo del comunicato
		                    final String riga2= comunicati.get(0).get_titolo();
			                //Testo del comunicato
		                    String riga3= comunicati.get(0).get_content_body();
			                //Url del comunicato
		                    final String riga4= comunicati.get(0).get_url();
			                
			                // Date, title and body views are shared with the other openers, so
			                // each field is set explicitly here rather than relying on what an
			                // earlier opener left.
			                final TextView date = (TextView) myFragmentView.findViewById(R.id.detailDate);
			                WebView txtBody = (WebView) myFragmentView.findViewById(R.id.riga3Web);
			                TextView title = (TextView) myFragmentView.findViewById(R.id.detailTitle);
			                 
			                date.setVisibility(View.VISIBLE);
			                date.setText(riga1);
			                title.setVisibility(View.VISIBLE);
			                title.setText(riga2);
			                // These LayoutParams carry no anchor rule, only a 50-pixel top margin,
			                // and they replace whatever rule an earlier opener set on the title.
			                RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	            			lpTitle.setMargins(0,50,0,0);
	                        title.setLayoutParams(lpTitle);
	                        final TextView detailAbstract = (TextView) myFragmentView.findViewById(R.id.detailAbstract);
	                        detailAbstract.setVisibility(View.GONE);
			                
	                        // The body WebView gets full width and a fixed height of 450 pixels,
	                        // placed directly below the date.
	                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 450);
			                lp.addRule(RelativeLayout.BELOW, date.getId());
			                
			                txtBody.setLayoutParams(lp);
			                WebSettings ws = txtBody.getSettings();
			                ws.setJavaScriptEnabled(true);
			                // With a null base URL, the release's HTML loads as a document of its
			                // own; "utf-8" names the encoding of the data string.
			                txtBody.loadDataWithBaseURL(null, riga3, "text/html", "utf-8", null);
			                // Transparent, so the overlay background drawable shows behind the text.
			                txtBody.setBackgroundColor(Color.TRANSPARENT);
			    			txtBody.setVisibility(View.VISIBLE);
			    			
		                ImageButton MyLibraryBtn = (ImageButton) myFragmentView.findViewById(R.id.addMyLibrary);
		               
		           	 	MyLibraryBtn.setOnClickListener(new View.OnClickListener() {
		         	          @Override
		         	          public void onClick(View v) {
		         	        	  MyLibraryObj MyLib = new MyLibraryObj(myFragmentView.getContext());
		         	      	      // The arguments keep the media call's positional order, with
		         	      	      // the formatted date in the thumbnail position and the abstract
		         	      	      // in the type position.
		         	      	      if (MyLib.Add(MyLibraryObj.TYPE_COMUNICATI, comunicati.get(0).get_content_key(),new SimpleDateFormat("dd MMMM yyyy").format(comunicati.get(0).get_newsDate()),comunicati.get(0).get_titolo() , comunicati.get(0).get_abstract(),comunicati.get(0).get_url()))
		         	    	  {
		         	    		  AlertDialog.Builder miaAlert = new AlertDialog.Builder(myFragmentView.getContext());
		         	    		  miaAlert.setTitle("MyLibrary");
		         	    		  miaAlert.setMessage(getResources().getString(R.string.comunicatoInserito));

		         	    		  miaAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		         	    			  public void onClick(DialogInterface dialog, int id) {
		         	    				  dialog.dismiss();
		         	    			  }
		         	    		});

		         	    		  AlertDialog alert = miaAlert.create();
		         	    		  alert.show();
		                     }
		         	         }
		        	 		});
		           	 	
		           	 	final ImageButton btEmail = (ImageButton) myFragmentView.findViewById(R.id.btEmail);
		        	 	// riga2 and riga4 are final copies captured when the overlay opens, so the
		        	 	// mail carries the release that was shown at that moment.
		        	 	btEmail.setOnTouchListener(new View.OnTouchListener() {
		        			
		        			@Override
		        			public boolean onTouch(View v, MotionEvent event)
		        			{
		        				if (event.getAction() != MotionEvent.ACTION_DOWN) return false;
		        				final Intent intent=new Intent(Intent.ACTION_SENDTO );
		        				intent.setType("text/plain");
		        				intent.putExtra(Intent.EXTRA_SUBJECT, riga2);
		        				intent.putExtra(Intent.EXTRA_TEXT,riga4);
		        				intent.setData(Uri.parse("mailto:"));
		        				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        				startActivity(intent);
		        				return false;
		        			}
		        		});
		        		
		        		final ImageButton btFb = (ImageButton) myFragmentView.findViewById(R.id.btFb);
		        		btFb.setOnTouchListener(new View.OnTouchListener() {
		        			
		        			@Override
		        			public boolean onTouch(View v, MotionEvent event)
		        			{
		        				// Touches other than ACTION_DOWN pass through, and the event is
		        				// never consumed, as in the other share buttons.
		        				if(event.getAction() == MotionEvent.ACTION_DOWN){
		        					// SharePopup receives the complete share address, with the
		        					// entry's URL and title encoded as query values.
		        					new SharePopup("https://www.facebook.com/login.php?next=" + Uri.encode("http://www.facebook.com/sharer.php?u=" + Uri.encode(riga4) + "&t=" + Uri.encode(riga2)), myFragmentView.getContext());
		        					
		        				}
		        				return false;
		        			}
		        		});
		        		
		        		final ImageButton btTwitter = (ImageButton) myFragmentView.findViewById(R.id.btTwitter);
		        		btTwitter.setOnTouchListener(new View.OnTouchListener() {
		        			
		        			@Override
		        			public boolean onTouch(View v, MotionEvent event)
		        			{
		        				if(event.getAction() == MotionEvent.ACTION_DOWN){
		        					new SharePopup("https://twitter.com/intent/tweet?text=" + Uri.encode(riga2) + "&url=" + Uri.encode(riga4), myFragmentView.getContext());
		        					
		        				}
		        				return false;
		        			}
		        		});
		   			}
		   			catch(Exception e)
		   			{
		   			}
		        	}
		        }
		    });
			}catch(Exception e){}
			
			
			// The second press-release slot exists only in the portrait layout, so it is bound
			// only in portrait; the if below governs the whole try statement that follows it.
			int orientation = Dashboard.this.getResources().getConfiguration().orientation;
	    	if (orientation == Configuration.ORIENTATION_PORTRAIT)
			try
			{
				
				// COMUNICATI STAMPA
				TextView txtTitoloCS = (TextView) myFragmentView.findViewById(R.id.DashComunicatoTesto1);    	
		    	// Portrait only, so only the 50-character limit applies: a 60-character title
		    	// shows its first 50 characters and "...".
		    	String txt = comunicati.get(1).get_titolo();
	    		
		    	if (txt.length() > 50)
		    			txt = txt.substring(0,50) + "...";
	    		
		    	
		    	txtTitoloCS.setText(txt);
		    	
		    	TextView txtDataCS = (TextView) myFragmentView.findViewById(R.id.DashComunicatoData1);
		    	txtDataCS.setText(new SimpleDateFormat("dd MMMM yyyy").format(comunicati.get(1).get_newsDate()));
		    	
		    	LinearLayout boxComunicati1 = (LinearLayout) myFragmentView.findViewById(R.id.boxComunicati1);
		    	
		    	boxComunicati1.setOnClickListener(new View.OnClickListener() {
			        @Override
			        public void onClick(View v) {
			        	// Fills the shared overlay from comunicati.get(1). Unlike the first slot's
			        	// handler, it sets no new layout params on title or body, so they keep the
			        	// positions the last opener gave them.
			        	if (ViewDetail)
			        	{ 
			        		ViewDetail = false;
			        		detail.setAnimation(inAnimation);
			            	detail.startAnimation(inAnimation);
			            	int orientation = Dashboard.this.getResources().getConfiguration().orientation;
			            	if (orientation == Configuration.ORIENTATION_LANDSCAPE)
			            		detail.setBackgroundResource(R.drawable.bkg_dettaglio_landscape);
			            	else
			            		detail.setBackgroundResource(R.drawable.bkg_dettaglio_portrait);
			            	
			            	detail.setVisibility(View.VISIBLE);
			                 
			            	((TextView)myFragmentView.findViewById(R.id.txtDashboardDetail)).setText(getResources().getString(R.string.comunicatistampa));
			            	try
			            	{
			            		((ImageButton)myFragmentView.findViewById(R.id.addMyLibrary)).setVisibility(View.VISIBLE);
				                ((Button)myFragmentView.findViewById(R.id.vaiGlossario)).setVisibility(View.GONE);
				                
				                ((LinearLayout)myFragmentView.findViewById(R.id.boxSocial)).setVisibility(View.VISIBLE);
				                VideoView video = (VideoView) myFragmentView.findViewById(R.id.riga3Video);
			    				video.setVisibility(View.INVISIBLE);
			    				
			                //Data del comunicato
		                    String riga1= new SimpleDateFormat("dd MMMM yyyy").format(comunicati.get(1).get_newsDate());
			                //titolo del comunicato
		                    final String riga2= comunicati.get(1).get_titolo();
			                //Testo del comunicato
		                    String riga3= comunicati.get(1).get_content_body();
			                //Url del comunicato
		                    final String riga4= comunicati.get(1).get_url();
			                
		                    
		                    ((TextView)myFragmentView.findViewById(R.id.detailDate)).setText(riga1);
		                    ((TextView)myFragmentView.findViewById(R.id.detailTitle)).setText(riga2);
		                    
		                    
		                    final TextView detailAbstract = (TextView) myFragmentView.findViewById(R.id.detailAbstract);
		                    detailAbstract.setVisibility(View.GONE);
		                    
		                    // The body WebView keeps its last LayoutParams; only its content,
		                    // background and visibility are set here.
		                    WebView txtBody = (WebView) myFragmentView.findViewById(R.id.riga3Web);
			                
			                WebSettings ws = txtBody.getSettings();
			                ws.setJavaScriptEnabled(true);
			                txtBody.loadDataWithBaseURL(null, riga3, "text/html", "utf-8", null);
			                txtBody.setBackgroundColor(Color.TRANSPARENT);
			                txtBody.setVisibility(View.VISIBLE);
			                
			                ImageButton MyLibraryBtn = (ImageButton) myFragmentView.findViewById(R.id.addMyLibrary);
			                
			                MyLibraryBtn.setOnClickListener(new View.OnClickListener() {
		         	          @Override
		         	          public void onClick(View v) {
		         	        	 MyLibraryObj MyLib = new MyLibraryObj(myFragmentView.getContext());
		         	        	 // Stores the second release with the same argument order as the
		         	        	 // first slot: formatted date in the third position and abstract
		         	        	 // in the fifth.
		         	        	 if (MyLib.Add(MyLibraryObj.TYPE_COMUNICATI, comunicati.get(1).get_content_key(), new SimpleDateFormat("dd MMMM yyyy").format(comunicati.get(1).get_newsDate()), comunicati.get(1).get_titolo() , comunicati.get(1).get_abstract(),comunicati.get(1).get_url()))
			         	    	  {
			         	    		  AlertDialog.Builder miaAlert = new AlertDialog.Builder(myFragmentView.getContext());
			         	    		  miaAlert.setTitle("MyLibrary");
			         	    		  miaAlert.setMessage(getResources().getString(R.string.comunicatoInserito));
			         	    		  

			         	    		  miaAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			         	    			  public void onClick(DialogInterface dialog, int id) {
			         	    				  dialog.dismiss();
			         	    			  }
			         	    		});

			         	    		  AlertDialog alert = miaAlert.create();
			         	    		  alert.show();
			                     }
		         	         }
		        	 	});
			                
			                final ImageButton btEmail = (ImageButton) myFragmentView.findViewById(R.id.btEmail);
			        		btEmail.setOnTouchListener(new View.OnTouchListener() {
			        			
			        			@Override
			        			public boolean onTouch(View v, MotionEvent event)
			        			{
			        				if (event.getAction() != MotionEvent.ACTION_DOWN) return false;
			        				final Intent intent=new Intent(Intent.ACTION_SENDTO );
			        				intent.setType("text/plain");
			        				intent.putExtra(Intent.EXTRA_SUBJECT, riga2);
			        				intent.putExtra(Intent.EXTRA_TEXT, riga4);
			        				intent.setData(Uri.parse("mailto:"));
			        				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        				startActivity(intent);
			        				return false;
			        			}
			        		});
			        		
			        		final ImageButton btFb = (ImageButton) myFragmentView.findViewById(R.id.btFb);
			        		btFb.setOnTouchListener(new View.OnTouchListener() {
			        			
			        			@Override
			        			public boolean onTouch(View v, MotionEvent event)
			        			{
			        				if(event.getAction() == MotionEvent.ACTION_DOWN){
			        					new SharePopup("https://www.facebook.com/login.php?next=" + Uri.encode("http://www.facebook.com/sharer.php?u=" + Uri.encode(riga4) + "&t=" + Uri.encode(riga2)), myFragmentView.getContext());
			        					
			        				}
			        				return false;
			        			}
			        		});
			        		
			        		final ImageButton btTwitter = (ImageButton) myFragmentView.findViewById(R.id.btTwitter);
			        		btTwitter.setOnTouchListener(new View.OnTouchListener() {
			        			
			        			@Override
			        			public boolean onTouch(View v, MotionEvent event)
			        			{
			        				if(event.getAction() == MotionEvent.ACTION_DOWN){
			        					new SharePopup("https://twitter.com/intent/tweet?text=" + Uri.encode(riga2) + "&url=" + Uri.encode(riga4), myFragmentView.getContext());
			        					
			        				}
			        				return false;
			        			}
			        		});
			                
			   			}
			   			catch(Exception e)
			   			{
			   			}
			        	}
			        }
			    });
				
				
		     }
		     catch(Exception e)
		     {
		    	 
		     }
    	
			
			// Fills up to two document slots, each from the first attachment of the first two
			// documents. With an empty list, the first slot's texts are cleared, and boxDocumenti
			// keeps whatever value it held before.
			try
			{
				
				// DOCUMENTAZIONE 
		    	TextView txtTitoloDoc = (TextView) myFragmentView.findViewById(R.id.DashDocumentaioneTitolo);
		    	TextView txtDimensioneDoc = (TextView) myFragmentView.findViewById(R.id.DashDocumentazioneDimensione);
		    	TextView txtTitoloDoc1 = (TextView) myFragmentView.findViewById(R.id.DashDocumentaioneTitolo1);
		    	TextView txtDimensioneDoc1 = (TextView) myFragmentView.findViewById(R.id.DashDocumentazioneDimensione1);
		    	if (documenti.size()>0)
		    	{	
		    		// The first title goes through Html.fromHtml to plain text before the
		    		// 50-character cut; the second slot below shows its title as returned, without
		    		// the HTML step.
		    		String title = Html.fromHtml(documenti.get(0).get_attachments().get(0).getTitle()).toString();
		    		if (title.length() > 50)
		    			title = title.substring(0,50) + "...";
		    		
		    		txtTitoloDoc.setText(title);
			    	// The size follows the localized "fileSize" label and a space, in whatever
			    	// form getSize returns it.
			    	txtDimensioneDoc.setText(getString(R.string.fileSize) + " " + documenti.get(0).get_attachments().get(0).getSize());
			    	
			    	// boxDocumenti is assigned only when a document exists, and it is one of the
			    	// boxes the openers disable.
			    	boxDocumenti = (LinearLayout) myFragmentView.findViewById(R.id.boxDocumentazione);
			    	boxDocumenti.setOnClickListener(new View.OnClickListener() {
				        @Override
				        public void onClick(View v) {
				        	// Each tap builds a viewer address with the attachment URL appended as
				        	// given after "url=" and passes it to DownloadPopup with the view's
				        	// context.
				        	new DownloadPopup("http://docs.google.com/gview?embedded=true&url=" + documenti.get(0).get_attachments().get(0).getUrl(), myFragmentView.getContext());
				        }
				    });
			    	
			    	// findViewById returns null for an id the inflated layout lacks, so a layout
			    	// without the second document slot binds only the first.
			    	if (documenti.size()>1 && txtTitoloDoc1!=null)
			    	{
			    		String title1 = documenti.get(1).get_attachments().get(0).getTitle();
			    		if (title1.length() > 50)
			    			title1 = title1.substring(0,50) + "...";
			    		
			    		txtTitoloDoc1.setText(title1);
				    	txtDimensioneDoc1.setText(getString(R.string.fileSize) + " " + documenti.get(1).get_attachments().get(0).getSize());
				    	LinearLayout boxDocumenti1 = (LinearLayout) myFragmentView.findViewById(R.id.boxDocumentazione1);
				    	boxDocumenti1.setOnClickListener(new View.OnClickListener() {
					        @Override
					        public void onClick(View v) {
					        	new DownloadPopup("http://docs.google.com/gview?embedded=true&url=" + documenti.get(1).get_attachments().get(0).getUrl(), myFragmentView.getContext());
					        }
					    });
			    	}
		    	}
		    	else
		    	{
		    		txtTitoloDoc.setText("");
			    	txtDimensioneDoc.setText("");
		    	}
				
			}catch(Exception e){}
			
			
			
			try
			{
				
				// CALENDARIO 
		    	txtTitoloCal = (TextView) myFragmentView.findViewById(R.id.DashCalendarioTesto);
		    	
		    	// eventi.get(0) is the nearest event after the reordering in the load step. Titles
		    	// are cut at 65 characters in landscape and at 49 in portrait, where a
		    	// 55-character title keeps 49 characters plus "...".
		    	String txt = eventi.get(0).get_title();
		    	orientation = Dashboard.this.getResources().getConfiguration().orientation;
		    	if (orientation == Configuration.ORIENTATION_LANDSCAPE)
		    	{	if (txt.length() > 65)
		    			txt = txt.substring(0,65) + "...";
		    	}
		    	else 
		    		if (txt.length() > 49)
		    			txt = txt.substring(0,49) + "...";
		    	
		    	txtTitoloCal.setText(txt);
		    	TextView txtDataCal = (TextView) myFragmentView.findViewById(R.id.DashCalendarioData);
		    	txtDataCal.setText(new SimpleDateFormat("dd MMMM yyyy").format(eventi.get(0).get_date()));
		    	
		    	// Shows the event's date and title only: abstract, MyLibrary button, glossary
		    	// button, video and HTML body are hidden, and the title is anchored below box_top.
		    	// The share buttons carry the title but no link.
		    	txtTitoloCal.setOnClickListener(new View.OnClickListener() {
			        @Override
			        public void onClick(View v) {
			        	if (ViewDetail)
			        	{ 
			        		ViewDetail = false;
			        		detail.setAnimation(inAnimation);
			            	detail.startAnimation(inAnimation);
			            	int orientation = Dashboard.this.getResources().getConfiguration().orientation;
			            	if (orientation == Configuration.ORIENTATION_LANDSCAPE)
			            		detail.setBackgroundResource(R.drawable.bkg_dettaglio_landscape);
			            	else
			            		detail.setBackgroundResource(R.drawable.bkg_dettaglio_portrait);
			            	
			            	detail.setVisibility(View.VISIBLE);
			                
			            	((TextView)myFragmentView.findViewById(R.id.detailAbstract)).setVisibility(View.GONE);
			            	((ImageButton)myFragmentView.findViewById(R.id.addMyLibrary)).setVisibility(View.GONE);
			                ((Button)myFragmentView.findViewById(R.id.vaiGlossario)).setVisibility(View.GONE);
			                ((TextView)myFragmentView.findViewById(R.id.txtDashboardDetail)).setText(getResources().getString(R.string.eventi));
			                VideoView video = (VideoView) myFragmentView.findViewById(R.id.riga3Video);
		    				// GONE also removes the video's space from the layout, where the
		    				// press-release openers only make it INVISIBLE.
		    				video.setVisibility(View.GONE);
		    				((LinearLayout)myFragmentView.findViewById(R.id.boxSocial)).setVisibility(View.VISIBLE);
		            	 try
				    	{
		            	 	//Data dell'evento
		                    String riga1= new SimpleDateFormat("dd MMMM yyyy").format(eventi.get(0).get_date());
			                //titolo dell'evento
		                    final String riga2= eventi.get(0).get_title();
			                               
		                    TextView date = (TextView) myFragmentView.findViewById(R.id.detailDate);
			                date.setVisibility(View.VISIBLE);
			                date.setText(riga1);
			                TextView title = (TextView) myFragmentView.findViewById(R.id.detailTitle);
			                 title.setVisibility(View.VISIBLE);
			                title.setText(riga2);
			                WebView txtBody = (WebView) myFragmentView.findViewById(R.id.riga3Web);
			                txtBody.setVisibility(View.GONE);

			                // A fresh LayoutParams anchored below box_top replaces the margin-only
			                // params a press-release opener may have set on the title.
			                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			                lp.addRule(RelativeLayout.BELOW, ((LinearLayout)myFragmentView.findViewById(R.id.box_top)).getId());
			                ((TextView)myFragmentView.findViewById(R.id.detailTitle)).setLayoutParams(lp);
			                                      

			                final ImageButton btEmail = (ImageButton) myFragmentView.findViewById(R.id.btEmail);
			        		btEmail.setOnTouchListener(new View.OnTouchListener() {
			        			
			        			@Override
			        			public boolean onTouch(View v, MotionEvent event)
			        			{
			        				if (event.getAction() != MotionEvent.ACTION_DOWN) return false;
			        				final Intent intent=new Intent(Intent.ACTION_SENDTO );
			        				intent.setType("text/plain");
			        				intent.putExtra(Intent.EXTRA_SUBJECT, riga2);
			        				// Events carry no address, so the mail body is empty and only
			        				// the subject is filled.
			        				intent.putExtra(Intent.EXTRA_TEXT, "");
			        				intent.setData(Uri.parse("mailto:"));
			        				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        				startActivity(intent);
			        				return false;
			        			}
			        		});
			        		
			        		final ImageButton btFb = (ImageButton) myFragmentView.findViewById(R.id.btFb);
			        		btFb.setOnTouchListener(new View.OnTouchListener() {
			        			
			        			@Override
			        			public boolean onTouch(View v, MotionEvent event)
			        			{
			        				if(event.getAction() == MotionEvent.ACTION_DOWN){
			        					// With no event link the sharer's u parameter is empty;
			        					// only the title is passed, encoded twice as in the other
			        					// sharer addresses.
			        					new SharePopup("https://www.facebook.com/login.php?next=" + Uri.encode("http://www.facebook.com/sharer.php?u=&t=" + Uri.encode(riga2)), myFragmentView.getContext());
			        					
			        				}
			        				return false;
			        			}
			        		});
			        		
			        		final ImageButton btTwitter = (ImageButton) myFragmentView.findViewById(R.id.btTwitter);
			        		btTwitter.setOnTouchListener(new View.OnTouchListener() {
			        			
			        			@Override
			        			public boolean onTouch(View v, MotionEvent event)
			        			{
			        				if(event.getAction() == MotionEvent.ACTION_DOWN){
			        					new SharePopup("https://twitter.com/intent/tweet?text=" + Uri.encode(riga2) + "&url=http://", myFragmentView.getContext());
			        					
			        				}
			        				return false;
			        			}
			        		});
		    	}
		            	 catch(Exception e)
			   			{
			   			}
			        }
		    	}
				});
			}catch(Exception e){}
			
			// Reuses the orientation variable declared for the press-release section; only
			// portrait binds the second calendar slot.
			orientation = Dashboard.this.getResources().getConfiguration().orientation;
	    	if (orientation == Configuration.ORIENTATION_PORTRAIT)
			try
			{
				
				
		    	// In portrait the second calendar slot shows eventi.get(1), the event listed just
		    	// before the nearest one (after it, when the nearest is first).
		    	txtTitoloCal = (TextView) myFragmentView.findViewById(R.id.DashCalendarioTesto1);
		    	
		    	String txt = eventi.get(1).get_title();

		    	// Same 49-character portrait cut as the first slot: a 49-character title is shown
		    	// whole, and a 50-character one becomes 49 characters plus "...".
		    	if (txt.length() > 49)
		    		txt = txt.substring(0,49) + "...";
		    	
		    	txtTitoloCal.setText(txt);
		    	TextView txtDataCal = (TextView) myFragmentView.findViewById(R.id.DashCalendarioData1);
		    	txtDataCal.setText(new SimpleDateFormat("dd MMMM yyyy").format(eventi.get(1).get_date()));
		    	
		    	// After the assignment above, txtTitoloCal holds this second slot, so the openers'
		    	// setClickable calls act on it. Its handler opens eventi.get(1) and, unlike the
		    	// first slot, makes the abstract visible and leaves the title's layout params as
		    	// they were.
		    	txtTitoloCal.setOnClickListener(new View.OnClickListener() {
			        @Override
			        public void onClick(View v) {
			        	if (ViewDetail)
			        	{ 
			        		ViewDetail = false;
			        		detail.setAnimation(inAnimation);
			            	detail.startAnimation(inAnimation);
			            	int orientation = Dashboard.this.getResources().getConfiguration().orientation;
			            	if (orientation == Configuration.ORIENTATION_LANDSCAPE)
			            		detail.setBackgroundResource(R.drawable.bkg_dettaglio_landscape);
			            	else
			            		detail.setBackgroundResource(R.drawable.bkg_dettaglio_portrait);
			            	
			            	detail.setVisibility(View.VISIBLE);
			                ((ImageButton)myFragmentView.findViewById(R.id.addMyLibrary)).setVisibility(View.GONE);
			                ((Button)myFragmentView.findViewById(R.id.vaiGlossario)).setVisibility(View.GONE);
			                ((TextView)myFragmentView.findViewById(R.id.txtDashboardDetail)).setText(getResources().getString(R.string.eventi));
			                VideoView video = (VideoView) myFragmentView.findViewById(R.id.riga3Video);
		    				video.setVisibility(View.INVISIBLE);
		    				
				    	 try
				    	{
		            	 	//Data dell'evento
		                    String riga1= new SimpleDateFormat("dd MMMM yyyy").format(eventi.get(1).get_date());
			                //titolo dell'evento
		                    final String riga2= eventi.get(1).get_title();
			                
		                    TextView date = (TextView) myFragmentView.findViewById(R.id.detailDate);
			                date.setVisibility(View.VISIBLE);
			                date.setText(riga1);
			                TextView title = (TextView) myFragmentView.findViewById(R.id.detailTitle);
			                title.setVisibility(View.VISIBLE);
			                title.setText(riga2);
			                TextView abst = (TextView) myFragmentView.findViewById(R.id.detailAbstract);
			                // The abstract becomes visible with the text the last opener put in
			                // it, since this handler sets no abstract text of its own.
			                abst.setVisibility(View.VISIBLE);
			                WebView txtBody = (WebView) myFragmentView.findViewById(R.id.riga3Web);
			                txtBody.setVisibility(View.GONE);

			           final ImageButton btEmail = (ImageButton) myFragmentView.findViewById(R.id.btEmail);
	        		btEmail.setOnTouchListener(new View.OnTouchListener() {
	        			
	        			@Override
	        			public boolean onTouch(View v, MotionEvent event)
	        			{
	        				if (event.getAction() != MotionEvent.ACTION_DOWN) return false;
	        				final Intent intent=new Intent(Intent.ACTION_SENDTO );
	        				intent.setType("text/plain");
	        				intent.putExtra(Intent.EXTRA_SUBJECT, riga2);
	        				intent.putExtra(Intent.EXTRA_TEXT, "");
	        				intent.setData(Uri.parse("mailto:"));
	        				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        				startActivity(intent);
	        				return false;
	        			}
	        		});
	        		
	        		final ImageButton btFb = (ImageButton) myFragmentView.findViewById(R.id.btFb);
	        		btFb.setOnTouchListener(new View.OnTouchListener() {
	        			
	        			@Override
	        			public boolean onTouch(View v, MotionEvent event)
	        			{
	        				if(event.getAction() == MotionEvent.ACTION_DOWN){
	        					new SharePopup("https://www.facebook.com/login.php?next=" + Uri.encode("http://www.facebook.com/sharer.php?u=&t=" + Uri.encode(riga2)), myFragmentView.getContext());
	        					
	        				}
	        				return false;
	        			}
	        		});
	        		
	        		final ImageButton btTwitter = (ImageButton) myFragmentView.findViewById(R.id.btTwitter);
	        		btTwitter.setOnTouchListener(new View.OnTouchListener() {
	        			
	        			@Override
	        			public boolean onTouch(View v, MotionEvent event)
	        			{
	        				if(event.getAction() == MotionEvent.ACTION_DOWN){
	        					new SharePopup("https://twitter.com/intent/tweet?text=" + Uri.encode(riga2) + "&url=http://", myFragmentView.getContext());
	        					
	        				}
	        				return false;
	        			}
	        		});
		    	}
		            	 catch(Exception e)
			   			{
			   			}
			        }
		    	}
				});
			}catch(Exception e){}
			
			try
			{
				// riga3Image is hidden before the glossary is bound, so the shared overlay opens
				// without a picture until openDetail shows one again.
				WebImageView webImage = (WebImageView) myFragmentView.findViewById(R.id.riga3Image);
		        webImage.setVisibility(View.GONE);
				// Glossario
		        
		    	TextView txtTitoloGlo = (TextView) myFragmentView.findViewById(R.id.DashGlossarioTitolo);

		    	String titoloGlossario = glo.get_word();
		    	Log.d("TESTING", "Word glossario" + titoloGlossario);
		    	// A 40-character word shows its first 31 characters and "...", 34 in all; a word
		    	// of 31 characters or fewer is shown whole.
		    	if (titoloGlossario.length()>31)
		    		titoloGlossario = titoloGlossario.substring(0, 31) + "...";
		    	
		    	txtTitoloGlo.setText(titoloGlossario);
		    	
		    	TextView txtTestoGlo = (TextView) myFragmentView.findViewById(R.id.DashGlossarioTesto);
		    	String txt = glo.get_description();
		    	txtTestoGlo.setText(txt);
		    	
		    	// boxGlossario is assigned only after the word and description are read, which is
		    	// why the close handlers check it for null.
		    	boxGlossario = (LinearLayout) myFragmentView.findViewById(R.id.boxGlossario);
		    	
		    	// Opens the shared overlay with the no-share backgrounds, hides the social box and
		    	// the MyLibrary button, and shows the vaiGlossario button. The word and
		    	// description fill the title and abstract.
		    	boxGlossario.setOnClickListener(new View.OnClickListener() {
			        @Override
			        public void onClick(View v) {
			        	if (ViewDetail)
			        	{ 
			        		ViewDetail = false;
			        		detail.setAnimation(inAnimation);
			            	detail.startAnimation(inAnimation);
			            	int orientation = Dashboard.this.getResources().getConfiguration().orientation;
			            	if (orientation == Configuration.ORIENTATION_LANDSCAPE)
			            		detail.setBackgroundResource(R.drawable.bkg_dettaglio_noshare_landscape);
			            	else
			            		detail.setBackgroundResource(R.drawable.bkg_dettaglio_noshare_portrait);
			            	
			            	detail.setVisibility(View.VISIBLE);
			                ((ImageButton)myFragmentView.findViewById(R.id.addMyLibrary)).setVisibility(View.GONE);
			                final Button gotoGlossario = (Button)myFragmentView.findViewById(R.id.vaiGlossario);
			                gotoGlossario.setVisibility(View.VISIBLE);
			                ((TextView)myFragmentView.findViewById(R.id.txtDashboardDetail)).setText(getResources().getString(R.string.glossario));
			                VideoView video = (VideoView) myFragmentView.findViewById(R.id.riga3Video);
		    				video.setVisibility(View.GONE);
				    	 try
				    	{
		            		String riga2= glo.get_word();
		            		String riga3= glo.get_description();
		            	 	TextView date = (TextView) myFragmentView.findViewById(R.id.detailDate);
		            	 	// The date line is emptied rather than hidden, so it keeps its place
		            	 	// above the title.
		            	 	date.setText("");

			                TextView txtRiga2 = (TextView) myFragmentView.findViewById(R.id.detailTitle);
			                TextView txtRiga3 = (TextView) myFragmentView.findViewById(R.id.detailAbstract);
			                txtRiga2.setText(riga2);
			                txtRiga3.setText(riga3);
			                
			                txtRiga2.setVisibility(View.VISIBLE);
			                txtRiga3.setVisibility(View.VISIBLE);
			                
			                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			                lp.addRule(RelativeLayout.BELOW, ((LinearLayout)myFragmentView.findViewById(R.id.box_top)).getId());
			                ((TextView)myFragmentView.findViewById(R.id.detailTitle)).setLayoutParams(lp);
			                WebView txtBody = (WebView) myFragmentView.findViewById(R.id.riga3Web);
			                txtBody.setVisibility(View.GONE);
			                ((LinearLayout)myFragmentView.findViewById(R.id.boxSocial)).setVisibility(View.GONE);
			                ViewDetail = false;
			                
			                // Touching the button replaces the fragment in R.id.myfragment with a
			                // new Glossario and adds the change to the back stack, so Back returns
			                // to the dashboard.
			                gotoGlossario.setOnTouchListener(new View.OnTouchListener() {
								
								public boolean onTouch(View v, MotionEvent event) {
									if (event.getAction() != MotionEvent.ACTION_DOWN) return false;
									// The transaction runs on the UI thread, which owns the fragment manager.
									Runnable apriGlossario = new Runnable(){
										@Override
										public void run() {
											Log.d("TESTING", "GOTO glossario");
											FragmentTransaction transaction = getFragmentManager().beginTransaction();
											transaction.replace(R.id.myfragment, new Glossario());
											transaction.addToBackStack(null);
											transaction.commit();
										}
									};
									getActivity().runOnUiThread(apriGlossario);
									return false;
								}
							});
		    	}
		            	 catch(Exception e)
			   			{
			   			}
			        }
		    	}
				});	
            
			}catch(Exception e){}
	
            // The media pager's adapter gets the same mediaHigh list that onReceive reads for
            // "open_detail" positions.
            ViewPager mediaPager = (ViewPager) myFragmentView.findViewById(R.id.flipMediateca);
            MediaPageAdapter adapterMediaPager = new MediaPageAdapter(myFragmentView.getContext(), mediaHigh);
            mediaPager.setAdapter(adapterMediaPager);
            PageIndicator mediaPageIndicator = (PageIndicator) myFragmentView.findViewById(R.id.cpi_media);
            mediaPageIndicator.setViewPager(mediaPager);
            mediaPageIndicator.setCurrentItem(0);
		}catch(Exception e){
			e.printStackTrace();
		}
			
		// Registration comes after the outer catch, so it runs even when binding fails. It uses
		// the view's context, while onStop unregisters through getActivity.
		filter.addAction("open_detail");
		filter.addAction("open_detail_news");
		myFragmentView.getContext().registerReceiver(broadcastReceiver, filter);
	}

	/**
	 * Rebuilds the view in place for the new configuration: the current root is emptied and
	 * refilled with the layout for the new orientation, then every box is bound again.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		Log.d("TESTING", "Dashboard configuration change");
				
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// getView is the root returned by onCreateView. populateViewForOrientation empties it and
		// inflates into it, so populateViewDashboard binds the new views.
		populateViewForOrientation(inflater, (ViewGroup) getView());
		populateViewDashboard();
	}
    
    
	/**
	 * Repeats onCreateView's setup on a fresh inflation: slide animations with their video
	 * listener, the close button and the title image. With a root given, inflate attaches the
	 * layout to viewGroup and returns viewGroup, so myFragmentView becomes the fragment's root and
	 * later lookups search the new layout.
	 */
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) 
	{
		// removeAllViewsInLayout drops the old children without requesting a relayout; the inflate
		// right after fills the container.
		viewGroup.removeAllViewsInLayout();
		myFragmentView = inflater.inflate(R.layout.dashboard, viewGroup);
		// The new layout has no overlay open.
		ViewDetail = true;
		
		// Preparo layout e animazioni
    	detail = (ViewGroup) myFragmentView.findViewById(R.id.DashboardDetail);
    	inAnimation = AnimationUtils.loadAnimation(myFragmentView.getContext(), R.anim.slide_in_right);
    	outAnimation = AnimationUtils.loadAnimation(myFragmentView.getContext(), R.anim.slide_out_right);
    	
    	inAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {}
			@Override public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation)
			{
				if (isMedia){
	    			if (isVideo)
	    			{
						VideoView video = (VideoView) myFragmentView.findViewById(R.id.riga3Video);
						video.setVisibility(View.VISIBLE);
	    			}
	    		}
				isMedia = false;
				
			}
		});
    	
    	ImageButton closeDetail = (ImageButton) myFragmentView.findViewById(R.id.closeDashboard);
		closeDetail.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN){
                    // Close Detail Animation

					detail.setAnimation(outAnimation);
                    detail.startAnimation(outAnimation);
                    
                    // Same restore sequence as the close button in onCreateView; it reads the box
                    // fields, which populateViewDashboard reassigns from the new layout.
                    boxDocumenti.setClickable(true);
                    viewPagerNews.setClickable(true);
                    boxComunicati.setClickable(true);
                    if (boxGlossario != null)
                    	boxGlossario.setClickable(true);
                    txtTitoloCal.setClickable(true);
                    
                    VideoView video = (VideoView) detail.findViewById(R.id.riga3Video);
                    video.setVisibility(View.INVISIBLE);
                    detail.setVisibility(View.INVISIBLE);
                    ViewDetail=true;
                }
				return false;
			}
		});

        MainActivity.titleBar.setImageResource(R.drawable.titolo_dash);
  		
	}
	
	/**
	 * Second copy of onStart's binding, called after a rotation: it reloads data while CARICATO is
	 * false, binds every box against the new views and registers the receiver. Portrait calendar
	 * titles are cut at 47 characters here instead of 49.
	 */
	private void populateViewDashboard() 
	{
		if (!CARICATO)
		try
		{	
			//Carico i dati
			MainNewsObj mn = new MainNewsObj();
	       	mnList = mn.getMainNews();
	       	ComunicatiStampaObj cs = new ComunicatiStampaObj();
	       	int n_comunicati = 1;
	       	int orientation = Dashboard.this.getResources().getConfiguration().orientation;
	    	if (orientation == Configuration.ORIENTATION_PORTRAIT)
	    		n_comunicati = 2;
	       	// n_comunicati follows the new orientation, so a rotation to portrait fetches two
	       	// releases for the two slots.
	       	comunicati = cs.GetSingle(n_comunicati);
	    	DocumentiObj doc = new DocumentiObj();
	    	documenti = doc.GetDashboard();
	    	Log.d("TESTING", "Doc dash " + documenti.size());
	    	EventiObj ev = new EventiObj();
	    	eventi = ev.getEventi("finanziario");
	    	int index=getNearestDate(eventi,new Date());
	    	// Same reordering as in onStart: slot 0 gets the nearest event and slot 1 the event
	    	// listed before it, when there is one.
	    	if (index > 0)
	    	{
	    		EventiObj precedente = eventi.get(index-1);
	    		eventi.set(0, eventi.get(index));
	    		eventi.set(1, precedente);
	    	}
	    	glo = new GlossarioObj();
	    	glo.GetSingle();
	    	// MEDIA
	    	MediaObj media = new MediaObj();
	       	mediaHigh = media.getMediaHighlights();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	
try
{
	// Pager, indicator and web view are looked up again because the old ones left with the
	// previous layout.
	viewPagerNews = (ViewPager)  myFragmentView.findViewById(R.id.viewerImages);
	ImagePageAdapter imageAdapter = new ImagePageAdapter(myFragmentView.getContext(), mnList);
	viewPagerNews.setAdapter(imageAdapter);
	
	cpi = (PageIndicator) myFragmentView.findViewById(R.id.cpi_events);
	cpi.setViewPager(viewPagerNews);
	cpi.setCurrentItem(0);
	
	webViewBorsa = (WebView) myFragmentView.findViewById(R.id.webViewBorsa); 
	WebSettings wsettings = webViewBorsa.getSettings(); 
	wsettings.setJavaScriptEnabled(true);
	webViewBorsa.setWebViewClient(new WebViewClient() {    
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url){
	        return false;
	    }
	});
	
	String lang = MainActivity.LOCALE.replace("_", "-");
	
	// The same locale-derived lang value as in onStart; for example "en_GB" becomes "en-GB".
	webViewBorsa.loadUrl("http://tools.euroland.com/investortools/it-eni/mobilegraph/small.aspx?lang=" + lang);
	
	try
	{
		
	// COMUNICATI STAMPA
	TextView txtTitoloCS = (TextView) myFragmentView.findViewById(R.id.DashComunicatoTesto);
	
	String txt = comunicati.get(0).get_titolo();
	int orientation = Dashboard.this.getResources().getConfiguration().orientation;
	if (orientation == Configuration.ORIENTATION_LANDSCAPE)
	{	if (txt.length() > 65)
			txt = txt.substring(0,65) + "...";
	}
	else 
		if (txt.length() > 50)
			txt = txt.substring(0,50) + "...";
	
	
	txtTitoloCS.setText(txt);
	
	TextView txtDataCS = (TextView) myFragmentView.findViewById(R.id.DashComunicatoData);
	txtDataCS.setText(new SimpleDateFormat("dd MMMM yyyy").format(comunicati.get(0).get_newsDate()));
	
	// this.boxComunicati names the same field onStart assigns; the close buttons re-enable
	// whichever view it holds.
	this.boxComunicati = (LinearLayout) myFragmentView.findViewById(R.id.boxComunicati);
	
	this.boxComunicati.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	if (ViewDetail)
        	{ 
        		ViewDetail = false;
        		detail.setAnimation(inAnimation);
            	detail.startAnimation(inAnimation);
            	int orientation = Dashboard.this.getResources().getConfiguration().orientation;
            	if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            		detail.setBackgroundResource(R.drawable.bkg_dettaglio_landscape);
            	else
            		detail.setBackgroundResource(R.drawable.bkg_dettaglio_portrait);
            	
            	detail.setVisibility(View.VISIBLE);
                
            	((TextView)myFragmentView.findViewById(R.id.txtDashboardDetail)).setText(getResources().getString(R.string.comunicatistampa));
            	try
            	{
            		((ImageButton)myFragmentView.findViewById(R.id.addMyLibrary)).setVisibility(View.VISIBLE);
	                ((Button)myFragmentView.findViewById(R.id.vaiGlossario)).setVisibility(View.GONE);
	                
	                ((LinearLayout)myFragmentView.findViewById(R.id.boxSocial)).setVisibility(View.VISIBLE);
					VideoView video = (VideoView) myFragmentView.findViewById(R.id.riga3Video);
    				video.setVisibility(View.INVISIBLE);
    				WebImageView webImage = (WebImageView) myFragmentView.findViewById(R.id.riga3Image);
    		        webImage.setVisibility(View.GONE);
    				
                //Data del comunicato
                String riga1= new SimpleDateFormat("dd MMMM yyyy").format(comunicati.get(0).get_newsDate());
	            //titolo del comunicato
                final String riga2= comunicati.get(0).get_titolo();
	                //Testo del comunicato
                final String riga3= comunicati.get(0).get_content_body();
                final String riga4= comunicati.get(0).get_url();
                
                final TextView date = (TextView) myFragmentView.findViewById(R.id.detailDate);
                WebView txtBody = (WebView) myFragmentView.findViewById(R.id.riga3Web);
                TextView title = (TextView) myFragmentView.findViewById(R.id.detailTitle);
                 
                date.setVisibility(View.VISIBLE);
                date.setText(riga1);
                title.setVisibility(View.VISIBLE);
                title.setText(riga2);
                // Replacing the title's LayoutParams removes any BELOW rule set by openDetail or a
                // calendar opener, leaving the 50-pixel top margin as the only offset.
                RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    			lpTitle.setMargins(0,50,0,0);
                title.setLayoutParams(lpTitle);
                final TextView detailAbstract = (TextView) myFragmentView.findViewById(R.id.detailAbstract);
                detailAbstract.setVisibility(View.GONE);
                
                // 450 is in pixels, so the body's on-screen height varies with display density.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 450);
                lp.addRule(RelativeLayout.BELOW, date.getId());
                
                txtBody.setLayoutParams(lp);
                WebSettings ws = txtBody.getSettings();
                ws.setJavaScriptEnabled(true);
                txtBody.loadDataWithBaseURL(null, riga3, "text/html", "utf-8", null);
                txtBody.setBackgroundColor(Color.TRANSPARENT);
    			txtBody.setVisibility(View.VISIBLE);
    			
                ImageButton MyLibraryBtn = (ImageButton) myFragmentView.findViewById(R.id.addMyLibrary);
               
           	 	MyLibraryBtn.setOnClickListener(new View.OnClickListener() {
         	          @Override
         	          public void onClick(View v) {
         	        	  MyLibraryObj MyLib = new MyLibraryObj(myFragmentView.getContext());
         	      	      if (MyLib.Add(MyLibraryObj.TYPE_COMUNICATI, comunicati.get(0).get_content_key(),new SimpleDateFormat("dd MMMM yyyy").format(comunicati.get(0).get_newsDate()),comunicati.get(0).get_titolo() , comunicati.get(0).get_abstract(),comunicati.get(0).get_url()))
         	    	  {
         	    		  AlertDialog.Builder miaAlert = new AlertDialog.Builder(myFragmentView.getContext());
         	    		  miaAlert.setTitle("MyLibrary");
         	    		  miaAlert.setMessage(getResources().getString(R.string.comunicatoInserito));

         	    		  miaAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
         	    			  public void onClick(DialogInterface dialog, int id) {
         	    				  dialog.dismiss();
         	    			  }
         	    		});

         	    		  AlertDialog alert = miaAlert.create();
         	    		  alert.show();
                     }
         	         }
        	 		});
           	 	 	
           	 	final ImageButton btEmail = (ImageButton) myFragmentView.findViewById(R.id.btEmail);
        	 	btEmail.setOnTouchListener(new View.OnTouchListener() {
        			
        			@Override
        			public boolean onTouch(View v, MotionEvent event)
        			{
        				if (event.getAction() != MotionEvent.ACTION_DOWN) return false;
        				final Intent intent=new Intent(Intent.ACTION_SENDTO );
        				intent.setType("text/plain");
        				intent.putExtra(Intent.EXTRA_SUBJECT, riga2);
        				intent.putExtra(Intent.EXTRA_TEXT,riga4);
        				intent.setData(Uri.parse("mailto:"));
        				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        				startActivity(intent);
        				return false;
        			}
        		});
        		
        		final ImageButton btFb = (ImageButton) myFragmentView.findViewById(R.id.btFb);
        		btFb.setOnTouchListener(new View.OnTouchListener() {
        			
        			@Override
        			public boolean onTouch(View v, MotionEvent event)
        			{
        				if(event.getAction() == MotionEvent.ACTION_DOWN){
        					new SharePopup("https://www.facebook.com/login.php?next=" + Uri.encode("http://www.facebook.com/sharer.php?u=" + Uri.encode(riga4) + "&t=" + Uri.encode(riga2)), myFragmentView.getContext());
        					
        				}
        				return false;
        			}
        		});
        		
        		final ImageButton btTwitter = (ImageButton) myFragmentView.findViewById(R.id.btTwitter);
        		btTwitter.setOnTouchListener(new View.OnTouchListener() {
        			
        			@Override
        			public boolean onTouch(View v, MotionEvent event)
        			{
        				if(event.getAction() == MotionEvent.ACTION_DOWN){
        					new SharePopup("https://twitter.com/intent/tweet?text=" + Uri.encode(riga2) + "&url=" + Uri.encode(riga4), myFragmentView.getContext());
        					
        				}
        				return false;
        			}
        		});
   			}
   			catch(Exception e)
   			{
   			}
        	}
        }
    });
	}catch(Exception e){}
	
	
	// Only portrait layouts have the second release slot, and a portrait load asks for two
	// releases, so get(1) below has an entry when the fetch returned two.
	int orientation = Dashboard.this.getResources().getConfiguration().orientation;
	if (orientation == Configuration.ORIENTATION_PORTRAIT)
	try
	{
		
		// COMUNICATI STAMPA
		TextView txtTitoloCS = (TextView) myFragmentView.findViewById(R.id.DashComunicatoTesto1);    	
    	String txt = comunicati.get(1).get_titolo();
		
    	if (txt.length() > 50)
    			txt = txt.substring(0,50) + "...";
		
    	
    	txtTitoloCS.setText(txt);
    	
    	TextView txtDataCS = (TextView) myFragmentView.findViewById(R.id.DashComunicatoData1);
    	txtDataCS.setText(new SimpleDateFormat("dd MMMM yyyy").format(comunicati.get(1).get_newsDate()));
    	
    	LinearLayout boxComunicati1 = (LinearLayout) myFragmentView.findViewById(R.id.boxComunicati1);
    	
    	boxComunicati1.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// Fills the overlay from comunicati.get(1) with the same steps as the onStart
	        	// version; title and body keep their previous LayoutParams.
	        	if (ViewDetail)
	        	{ 
	        		ViewDetail = false;
	        		detail.setAnimation(inAnimation);
	            	detail.startAnimation(inAnimation);
	            	int orientation = Dashboard.this.getResources().getConfiguration().orientation;
	            	if (orientation == Configuration.ORIENTATION_LANDSCAPE)
	            		detail.setBackgroundResource(R.drawable.bkg_dettaglio_landscape);
	            	else
	            		detail.setBackgroundResource(R.drawable.bkg_dettaglio_portrait);
	            	
	            	detail.setVisibility(View.VISIBLE);
	                 
	            	((TextView)myFragmentView.findViewById(R.id.txtDashboardDetail)).setText(getResources().getString(R.string.comunicatistampa));
	            	try
	            	{
	            		((ImageButton)myFragmentView.findViewById(R.id.addMyLibrary)).setVisibility(View.VISIBLE);
		                ((Button)myFragmentView.findViewById(R.id.vaiGlossario)).setVisibility(View.GONE);
		                
		                ((LinearLayout)myFragmentView.findViewById(R.id.boxSocial)).setVisibility(View.VISIBLE);
		                VideoView video = (VideoView) myFragmentView.findViewById(R.id.riga3Video);
	    				video.setVisibility(View.INVISIBLE);
	    				
	                //Data del comunicato
                    String riga1= new SimpleDateFormat("dd MMMM yyyy").format(comunicati.get(1).get_newsDate());
	                //titolo del comunicato
                    final String riga2= comunicati.get(1).get_titolo();
	                //Testo del comunicato
                    final String riga3= comunicati.get(1).get_content_body();
	                //Url del comunicato
                    final String riga4= comunicati.get(1).get_url();
	                
                    
                    ((TextView)myFragmentView.findViewById(R.id.detailDate)).setText(riga1);
                    ((TextView)myFragmentView.findViewById(R.id.detailTitle)).setText(riga2);
                    
                    
                    final TextView detailAbstract = (TextView) myFragmentView.findViewById(R.id.detailAbstract);
                    detailAbstract.setVisibility(View.GONE);
                    
                    WebView txtBody = (WebView) myFragmentView.findViewById(R.id.riga3Web);
	                
	                WebSettings ws = txtBody.getSettings();
	                ws.setJavaScriptEnabled(true);
	                txtBody.loadDataWithBaseURL(null, riga3, "text/html", "utf-8", null);
	                txtBody.setBackgroundColor(Color.TRANSPARENT);
	                txtBody.setVisibility(View.VISIBLE);
	                
	                ImageButton MyLibraryBtn = (ImageButton) myFragmentView.findViewById(R.id.addMyLibrary);
	                
	                MyLibraryBtn.setOnClickListener(new View.OnClickListener() {
         	          @Override
         	          public void onClick(View v) {
         	        	 MyLibraryObj MyLib = new MyLibraryObj(myFragmentView.getContext());
         	        	 if (MyLib.Add(MyLibraryObj.TYPE_COMUNICATI, comunicati.get(1).get_content_key(), new SimpleDateFormat("dd MMMM yyyy").format(comunicati.get(1).get_newsDate()), comunicati.get(1).get_titolo() , comunicati.get(1).get_abstract(),comunicati.get(1).get_url()))
		         	    	  {
		         	    		  AlertDialog.Builder miaAlert = new AlertDialog.Builder(myFragmentView.getContext());
		         	    		  miaAlert.setTitle("MyLibrary");
		         	    		  miaAlert.setMessage(getResources().getString(R.string.comunicatoInserito));
		         	    		  

		         	    		  miaAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		         	    			  public void onClick(DialogInterface dialog, int id) {
		         	    				  dialog.dismiss();
		         	    			  }
		         	    		});

		         	    		  AlertDialog alert = miaAlert.create();
		         	    		  alert.show();
		                     }
         	         }
        	 	});
	                
	                final ImageButton btEmail = (ImageButton) myFragmentView.findViewById(R.id.btEmail);
	        		btEmail.setOnTouchListener(new View.OnTouchListener() {
	        			
	        			@Override
	        			public boolean onTouch(View v, MotionEvent event)
	        			{
	        				if (event.getAction() != MotionEvent.ACTION_DOWN) return false;
	        				final Intent intent=new Intent(Intent.ACTION_SENDTO );
	        				intent.setType("text/plain");
	        				intent.putExtra(Intent.EXTRA_SUBJECT, riga2);
	        				intent.putExtra(Intent.EXTRA_TEXT, riga4);
	        				intent.setData(Uri.parse("mailto:"));
	        				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        				startActivity(intent);
	        				return false;
	        			}
	        		});
	        		
	        		final ImageButton btFb = (ImageButton) myFragmentView.findViewById(R.id.btFb);
	        		btFb.setOnTouchListener(new View.OnTouchListener() {
	        			
	        			@Override
	        			public boolean onTouch(View v, MotionEvent event)
	        			{
	        				if(event.getAction() == MotionEvent.ACTION_DOWN){
	        					new SharePopup("https://www.facebook.com/login.php?next=" + Uri.encode("http://www.facebook.com/sharer.php?u=" + Uri.encode(riga4) + "&t=" + Uri.encode(riga2)), myFragmentView.getContext());
	        					
	        				}
	        				return false;
	        			}
	        		});
	        		
	        		final ImageButton btTwitter = (ImageButton) myFragmentView.findViewById(R.id.btTwitter);
	        		btTwitter.setOnTouchListener(new View.OnTouchListener() {
	        			
	        			@Override
	        			public boolean onTouch(View v, MotionEvent event)
	        			{
	        				if(event.getAction() == MotionEvent.ACTION_DOWN){
	        					new SharePopup("https://twitter.com/intent/tweet?text=" + Uri.encode(riga2) + "&url=" + Uri.encode(riga4), myFragmentView.getContext());
	        					
	        				}
	        				return false;
	        			}
	        		});
	   			}
	   			catch(Exception e)
	   			{
	   			}
	        	}
	        }
	    });
	
     }
     catch(Exception e)
     {
    	 
     }
	
	
	// Same document binding as in onStart, now against the new layout's views; a layout without
	// the second slot yields null views and keeps one document.
	try
	{
		
		// DOCUMENTAZIONE 
    	TextView txtTitoloDoc = (TextView) myFragmentView.findViewById(R.id.DashDocumentaioneTitolo);
    	TextView txtDimensioneDoc = (TextView) myFragmentView.findViewById(R.id.DashDocumentazioneDimensione);
    	TextView txtTitoloDoc1 = (TextView) myFragmentView.findViewById(R.id.DashDocumentaioneTitolo1);
    	TextView txtDimensioneDoc1 = (TextView) myFragmentView.findViewById(R.id.DashDocumentazioneDimensione1);
    	if (documenti.size()>0)
    	{	
    		String title = Html.fromHtml(documenti.get(0).get_attachments().get(0).getTitle()).toString();
    		if (title.length() > 50)
    			title = title.substring(0,50) + "...";
    		
    		txtTitoloDoc.setText(title);
	    	txtDimensioneDoc.setText(getString(R.string.fileSize) + " " + documenti.get(0).get_attachments().get(0).getSize());
	    	
	    	boxDocumenti = (LinearLayout) myFragmentView.findViewById(R.id.boxDocumentazione);
	    	boxDocumenti.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	new DownloadPopup("http://docs.google.com/gview?embedded=true&url=" + documenti.get(0).get_attachments().get(0).getUrl(), myFragmentView.getContext());
		        }
		    });
	    	
	    	if (documenti.size()>1 && txtTitoloDoc1!=null)
	    	{
	    		String title1 = documenti.get(1).get_attachments().get(0).getTitle();
	    		if (title1.length() > 50)
	    			title1 = title1.substring(0,50) + "...";
	    		
	    		txtTitoloDoc1.setText(title1);
		    	txtDimensioneDoc1.setText(getString(R.string.fileSize) + " " + documenti.get(1).get_attachments().get(0).getSize());
		    	LinearLayout boxDocumenti1 = (LinearLayout) myFragmentView.findViewById(R.id.boxDocumentazione1);
		    	boxDocumenti1.setOnClickListener(new View.OnClickListener() {
			        @Override
			        public void onClick(View v) {
			        	new DownloadPopup("http://docs.google.com/gview?embedded=true&url=" + documenti.get(1).get_attachments().get(0).getUrl(), myFragmentView.getContext());
			        }
			    });
	    	}
    	}
    	else
    	{
    		txtTitoloDoc.setText("");
	    	txtDimensioneDoc.setText("");
    	}
		
	}catch(Exception e){}
	
	
	
	try
	{
		
		// CALENDARIO 
    	txtTitoloCal = (TextView) myFragmentView.findViewById(R.id.DashCalendarioTesto);
    	
    	// Landscape cuts at 65 and portrait at 47 here: a 50-character portrait title keeps 47
    	// characters plus "...", 50 in all.
    	String txt = eventi.get(0).get_title();
    	orientation = Dashboard.this.getResources().getConfiguration().orientation;
    	if (orientation == Configuration.ORIENTATION_LANDSCAPE)
    	{	if (txt.length() > 65)
    			txt = txt.substring(0,65) + "...";
    	}
    	else 
    		if (txt.length() > 47)
    			txt = txt.substring(0,47) + "...";
    	
    	txtTitoloCal.setText(txt);
    	TextView txtDataCal = (TextView) myFragmentView.findViewById(R.id.DashCalendarioData);
    	txtDataCal.setText(new SimpleDateFormat("dd MMMM yyyy").format(eventi.get(0).get_date()));
    	
    	// Opens the event overlay for eventi.get(0) with the title anchored below box_top, as in
    	// onStart.
    	txtTitoloCal.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	if (ViewDetail)
	        	{ 
	        		ViewDetail = false;
	        		detail.setAnimation(inAnimation);
	            	detail.startAnimation(inAnimation);
	            	int orientation = Dashboard.this.getResources().getConfiguration().orientation;
	            	if (orientation == Configuration.ORIENTATION_LANDSCAPE)
	            		detail.setBackgroundResource(R.drawable.bkg_dettaglio_landscape);
	            	else
	            		detail.setBackgroundResource(R.drawable.bkg_dettaglio_portrait);
	            	
	            	detail.setVisibility(View.VISIBLE);
	                
	            	((TextView)myFragmentView.findViewById(R.id.detailAbstract)).setVisibility(View.GONE);
	            	((ImageButton)myFragmentView.findViewById(R.id.addMyLibrary)).setVisibility(View.GONE);
	                ((Button)myFragmentView.findViewById(R.id.vaiGlossario)).setVisibility(View.GONE);
	                ((TextView)myFragmentView.findViewById(R.id.txtDashboardDetail)).setText(getResources().getString(R.string.eventi));
	                VideoView video = (VideoView) myFragmentView.findViewById(R.id.riga3Video);
    				video.setVisibility(View.GONE);
    				((LinearLayout)myFragmentView.findViewById(R.id.boxSocial)).setVisibility(View.VISIBLE);
            	 try
		    	{
            	 	//Data dell'evento
                    String riga1= new SimpleDateFormat("dd MMMM yyyy").format(eventi.get(0).get_date());
	                //titolo dell'evento
                    final String riga2= eventi.get(0).get_title();
	                               
                    TextView date = (TextView) myFragmentView.findViewById(R.id.detailDate);
	                date.setVisibility(View.VISIBLE);
	                date.setText(riga1);
	                TextView title = (TextView) myFragmentView.findViewById(R.id.detailTitle);
	                 title.setVisibility(View.VISIBLE);
	                title.setText(riga2);
	                WebView txtBody = (WebView) myFragmentView.findViewById(R.id.riga3Web);
	                txtBody.setVisibility(View.GONE);

	                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	                // Anchoring the title below box_top replaces any rule an earlier opener set.
	                lp.addRule(RelativeLayout.BELOW, ((LinearLayout)myFragmentView.findViewById(R.id.box_top)).getId());
	                ((TextView)myFragmentView.findViewById(R.id.detailTitle)).setLayoutParams(lp);
	                                      

	                final ImageButton btEmail = (ImageButton) myFragmentView.findViewById(R.id.btEmail);
	        		btEmail.setOnTouchListener(new View.OnTouchListener() {
	        			
	        			@Override
	        			public boolean onTouch(View v, MotionEvent event)
	        			{
	        				if (event.getAction() != MotionEvent.ACTION_DOWN) return false;
	        				final Intent intent=new Intent(Intent.ACTION_SENDTO );
	        				intent.setType("text/plain");
	        				intent.putExtra(Intent.EXTRA_SUBJECT, riga2);
	        				intent.putExtra(Intent.EXTRA_TEXT, "");
	        				intent.setData(Uri.parse("mailto:"));
	        				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        				startActivity(intent);
	        				return false;
	        			}
	        		});
	        		
	        		final ImageButton btFb = (ImageButton) myFragmentView.findViewById(R.id.btFb);
	        		btFb.setOnTouchListener(new View.OnTouchListener() {
	        			
	        			@Override
	        			public boolean onTouch(View v, MotionEvent event)
	        			{
	        				if(event.getAction() == MotionEvent.ACTION_DOWN){
	        					new SharePopup("https://www.facebook.com/login.php?next=" + Uri.encode("http://www.facebook.com/sharer.php?u=&t=" + Uri.encode(riga2)), myFragmentView.getContext());
	        					
	        				}
	        				return false;
	        			}
	        		});
	        		
	        		final ImageButton btTwitter = (ImageButton) myFragmentView.findViewById(R.id.btTwitter);
	        		btTwitter.setOnTouchListener(new View.OnTouchListener() {
	        			
	        			@Override
	        			public boolean onTouch(View v, MotionEvent event)
	        			{
	        				if(event.getAction() == MotionEvent.ACTION_DOWN){
	        					new SharePopup("https://twitter.com/intent/tweet?text=" + Uri.encode(riga2) + "&url=http://", myFragmentView.getContext());
	        					
	        				}
	        				return false;
	        			}
	        		});
    	}
            	 catch(Exception e)
	   			{
	   			}
	        }
    	}
		});
	}catch(Exception e){}
	
	// After this section reassigns txtTitoloCal to the second slot, the openers'
	// setClickable(false) and the close buttons' setClickable(true) act on that slot, not on the
	// first.
	orientation = Dashboard.this.getResources().getConfiguration().orientation;
	if (orientation == Configuration.ORIENTATION_PORTRAIT)
	try
	{
		
		
    	txtTitoloCal = (TextView) myFragmentView.findViewById(R.id.DashCalendarioTesto1);
    	
    	String txt = eventi.get(1).get_title();

    	if (txt.length() > 47)
    		txt = txt.substring(0,47) + "...";
    	
    	txtTitoloCal.setText(txt);
    	TextView txtDataCal = (TextView) myFragmentView.findViewById(R.id.DashCalendarioData1);
    	txtDataCal.setText(new SimpleDateFormat("dd MMMM yyyy").format(eventi.get(1).get_date()));
    	
    	// Opens eventi.get(1) with the abstract visible and the title's params unchanged,
    	// mirroring the portrait handler in onStart.
    	txtTitoloCal.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	if (ViewDetail)
	        	{ 
	        		ViewDetail = false;
	        		detail.setAnimation(inAnimation);
	            	detail.startAnimation(inAnimation);
	            	int orientation = Dashboard.this.getResources().getConfiguration().orientation;
	            	if (orientation == Configuration.ORIENTATION_LANDSCAPE)
	            		detail.setBackgroundResource(R.drawable.bkg_dettaglio_landscape);
	            	else
	            		detail.setBackgroundResource(R.drawable.bkg_dettaglio_portrait);
	            	
	            	detail.setVisibility(View.VISIBLE);
	                ((ImageButton)myFragmentView.findViewById(R.id.addMyLibrary)).setVisibility(View.GONE);
	                ((Button)myFragmentView.findViewById(R.id.vaiGlossario)).setVisibility(View.GONE);
	                ((TextView)myFragmentView.findViewById(R.id.txtDashboardDetail)).setText(getResources().getString(R.string.eventi));
	                VideoView video = (VideoView) myFragmentView.findViewById(R.id.riga3Video);
    				video.setVisibility(View.INVISIBLE);
    				
		    	 try
		    	{
            	 	//Data dell'evento
                    String riga1= new SimpleDateFormat("dd MMMM yyyy").format(eventi.get(1).get_date());
	                //titolo dell'evento
                    final String riga2= eventi.get(1).get_title();
	                
                    TextView date = (TextView) myFragmentView.findViewById(R.id.detailDate);
	                date.setVisibility(View.VISIBLE);
	                date.setText(riga1);
	                TextView title = (TextView) myFragmentView.findViewById(R.id.detailTitle);
	                title.setVisibility(View.VISIBLE);
	                title.setText(riga2);
	                TextView abst = (TextView) myFragmentView.findViewById(R.id.detailAbstract);
	                abst.setVisibility(View.VISIBLE);
	                WebView txtBody = (WebView) myFragmentView.findViewById(R.id.riga3Web);
	                txtBody.setVisibility(View.GONE);

	           final ImageButton btEmail = (ImageButton) myFragmentView.findViewById(R.id.btEmail);
		btEmail.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() != MotionEvent.ACTION_DOWN) return false;
				final Intent intent=new Intent(Intent.ACTION_SENDTO );
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, riga2);
				intent.putExtra(Intent.EXTRA_TEXT, "");
				intent.setData(Uri.parse("mailto:"));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				return false;
			}
		});
		
		final ImageButton btFb = (ImageButton) myFragmentView.findViewById(R.id.btFb);
		btFb.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					new SharePopup("https://www.facebook.com/login.php?next=" + Uri.encode("http://www.facebook.com/sharer.php?u=&t=" + Uri.encode(riga2)), myFragmentView.getContext());
					
				}
				return false;
			}
		});
		
		final ImageButton btTwitter = (ImageButton) myFragmentView.findViewById(R.id.btTwitter);
		btTwitter.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					new SharePopup("https://twitter.com/intent/tweet?text=" + Uri.encode(riga2) + "&url=http://", myFragmentView.getContext());
					
				}
				return false;
			}
		});
    	}
            	 catch(Exception e)
	   			{
	   			}
	        }
    	}
		});
	}catch(Exception e){}
	
	// Glossary binding repeats onStart's. boxGlossario is reassigned from the new layout only when
	// the word and description lookups before it succeed.
	try
	{
		WebImageView webImage = (WebImageView) myFragmentView.findViewById(R.id.riga3Image);
        webImage.setVisibility(View.GONE);
		// Glossario
        
    	TextView txtTitoloGlo = (TextView) myFragmentView.findViewById(R.id.DashGlossarioTitolo);

    	String titoloGlossario = glo.get_word();
    	Log.d("TESTING", "Word glossario " + titoloGlossario);
    	if (titoloGlossario.length()>31)
    		titoloGlossario = titoloGlossario.substring(0, 31) + "...";
    	
    	txtTitoloGlo.setText(titoloGlossario);
    	
    	TextView txtTestoGlo = (TextView) myFragmentView.findViewById(R.id.DashGlossarioTesto);
    	String txt = glo.get_description();
    	txtTestoGlo.setText(txt);
    	
    	boxGlossario = (LinearLayout) myFragmentView.findViewById(R.id.boxGlossario);
    	
    	// Opens the glossary overlay with the no-share backgrounds and the button that leads to
    	// the full glossary.
    	boxGlossario.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	if (ViewDetail)
	        	{ 
	        		ViewDetail = false;
	        		detail.setAnimation(inAnimation);
	            	detail.startAnimation(inAnimation);
	            	int orientation = Dashboard.this.getResources().getConfiguration().orientation;
	            	if (orientation == Configuration.ORIENTATION_LANDSCAPE)
	            		detail.setBackgroundResource(R.drawable.bkg_dettaglio_noshare_landscape);
	            	else
	            		detail.setBackgroundResource(R.drawable.bkg_dettaglio_noshare_portrait);
	            	
	            	detail.setVisibility(View.VISIBLE);
	                ((ImageButton)myFragmentView.findViewById(R.id.addMyLibrary)).setVisibility(View.GONE);
	                final Button gotoGlossario = (Button)myFragmentView.findViewById(R.id.vaiGlossario);
	                gotoGlossario.setVisibility(View.VISIBLE);
	                ((TextView)myFragmentView.findViewById(R.id.txtDashboardDetail)).setText(getResources().getString(R.string.glossario));
	                VideoView video = (VideoView) myFragmentView.findViewById(R.id.riga3Video);
    				video.setVisibility(View.GONE);
		    	 try
		    	{
            		String riga2= glo.get_word();
            		String riga3= glo.get_description();
            	 	TextView date = (TextView) myFragmentView.findViewById(R.id.detailDate);
            	 	date.setText("");

	                TextView txtRiga2 = (TextView) myFragmentView.findViewById(R.id.detailTitle);
	                TextView txtRiga3 = (TextView) myFragmentView.findViewById(R.id.detailAbstract);
	                txtRiga2.setText(riga2);
	                txtRiga3.setText(riga3);
	                
	                txtRiga2.setVisibility(View.VISIBLE);
	                txtRiga3.setVisibility(View.VISIBLE);
	                
	                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	                lp.addRule(RelativeLayout.BELOW, ((LinearLayout)myFragmentView.findViewById(R.id.box_top)).getId());
	                ((TextView)myFragmentView.findViewById(R.id.detailTitle)).setLayoutParams(lp);
	                WebView txtBody = (WebView) myFragmentView.findViewById(R.id.riga3Web);
	                txtBody.setVisibility(View.GONE);
	                ((LinearLayout)myFragmentView.findViewById(R.id.boxSocial)).setVisibility(View.GONE);
	                ViewDetail = false;
	                
	                // The new Glossario fragment replaces whatever R.id.myfragment holds, and the
	                // back-stack entry lets Back return to the dashboard.
	                gotoGlossario.setOnTouchListener(new View.OnTouchListener() {
						
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() != MotionEvent.ACTION_DOWN) return false;
							Runnable apriGlossario = new Runnable(){
								@Override
								public void run() {
									Log.d("TESTING", "GOTO glossario");
									FragmentTransaction transaction = getFragmentManager().beginTransaction();
									transaction.replace(R.id.myfragment, new Glossario());
									transaction.addToBackStack(null);
									transaction.commit();
								}
							};
							getActivity().runOnUiThread(apriGlossario);
							return false;
						}
					});
		    	}
            	 catch(Exception e)
	   			{
	   			}
	        }
    	}
		});	
    
	}catch(Exception e){}

    // The pager is recreated over the reloaded mediaHigh, so positions in later "open_detail"
    // broadcasts index the list the receiver reads.
    ViewPager mediaPager = (ViewPager) myFragmentView.findViewById(R.id.flipMediateca);
    MediaPageAdapter adapterMediaPager = new MediaPageAdapter(myFragmentView.getContext(), mediaHigh);
    mediaPager.setAdapter(adapterMediaPager);
    PageIndicator mediaPageIndicator = (PageIndicator) myFragmentView.findViewById(R.id.cpi_media);
    mediaPageIndicator.setViewPager(mediaPager);
    mediaPageIndicator.setCurrentItem(0);
}catch(Exception e){
	e.printStackTrace();
}
	
	// addAction appends to the same filter that onStart filled, and the receiver is then
	// registered on the new view's context.
	filter.addAction("open_detail");
	filter.addAction("open_detail_news");
	
	myFragmentView.getContext().registerReceiver(broadcastReceiver, filter);
		
	}
	
	/**
	 * Maps a news type to a category code by case-insensitive match: types starting with "vide" or
	 * "im" give 0, exactly "documenti" gives 1, "comunicati" 2, "eventi" 3, and anything else -1.
	 * For example, "Video" lowercases to "video", which starts with "vide", so 0; "Documenti PDF"
	 * is not an exact match and gives -1.
	 */
	private int typeToInt(MainNewsObj obj) {
		int ret = -1;
		if (obj.get_type().toLowerCase().startsWith("vide") || obj.get_type().toLowerCase().startsWith("im"))
			ret = 0;
		else if (obj.get_type().toLowerCase().equals("documenti"))
			ret = 1;
		else if (obj.get_type().toLowerCase().equals("comunicati"))
			ret = 2;
		else if (obj.get_type().toLowerCase().equals("eventi"))
			ret = 3;

		return ret;
	}
	
	
	/**
	 * Returns the position of the event whose date is closest to currentDate in either direction,
	 * or -1 for an empty list. Ties keep the earlier entry, since only a strictly smaller distance
	 * replaces the best. Example: events on days 3, 7 and 12 with the current day 10 give
	 * distances 7, 3 and 2, so index ends at 3 and 2 is returned.
	 */
	public static int getNearestDate(List<EventiObj> eventi,Date currentDate)
    {
        // minDiff -1 marks that no event has been seen yet, since a real distance from Math.abs is
        // zero or more.
        long minDiff = -1, currentTime = currentDate.getTime();
        // i counts from 1, so index is one past the best position until the final subtraction;
        // with an empty list index stays 0 and -1 comes out.
        int index=0,i=0;
        for (EventiObj evento : eventi)
        {
        	i++;
        	// Distances are milliseconds between the two dates, so an event one day ahead and one
        	// a day past count the same.
        	long diff = Math.abs(currentTime - evento.get_date().getTime());
            if (minDiff==-1 || diff < minDiff)
            {
                minDiff = diff;
                index=i;
            }
        }
        return index-1;

    }
}
