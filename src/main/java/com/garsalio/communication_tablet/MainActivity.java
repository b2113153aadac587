/*
 * Runs the app's single screen: it applies the language chosen by the caller, shows a splash
 * screen, loads the first page into one fragment container and then swaps pages from the slide
 * menu. onCreate sets the locale and splash image, then after 2 s CaricaPagina sets up the menu,
 * commits the Dashboard page and hides the splash SPLASHTIME later. Each onStart builds the
 * Showcase that onResume and onStop use, and runs DismissedAppTask. That task asks a remote XML
 * service whether the app is retired and, once its date has passed, shows a message whose OK
 * closes the activity. The static fields LANG, LOCALE, tag, rotate, titleBar and myShowcase are
 * shared with other classes.
 */
package com.garsalio.communication_tablet;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.garsalio.communication_tablet.models.CustomPopupObj;
import com.garsalio.communication_tablet.utility.HTTPUtility;
import com.garsalio.communicationtablet.R;
import com.webtrends.mobile.analytics.WebtrendsConfigurator;
import com.webtrends.mobile.android.WebtrendsActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends WebtrendsActivity implements SlideMenuInterface.OnSlideMenuItemClickListener{
	
	/**
	 * Delay in milliseconds, counted from when the first page is committed; with the 2000 ms wait
	 * before CaricaPagina, the splash goes away about 5 s after onCreate.
	 */
	private static final long SPLASHTIME = 3000;
	/**
	 * Replaced by the "lang" extra when extras exist; "it" selects Italian and any other value
	 * selects English.
	 */
	public static String LANG = "it";
	/**
	 * Put into service URLs and compared with the default locale in DismissedAppTask; onCreate
	 * sets it to "it_IT" or "en_IT".
	 */
	public static String LOCALE = "it_IT";
	
	private RelativeLayout splashScreen;
	private ProgressBar progressBar;
	/**
	 * The only message code splashHandler acts on.
	 */
	private static final int STOPSPLASH = 0;
	private static final int ROTATE = 1;
	/**
	 * Built once in onCreate and sent once by CaricaPagina's worker thread.
	 */
	Message msg;
	public static String tag = null; //tag del fragment corrente
	private Fragment newFragment;
	static Configuration nuovaConfig;
	private static int newOrientation;
	public static boolean rotate = false;
	public static boolean completato = false; //indica se il caricamento di prima pagina è avvenuto
	public static ImageView titleBar;
	public static Showcase myShowcase;
	
	Fragment fragment, _comunicatistampa;
	private CustomPopupObj popupInfo;
	protected ProgressDialog dialog;
	
	/**
	 * Created on the main thread, so handleMessage runs on the UI thread even when the message
	 * comes from CaricaPagina's worker thread.
	 */
	public Handler splashHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STOPSPLASH:
				splashScreen.setVisibility(View.GONE);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Expects the alert text in msg.obj; the alert cannot be cancelled, so OK, which finishes the
	 * activity, is the only way out.
	 */
	Handler showMessageAndCloseApp = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String message = (String)msg.obj;
			AlertDialog.Builder miaAlert = new AlertDialog.Builder(MainActivity.this);
			miaAlert.setTitle(getResources().getString(R.string.app_name));
			miaAlert.setMessage(message);
			miaAlert.setCancelable(false);
			miaAlert.setPositiveButton("OK",  new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					MainActivity.this.finish();
				}
			});
	
			AlertDialog alert = miaAlert.create();
			alert.show();
		}
	};
	
    /**
     * Lets DismissedAppTask.doInBackground, which is off the UI thread, open the progress dialog
     * on the main looper.
     */
    Handler showDialog = new Handler(){
		public void handleMessage(Message msg) {
			dialog = ProgressDialog.show(MainActivity.this, getString(R.string.app_name), getString(R.string.attendere));
		}
	};
	
	Handler hideDialog = new Handler(){
		public void handleMessage(Message msg) {
			// Runs after showDialog's message, because that message is queued while doInBackground
			// runs and this one only after it returns, so dialog is set by then.
			if(dialog.isShowing())
				dialog.dismiss();
		}
	};
	
	private ImageView menuButton;
	private RelativeLayout actionBar;
	private SlideMenu slidemenu;
	
  	 static {
  	 	//Inserito per prevenzione errore networkonmainthread
  	 	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
  	 	StrictMode.setThreadPolicy(policy);
  	 }  
  	 
	protected void onCreate(Bundle savedInstanceState) {
		
		WebtrendsConfigurator.ConfigureDC(this);
		
		super.onCreate(savedInstanceState);

		ConnectivityManager cn=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);        
        NetworkInfo nf=cn.getActiveNetworkInfo();
        // With no active network the alert is shown, but onCreate goes on with setup until the
        // user presses OK and the activity finishes.
        if(nf==null)
        {
        	AlertDialog.Builder miaAlert = new AlertDialog.Builder(this);
			miaAlert.setTitle("Network");
			miaAlert.setCancelable(false);
			miaAlert.setMessage(getResources().getString(R.string.problemaConnessione));
			miaAlert.setPositiveButton("OK",  new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					MainActivity.this.finish();
				}
			});
	
				AlertDialog alert = miaAlert.create();
				alert.show();
        }
		
		//CARICO LINGUA
		Bundle b = getIntent().getExtras();
		// With no extras LANG keeps its static value, which outlives this activity instance inside
		// the same process.
		if(b!= null) 
			LANG = b.getString("lang");
		
		Locale locale;
		
		if(LANG.equals("it")){
			locale = new Locale("it", "IT");
			LOCALE = "it_IT";
		}
		else{
			locale = new Locale("en", "US");
			LOCALE = "en_IT";
		}
		
		// Set before setContentView so the layout and strings inflated below resolve in the chosen
		// language.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getApplicationContext().getResources().updateConfiguration(config, null);
	
		setContentView(R.layout.activity_showcase);
		actionBar = (RelativeLayout) findViewById(R.id.title_bar_top);
		menuButton = (ImageView) findViewById(R.id.menu_button);
		splashScreen = (RelativeLayout) findViewById(R.id.splashscreen_layout);
	    progressBar = (ProgressBar) findViewById(R.id.splashscreen_progress);
	    
	    if(LANG.equals("it")) {
	    	Showcase.language = "it";	
		    // The splash image depends on both language and the orientation at creation time.
		    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		    	splashScreen.setBackgroundResource(R.drawable.splash_port_it);
		    else 
		    	splashScreen.setBackgroundResource(R.drawable.splash_land_it);
	    }
	    else {
	    	Showcase.language = "en";
		   if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			   splashScreen.setBackgroundResource(R.drawable.splash_port_en);
		   else 
			   splashScreen.setBackgroundResource(R.drawable.splash_land_en);
	    }
	    
	    progressBar.setIndeterminate(true);
	    msg = new Message();
		msg.what = STOPSPLASH;
		
		menuButton.setOnClickListener(new View.OnClickListener() {
			 
            @Override
            public void onClick(View v) {
                slidemenu.show();
            }
        });
		
		// Posted on the main thread, so the splash shows for 2 s before the first page and the
		// slide menu are set up.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			  @Override
			  public void run() {
			    CaricaPagina();		  }
			}, 2000);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		Log.d("TESTING", "Main activity configuration change");
	}
	
	/**
	 * Has to run after setContentView because it looks up views in the inflated layout; slidemenu
	 * stays null until it runs.
	 */
	public void CaricaPagina() {
		titleBar = (ImageView)findViewById(R.id.imgTitle);
		slidemenu = (SlideMenu) findViewById(R.id.slideMenu);
        slidemenu.init(this, R.menu.slide, this, 300);
        
        Thread thread=new Thread() { 
    	   	@Override
    	   public void run() { 
    	    			    		
    			FragmentTransaction transaction = getFragmentManager().beginTransaction();
    	        newFragment = new Dashboard();
    	        // The tag is stored through the static setter so the page can be found later by
    	        // the name "DASHBOARD".
    	        MainActivity.setTag("DASHBOARD");
    	        transaction.replace(R.id.myfragment, newFragment, MainActivity.getTag());
    	        // The first page is not put on the back stack (the menu's page changes are), so Back
    	        // on it leaves the app instead of emptying the container.
    	        transaction.commit();

    	        // Hides the splash SPLASHTIME ms after the first page is committed.
    	        splashHandler.sendMessageDelayed(msg, SPLASHTIME);
    	   }
    	};
    	thread.start();
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
	        // The home button opens the same slide menu as menuButton; the item still goes on to
	        // the superclass.
	        case android.R.id.home:
	            slidemenu.show();
	            break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		
		// Returning true makes the inflated menu show.
		return true;
	}
	
	@Override
	public void onSlideMenuItemClick(int itemId) {
		
		// Every click clears the shared state first; an id not in the switch leaves newFragment
		// and tag null.
		rotate = false;
		tag = null;
		newFragment = null;
	    
	    // Each menu id maps to one page class and the tag string stored for it.
	    switch (itemId) {
	        case R.id.item_dash:
        		newFragment = new Dashboard();
        		MainActivity.setTag("DASHBOARD");
	            break;
	        case R.id.item_mondo:
	        	newFragment = new EniNelMondo();
	        	MainActivity.setTag("ENI_NEL_MONDO");
	            break;
	        case R.id.item_borsa:
	        	newFragment = new Borsa();
	        	MainActivity.setTag("BORSA");
	            break;
	        case R.id.item_stampa:
	        	newFragment = new ComunicatiStampa();
	        	MainActivity.setTag("COMUNICATI_STAMPA");
	            break;
	        case R.id.item_finanz:
	        	newFragment = new CalendarioFinanziario();
	        	MainActivity.setTag("CALENDARIO_FINANZIARIO");
	            break;
	        case R.id.item_eventi:
	        	newFragment = new Eventi();
	        	MainActivity.setTag("EVENTI");
	        	break;
	        case R.id.item_media:
	        	newFragment = new Mediateca();
	        	MainActivity.setTag("MEDIATECA");
	        	break;
	        case R.id.item_docum:
	        	newFragment = new Documenti();
	        	MainActivity.setTag("DOCUMENTI");
	        	break;
	        case R.id.item_gloss:
	        	newFragment = new Glossario();
	        	MainActivity.setTag("GLOSSARIO");
	        	break;
	        case R.id.item_my:
	    		newFragment = new MyLibrary();
	    		MainActivity.setTag("MY_LIBRARY");
	            break;
	    }
	    /* end handle click */
	    
		// Run at once on the UI thread, which owns the fragment manager, so the transaction reads
		// newFragment and tag before another click resets them.
		Runnable cambioPagina=new Runnable() { 
	    	   	@Override
	    	   public void run() { 
	    	    			    		
	    			FragmentTransaction transaction = getFragmentManager().beginTransaction();
	    	        transaction.replace(R.id.myfragment, newFragment, MainActivity.getTag());
	    	        transaction.addToBackStack(null);
	    	        transaction.commit();
		    	   }
	    	};
		runOnUiThread(cambioPagina);
	    
	    /* close menu */
	    slidemenu.hide(-1);
	}
	
	@Override
	protected void onResume() {
		// onStart runs before onResume, so myShowcase has already been built here.
		myShowcase.onResume();
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// A new Showcase is built on every start, and onStop unregisters its receiver, so each
		// registration is paired with one stop.
		myShowcase = new Showcase(getApplicationContext(),MainActivity.this);
		
		// chiamata servizio/controllo se il ws deve essere stoppato
		DismissedAppTask task = new DismissedAppTask();
		// Runs on every start, not only the first, so a retired app is closed even when it is
		// brought back from the background.
		task.execute();
	}

	@Override
	protected void onStop() {
		// The Showcase built in onStart registered its network receiver on the application context.
		getApplicationContext().unregisterReceiver(myShowcase.networkStateReceiver);
		super.onStop();
	}
	
	@Override 
	protected void onDestroy() {
		Log.d("TESTING", "Called onDestroy");
		super.onDestroy();
		Log.d("TESTING", "After onDestroy");
	}
	
	public static String getTag() {
		return tag;
	}

	public static void setTag(String tag) {
		MainActivity.tag = tag;
	}
	
	/**
	 * doInBackground fetches the XML off the UI thread; onPostExecute parses it on the UI thread
	 * and decides whether to close the app.
	 */
	private class DismissedAppTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			
			showDialog.sendEmptyMessage(0);
			
			/**
			 * Recupero la data con il servizio, se già raggiunta, lancio messaggio
			 */
			
			String url = "https://www.company.example/it_IT/app/DismissedApp.xml";
			
			return HTTPUtility.excuteHttpsPost(url ,"",MainActivity.this,true);
		}

		@Override
		protected void onPostExecute(String xml) {
			// A null response, or one without a configuration element, skips the check and only
			// hides the dialog.
			if(xml!=null) {
				
				if(xml.contains("<configuration>")) {
					try {
						// 8 is the length of "<status>", so the text between the tags is taken:
						// "<status>1</status>" gives "1". A missing tag makes indexOf return -1
						// and substring throw, which the catch below logs.
						String statusString = xml.substring(xml.indexOf("<status>") + 8, xml.indexOf("</status>"));
						
						if(statusString.equals("1")) {
							// 6 is the length of "<date>"; the text between the date tags is taken
							// the same way.
							String dateString = xml.substring(xml.indexOf("<date>") + 6, xml.indexOf("</date>"));
							
							/*
							 * Formato: YYYY-MM-DD
							 */
							SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
							// The date is parsed as midnight at the start of that day in the
							// device's default time zone.
							Date data = format.parse(dateString); 
			
							// From that midnight on, the close message is shown; before it,
							// nothing happens.
							if(System.currentTimeMillis() >= data.getTime()) {
								
								String message = "";
								
								// For "it", the default locale "it_IT" equals LOCALE and the
								// Italian text is taken (13 is the length of its opening tag); for
								// English the default "en_US" differs from "en_IT", so the English
								// text is taken (opening tag of 12 characters).
								if(Locale.getDefault().toString().toLowerCase().equals(LOCALE.toLowerCase()))
									message = xml.substring(xml.indexOf("<text_hd_ita>") + 13, xml.indexOf("</text_hd_ita>"));
								else
									message = xml.substring(xml.indexOf("<text_hd_en>") + 12, xml.indexOf("</text_hd_en>"));
								
								// Handled on the main looper after onPostExecute returns, which
								// shows the alert whose OK finishes the activity.
								Message msg = Message.obtain();
								msg.obj = message;
								msg.setTarget(showMessageAndCloseApp);
								msg.sendToTarget();
							}
						}
					}
					catch(Exception e) {
						Log.e("ERRORE ELABORAZIONE DismissedApp", e.getMessage());
					}
				}
			}
			
			// Runs whatever the result, so the dialog is also hidden after a null response, a
			// parse error or a close message.
			hideDialog.sendEmptyMessage(0);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

	}
}
