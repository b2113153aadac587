/*
 * Shows a native view that flips to a web page listing apps. On construction it sets up the
 * switcher button and a connectivity receiver, builds a WebView inside the ViewAnimator, and
 * starts a background download of an XML app catalogue chosen by the device language. parseXML
 * turns each link-element into a JavaScript object literal kept in mjsonArray and fills appList.
 * getInstalledApps and checkUpdates then match appList against installed packages and a stored
 * count. Only after that does the UI thread load the HTML page, whose first onPageFinished pushes
 * the language, the catalogue entries and the installed-app JSON into the page's script.
 * runAnimation flips between the two views, guarded by the animating flag.
 */
package com.garsalio.communication_tablet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.garsalio.communication_tablet.showcase.animation.AnimationFactory;
import com.garsalio.communicationtablet.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Showcase {
		public String TAG = "SHOWCASE";
	 	/**
	 	 * The rnd query value is drawn once per instance, so each new Showcase requests a URL that
	 	 * no earlier cached copy was stored under.
	 	 */
	 	public String XmlConfigUrl = "http://www.showcase.example/mobile/it_IT/templatedata/mobile-template/mobile-cross-content/data/app-business.xml?rnd=" + Math.random();
	 	public String XmlConfigUrl_en = "http://www.showcase.example/mobile/it_IT/templatedata/mobile-template/mobile-cross-content/data/app-business-eng.xml?rnd=" + Math.random();
	 	public String HtmlConfigUrl = "http://www.showcase.example/mobi-app/cross-content/index.html";
	 	/**
	 	 * True until the first onPageFinished of a browser instance; it gates the one-time script
	 	 * injection and keeps onLoadResource from reacting during the initial load.
	 	 */
	 	public Boolean firstLoad = true;
	 	/**
	 	 * Set on the first finished page; the connectivity receiver re-enables the switcher only
	 	 * when this is true, and onResume rebuilds the browser only then.
	 	 */
	 	public  Boolean htmlLoaded = false;
	 	public Boolean xmlLoaded = false;
	 	/**
	 	 * Set while a flip runs and cleared about 800 ms later by runAnimation's timer, so
	 	 * repeated triggers in that window are ignored.
	 	 */
	 	public Boolean animating = false;
	 	public TimerTask scanTask;
	 	/**
	 	 * Package names from the catalogue's nameAndroid elements, appended on every parseXML
	 	 * call; its size is compared with the saved app_cache count to show new apps.
	 	 */
	 	public ArrayList<String> appList = new ArrayList<String>();
	 	
	 	/**
	 	 * Two-letter language code taken from MainActivity.LOCALE; it picks the XML URL and is
	 	 * passed to the page's setLang.
	 	 */
	 	public static String language;
	 	
	 	/**
	 	 * One JavaScript object literal string per link-element, inserted verbatim into the page
	 	 * in onPageFinished.
	 	 */
	 	public ArrayList<String> mjsonArray = new ArrayList<String>();
	 	
	 	final String BTN_ACTIVE_BACKGROUND = "#f9d607";
		final String SHARED_PREFERENCES_NAME = "EniShowcasePreferences";
		
	 	final ImageView switcher;
	 	public Context appContext = null;
	 	public ViewAnimator viewAnimator;
	 	public ProgressBar loader;
	 	public RelativeLayout loaderContainer;
	 	public WebView browser;
	 	
	 	public Activity activity;
	 	BroadcastReceiver networkStateReceiver;
	 	/**
	 	 * JSON text built by getInstalledApps on the download thread and read on the UI thread in
	 	 * onPageFinished.
	 	 */
	 	public String installedApps = "";
	 	public String mjson = "";
	 	
	 	
	 	//costructor
	 	public Showcase(Context mAppContext, Activity mActivity) {
	 		Log.v(TAG, "Showcase, showcase");
	 		
	 		activity = mActivity;
	 		appContext = mAppContext;
	 		// Must be looked up before initBrowserInstance, which adds the web container to it.
	 		viewAnimator = (ViewAnimator) activity.findViewById(R.id.viewFlipper);
	 		
	 		//switcher
	 		switcher = (ImageView) activity.findViewById(R.id.btnToStore);
	 		switcher.setOnClickListener(null);
	 		
	 		// The switcher starts disabled; only a successful catalogue load, or a reconnect after
	 		// the page has loaded, enables it.
	 		initSwitcher();
	 		
	    	//go and build
	    	initBrowserInstance();
	    	
	    	// Must be set before initXmlAppList starts, because getConfigXml reads it on the
	    	// download thread; substring(0, 2) needs LOCALE to have at least two characters.
	    	language = MainActivity.LOCALE.substring( 0, 2 );
	    	
	    	
	    	if (networkStateReceiver != null)
	    	{
	    		Log.d("TESTING", "Unregister");
	    		appContext.unregisterReceiver(networkStateReceiver);
	    	}
	    	
	    	
			// Dims and disables the switcher when the broadcast reports no connectivity. On
			// reconnect it re-enables the switcher only if the page already finished loading, so
			// the user cannot flip to an empty web view.
			networkStateReceiver = new BroadcastReceiver() {
				@Override
		        public void onReceive(Context context, Intent intent) {
				
					Boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		        	if (noConnectivity )
		        		setSwitcherState(false);// NO CONNECTION
			    	else
			    	{
			    		if (htmlLoaded) setSwitcherState(true);
		        	}
		        }
	    	};
	    	
	    	IntentFilter iFilter = new IntentFilter();
	      	iFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	      	appContext.registerReceiver(networkStateReceiver, iFilter);
	      	
	      	
	      	// Starts the download; the HTML page is loaded when that finishes, not here.
	      	initXmlAppList();
	 	}
	 	
	 	
	 	
	 	
		public void onResume()
	 	{
			// Before the first page load there is nothing to rebuild, since the pending download
			// loads the page itself. After it, the browser is recreated and firstLoad reset, so
			// onPageFinished injects the catalogue again into the fresh page.
			if(htmlLoaded)
			{
				Log.v(TAG, "Resume dell'app");
				destroy();
				firstLoad = true;
				initBrowserInstance();
				browser.loadUrl(HtmlConfigUrl);
			}
	 		
	 	}
	 	
	 	/* costruttore dell'istanza del browser */
	 	@SuppressLint("ParserError")
		private void initBrowserInstance()
	 	{
	 		Log.v(TAG, "Showcase, createBrowserIstance");
	 		
	    	RelativeLayout webViewContainer = new RelativeLayout(appContext);
	    	//loader container
	    	loaderContainer = new RelativeLayout(appContext);
	    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    	params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
	    	
	    	
	    	//remove
	    	if(viewAnimator.getChildCount() == 2) viewAnimator.removeViewAt(1);
	    	
	    	//loader
	    	loader = new ProgressBar(appContext);
	    	loaderContainer.addView(loader);
	    	
	    	browser = new WebView(appContext);
	    	webViewContainer.addView(browser);
	    	// The loader sits centered over the WebView and is hidden when the first page
	    	// finishes.
	    	webViewContainer.addView(loaderContainer, params);
	    	
	    	viewAnimator.addView(webViewContainer);
	    	
	        //browser options
	        WebSettings webSettings = browser.getSettings();
	        // The page is driven through javascript: URLs in onPageFinished, which need script
	        // enabled.
	        webSettings.setJavaScriptEnabled(true);
	        webSettings.setBuiltInZoomControls(false);
	        
	     	
	        browser.setWebViewClient(new WebViewClient() {
	        	@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	            {	
	                Log.v(TAG, "Showcase, onReceivedError, errorCode: " + errorCode + ", description: " + description + ", failingUrl: " + failingUrl);
	                
	                Toast.makeText(appContext, description, Toast.LENGTH_SHORT).show();
	            }

	            
	        	@Override
	            //Store and .apk links are opened with an external intent instead of inside the webview
	        	public boolean shouldOverrideUrlLoading (WebView view, String url)
	            {
	            	Log.v(TAG, "Showcase, shouldOverrideUrlLoading, url: " + url);
	            	// Returning true keeps the WebView from navigating; false lets it load the URL
	            	// itself.
	            	boolean retour = false;
	                
	                // A navigation to a closeView URL flips back to the native view instead of
	                // loading anything.
	                if(url.contains("closeView")) 
	                {
	                	//run animation
	                	runAnimation();
	                	retour = true;
	                }
	                else if (url.contains("eniapp-"))
	                {
	                	String package_name = url.replace("eniapp-", "").replace("://", "");
	                	PackageManager manager = activity.getPackageManager();
	                	Intent intent = manager.getLaunchIntentForPackage(package_name);
	                	// null when the app isn't on the device: the link does nothing
	                	if (intent != null)
	                	{
	                		intent.addCategory(Intent.CATEGORY_LAUNCHER);
	                		activity.startActivity(intent);
	                	}
	                	retour = true;
	                } 
	                else 
	                {
		                String url2 = url.replace("https://play.google.com/store/apps/", "market://");
		                if (url2.contains("market://"))
		                {
		                	try {
					            Intent i = new Intent(Intent.ACTION_VIEW);
					            i.setData(Uri.parse(url2));
					            activity.startActivity(i);
					            
					        } catch (Exception ex) {			            
					        }
		                	retour = true;
		                }
		                else if (url2.contains(".apk")) 
		                {
		                	try {
					            Intent i = new Intent(Intent.ACTION_VIEW);
					            i.setData(Uri.parse(url2));
					            activity.startActivity(i);
					            
					        } catch (Exception ex) {			            
					        }
		                	retour = true;
		                }
	                }
	                
	                
	                
	                return retour;
	            }
	        	
	        	@Override
	        	public void onLoadResource(WebView view, String url)
	            {
	                // After the first load, a resource request to /closeView also triggers the
	                // flip even when it is not a navigation; runAnimation's guard drops it if
	                // shouldOverrideUrlLoading already started one.
	                if (!firstLoad)
	                {
	                	if (url.contains("/closeView"))
	                	{
	                		runAnimation();
	                	} 	
	                }
	            }
	        	
	        	@Override
	        	public void onPageFinished(WebView view, String url)
	            {
	            	Log.v(TAG, "Showcase, onPageFinished - return");
	            	//after first load remove loader
	            	if (firstLoad)
	            	{
		            	loaderContainer.setVisibility(View.GONE);
		            	firstLoad = false;
		            	htmlLoaded = true;
		            	Log.v(TAG, "Showcase, onPageFinished mjson: " + mjson);
		            	// The calls run in this order: mark the webview, clear the page's list,
		            	// set the language, append each catalogue entry, define interactions, then
		            	// init with installed apps. Each is a javascript: URL evaluated in the
		            	// loaded page.
		            	browser.loadUrl("javascript:webview = true;");
		            	browser.loadUrl("javascript:eniapps.resetAppList();");
		            	
		            	
		            	browser.loadUrl("javascript:eniapps.setLang('"+language+"');");
		            	Log.d("TESTING", "Lingua " + language);
		
		            	
		            	for(int i=0; i<mjsonArray.size(); i++)
		            	{
		            		Log.d("TESTING", mjsonArray.get(i).toString());
		            		// Each entry is a JavaScript object literal used as the call argument;
		            		// fixString escaped its values so they cannot end the quoted strings.
		            		browser.loadUrl("javascript:eniapps.appendDea ("+mjsonArray.get(i)+"); ");
		            	}
		
		            	browser.loadUrl("javascript:eniapps.defineInteractions ();");
		            	Log.v(TAG, "Showcase, installedApps: " + installedApps);
		            	
		            	// installedApps is JSON such as
		            	// {"apps":{"com.a.b":"true"},"self":"com.c.d"}, passed in as an object
		            	// literal.
		            	browser.loadUrl("javascript:eniapps.initWebview ("+installedApps+");");
		            	
		            	super.onPageFinished(view, url);
	            	}
	            }
	        });
	        
	        
	 	}
	 	
	 	
	 	/* 1. download configuration xml */
	 	public void initXmlAppList()
	 	{
	 		// Network access runs on this thread; the view work after parsing is posted back with
	 		// runOnUiThread.
	 		final Thread t1 = new Thread(new Runnable() {
	             @Override
	             public void run() {
	            	 // Any failure in download, parsing or XPath ends the task before the UI
	            	 // steps, leaving the switcher disabled and the page unloaded; an empty
	            	 // download fails in parse.
	            	 try
	            	 {
	            		Log.v(TAG, "Showcase, buildXmlAppList");
	            		String xml = getConfigXml();
	   	 				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	   	 				// do not resolve external entities of the downloaded document
	   	 				try {
	   	 					dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	   	 					dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	   	 				} catch (ParserConfigurationException e) { }
	   	 				InputStream in = new ByteArrayInputStream(xml.getBytes());
	   	 				Document document = dbf.newDocumentBuilder().parse(in);
	   	 				// Must run before getInstalledApps, which filters installed packages by
	   	 				// the appList this fills.
	   	 				parseXML(document);
	   	 				
	   	 				//list of installed applications
	   	 				installedApps = getInstalledApps();
	   	 				
	   	 				// All view work runs here on the UI thread; the page load comes last, so
	   	 				// mjsonArray and installedApps are already set when onPageFinished reads
	   	 				// them.
	   	 				activity.runOnUiThread(new Runnable() {
	   	 					public void run() 
	   	 					{
	   	 		            	//show the switch
	   	 		            	setSwitcherState(true);
	   	 		            	checkUpdates();
	   	 		            	xmlLoaded = true;
	   	 		            	
	   	 		            	Log.v(TAG, "Showcase, buildXmlAppList - caricato XML");
	   	 		            	Log.v(TAG, "Showcase, buildXmlAppList - carico HTML");
	   	 		            	//load config web
	   	 		            	browser.loadUrl(HtmlConfigUrl);
	   	 					}
	   	 		         });
	   	        	
	            	 } catch (XPathExpressionException e) 
	            	 	{ } catch (Resources.NotFoundException e) 
	            	 	{
						} catch (ParserConfigurationException e) {
						} catch (SAXException e) {
						} catch (IOException e) {
						}
	             }
	      	});
	     t1.start();
	 		
	  	}
	 	
	 	
	 	/**
	 	 * Reads the response line by line and concatenates it, dropping line breaks; on a
	 	 * malformed URL or an I/O error it returns whatever was read so far, possibly an empty
	 	 * string.
	 	 */
	 	public String getConfigXml()
	 	{
	 		Log.v(TAG, "Showcase, getConfigXml");
	    	String str;
	    	String stringXML = "";
	    	try
	    	{
	    		Log.d(TAG, ">>>>>>>> " + language);
	    		
	    	    URL url;
	    	    // Only "en" selects the English catalogue; every other language gets the default
	    	    // one.
	    	    if( language.equals("en")) url = new URL(XmlConfigUrl_en);
	    	    else url = new URL(XmlConfigUrl);
	    	    
	            BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
	
	            while ((str = in.readLine()) != null) {
	            	stringXML += str;
	            }
	
	            in.close();
	    	}
	        catch (MalformedURLException e) { }
	        catch (IOException e) { }
	        
	        Log.v(TAG, "Showcase, getConfigXml - return");
			return stringXML;
	 	}
	 	
	 	
	 	/**
	 	 * For each link-element, appends "key : 'value', " pairs to mjson in child order, then
	 	 * trims the last separator and closes the brace. For example, a title T and status S give
	 	 * {'dea_title' : 'T', 'dea_status' : 'S'}.
	 	 */
	 	public void parseXML(Document xmldoc)throws XPathExpressionException
	 	{
	 		XPathExpression expr = XPathFactory.newInstance().newXPath().compile( "//link-element/*" );

	 		Object result = expr.evaluate(xmldoc, XPathConstants.NODESET);
	 		NodeList list = (NodeList) result;
	 		
	 		
	 		NodeList linkElements = xmldoc.getElementsByTagName("link-element");
	 		for (int j1 = 0; j1 < linkElements.getLength(); j1++)
	 		{
	 			mjson = "{";
	 			
 				Node container = linkElements.item(j1);
 				NodeList linkElementSubs = container.getChildNodes();
	
 				String dea_ios_stores = "'dea_ios_stores': [  ";
 				String dea_android_stores = "'dea_android_stores': [  ";
 				String dea_win_stores = "'dea_win_stores': [  ";

	 			
	 			for (int k1 = 0; k1 < linkElementSubs.getLength(); k1++)
	 			{
	 				Node ele = linkElementSubs.item(k1);
	 				if(ele.getNodeName().equalsIgnoreCase("devices"))
	 				{
	 					// item(0) and item(1) count every child node, whitespace text included, so
	 					// the XML must place the values at exactly those positions; the same holds
	 					// for the os indexes below.
	 					mjson += "'dea_smartphone' : '" + fixString(ele.getChildNodes().item(0).getTextContent())+"', ";
	 					mjson += "'dea_tablet' : '" + fixString(ele.getChildNodes().item(1).getTextContent())+"', ";
	 				}
	 				if(ele.getNodeName().equalsIgnoreCase("os"))
	 				{
	 					mjson += "'dea_ios' : '" + fixString(ele.getChildNodes().item(0).getTextContent())+"', ";
	 					mjson += "'dea_android' : '" + fixString(ele.getChildNodes().item(1).getTextContent())+"', ";
	 					mjson += "'dea_win' : '" + fixString(ele.getChildNodes().item(2).getTextContent())+"', ";
	 				}
	 				if(ele.getNodeName().equalsIgnoreCase("category"))
	 				{
	 					mjson += "'dea_category' : '" + fixString(ele.getTextContent())+"', ";
	 				}
	 				if(ele.getNodeName().equalsIgnoreCase("status"))
	 				{
	 					mjson += "'dea_status' : '" + fixString(ele.getTextContent())+"', ";
	 				}
	 				if(ele.getNodeName().equalsIgnoreCase("image"))
	 				{
	 					mjson += "'dea_image' : '" + fixString(ele.getTextContent())+"', ";
	 				}
	 				if(ele.getNodeName().equalsIgnoreCase("image-big"))
	 				{
	 					mjson += "'dea_image_big' : '" + fixString(ele.getTextContent())+"', ";
	 				}
	 				if(ele.getNodeName().equalsIgnoreCase("title"))
	 				{
	 					mjson += "'dea_title' : '" + fixString(ele.getTextContent())+"', ";
	 				}
	 				if(ele.getNodeName().equalsIgnoreCase("abstract"))
	 				{
	 					mjson += "'dea_abstract' : '" + fixString(ele.getTextContent())+"', ";
	 				}
	 				if(ele.getNodeName().equalsIgnoreCase("descrizione"))
	 				{
	 					mjson += "'dea_description' : '" + fixString(ele.getTextContent())+"', ";
	 				}
	 				if(ele.getNodeName().equalsIgnoreCase("nameAndroid"))
	 				{
	 					mjson += "'dea_name' : '" + fixString(ele.getTextContent())+"', ";
	 					// The raw, unescaped text is kept for matching against installed package
	 					// names.
	 					appList.add( ele.getTextContent() );
	 				}
	 				
	 				
	 				if(ele.getNodeName().equalsIgnoreCase("stores"))
	 				{
	 					NodeList stores = ele.getChildNodes();
	 					// Each store child holds os, type and link elements. The os text (ios,
	 					// android or win, in any case) picks which array receives the entry; other
	 					// values are dropped.
	 					for (int h1 = 0; h1 < stores.getLength(); h1++)
	 	 				{
	 	 					NodeList os = stores.item(h1).getChildNodes();
	 	 					
	 	 					String os_name = "";
	 	 					String os_type = "";
	 	 					String os_link = "";
	 	 					
	 	 					for (int h2 = 0; h2 < os.getLength(); h2++)
	 	 	 				{
	 	 	 					Node osnode = os.item(h2);
	 	 	 					if(osnode.getNodeName().equalsIgnoreCase("os"))
	 	 	 					{
	 	 	 						os_name = osnode.getTextContent();
	 	 	 					}
	 	 	 					if(osnode.getNodeName().equalsIgnoreCase("type"))
	 	 	 					{
	 	 	 						os_type = osnode.getTextContent();
	 	 	 					}
	 	 	 					if(osnode.getNodeName().equalsIgnoreCase("link"))
	 	 	 					{
	 	 	 						os_link = osnode.getTextContent();
	 	 	 					}
	 	 	 				}
	 	 					
	 	 					String mstore = "{ 'type': '" +fixString(os_type)+"', 'link': '" +fixString(os_link)+"' }, ";
	 	 					if(os_name.equalsIgnoreCase("ios"))
	 	 					dea_ios_stores += mstore;
	 	 					if(os_name.equalsIgnoreCase("android"))
	 	 					dea_android_stores += mstore;
	 	 					if(os_name.equalsIgnoreCase("win"))
	 	 					dea_win_stores += mstore;
	 	 				}
	 					
	 					// Each array string starts with "[  " and each entry ends in ", ", so
	 					// cutting two characters and adding "]" closes it: no entries gives "[]",
	 					// and one gives "[{ ... }]".
	 					dea_ios_stores = dea_ios_stores.substring(0,dea_ios_stores.length()-2) + "]";
	 					dea_android_stores = dea_android_stores.substring(0,dea_android_stores.length()-2) + "]";
	 					dea_win_stores = dea_win_stores.substring(0,dea_win_stores.length()-2) + "]";
	 					mjson += dea_ios_stores + ", " + dea_android_stores + ", " + dea_win_stores + ", ";
	 				}
	 			}
	 			// Removes the trailing ", " of the last pair before closing the object.
	 			mjson = mjson.substring(0, mjson.length()-2);
	 			mjson += "}";
	 			mjsonArray.add(mjson);
	 			
	 			mjson = URLEncoder.encode(mjson);
	 		}
	 	}
	 	
	 	/**
	 	 * Shows a badge with the number of catalogue apps beyond the count saved at the last
	 	 * switcher click; e.g. 12 apps against a saved 9 shows 3. With no saved value every app
	 	 * counts as new, and an equal or smaller count hides the badge.
	 	 */
	 	public void checkUpdates()
	 	{
	 		SharedPreferences sharedPref = appContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
	 		if (sharedPref != null)
        	{
        		int tot_app_cache = sharedPref.getInt("app_cache", 0);
		 		TextView lbl_update = (TextView) activity.findViewById(R.id.newAppCounter);
                FrameLayout fl = (FrameLayout) activity.findViewById(R.id.updateCounter);
                
                if (appList.size() > tot_app_cache)
                {
                	fl.setVisibility(FrameLayout.VISIBLE);
             	    lbl_update.setText(""+(appList.size() - tot_app_cache));
             	    
                } else fl.setVisibility(FrameLayout.GONE);
                
        	}
	 	}
	 	
	 	/**
	 	 * Builds JSON that lists, as "true", each installed package also named in appList, plus
	 	 * this app's own package under "self". The counter only decides whether a comma goes
	 	 * before an entry.
	 	 */
	 	public String getInstalledApps()
	 	{
	 		String jsonInstalledApps = "{\"apps\":{";
	 		int appcount = 0;
	 		List<ApplicationInfo> packages;
	 		PackageManager pm;
	 		pm = activity.getPackageManager();
	 		//get a list of installed apps.
	 		packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

	 		for (ApplicationInfo packageInfo : packages)
	 		{
	 			if (appList.contains(packageInfo.packageName.toString()))
	 			{
		 			if (appcount > 0) { jsonInstalledApps += ","; } else { appcount++; }
		 			jsonInstalledApps += "\"" + packageInfo.packageName.toString() + "\":\"true\"";
	 			}
	 		}
	 		jsonInstalledApps += "},\"self\":\"" + appContext.getPackageName() + "\"";
	 		jsonInstalledApps += "}";
	 		
	 		return jsonInstalledApps;
	 	}
	 	
	 	/**
	 	 * A null active network counts as offline, and a network that is still connecting counts
	 	 * as online.
	 	 */
	 	public boolean isOnline() {
	 	    ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	 	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	 	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	 	    return true;
	 	    }
	 	    return false;
	 	}
	
		/**
		 * Alpha is on a 0–255 scale: 150 dims the disabled button and 255 is fully opaque.
		 */
		public void setSwitcherState(boolean state)
		{
			if (!state)
			{
				switcher.setEnabled(false);
				switcher.setAlpha(150);
			}
			else
			{
				switcher.setEnabled(true);
				switcher.setAlpha(255);
			}
		}
		
	 	private void initSwitcher()
	 	{
	 		Log.d(TAG, "Init cane");
	 		setSwitcherState(false);
	 		// A click flips the views and saves the current catalogue size as app_cache. The save
	 		// comes after runAnimation's own checkUpdates, so the badge clears on the following
	 		// check.
	 		switcher.setOnClickListener(new View.OnClickListener() {
		    	@Override
		        public void onClick(View v) {
	    			Log.d(TAG, "Click cane");
	    			runAnimation();
	    			
	    			SharedPreferences sharedPref = appContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            		SharedPreferences.Editor editor = sharedPref.edit();
    		        editor.putInt("app_cache", appList.size());
    		        editor.commit();
    		        Log.d(TAG, "Salvato le preferenze");
		    	} 
	 		});
	 	}
	 	
	 	
	 	private void runAnimation()
	 	{
	 			// Ignores calls while a flip is in progress.
	 			if (!animating)
                {
                	animating = true;
	 		AnimationFactory.flipTransition(viewAnimator, AnimationFactory.FlipDirection.LEFT_RIGHT);
	 		checkUpdates();
	 		
	 		// The Handler binds to the calling thread, which is the UI thread for clicks and
	 		// WebView callbacks, so the flag is cleared there and not on the Timer thread.
	 		final Handler handler = new Handler();
	         Timer t = new Timer();
	         scanTask = new TimerTask() {
				public void run() {
					handler.post(new Runnable() {
						public void run() {
							animating = false;
							scanTask.cancel();
                       			}
                    		});
                    		}	
                	};
                	// The task first runs after 800 ms and cancels itself then, so the 1000 ms
                	// repeat never fires.
                	t.schedule(scanTask, 800, 1000);
                }
	 	}
	 	
	 	
	 	/**
	 	 * Releases the current WebView; initBrowserInstance then replaces the container at index
	 	 * 1.
	 	 */
	 	public void destroy()
	 	{
	 		if(browser != null)
	 		{
	 			viewAnimator.removeView(browser);
	 			browser.removeAllViews();
	 			browser.destroy();
	 		}
	 	}
	 	
	 	/**
	 	 * Escapes text for a single-quoted JavaScript string carried in a javascript: URL.
	 	 * Backslash and quotes are escaped and line breaks become \n and \r. % becomes \x25 so URL
	 	 * decoding leaves it intact, and angle brackets and U+2028/U+2029 become escapes. For
	 	 * example, it's 50% becomes it\'s 50\x25.
	 	 */
	 	public String fixString(String str)
	 	{
	 		StringBuilder sb = new StringBuilder(str.length());
	 		for (int i = 0; i < str.length(); i++)
	 		{
	 			char c = str.charAt(i);
	 			switch (c)
	 			{
	 				case '\\': sb.append("\\\\"); break;
	 				case '\'': sb.append("\\'"); break;
	 				case '"': sb.append("\\\""); break;
	 				case '\n': sb.append("\\n"); break;
	 				case '\r': sb.append("\\r"); break;
	 				case '%': sb.append("\\x25"); break;
	 				case '<': sb.append("\\x3c"); break;
	 				case '>': sb.append("\\x3e"); break;
	 				case '\u2028': sb.append("\\u2028"); break;
	 				case '\u2029': sb.append("\\u2029"); break;
	 				default: sb.append(c);
	 			}
	 		}
	 		return sb.toString();
	 	}

}
