/*
 * Tests the Italian documents section: a grid filtered by category and year, the popup listing a
 * document's attachments, saving to MyLibrary, and the DocumentServlet requests the filters cause.
 * showSection() sets root and grid; it is also used to reopen the section and check that the
 * filters survive, while open() starts the app before calling it. choose() drives the PopupMenu of
 * the category or year button. asked() searches the requests ContentServer recorded for a query
 * fragment. A failing server and a Buddhist-calendar locale are used to check error handling and
 * the fallback to the year before.
 */
package com.garsalio.communication_tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;

import com.garsalio.communicationtablet.R;

import contentserver.ContentServer;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

public class DocumentiTest extends AppTestBase {

	/**
	 * Read once when the class loads, from the default calendar; the test that changes the locale
	 * reads the year again instead of using this.
	 */
	private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

	private View root;
	private GridView grid;

	private void open() {
		startApp("it");
		showSection();
	}

	private void showSection() {
		root = openSection("Documenti", "DOCUMENTI").getView();
		grid = root.findViewById(R.id.gridDocumenti);
		advance(100);
	}

	private String cell(int pos) {
		return text(grid.getChildAt(pos), R.id.titolo);
	}

	/** Opens the menu of the button and picks the item with that title. */
	private void choose(int button, String title) {
		// The click creates the popup menu that getLatestPopupMenu then returns, so the button
		// must be clicked first.
		root.findViewById(button).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		Menu menu = popup.getMenu();
		// Every item whose title matches is fired through the shadow's listener; a title that is
		// not there fires nothing, and the test then fails on a later assert.
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getTitle().toString().equals(title))
				shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
		advance(100);
	}

	private boolean asked(String query) {
		// Both the DocumentServlet path prefix and the query text are required, so requests to
		// other servlets with the same parameters are not counted.
		return ContentServer.requests().stream().anyMatch(r -> r.startsWith("/portal/app/DocumentServlet") && r.contains(query));
	}

	@Test
	public void gridOfThisYearsReportsWithAttachmentsPopupAndMenus() {
		open();
		assertEquals("Bilanci e relazioni", text(root, R.id.btCategory));
		assertEquals(String.valueOf(YEAR), text(root, R.id.btAnno));
		assertEquals("Relazione finanziaria semestrale", cell(0));
		// The numero line gives the attachment count, 3 here, which matches the popup list below.
		assertEquals("3 documenti", text(grid.getChildAt(0), R.id.numero));
		assertEquals("Relazione finanziaria annuale", cell(2));
		// Three documents this year leave cell 3 blank.
		assertEquals("", cell(3));
		// a cell the grid reuses shows its own document
		assertEquals("Relazione finanziaria annuale", text(grid.getAdapter().getView(2, grid.getAdapter().getView(0, null, grid), grid), R.id.titolo));

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// The popup is read back from the application shadow as the latest PopupWindow shown.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = popup.getContentView().findViewById(R.id.listDownload);
		assertEquals(3, list.getAdapter().getCount());
		// a row the list reuses shows its own attachment
		View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		assertEquals("Relazione della società di revisione", text(row, R.id.DownloadTitolo));
		assertEquals("180 KB", text(row, R.id.DownloadDimensione));

		popup.getContentView().findViewById(R.id.addMyLibrary).performClick();
		assertEquals(activity.getString(R.string.documentoInserito), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		MyLibraryObj library = new MyLibraryObj(activity);
		Cursor saved = library.fetchMyLibrary(MyLibraryObj.TYPE_DOCUMENTI);
		assertTrue(saved.moveToFirst());
		assertEquals("doc-bil-0c", saved.getString(saved.getColumnIndex("key")));
		// The saved row's _id links it to its download rows, and all 3 attachments are stored with
		// it.
		assertEquals(3, library.fetchMyLibraryDownloads(saved.getString(saved.getColumnIndex("_id"))).getCount());

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("http://docs.google.com/gview?embedded=true&url=http://www.company.example/files/relazione-semestrale.pdf",
				popupUrl());

		choose(R.id.btCategory, "Presentazioni finanziarie");
		assertEquals("Presentazione dei risultati preliminari", cell(0));
		choose(R.id.btAnno, String.valueOf(YEAR - 1));
		assertEquals(String.valueOf(YEAR - 1), text(root, R.id.btAnno));
		assertEquals("Presentazione dei risultati del terzo trimestre", cell(0));
		// Only one presentation last year, so cell 1 is blank.
		assertEquals("", cell(1));
		// back in the section, the buttons still name the documents the grid shows
		showSection();
		assertEquals("Presentazioni finanziarie", text(root, R.id.btCategory));
		assertEquals(String.valueOf(YEAR - 1), text(root, R.id.btAnno));
		assertEquals("Presentazione dei risultati del terzo trimestre", cell(0));
	}

	@Test
	public void aFailedLoadIsToldAndLeavesTheFilterTheGridShows() {
		open();
		// From here on every DocumentServlet request fails, so both filter changes below end in
		// the error alert.
		ContentServer.fail("/portal/app/DocumentServlet");
		choose(R.id.btCategory, "Presentazioni finanziarie");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.problemaCaricamentoDati), shadowOf(alert).getMessage());
		// The alert is dismissed so that the next getLatestAlertDialog check reads a new dialog
		// raised by the year change.
		alert.dismiss();
		assertEquals("Bilanci e relazioni", text(root, R.id.btCategory));
		choose(R.id.btAnno, String.valueOf(YEAR - 1));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The year button keeps the current year and the grid keeps its first document, because
		// the failed load does not apply the chosen filter.
		assertEquals(String.valueOf(YEAR), text(root, R.id.btAnno));
		assertEquals("Relazione finanziaria semestrale", cell(0));
	}

	@Test
	public void categoriesNotSplitByYearHideTheYearAndListAllYears() {
		open();
		for (String[] c : new String[][] {{"Governo societario", "corp-gov"}, {"Analisi e scenari", "analisi"},
				{"Responsabilità d'impresa", "resp-imp"}}) {
			choose(R.id.btCategory, c[0]);
			assertEquals(c[0], View.GONE, root.findViewById(R.id.btAnno).getVisibility());
			// An empty year parameter followed by & shows that these categories are requested with
			// no year at all.
			assertTrue(c[0], asked("category=" + c[1] + "&year=&"));
		}
		// Reopening keeps the last category chosen, Responsabilità d'impresa, so the year button
		// stays hidden.
		showSection();
		assertEquals(View.GONE, root.findViewById(R.id.btAnno).getVisibility());
		assertEquals("Rapporto di sostenibilità", cell(0));
		assertEquals("Bilancio ambientale", cell(2));
		choose(R.id.btCategory, "Bilanci e relazioni");
		assertEquals(View.VISIBLE, root.findViewById(R.id.btAnno).getVisibility());
		assertEquals("Relazione finanziaria semestrale", cell(0));
	}

	@Test
	public void emptyYearFallsBackToTheYearBefore() {
		Documenti.CARICATO = false;
		startApp("it");
		// under the Buddhist calendar "this year" (25xx) has no documents in the data
		Locale format = Locale.getDefault(Locale.Category.FORMAT);
		Locale.setDefault(Locale.Category.FORMAT, Locale.forLanguageTag("it-IT-u-ca-buddhist"));
		try {
			// The year is read after the locale change, so it is the Buddhist year that the
			// section asks for first.
			int year = Calendar.getInstance().get(Calendar.YEAR);
			showSection();
			// The section first asks for that year and, finding it empty, then for the one before,
			// which the year button ends up showing.
			assertTrue(asked("category=bil-rap&year=" + year + "&"));
			assertTrue(asked("category=bil-rap&year=" + (year - 1) + "&"));
			assertEquals(String.valueOf(year - 1), text(root, R.id.btAnno));
		} finally {
			// The format locale is restored even on failure, so later tests see the Gregorian
			// year.
			Locale.setDefault(Locale.Category.FORMAT, format);
		}
	}
}
