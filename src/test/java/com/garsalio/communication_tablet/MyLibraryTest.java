/*
 * Drives the MyLibrary screen: saved press releases and documents in its grid, the detail with its
 * HTML body and its mail and social sharing, the attachments popup, edit mode with its check
 * boxes, and an audio that starts once its stream is ready. open starts the app in Italian and
 * saves press releases through MyLibraryObj. showSection then opens the section, which finds those
 * rows when it loads, and sets root and grid for click, cell and check. Positions are those of
 * laid-out grid children, not adapter positions.
 */
package com.garsalio.communication_tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garsalio.communicationtablet.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class MyLibraryTest extends AppTestBase {

	private static final String URL = "http://www.press-portal.example/comunicati/cs-015.html";

	private View root;
	private GridView grid;

	/** Starts the app with these press releases saved, then opens MyLibrary. */
	private MyLibraryObj open(String... titles) {
		startApp("it");
		MyLibraryObj library = new MyLibraryObj(activity);
		for (String t : titles)
			library.Add(MyLibraryObj.TYPE_COMUNICATI, "cs-" + t, "10 marzo", t, "<p>Testo di <b>" + t + "</b></p>", URL);
		return library;
	}

	private void showSection() {
		root = openSection("MyLibrary", "MY_LIBRARY").getView();
		grid = root.findViewById(R.id.gridMyLibrary);
	}

	private void click(int id) {
		root.findViewById(id).performClick();
		// The 100 ms advance lets the click's reload and layout run before the next assertion.
		advance(100);
	}

	private String cell(int pos) {
		// The seconda_riga view of a cell holds the item's title.
		return text(grid.getChildAt(pos), R.id.seconda_riga);
	}

	private CheckBox check(int pos) {
		return grid.getChildAt(pos).findViewById(R.id.chkSel);
	}

	@Test
	public void sectionsShowSavedItemsWithDetailShareAndAttachments() {
		MyLibraryObj library = open("Utile in crescita");
		List<DocumentiObj.Attachments> files = new ArrayList<>();
		for (String name : new String[] {"Relazione", "Tabelle"}) {
			DocumentiObj.Attachments a = new DocumentiObj().new Attachments();
			a.setTitle(name);
			a.setSize("1 MB");
			a.setUrl("http://www.company.example/files/" + name + ".pdf");
			files.add(a);
		}
		// This document's two attachments are the ones the popup lists later.
		library.AddDownload(MyLibraryObj.TYPE_DOCUMENTI, "doc-1", "30 luglio", "Relazione semestrale", "2 documenti", "", files);
		showSection();
		// Media, shown first, has nothing saved
		assertEquals(View.VISIBLE, root.findViewById(R.id.no_elements_tv).getVisibility());
		assertEquals(View.GONE, grid.getVisibility());

		click(R.id.btMyCom);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals("Utile in crescita", cell(0));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(View.VISIBLE, root.findViewById(R.id.MyLibraryDetail).getVisibility());
		assertEquals("Utile in crescita", text(root, R.id.detailTitle));
		WebView body = root.findViewById(R.id.riga3Web);
		// The WebView receives the stored HTML unchanged.
		assertEquals("<p>Testo di <b>Utile in crescita</b></p>", shadowOf(body).getLastLoadDataWithBaseURL().data);
		Intent mail = tap(root.findViewById(R.id.btEmail));
		assertEquals("mailto:", mail.getDataString());
		assertEquals("Utile in crescita", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(URL, mail.getStringExtra(Intent.EXTRA_TEXT));
		tap(root.findViewById(R.id.btFb));
		// The sharer URL is the next parameter of the login URL. Parsing it again decodes u and t,
		// so the asserts compare plain values.
		Uri sharer = Uri.parse(Uri.parse(popupUrl()).getQueryParameter("next"));
		assertEquals(URL, sharer.getQueryParameter("u"));
		assertEquals("Utile in crescita", sharer.getQueryParameter("t"));
		tap(root.findViewById(R.id.btTwitter));
		Uri tweet = Uri.parse(popupUrl());
		assertEquals(URL, tweet.getQueryParameter("url"));
		assertEquals("Utile in crescita", tweet.getQueryParameter("text"));

		// back from the mail app: the sections load again
		controller.pause().stop().restart().start().resume();
		settle();
		click(R.id.btMyCom);
		assertEquals("Utile in crescita", cell(0));

		click(R.id.btMyDoc);
		assertEquals("Relazione semestrale", cell(0));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// The attachments list sits in the latest PopupWindow; row 1 is the second attachment,
		// Tabelle.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = popup.getContentView().findViewById(R.id.listDownload);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Tabelle", text(row, R.id.DownloadTitolo));
		list.performItemClick(row, 1, 1);
		// Opening an attachment shows its PDF through the Google Docs viewer, with the file URL
		// appended unencoded.
		assertEquals("http://docs.google.com/gview?embedded=true&url=http://www.company.example/files/Tabelle.pdf",
				popupUrl());
	}

	@Test
	public void editDeletesEveryCheckedItemAndCancelKeepsThem() {
		open("Primo", "Secondo", "Terzo");
		showSection();
		click(R.id.btMyCom);
		click(R.id.btModifica);
		// Edit mode shows the check box of each cell and the Salva button. Annulla hides them
		// again and keeps all three items.
		assertEquals(View.VISIBLE, check(2).getVisibility());
		assertEquals(View.VISIBLE, root.findViewById(R.id.btSalva).getVisibility());
		click(R.id.btAnnulla);
		assertEquals(View.INVISIBLE, check(2).getVisibility());
		assertEquals(View.VISIBLE, root.findViewById(R.id.btModifica).getVisibility());
		assertEquals(3, grid.getChildCount());

		click(R.id.btModifica);
		check(0).setChecked(true);
		check(2).setChecked(true);
		// Checking the first and third items and saving deletes both, leaving Secondo alone and
		// bringing back Modifica.
		click(R.id.btSalva);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("Secondo", cell(0));
		assertEquals(View.VISIBLE, root.findViewById(R.id.btModifica).getVisibility());
		assertEquals(View.INVISIBLE, root.findViewById(R.id.btSalva).getVisibility());
	}

	@Test
	public void editShowsTheChecksOfAGridLongerThanTheScreen() {
		String[] titles = new String[40];
		for (int i = 0; i < titles.length; i++)
			titles[i] = "Comunicato " + i;
		open(titles);
		showSection();
		click(R.id.btMyCom);
		// Forty items are more than the cells laid out, and edit mode must still show the check
		// boxes of the cells on screen.
		assertTrue(grid.getChildCount() < grid.getAdapter().getCount());
		click(R.id.btModifica);
		assertEquals(View.VISIBLE, check(0).getVisibility());
		assertEquals(View.VISIBLE, root.findViewById(R.id.btSalva).getVisibility());
	}

	@Test
	public void audioStartsWhenItsStreamIsReadyWithoutHoldingTheScreen() {
		String audio = "http://www.company.example/media/m-03.mp3";
		// The stream takes 3000 ms to prepare and then plays for 60000 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(60000, 3000));
		open().Add(MyLibraryObj.TYPE_MEDIA, "m-03", "http://www.company.example/img/audio.png", "Intervento del Presidente", "audio", audio);
		showSection();
		MyLibrary library = (MyLibrary) fragment("MY_LIBRARY");
		long t = SystemClock.uptimeMillis();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// The uptime before and after the click must differ by less than the 3000 ms of
		// preparation, so the click must not block until the stream is ready.
		assertTrue("the screen waited for the stream", SystemClock.uptimeMillis() - t < 3000);
		advance(3000);
		assertTrue(library.mediaPlayer.isPlaying());
		touch(root.findViewById(R.id.closeMyLibrary));
		// Closing releases the playing player and sets the field to null.
		assertNull(library.mediaPlayer);

		// closed before its stream is ready: it never plays
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		touch(root.findViewById(R.id.closeMyLibrary));
		advance(3000);
		assertNull(library.mediaPlayer);
	}
}
