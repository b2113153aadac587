/*
 * Drives the Italian press release section through its grid, search, paging and detail panel, and
 * checks what each step shows, asks of the content server or stores. Every test calls open()
 * first, because it sets root and grid, the two fields that click, search, cell and tap read or
 * act on. The first test follows one search hit into its detail, saves it to MyLibrary and shares
 * it by mail and two social popups. The second checks the 12-cell pages over all 15 releases and
 * over a 14-result search.
 */
package com.garsalio.communication_tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import com.garsalio.communicationtablet.R;

import contentserver.ContentServer;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ComunicatiStampaTest extends AppTestBase {

	private static final String TERZO = "Risultati del terzo trimestre";
	private static final String URL = "http://www.press-portal.example/comunicati/cs-015.html";

	private View root;
	private GridView grid;

	/**
	 * Sets the two fields every other helper uses; the grid can only be found once the section
	 * fragment's view exists.
	 */
	private void open() {
		startApp("it");
		root = openSection("Comunicati stampa", "COMUNICATI_STAMPA").getView();
		grid = root.findViewById(R.id.gridComunicatiStampa);
		advance(100);
	}

	/**
	 * Each button press is followed by the same advance(100) as open() before anything is read
	 * back.
	 */
	private void click(int id) {
		root.findViewById(id).performClick();
		advance(100);
	}

	private void search(String title) {
		((EditText) root.findViewById(R.id.txtCerca)).setText(title);
		click(R.id.btnCerca);
	}

	/**
	 * Reads the seconda_riga text of the grid's visible child at pos, not a fresh adapter view, so
	 * it shows what the grid really displays.
	 */
	private String cell(int pos) {
		return text(grid.getChildAt(pos), R.id.seconda_riga);
	}

	private void tap(int pos) {
		// Passes pos as both position and id, so the item click handler sees the same index either
		// way.
		grid.performItemClick(grid.getChildAt(pos), pos, pos);
	}

	@Test
	public void searchResultOpensDetailThatIsSavedAndShared() {
		open();
		search("terzo");
		// The search term reaches the server as the title query parameter of a request that
		// ContentServer records.
		assertTrue(ContentServer.requests().stream().anyMatch(r -> r.contains("&title=terzo")));
		assertEquals(TERZO, cell(0));
		// A single hit leaves the following cells blank rather than removing them.
		assertEquals("", cell(1));
		tap(0);
		assertEquals(View.VISIBLE, root.findViewById(R.id.ComunicatiStampaDetail).getVisibility());
		assertEquals(TERZO, text(root, R.id.txtTitolo));
		Calendar day = Calendar.getInstance();
		// The detail date is expected two days before today, formatted in the default locale as
		// day, full month name and year.
		day.add(Calendar.DATE, -2);
		assertEquals(new SimpleDateFormat("dd MMMM yyyy").format(day.getTime()), text(root, R.id.txtData));
		WebView body = root.findViewById(R.id.txtBody);
		assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("<b>risultati del terzo trimestre</b>"));

		click(R.id.addMyLibrary);
		assertEquals(activity.getString(R.string.comunicatoInserito), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		Cursor row = new MyLibraryObj(activity).fetchMyLibrary(MyLibraryObj.TYPE_COMUNICATI);
		assertTrue(row.moveToFirst());
		assertEquals("cs-015", row.getString(row.getColumnIndex("key")));
		assertEquals(TERZO, row.getString(row.getColumnIndex("riga2")));

		Intent mail = tap(root.findViewById(R.id.btEmail));
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:", mail.getDataString());
		assertEquals(TERZO, mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(URL, mail.getStringExtra(Intent.EXTRA_TEXT));
		touch(root.findViewById(R.id.btFb));
		// The release URL and title are encoded into the sharer URL, which is encoded again as the
		// next parameter of the login page.
		assertEquals("https://www.facebook.com/login.php?next=" + Uri.encode("http://www.facebook.com/sharer.php?u=" + Uri.encode(URL) + "&t=" + Uri.encode(TERZO)), popupUrl());
		touch(root.findViewById(R.id.btTwitter));
		assertEquals("https://twitter.com/intent/tweet?text=" + Uri.encode(TERZO) + "&url=" + Uri.encode(URL), popupUrl());
	}

	@Test
	public void fifteenItemsMakeTwoPagesAndPagingAddsNoBlankPage() {
		open();
		View next = root.findViewById(R.id.btnNext), pre = root.findViewById(R.id.btnPre);
		assertFalse(pre.isEnabled());
		assertTrue(next.isEnabled());
		// 15 releases at 12 cells per page: page one is full and page two holds the remaining 3.
		assertEquals(12, grid.getAdapter().getCount());
		click(R.id.btnNext);
		// the last page: the three oldest, then blank cells up to a full page
		assertTrue(pre.isEnabled());
		assertFalse(next.isEnabled());
		assertEquals(12, grid.getAdapter().getCount());
		assertEquals("Piano strategico quadriennale", cell(0));
		assertEquals("", cell(3));
		tap(1);
		assertEquals("Risultati preliminari dell'esercizio", text(root, R.id.txtTitolo));
		// a cell the grid reuses shows its own release
		assertEquals("Risultati preliminari dell'esercizio", text(grid.getAdapter().getView(1, grid.getAdapter().getView(0, null, grid), grid), R.id.seconda_riga));

		// a search made on page 2 shows its results from page 1; its 14 results stay 2 pages
		search("r");
		assertEquals(TERZO, cell(0));
		assertFalse(pre.isEnabled());
		click(R.id.btnNext);
		click(R.id.btnPre);
		click(R.id.btnNext);
		assertFalse(next.isEnabled());
		// 14 results at 12 per page leave 2 on page two, so cell 2 is blank; the next, back, next
		// sequence must land on the same page two and not on a third, empty page.
		assertEquals("Calendario finanziario dell'anno", cell(1));
		assertEquals("", cell(2));
	}
}
