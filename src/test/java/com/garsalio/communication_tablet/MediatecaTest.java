/*
 * Drives the Mediateca section from end to end: the highlights pager and tiles, the detail with
 * its video, image and audio, saving to MyLibrary, sharing by mail and social links, the category
 * and subcategory menus, and the type filters and paging of the grid. It also tests MediaSelector
 * on its own. apri starts the app, opens the section and caches the fragment, its root and its
 * grid, which the helpers scegli, cella, dettaglio and chiudi act on. Audio durations and
 * preparation times are registered with ShadowMediaPlayer before a click, so the player states can
 * be checked as time advances.
 */
package com.garsalio.communication_tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.VideoView;

import com.garsalio.communication_tablet.helpers.MediaSelector;
import com.garsalio.communicationtablet.R;

import contentserver.ContentServer;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class MediatecaTest extends AppTestBase {

	/**
	 * Set by apri and read by every helper, so apri must run first in each test; a test that
	 * reopens the section must set root again.
	 */
	private Mediateca media;
	private View root;
	private GridView grid;

	private void apri() {
		startApp(null);
		media = (Mediateca) openSection("Mediateca", "MEDIATECA");
		root = media.getView();
		grid = (GridView) root.findViewById(R.id.gridMediateca);
	}

	/** Opens the menu of button and picks the entry with that title. */
	private void scegli(Button button, String voce) {
		button.performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		for (int i = 0; i < menu.getMenu().size(); i++) {
			MenuItem item = menu.getMenu().getItem(i);
			// Titles are matched exactly; if none matches, nothing is performed. The settle that
			// follows lets the load started by the choice finish.
			if (item.getTitle().equals(voce))
				menu.getMenu().performIdentifierAction(item.getItemId(), 0);
		}
		settle();
	}

	/** The title (or type) the grid shows in the cell at position p of the page. */
	private String cella(int p, int id) {
		// Builds a fresh view from the adapter for position p and reads the text of view id.
		// Padding cells give an empty string, which the tests use to find where the items end.
		return text(grid.getAdapter().getView(p, null, grid), id);
	}

	private String dettaglio(int p) {
		// Clicks position p with p also as the id, then reads the detail's title, so the result is
		// the title of the item that opened.
		grid.performItemClick(grid.getAdapter().getView(p, null, grid), p, p);
		settle();
		return text(root, R.id.txtTitolo);
	}

	private void chiudi() {
		tap(root.findViewById(R.id.closeMediateca));
	}

	/** Clicks the page the pager shows. */
	private void clickPagina(ViewPager pager) {
		// The page on screen is the child whose left edge equals the pager's scroll offset. Only
		// that child is clicked, and settle lets the detail open.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				pager.getChildAt(i).performClick();
		settle();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text metrics for the tiles
	public void highlightsCategoriesAndDetailWithLibraryAndShare() {
		apri();
		ViewPager pager = (ViewPager) root.findViewById(R.id.viewer_media_images);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("Votazioni in assemblea", text(root.findViewById(R.id.content_high3), R.id.highMediaTitle));
		assertEquals("Intervista all'Amministratore Delegato", text(root.findViewById(R.id.content_high10), R.id.highMediaTitle));
		// a tile shows its type and title lines whole
		advance(100);
		TextView title = root.findViewById(R.id.content_high10).findViewById(R.id.highMediaTitle);
		// If the text layout is no taller than the view, no line of the title is cut off.
		assertTrue(title.getHeight() > 0 && title.getLayout().getHeight() <= title.getHeight());

		// the pager's second page, an image
		pager.setCurrentItem(1, false);
		settle();
		clickPagina(pager);
		assertEquals(View.VISIBLE, root.findViewById(R.id.MediatecaDetail).getVisibility());
		assertEquals("Sala della conferenza", text(root, R.id.txtTitolo));
		assertEquals(View.VISIBLE, root.findViewById(R.id.Image).getVisibility());
		chiudi();
		assertEquals(View.INVISIBLE, root.findViewById(R.id.MediatecaDetail).getVisibility());

		// a tile: a video, played in the VideoView, saved and shared
		root.findViewById(R.id.content_high7).performClick();
		assertEquals("Il laboratorio delle batterie", text(root, R.id.txtTitolo));
		// The VideoView plays the media path of m-15, the key that saving must then store in
		// MyLibrary.
		assertTrue(shadowOf((VideoView) root.findViewById(R.id.Video)).getVideoURIString().endsWith("/media/m-15.mp4"));
		root.findViewById(R.id.addMyLibrary).performClick();
		assertEquals("Video inserito nella MyLibrary", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		MyLibraryObj libreria = new MyLibraryObj(activity);
		Cursor riga = libreria.fetchMyLibrary(MyLibraryObj.TYPE_MEDIA);
		// Saving shows a confirmation dialog and writes a TYPE_MEDIA row whose key column is m-15.
		assertTrue(riga.moveToFirst());
		assertEquals("m-15", riga.getString(riga.getColumnIndex("key")));
		libreria.close();
		// sharing acts on the item shown, here a highlight
		assertEquals("Il laboratorio delle batterie", tap(root.findViewById(R.id.btEmail)).getStringExtra(Intent.EXTRA_SUBJECT));
		// the server's URL keeps its own scheme, and every value is encoded
		tap(root.findViewById(R.id.btFb));
		// The encodings nest. The sharer URL is encoded once as the next parameter, and the media
		// URL and title inside it were encoded before that, so their % signs appear again as %25;
		// a space becomes %2520.
		assertEquals("https://www.facebook.com/login.php?next=http%3A%2F%2Fwww.facebook.com%2Fsharer.php%3Fu%3Dhttps%253A%252F%252F"
				+ "www.company.example%252Fmedia%252Fm-15.mp4%26t%3DIl%2520laboratorio%2520delle%2520batterie", popupUrl());
		// Each share logs one WEBTRENDS event, counted by condivisioni.
		assertEquals(1, condivisioni("facebook"));
		chiudi();

		// category, then subcategory: a grid of that subcategory
		scegli(media.btCategory, "Energia");
		assertEquals(View.VISIBLE, grid.getVisibility());
		// Choosing a category hides the highlights block and shows the grid.
		assertEquals(View.GONE, root.findViewById(R.id.grid_media_high).getVisibility());
		// a subcategory starts from page 1
		media.btnNext.performClick();
		scegli(media.ButtonSubCategory, "Territorio");
		assertEquals("Territorio", media.ButtonSubCategory.getText().toString());
		assertEquals("Il delta del fiume", cella(0, R.id.titolo));
		assertEquals("Racconti dal campo", cella(9, R.id.titolo));
		// Ten items fill cells 0 to 9, and cell 10 is padding.
		assertEquals("", cella(10, R.id.titolo));
		assertEquals("Progetto per le scuole", dettaglio(1));
		tap(root.findViewById(R.id.btTwitter));
		assertEquals("https://twitter.com/intent/tweet?text=Progetto%20per%20le%20scuole&url=https%3A%2F%2Fwww.company.example%2Fmedia%2Fm-23.mp4", popupUrl());
		assertEquals(1, condivisioni("twitter"));
	}

	/** The analytics events logged for shares through that network. */
	private long condivisioni(String rete) {
		// Counts the WEBTRENDS log lines whose message starts with "condivisione via " followed by
		// the network name, so shares through other networks are not counted.
		return ShadowLog.getLogsForTag("WEBTRENDS").stream().filter(l -> l.msg.startsWith("condivisione via " + rete)).count();
	}

	@Test
	public void audioAfterAVideoIsPlayedByTheMediaPlayerAndClosesAfterAPause() {
		apri();
		// The audio highlight at index 5 gets 60000 ms of playing time and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Mediateca.high_medias.get(5).get_url()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		root.findViewById(R.id.content_high7).performClick();
		advance(1000);
		// A video plays for a second and is closed before the audio opens. The audio must then
		// play in the MediaPlayer, with the VideoView hidden.
		chiudi();
		root.findViewById(R.id.content_high6).performClick();
		advance(1000);
		assertEquals("Il direttore di impianto racconta", text(root, R.id.txtTitolo));
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(media.mediaPlayer).getState());
		assertEquals(View.GONE, root.findViewById(R.id.Video).getVisibility());
		// a released player fails its calls, as on a device
		shadowOf(media.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		// the app sent to the background and back, then Chiudi
		controller.pause().resume();
		chiudi();
		assertEquals(View.INVISIBLE, root.findViewById(R.id.MediatecaDetail).getVisibility());
	}

	@Test
	public void audioPreparesInTheBackgroundAndItsPlayerIsReleasedAtCloseAtPauseOrForAnotherAudio() {
		apri();
		// a second of audio that takes two to prepare
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Mediateca.high_medias.get(5).get_url()), new ShadowMediaPlayer.MediaInfo(1000, 2000));
		root.findViewById(R.id.content_high6).performClick();
		MediaPlayer primo = media.mediaPlayer;
		// Right after the click the player is still PREPARING and reaches STARTED only once the
		// 2000 ms pass, so the click does not wait for preparation.
		assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(primo).getState());
		advance(2000);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(primo).getState());
		// played to its end, then Chiudi
		advance(1500);
		chiudi();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(primo).getState());

		// the highlights' broadcast opens an audio over an open one
		root.findViewById(R.id.content_high6).performClick();
		MediaPlayer secondo = media.mediaPlayer;
		// The broadcast with position 5 opens the same audio over the one already open. The
		// earlier player must be released, and media.mediaPlayer then holds a new one.
		activity.sendBroadcast(new Intent("open_detail_mediateca").putExtra("position", 5));
		settle();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(secondo).getState());
		// the app sent to the background while that one prepares
		MediaPlayer terzo = media.mediaPlayer;
		// Pausing the activity releases the player even while it is still preparing.
		controller.pause();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(terzo).getState());
	}

	@Test
	public void aMediatecaLeftForAnotherOpensNoDetailFromTheHighlights() {
		apri();
		// Keeps the root of the first Mediateca, which is left behind when Borsa opens.
		View lasciata = root;
		openSection("Borsa", "BORSA");
		root = openSection("Mediateca", "MEDIATECA").getView();
		// A highlight click in the newly opened Mediateca opens only that section's detail; the
		// one left behind must not react, so its detail stays invisible.
		clickPagina((ViewPager) root.findViewById(R.id.viewer_media_images));
		assertEquals("Conferenza sui risultati", text(root, R.id.txtTitolo));
		assertEquals(View.INVISIBLE, lasciata.findViewById(R.id.MediatecaDetail).getVisibility());
	}

	@Test
	public void aCategoryThatFailsToLoadShowsNoneOfThePreviousOne() {
		apri();
		scegli(media.btCategory, "Energia");
		// From here on, requests to the media servlet fail.
		ContentServer.fail("/portal/app/MediaInfoServlet");
		scegli(media.btCategory, "Persone");
		assertEquals("Persone", media.btCategory.getText().toString());
		// After the failure, the grid must not show the Energia items still held from before: cell
		// 0 is blank, and a no-elements toast is shown.
		assertEquals("", cella(0, R.id.titolo));
		assertEquals(activity.getString(R.string.no_elements), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void twentyFiveItemsMakeTwoPagesOfTwentyOne() {
		apri();
		scegli(media.btCategory, "Energia");
		assertEquals("Il parco solare", cella(0, R.id.titolo));
		assertTrue(media.btnNext.isEnabled());
		assertFalse(media.btnPre.isEnabled());
		media.btnNext.performClick();
		// the last page: the four items left, then blanks
		assertEquals(21, grid.getAdapter().getCount());
		assertEquals("Nuovo acquedotto", cella(0, R.id.titolo));
		assertEquals("Racconti dal campo", cella(3, R.id.titolo));
		assertEquals("", cella(4, R.id.titolo));
		assertFalse(media.btnNext.isEnabled());
		assertTrue(media.btnPre.isEnabled());
		// Cell 2 of page 2 is the 24th item overall, so the detail must add the page offset to the
		// position.
		assertEquals("Centro medico locale", dettaglio(2));
		chiudi();
		media.btnPre.performClick();
		assertEquals("Il parco solare", cella(0, R.id.titolo));
		assertFalse(media.btnPre.isEnabled());
	}

	@Test
	public void aTypeFilterShowsThatTypeFromPageOneAndPagingKeepsIt() {
		apri();
		scegli(media.btCategory, "Energia");
		media.btnNext.performClick();
		// Picking Video while on page 2 restarts at page 1. Its eight videos fill cells 0 to 7,
		// and with one page both arrows are disabled.
		media.btnVideo.performClick();
		assertEquals("Il parco solare", cella(0, R.id.titolo));
		assertEquals("Energia per i villaggi", cella(7, R.id.titolo));
		assertEquals("", cella(8, R.id.titolo));
		assertFalse(media.btnPre.isEnabled());
		assertFalse(media.btnNext.isEnabled());

		// twenty more images in the category's list (the selector reads it), so Immagini has two pages
		for (int i = 0; i < 20; i++)
			Mediateca.all_medias.add(new MediaObj("Foto " + i, "", "immagine", "2", "", "", "23", "", null, false));
		media.btnImmagini.performClick();
		media.btnNext.performClick();
		// page 2: images 22 to 32
		assertEquals("Foto 9", cella(0, R.id.titolo));
		assertEquals("immagine", cella(10, R.id.tipo));
		assertEquals("", cella(11, R.id.titolo));
		assertEquals("Foto 10", dettaglio(1));
	}

	@Test
	public void selectorKeepsOneTypeOrSubcategorySkippingBlanks() {
		MediaObj video = new MediaObj("a", "", "video", "2", "", "", "21", "", null, false);
		MediaObj audio = new MediaObj("b", "", "audio", "2", "", "", "21", "", null, false);
		MediaObj altro = new MediaObj("c", "", "video", "2", "", "", "22", "", null, false);
		// the grid pads the shared list with blank items
		MediaSelector selector = new MediaSelector(new ArrayList<>(Arrays.asList(video, new MediaObj(), audio, altro)));
		assertEquals(Arrays.asList(video, altro), selector.selectType("video"));
		assertEquals(Arrays.asList(video, audio), selector.selectSubcategory("21"));
		// A type with no items gives an empty list rather than null.
		assertTrue(selector.selectType("immagine").isEmpty());
	}
}
