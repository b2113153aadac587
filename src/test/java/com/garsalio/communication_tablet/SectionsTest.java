/*
 * Checks the Borsa and Nel mondo sections against what ContentServer serves. The Dashboard's chart
 * and the Borsa WebView must load the stock page in the UI language. The Nel mondo list must show
 * the rows of the social flow, and an HTTP 500 on its servlet must bring up the load-problem
 * alert.
 */
package com.garsalio.communication_tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.garsalio.communicationtablet.R;

import contentserver.ContentServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Borsa (and the Dashboard's small chart) and Nel mondo. */
public class SectionsTest extends AppTestBase {

	@Test
	public void borsaAndTheDashboardChartLoadTheStockPageOfTheUiLanguage() throws Exception {
		startApp("en");
		String chart = shadowOf((WebView) fragment("DASHBOARD").getView().findViewById(R.id.webViewBorsa)).getLastLoadedUrl();
		// For the chart's host, ContentServer picks English when the lang parameter starts with
		// "en", and stockPage writes "Stock quotes" as the English heading.
		assertTrue(page(chart).contains("<h1>Stock quotes</h1>"));
		View borsa = openSection("Borsa", "BORSA").getView();
		String url = shadowOf((WebView) borsa.findViewById(R.id.webViewBorsa)).getLastLoadedUrl();
		// The en_IT path is the one ContentServer answers in English; the it_IT path gives the
		// Italian page.
		assertEquals("http://m.company.example/m/app/borsaipad/en_IT", url);
	}

	@Test
	public void nelMondoListsTheSocialNewsFlow() {
		startApp(null);
		ListView list = (ListView) openSection("Nel mondo", "ENI_NEL_MONDO").getView().findViewById(R.id.listNelMondo);
		assertEquals(4, list.getAdapter().getCount());
		View first = list.getChildAt(0);
		assertEquals("Inaugurato il nuovo parco solare: 120 MW di energia pulita.", text(first, R.id.social1));
		// A two-digit day, a month written as letters (\p{L} also accepts accented names) and a
		// four-digit year.
		assertTrue(text(first, R.id.social2).matches("\\d\\d \\p{L}+ \\d{4}"));
	}

	@Test
	public void nelMondoWarnsWhenTheFlowDoesNotLoad() {
		startApp(null);
		// The failure is set after startApp, so only the requests made from here on get the 500:
		// the section's own flow request.
		ContentServer.fail("/portal/app/SocialNewsServlet");
		openSection("Nel mondo", "ENI_NEL_MONDO");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.problemaCaricamentoDati), shadowOf(alert).getMessage().toString());
	}
}
