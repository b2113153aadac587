/*
 * Fragment for the stock section: each time its view is created it records a custom analytics
 * event, sets the shared title bar image held by MainActivity, and loads a mobile page into a
 * JavaScript-enabled WebView. The page address ends in the current MainActivity.LANG value
 * followed by "_IT".
 */
package com.garsalio.communication_tablet;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garsalio.communicationtablet.R;
import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

import java.util.HashMap;

@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class Borsa extends Fragment {

	// Reassigned on every onCreateView call; the WebView is looked up inside this inflated layout
	// before it is returned.
	View myFragmentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		myFragmentView = inflater.inflate(R.layout.borsa,
				container, false);

		// --------------- TAG WEB TRENDS ---------------
		String tag_Webtrends = "apertura sezione";
		
        // Only IllegalWebtrendsParameterValueException is caught, and it is only written to the
        // collector's own logger, so a rejected event parameter does not stop the view from being
        // built.
        try {
			WebtrendsDataCollector.getInstance().onCustomEvent("eni_in_borsa", tag_Webtrends, new HashMap<String, String>());
        } catch (IllegalWebtrendsParameterValueException e) {
        	WebtrendsDataCollector.getInstance().getLog().e(e.getMessage());
        }
		
		Log.d("WEBTRENDS", tag_Webtrends);
		// ------------- FINE - TAG WEB TRENDS ------------
		
		MainActivity.titleBar.setImageResource(R.drawable.titolo_borsa);

		// START LOADING BORSA WEBVIEW
		WebView webViewBorsa = (WebView) myFragmentView
				.findViewById(R.id.webViewBorsa);

		// JavaScript is turned on for the loaded page, which is why the class suppresses the
		// SetJavaScriptEnabled lint warning.
		webViewBorsa.getSettings().setJavaScriptEnabled(true);
		// A generic browser user agent string replaces the WebView default.
		webViewBorsa.getSettings().setUserAgentString("Mozilla/5.0");
		// Example: if MainActivity.LANG prints as "en", the path ends in "en_IT".
		webViewBorsa
				.loadUrl("http://m.company.example/m/app/borsaipad/" + MainActivity.LANG.toString() + "_IT");
		// END LOADING BORSA WEBVIEW

		return myFragmentView;

	}

}
