/*
 * Calls public model and utility methods directly, with no screen: the three stock quotes, the
 * popup details, a press release by key, the single financial event, a page of the media gallery
 * and two HTTPS posts. The Italian locale is set before each test, and every result is compared
 * with the answer expected for its request.
 */
package com.garsalio.communication_tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.garsalio.communication_tablet.adapters.MediaGalleryAdapter;
import com.garsalio.communication_tablet.models.CustomPopupObj;
import com.garsalio.communication_tablet.models.EventiObj;
import com.garsalio.communication_tablet.utility.HTTPUtility;
import com.garsalio.communicationtablet.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Public calls that no screen makes, against the content server stand-in. */
public class PublicCallsTest extends AppTestBase {

	@Before
	public void italiano() {
		MainActivity.LOCALE = "it_IT";
	}

	@Test
	public void borsaObjReadsTheThreeQuotes() throws Exception {
		BorsaObj borsa = new BorsaObj();
		// One BorsaObj gives the Milan name, last price and change, the New York last price and
		// the change of the third quote.
		assertEquals("Gruppo Esempio Milano", borsa.getEniMilName());
		assertEquals("14,52", borsa.getEniMilLast());
		assertEquals("+0,83%", borsa.getEniMilChange());
		assertEquals("31,76", borsa.getEniNyLast());
		assertEquals("-0,41%", borsa.getEniSaiChange());
	}

	@Test
	public void popupDetailsAreReadAndFlagged() throws Exception {
		CustomPopupObj popup = new CustomPopupObj().getPopupDetails("http://www.company.example/it_IT/app/AppCorporate.xml");
		assertEquals("Scopri la nuova app", popup.get_title());
		assertEquals("https://play.google.com/store/apps/details?id=com.example.gruppo.report", popup.get_link());
		assertTrue(popup.is_visible());
	}

	@Test
	public void comunicatoIsReadByItsKey() throws Exception {
		// The constructor loads the press release for that key. Its body is HTML, and its date is
		// parsed into a value.
		ComunicatiStampaObj cs = new ComunicatiStampaObj("cs-014");
		assertEquals("Firmato accordo per la fornitura di gas", cs.get_titolo());
		assertEquals("http://www.press-portal.example/comunicati/cs-014.html", cs.get_url());
		assertTrue(cs.get_content_body().startsWith("<p>"));
		assertNotNull(cs.get_newsDate());
	}

	@Test
	public void eventiGetSingleGivesOneFinancialEvent() throws Exception {
		List<EventiObj> one = new EventiObj().GetSingle();
		assertEquals(1, one.size());
		assertEquals("finanziari", one.get(0).get_category());
		assertNotNull(one.get(0).get_date());
	}

	@Test
	public void mediaGalleryPageShowsTheMedia() {
		Context context = RuntimeEnvironment.getApplication();
		List<MediaObj> media = new MediaObj().getMediaHighlights();
		ViewPager pager = new ViewPager(context);
		// instantiateItem at position 1 builds the page for the second highlight, adds it to the
		// pager as its first child and returns it.
		View page = (View) new MediaGalleryAdapter(context, media).instantiateItem(pager, 1);
		assertEquals(page, pager.getChildAt(0));
		assertEquals("Sala della conferenza", text(page, R.id.homeMediaTitle));
		assertTrue(text(page, R.id.homeMediaTipoData).startsWith("immagine - "));
		// the caller's thread waits for no download: the image comes once the page is built
		assertNull(((BitmapDrawable) ((ImageView) page.findViewById(R.id.homeMediaImage)).getDrawable()).getBitmap());
		settle();
		assertNotNull(((BitmapDrawable) ((ImageView) page.findViewById(R.id.homeMediaImage)).getDrawable()).getBitmap());
	}

	@Test
	public void httpsPostWithThreeArgumentsAnswersTheBody() {
		// The three-argument post sends an empty body and returns the answer as text.
		String xml = HTTPUtility.excuteHttpsPost("https://www.company.example/it_IT/app/DismissedApp.xml", "",
				RuntimeEnvironment.getApplication());
		assertTrue(xml.contains("<status>0</status>"));
	}

	// the body's declared length is its UTF-8 bytes, not its characters
	@Test
	public void httpsFormPostWithAnAccentedBodyAnswersTheBody() {
		// The accented à takes two bytes in UTF-8, so the body of 12 characters is 13 bytes long.
		// The fourth argument, true, picks the form post.
		String xml = HTTPUtility.excuteHttpsPost("https://www.company.example/it_IT/app/DismissedApp.xml", "città=Milano",
				RuntimeEnvironment.getApplication(), true);
		assertTrue(xml.contains("<status>0</status>"));
	}
}
