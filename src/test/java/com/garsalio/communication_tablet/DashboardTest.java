/*
 * Exercises the dashboard fragment: its chart web view, its news and media pagers, and its press
 * release, document, calendar and glossary tiles. Each of these opens an overlay whose content,
 * MyLibrary save and share links are checked. A rotation to portrait is simulated with
 * setQualifiers plus onConfigurationChanged, after which the second calendar and press release
 * slots of the newly inflated layout are tried. Dashboard.getNearestDate is tested directly on
 * hand-built EventiObj lists with a fixed NOW. Two more tests feed canned event XML to see which
 * events fill the two calendar slots. Canned answers are cleared after every test.
 */
package com.garsalio.communication_tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.garsalio.communication_tablet.models.EventiObj;
import com.garsalio.communicationtablet.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

public class DashboardTest extends AppTestBase {

	@After
	public void noCanned() {
		Canned.clear();
	}

	@Test
	public void dashboardTilesOpenTheirOverlays() throws Exception {
		startApp(null);
		View d = fragment("DASHBOARD").getView();
		// The last URL the shadow web view loaded must name the small chart page with the it-IT
		// language parameter.
		String chart = shadowOf((WebView) d.findViewById(R.id.webViewBorsa)).getLastLoadedUrl();
		assertTrue(chart.endsWith("small.aspx?lang=it-IT"));
		assertTrue(page(chart).contains("<h1>Quotazioni</h1>"));

		// news pager: its first page opens the news overlay
		ViewPager news = (ViewPager) d.findViewById(R.id.viewerImages);
		assertEquals(4, news.getAdapter().getCount());
		click(current(news));
		View over = d.findViewById(R.id.DashboardDetailNews);
		String title = "Nuovo impianto solare nel Sud", url = "http://www.portal.example/it/notizie/n-01.html";
		assertEquals(View.VISIBLE, over.getVisibility());
		assertEquals(title, text(over, R.id.tv_title_news));
		assertTrue(text(over, R.id.tv_abstract_news).startsWith("Il Gruppo Esempio avvia"));
		assertNotNull(((ImageView) d.findViewById(R.id.image_news)).getDrawable());
		click(d.findViewById(R.id.btn_news_addlibrary));
		// News saves are MyLibrary type 3; savedKey reads the last row, so earlier saves of the
		// same type don't matter.
		assertEquals("n-01", savedKey(3));
		Intent mail = tap(d.findViewById(R.id.btn_mail_news));
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals(title, mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// fbShare unwraps the u and t parameters of the sharer URL, so decoded values are
		// compared, not the encoded link.
		assertEquals(url + " " + title, fbShare(d, R.id.btn_facebook_news));
		Uri tweet = Uri.parse(shared(d, R.id.btn_twitter_news));
		assertEquals(url + " " + title, tweet.getQueryParameter("url") + " " + tweet.getQueryParameter("text"));
		touch(d.findViewById(R.id.btn_chiudi_news));
		assertEquals(View.GONE, over.getVisibility());

		// press release tile, the first of the chart's row (a finger given to the row, as Robolectric leaves
		// the closed overlay's slide on it): near its bottom, then at its centre, it opens the newest release
		ViewGroup row = (ViewGroup) d.findViewById(R.id.webViewBorsa).getParent();
		View tile = row.getChildAt(0);
		tapAt(row, tile, .5f, .9f);
		assertEquals("Risultati del terzo trimestre", text(d, R.id.detailTitle));
		// close() taps the overlay's close button and requires the detail to be INVISIBLE, not
		// GONE, before the next tile is tried.
		close(d);
		tapAt(row, tile, .5f, .5f);
		View detail = d.findViewById(R.id.DashboardDetail);
		assertEquals(View.VISIBLE, detail.getVisibility());
		assertEquals("Risultati del terzo trimestre", text(detail, R.id.detailTitle));
		assertTrue(shadowOf((WebView) d.findViewById(R.id.riga3Web)).getLastLoadDataWithBaseURL().data.contains("<b>risultati del terzo trimestre</b>"));
		// Title and date must sit below the top box with no overlap once the main looper has laid
		// the overlay out.
		stacked(d, R.id.box_top, R.id.detailTitle, R.id.detailDate);
		click(d.findViewById(R.id.addMyLibrary));
		assertEquals("cs-015", savedKey(2));
		assertEquals("http://www.press-portal.example/comunicati/cs-015.html Risultati del terzo trimestre", fbShare(d, R.id.btFb));
		close(d);

		// document tile: viewer popup of the first attachment
		click(d.findViewById(R.id.boxDocumentazione));
		// The first attachment opens in a popup through the Google Docs viewer, with the file URL
		// appended unencoded.
		assertTrue(popupUrl().startsWith("http://docs.google.com/gview?embedded=true&url=http://www.company.example/files/"));

		// calendar tile: the nearest event
		String event = text(d, R.id.DashCalendarioTesto);
		click(d.findViewById(R.id.DashCalendarioTesto));
		assertEquals(event, text(detail, R.id.detailTitle));
		assertEquals("Eventi", text(detail, R.id.txtDashboardDetail));
		stacked(d, R.id.box_top, R.id.detailTitle, R.id.detailDate);
		close(d);

		// media pager: its first highlight is a video, played in the overlay and saved
		click(current((ViewPager) d.findViewById(R.id.flipMediateca)));
		advance(500);
		// The video view is read only after advance(500), a longer wait than the one used after
		// the other taps.
		VideoView video = (VideoView) d.findViewById(R.id.riga3Video);
		assertEquals(View.VISIBLE, video.getVisibility());
		assertTrue(shadowOf(video).getVideoURIString().endsWith("www.company.example/media/m-01.mp4"));
		assertEquals("Conferenza sui risultati", text(detail, R.id.detailTitle));
		click(d.findViewById(R.id.addMyLibrary));
		// Media saves are MyLibrary type 0.
		assertEquals("m-01", savedKey(0));

		// rotation with the overlay open: the layout is inflated again, with no overlay, and filled for
		// portrait, whose second event and press release slots open too
		View old = d.findViewById(R.id.DashCalendarioTesto);
		RuntimeEnvironment.setQualifiers("+port");
		activity.onConfigurationChanged(activity.getResources().getConfiguration());
		settle();
		assertNotSame(old, d.findViewById(R.id.DashCalendarioTesto));
		String before = text(d, R.id.DashCalendarioTesto1);
		click(d.findViewById(R.id.DashCalendarioTesto1));
		assertEquals(before, text(d, R.id.detailTitle));
		close(d);
		// row is looked up again because the rotation replaced the views it pointed to.
		row = (ViewGroup) d.findViewById(R.id.webViewBorsa).getParent();
		tapAt(row, d.findViewById(R.id.DashComunicatoTesto1), .5f, .5f);
		assertEquals("Firmato accordo per la fornitura di gas", text(d, R.id.detailTitle));
		close(d);
		tapAt(row, d.findViewById(R.id.DashComunicatoTesto), .5f, .5f);
		assertEquals("Risultati del terzo trimestre", text(d, R.id.detailTitle));
		close(d);

		// glossary tile: its word, then "vai al glossario" opens Glossario
		String word = text(d, R.id.DashGlossarioTitolo);
		click(d.findViewById(R.id.boxGlossario));
		assertEquals(word, text(d, R.id.detailTitle));
		// The back stack depth is read before the tap, so the switch to Glossario can be shown to
		// add exactly one entry.
		int stack = activity.getFragmentManager().getBackStackEntryCount();
		tap(d.findViewById(R.id.vaiGlossario));
		// waitFor polls until the fragment container holds a Glossario, and only then is the back
		// stack counted.
		waitFor(() -> activity.getFragmentManager().findFragmentById(R.id.myfragment) instanceof Glossario);
		settle();
		assertEquals(stack + 1, activity.getFragmentManager().getBackStackEntryCount());
	}

	/**
	 * A fixed epoch time in seconds; events() offsets whole days from it and the tests pass it to
	 * getNearestDate in milliseconds, so the results don't depend on the clock.
	 */
	private static final long NOW = 1700000000L;

	@Test
	public void nearestDateIsTheClosestBeforeOrAfterNow() {
		// For days -10, -2 and 5, -2 is 2 days away against 5, so index 1. In the second list -5
		// is farther than 3, so index 2, which shows a future event can win.
		assertEquals(1, Dashboard.getNearestDate(events(-10, -2, 5), new Date(NOW * 1000)));
		assertEquals(2, Dashboard.getNearestDate(events(-10, -5, 3), new Date(NOW * 1000)));
	}

	@Test
	public void nearestDateTieKeepsTheEarlierEvent() {
		// At -4 and 4 the distances are equal, and index 0, the one listed earlier, is expected.
		assertEquals(0, Dashboard.getNearestDate(events(-4, 4), new Date(NOW * 1000)));
	}

	@Test
	public void nearestDateOfNoEventsIsMinusOne() {
		// An empty list yields -1 rather than an exception.
		assertEquals(-1, Dashboard.getNearestDate(new ArrayList<EventiObj>(), new Date(NOW * 1000)));
	}

	// slot 0 shows the nearest event, slot 1 (portrait) the one listed before it, also when the
	// nearest is the second of the list
	@Test
	@Config(qualifiers = "w800dp-h1280dp-xlarge-port-mdpi")
	public void eventSlotsShowTheNearestAndTheOneBefore() {
		// Events at -40, +2 and +90 days: +2 is nearest but listed second, so slot 1 takes Primo,
		// the event before it.
		Canned.answer("EventsServlet", "<events>" + event("Primo", -40) + event("Vicino", 2) + event("Lontano", 90) + "</events>");
		startApp(null);
		View d = fragment("DASHBOARD").getView();
		assertEquals("Vicino", text(d, R.id.DashCalendarioTesto));
		assertEquals("Primo", text(d, R.id.DashCalendarioTesto1));
	}

	// the nearest event first in the list: slot 1 shows the one after it, and the glossary tile,
	// loaded after the events, is filled
	@Test
	@Config(qualifiers = "w800dp-h1280dp-xlarge-port-mdpi")
	public void eventSlotsWhenTheNearestIsFirst() {
		// With the nearest event at index 0 there is none before it, so slot 1 takes the next one,
		// Lontano; the glossary check shows loading went on past the events.
		Canned.answer("EventsServlet", "<events>" + event("Vicino", 2) + event("Lontano", 90) + "</events>");
		startApp(null);
		View d = fragment("DASHBOARD").getView();
		assertEquals("Vicino", text(d, R.id.DashCalendarioTesto));
		assertEquals("Lontano", text(d, R.id.DashCalendarioTesto1));
		assertNotEquals("", text(d, R.id.DashGlossarioTitolo));
	}

	private static String event(String title, int days) {
		// Dates are Unix seconds relative to the real clock, because the app compares them with
		// the current time; days * 86400L is computed as a long so it cannot overflow an int.
		long secs = System.currentTimeMillis() / 1000 + days * 86400L;
		return "<item><title>" + title + "</title><category>finanziari</category><description/><url/><date>" + secs + "</date></item>";
	}

	private static List<EventiObj> events(int... days) {
		List<EventiObj> list = new ArrayList<>();
		for (int n : days) {
			EventiObj e = new EventiObj();
			// set_date takes seconds, the same unit as NOW.
			e.set_date(NOW + n * 86400L);
			list.add(e);
		}
		return list;
	}

	/** The current page of a pager (pages are added in front, so the first one made is last). */
	private static View current(ViewPager pager) {
		return pager.getChildAt(pager.getChildCount() - 1);
	}

	private static void click(View v) {
		v.performClick();
		// Idling the main looper runs what the click posted, so the overlay is filled before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Each view of the overlay stands below the one before it: none is drawn over another. */
	private static void stacked(View d, int... ids) {
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 1; i < ids.length; i++)
			assertTrue(d.findViewById(ids[i]).getTop() >= d.findViewById(ids[i - 1]).getBottom());
	}

	private void close(View d) {
		touch(d.findViewById(R.id.closeDashboard));
		assertEquals(View.INVISIBLE, d.findViewById(R.id.DashboardDetail).getVisibility());
	}

	private String shared(View d, int button) {
		touch(d.findViewById(button));
		return popupUrl();
	}

	/** The link and title that a Facebook share button hands to the sharer page, as the site reads them. */
	private String fbShare(View d, int button) {
		// The share URL is parsed twice: first for next, then the decoded next value is parsed for
		// u and t.
		Uri sharer = Uri.parse(Uri.parse(shared(d, button)).getQueryParameter("next"));
		return sharer.getQueryParameter("u") + " " + sharer.getQueryParameter("t");
	}

	/** The key of the last MyLibrary row of a type. */
	private String savedKey(int type) {
		MyLibraryObj lib = new MyLibraryObj(activity);
		try (Cursor c = lib.fetchMyLibrary(type)) {
			// moveToLast picks the newest row, and null is returned when the type has none; the
			// try closes the cursor and finally closes the MyLibraryObj.
			return c.moveToLast() ? c.getString(c.getColumnIndexOrThrow("key")) : null;
		} finally {
			lib.close();
		}
	}
}
