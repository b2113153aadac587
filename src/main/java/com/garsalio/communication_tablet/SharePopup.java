/*
 * Builds a no-title, cancelable Dialog entirely in code and shows it in the constructor. A
 * vertical layout holds a close button on top, with a JavaScript-enabled WebView taking the rest.
 * The WebView loads url before the dialog is shown, and the window is stretched to the whole
 * screen. Only the dialog is kept as state, and the close button's listener uses it.
 */
package com.garsalio.communication_tablet;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Apre sulla schermata corrente un dialog con una WebView che carica url (pagina di
 * condivisione). I link restano nella WebView; si chiude con Back o con il bottone.
 */
@SuppressLint("SetJavaScriptEnabled")
public class SharePopup {

	/**
	 * Held in a field so the close button's listener can dismiss the same dialog.
	 */
	private Dialog dialog;

	public SharePopup(String url, Context context) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);

		LinearLayout contenuto = new LinearLayout(context);
		contenuto.setOrientation(LinearLayout.VERTICAL);

		Button chiudi = new Button(context);
		// Any LANG other than "it" gives the English label; LANG is read when the popup is built.
		chiudi.setText(MainActivity.LANG.equals("it") ? "Chiudi" : "Close");
		chiudi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		contenuto.addView(chiudi, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		WebView webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		// con un WebViewClient i link si aprono nella WebView e non nel browser
		webView.setWebViewClient(new WebViewClient());
		// Height 0 with weight 1 gives the WebView all the height left below the button.
		contenuto.addView(webView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		dialog.setContentView(contenuto);
		webView.loadUrl(url);
		dialog.show();
		// Sizes the window after show() to the full screen; the MATCH_PARENT content then fills
		// it.
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
}
