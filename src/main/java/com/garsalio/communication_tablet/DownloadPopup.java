/*
 * Shows url in the same full-screen WebView dialog that SharePopup builds and opens in its
 * constructor.
 */
package com.garsalio.communication_tablet;

import android.content.Context;

/**
 * Popup del visualizzatore documenti: lo stesso dialog di SharePopup, con la pagina del viewer
 * dell'allegato.
 */
public class DownloadPopup extends SharePopup {

	public DownloadPopup(String url, Context context) {
		super(url, context);
	}
}
