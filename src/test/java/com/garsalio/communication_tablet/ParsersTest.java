/*
 * Feeds the XML parsers for news, events, stocks, glossary, popup, media categories, social news
 * and documents with canned answers, each keyed by a fragment of the request, and checks what they
 * keep when a field is absent or empty. The outcome differs by parser. Some drop the whole item,
 * others keep an empty string, and an attachment can be dropped while its item stays. italiano
 * sets the locale before each test, and noCanned clears the answers after it, so none leaks into
 * the next test.
 */
package com.garsalio.communication_tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garsalio.communication_tablet.models.CustomPopupObj;
import com.garsalio.communication_tablet.models.EventiObj;
import com.garsalio.communication_tablet.models.GlossarioObj;
import com.garsalio.communication_tablet.models.MainNewsObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** How the parsers treat an item with a missing or empty field. */
public class ParsersTest extends AppTestBase {

	@Before
	public void italiano() {
		// The static field keeps whatever an earlier test left in it, so it is set before each
		// test.
		MainActivity.LOCALE = "it_IT";
	}

	@After
	public void noCanned() {
		Canned.clear();
	}

	@Test
	public void newsWithoutAFieldIsDroppedAndAnEmptyFieldIsKeptEmpty() {
		// full holds every other field a news item needs, some of them empty, so the two items
		// differ only in title: the first has one and the second has none.
		String full = "<content-key>a</content-key><date-main-news>1</date-main-news><image/><image-ipad/><type>immagine</type><url-web/><text/>";
		Canned.answer("MainNewsServlet", "<main-news><item><title>A</title><abstract/>" + full + "</item>"
				+ "<item><abstract>B</abstract>" + full + "</item></main-news>");
		List<MainNewsObj> news = new MainNewsObj().getMainNews();
		assertEquals(1, news.size());
		assertEquals("A", news.get(0).get_title());
		// An empty abstract element is read as an empty string, not null.
		assertEquals("", news.get(0).get_abstract());
	}

	@Test
	public void eventWithoutADateIsDroppedAndSoIsAnAttachmentWithoutAType() throws Exception {
		String rest = "<category>finanziari</category><description/><url/>";
		// Event A keeps attachment y and loses x, which has no type. Event B has an empty date
		// element and is dropped entirely.
		Canned.answer("EventsServlet", "<events><item><title>A</title><date>1</date>" + rest
				+ "<attachments><att><title>x</title><link>l</link></att><att><title>y</title><type>pdf</type><link>l</link></att></attachments></item>"
				+ "<item><title>B</title><date/>" + rest + "</item></events>");
		List<EventiObj> events = new EventiObj().getEventi("finanziario");
		assertEquals(1, events.size());
		assertEquals(1, events.get(0).get_attachments().size());
		assertEquals("y", events.get(0).get_attachments().get(0).getTitle());
	}

	// each stock is read on its own: one without its last price does not stop the next
	@Test
	public void stockWithoutAFieldLeavesTheOthersRead() throws Exception {
		// Milano has no last element, and New York's last price must still be read.
		Canned.answer("StockQuotesServlet", "<StockQuotes><Stock><name>Milano</name><change>+1%</change><date>d</date></Stock>"
				+ "<Stock><name>New York</name><last>31,76</last><change>+1%</change><date>d</date></Stock></StockQuotes>");
		assertEquals("31,76", new BorsaObj().getEniNyLast());
	}

	@Test
	public void glossaryLetterWithoutWordsSetsNoWord() throws Exception {
		// The search answers with no results, so the single word stays null.
		Canned.answer("act=search", "<results/>");
		GlossarioObj glo = new GlossarioObj();
		glo.GetSingle();
		assertNull(glo.get_word());
	}

	// a word that is not a letter goes with the symbols, last; so does an empty one
	@Test
	public void glossaryWordLeftEmptyIsListedLast() throws Exception {
		// The item with an empty word is kept as an empty string and listed after Acqua.
		Canned.answer("GlossaryListServlet", "<results><result><id>1</id><word/><description>d</description></result>"
				+ "<result><id>2</id><word>Acqua</word><description>a</description></result></results>");
		List<GlossarioObj> words = new GlossarioObj().getGlossario();
		assertEquals(2, words.size());
		assertEquals("Acqua", words.get(0).get_word());
		assertEquals("", words.get(1).get_word());
	}

	@Test
	public void popupWithAnEmptyAbstractAndNoLinkIsRead() throws Exception {
		Canned.answer("AppCorporate.xml", "<app-corporate><title>T</title><abstract/><flag>YES</flag></app-corporate>");
		// The popup has no link element and an empty abstract, so both read as empty strings, and
		// the YES flag reads as visible.
		CustomPopupObj popup = new CustomPopupObj().getPopupDetails("http://www.company.example/it_IT/app/AppCorporate.xml");
		assertEquals("T", popup.get_title());
		assertEquals("", popup.get_abstract());
		assertEquals("", popup.get_link());
		assertTrue(popup.is_visible());
	}

	// an indented answer has blank text between the subcategories
	@Test
	public void indentedMediaCategoriesKeepTheirSubcategories() throws Exception {
		// The whitespace text between elements must be skipped so subcategory 2 Eventi stays under
		// category 1 Video; each is stored as its id and label joined by an underscore.
		Canned.answer("MediaCategoryListServlet", "<categories>\n <items>\n  <category>\n   <id>1</id>\n   <label>Video</label>\n"
				+ "   <subcategories>\n    <subcategory><id>2</id><label>Eventi</label></subcategory>\n   </subcategories>\n  </category>\n </items>\n</categories>");
		HashMap<String, ArrayList<String>> categories = new MediaObj().getMediaCategories();
		assertEquals(List.of("2_Eventi"), categories.get("1_Video"));
	}

	@Test
	public void socialNewsWithAnEmptyTextIsDropped() throws Exception {
		String rest = "<content-key>k</content-key><data>1</data><immagine>i</immagine><titolo>t</titolo><linkTitolo>l</linkTitolo><type>twitter</type><condividi>c</condividi>";
		// The first notizia has an empty testo and is dropped; only B is kept.
		Canned.answer("SocialNewsServlet", "<notizie><notizia><testo/>" + rest + "</notizia><notizia><testo>B</testo>" + rest + "</notizia></notizie>");
		List<SocialFlowObj> socials = new SocialFlowObj().getSocialFlow("");
		assertEquals(1, socials.size());
		assertEquals("B", socials.get(0).get_testo());
	}

	@Test
	public void documentKeepsAnEmptyYearAndDropsAnAttachmentWithoutASize() throws Exception {
		// The empty year element is kept as an empty string. Attachment x has no size and is
		// dropped, so only y remains.
		Canned.answer("DocumentServlet", "<documents><item><contentKey>k</contentKey><year/><title>A</title><url/><categoryKey>c</categoryKey>"
				+ "<category>C</category><date>1</date><attached-documents><attached-document><title>x</title><url>u</url><doc-type>pdf</doc-type></attached-document>"
				+ "<attached-document><title>y</title><url>u</url><doc-type>pdf</doc-type><size>1 MB</size></attached-document></attached-documents></item></documents>");
		List<DocumentiObj> docs = new DocumentiObj().getDocumenti("c", "");
		assertEquals(1, docs.size());
		assertEquals("", docs.get(0).get_year());
		assertEquals(1, docs.get(0).get_attachments().size());
		assertEquals("y", ((DocumentiObj.Attachments) docs.get(0).get_attachments().get(0)).getTitle());
	}
}
