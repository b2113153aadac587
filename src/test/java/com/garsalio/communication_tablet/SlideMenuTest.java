/*
 * Walks every entry of the slide menu in turn. A tap on the action bar's home icon first opens the
 * menu. For each row, the item with that label must show a fragment of the listed class inside
 * R.id.myfragment, add one back-stack entry and close the menu; menu_button then reopens the menu
 * for the next row.
 */
package com.garsalio.communication_tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Fragment;
import android.view.View;

import com.garsalio.communicationtablet.R;

import org.junit.Test;

public class SlideMenuTest extends AppTestBase {

	/**
	 * Columns: menu label, fragment tag, expected class. Each section is opened while the previous
	 * one is still shown.
	 */
	private static final Object[][] SECTIONS = {
			{"Dashboard", "DASHBOARD", Dashboard.class}, {"Nel mondo", "ENI_NEL_MONDO", EniNelMondo.class},
			{"Borsa", "BORSA", Borsa.class}, {"Comunicati stampa", "COMUNICATI_STAMPA", ComunicatiStampa.class},
			{"Calendario finanziario", "CALENDARIO_FINANZIARIO", CalendarioFinanziario.class}, {"Eventi", "EVENTI", Eventi.class},
			{"Mediateca", "MEDIATECA", Mediateca.class}, {"Documenti", "DOCUMENTI", Documenti.class},
			{"Glossario", "GLOSSARIO", Glossario.class}, {"MyLibrary", "MY_LIBRARY", MyLibrary.class}};

	@Test
	public void homeAndMenuButtonOpenMenuEachItemOpensItsSectionOnTheBackStack() {
		startApp("it");
		View menu = activity.findViewById(R.id.slideMenu);
		assertEquals(View.GONE, menu.getVisibility());
		// a finger tap on the action bar's icon, through the window
		View decor = activity.getWindow().getDecorView();
		// Taps the middle of the home icon on the decor view, so the touch travels through the
		// window as a real one would.
		tapAt(decor, decor.findViewById(android.R.id.home), .5f, .5f);
		assertEquals(View.VISIBLE, menu.getVisibility());
		for (Object[] s : SECTIONS) {
			String tag = (String) s[1];
			int stack = activity.getFragmentManager().getBackStackEntryCount();
			Fragment f = openSection((String) s[0], tag);
			// Compares class identity; the tag as the message names the section that failed.
			assertSame(tag, s[2], f.getClass());
			// The fragment's view must sit directly in the myfragment container.
			assertSame(tag, activity.findViewById(R.id.myfragment), f.getView().getParent());
			assertEquals(tag, stack + 1, activity.getFragmentManager().getBackStackEntryCount());
			assertEquals(tag, View.GONE, menu.getVisibility());
			activity.findViewById(R.id.menu_button).performClick();
			assertEquals(tag, View.VISIBLE, menu.getVisibility());
		}
	}
}
