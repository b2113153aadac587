/*
 * Builds the "nel mondo" fragment view. It inflates the layout, reports the section opening to
 * Webtrends and puts the section's image in the shared title bar. It then fills the list from
 * SocialFlowObj.getSocialFlow("") through a SocialFlowAdapter. If loading fails, it shows an error
 * alert instead, and the view is returned either way.
 */
package com.garsalio.communication_tablet;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garsalio.communicationtablet.R;
import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

import java.util.HashMap;
import java.util.List;

/**
 * Sezione "Nel mondo": la lista del flusso di notizie social (flusso predefinito).
 */
public class EniNelMondo extends Fragment {

	/**
	 * Kept from onCreateView so the list lookup and the error dialog can use the inflated view and
	 * its context.
	 */
	View myFragmentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		myFragmentView = inflater.inflate(R.layout.nelmondo, container, false);

		// --------------- TAG WEB TRENDS ---------------
		String tag_Webtrends = "apertura sezione";
		// A tracking failure is only logged, so the section still opens.
		try {
			WebtrendsDataCollector.getInstance().onCustomEvent("nel_mondo", tag_Webtrends, new HashMap<String, String>());
		} catch (IllegalWebtrendsParameterValueException e) {
			WebtrendsDataCollector.getLog().e(e.getMessage());
		}
		Log.d("WEBTRENDS", tag_Webtrends);
		// ------------- FINE - TAG WEB TRENDS ------------

		MainActivity.titleBar.setImageResource(R.drawable.titolo_nelmondo);

		ListView listView = (ListView) myFragmentView.findViewById(R.id.listNelMondo);
		// Any exception while loading the flow or building the adapter ends here. The list then
		// has no adapter and stays empty.
		try {
			// "" = flusso predefinito
			List<SocialFlowObj> socials = new SocialFlowObj().getSocialFlow("");
			listView.setAdapter(new SocialFlowAdapter(myFragmentView.getContext(), socials));
		} catch (Exception e) {
			// The alert uses the inflated view's context; its OK button only closes it.
			AlertDialog.Builder miaAlert = new AlertDialog.Builder(myFragmentView.getContext());
			miaAlert.setTitle("Error");
			miaAlert.setMessage(getResources().getString(R.string.problemaCaricamentoDati));
			miaAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			miaAlert.create().show();
		}

		// The view is returned in both outcomes; the user sees an empty list behind the alert on
		// failure.
		return myFragmentView;
	}
}
