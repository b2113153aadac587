/*
 * Tests the retirement notice that MainActivity asks for at each start. Each test sets the status
 * and date with ContentServer.setRetirement, launches the activity with a lang extra, and then
 * reads which AlertDialog appeared once the start's ProgressDialogs have closed. A notice that
 * appears must be non-cancelable and must finish the activity from its positive button. Status 0,
 * a date still ahead and a failed request must show nothing.
 */
package com.garsalio.communication_tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import contentserver.ContentServer;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The DismissedApp check that every start of MainActivity makes. */
public class RetirementNoticeTest extends AppTestBase {

	/**
	 * Matches the raw path+query lines that ContentServer.requests() logs, and serves as the
	 * fail() prefix; Collections.frequency counts only exact matches, so a request carrying a
	 * query string would not be counted.
	 */
	private static final String NOTICE = "/it_IT/app/DismissedApp.xml";
	private ActivityController<MainActivity> app;

	private AlertDialog start(String lang) {
		app = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("lang", lang)).setup();
		activity = app.get();
		// One start opens one progress dialog, so the activity is ready once one of them has
		// closed.
		return checked(1);
	}

	/** Waits until the progress dialogs of that many starts have all closed; returns the notice shown, or null. */
	private AlertDialog checked(int starts) {
		// ShadowDialog.getShownDialogs keeps every dialog shown in the test, closed ones too, so
		// after a restart the first start's closed dialog still counts: checked(2) waits for the
		// second one to close as well.
		waitFor(() -> {
			int closed = 0;
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof ProgressDialog && !d.isShowing())
					closed++;
			return closed == starts;
		});
		// ProgressDialog is a subclass of AlertDialog, so it must be skipped here; the first other
		// AlertDialog in show order is returned, even if it has closed since.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog))
				return (AlertDialog) d;
		return null;
	}

	private void assertClosesApp(AlertDialog notice, String text) {
		assertEquals(text, shadowOf(notice).getMessage().toString());
		// Without cancel, Back cannot dismiss the notice; its button is the only way out, and that
		// button must end the activity.
		assertFalse(shadowOf(notice).isCancelable());
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void status0ShowsNothingAtEveryStart() {
		// The status wins over the date: "d-10" is ten days before today in ContentServer.when,
		// yet status 0 still shows nothing.
		ContentServer.setRetirement("0", "d-10");
		assertNull(start("it"));
		// back from the background: asked again
		app.pause().stop().restart().resume();
		// The dialogs of both starts are still listed, hence 2.
		assertNull(checked(2));
		assertEquals(2, Collections.frequency(ContentServer.requests(), NOTICE));
	}

	@Test
	public void status1WithDateAheadShowsNothing() {
		// "d1" is tomorrow, so the retirement date has not arrived yet.
		ContentServer.setRetirement("1", "d1");
		assertNull(start("it"));
	}

	@Test
	public void status1ReachedTodayClosesAppInItalian() {
		// the date parses to midnight, so the notice applies from the start of that day
		ContentServer.setRetirement("1", "d0");
		assertClosesApp(start("it"), "Questa applicazione non è più in servizio. Scarica la nuova app dallo store.");
	}

	@Test
	public void status1ReachedClosesAppInEnglish() {
		// "d-1" is yesterday; with lang "en" the English text (text_hd_en in the answer) is
		// expected.
		ContentServer.setRetirement("1", "d-1");
		assertClosesApp(start("en"), "This application is no longer in service. Please download the new app from the store.");
	}

	@Test
	public void failedAnswerShowsNothingAndClosesProgress() {
		// HTTP 500: HTTPUtility hands back "", an answer without <configuration>
		ContentServer.setRetirement("1", "d-1");
		ContentServer.fail(NOTICE);
		assertNull(start("it"));
		// The request is still made and logged; only its answer is the 500.
		assertTrue(ContentServer.requests().contains(NOTICE));
	}
}
