/*
 * Tests the Italian glossary: a two-column grid of words grouped under letter separators, a side
 * index of 26 letters that scrolls the grid, and the detail panel a word opens. label() reads
 * either the separator letter or the word of a cell, so one check works on both kinds of cell. One
 * test checks the order of GlossarioObj.getGlossario() directly, with MainActivity.LOCALE set to
 * it_IT.
 */
package com.garsalio.communication_tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.garsalio.communication_tablet.models.GlossarioObj;
import com.garsalio.communicationtablet.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class GlossarioTest extends AppTestBase {

	private View root;
	private GridView grid;

	private void open() {
		startApp("it");
		root = openSection("Glossario", "GLOSSARIO").getView();
		grid = root.findViewById(R.id.gridGlossario);
		advance(100);
	}

	/** A cell's text: the letter of a separator, else the word. */
	private static String label(View cell) {
		TextView t = cell.findViewById(R.id.LetteraGlo);
		// Separator cells hold LetteraGlo and word cells hold titoloGlo; a cell with neither
		// throws a NullPointerException.
		return (t != null ? t : (TextView) cell.findViewById(R.id.titoloGlo)).getText().toString();
	}

	@Test
	public void letterIndexJumpsToLetterAndWordOpensDetail() {
		open();
		assertEquals("A", label(grid.getChildAt(0)));
		assertEquals("Azione", label(grid.getChildAt(2)));
		findText(root.findViewById(R.id.sideIndex), "K").performClick();
		advance(100);
		assertEquals("K", label(grid.getChildAt(0)));
		// After the jump the grid is scrolled, so the adapter position passed to performItemClick
		// is the first visible position plus the child index.
		int first = grid.getFirstVisiblePosition();
		grid.performItemClick(grid.getChildAt(2), first + 2, 0);
		assertEquals(View.VISIBLE, root.findViewById(R.id.GlossarioDetail).getVisibility());
		assertEquals("know-how", text(root, R.id.txtGloParola));
		assertEquals("Insieme di conoscenze tecniche necessarie per svolgere un'attivita.", text(root, R.id.txtGloTesto));
		// jumps that scroll the grid both ways, over E's longer block of cells: each cell shows the word and description that the adapter holds at its position
		for (String letter : new String[] {"Q", "E", "A"}) {
			findText(root.findViewById(R.id.sideIndex), letter).performClick();
			advance(100);
			assertEquals(letter, label(grid.getChildAt(0)));
			for (int i = 0; i < grid.getChildCount(); i++) {
				// A fresh view built with no convertView is the reference; the grid's recycled
				// child at the same position must show the same text.
				View fresh = grid.getAdapter().getView(grid.getFirstVisiblePosition() + i, null, grid);
				assertEquals(label(fresh), label(grid.getChildAt(i)));
				// Only word cells have testoGlo, so separators are skipped here.
				if (fresh.findViewById(R.id.testoGlo) != null)
					assertEquals(text(fresh, R.id.testoGlo), text(grid.getChildAt(i), R.id.testoGlo));
			}
		}
	}

	@Test
	public void getGlossarioSortsIgnoringCaseWithSymbolsLast() throws Exception {
		MainActivity.LOCALE = "it_IT";
		List<GlossarioObj> words = new GlossarioObj().getGlossario();
		int last = words.size() - 1;
		// The word starting with a digit sorts last. The loop stops before it and requires
		// strictly increasing order, ignoring case, so a duplicate word fails.
		assertEquals("3D sismica", words.get(last).get_word());
		for (int i = 1; i < last; i++)
			assertTrue(words.get(i).get_word(), words.get(i - 1).get_word().compareToIgnoreCase(words.get(i).get_word()) < 0);
	}

	@Test
	public void eachLetterStartsARowWithItsSeparator() {
		open();
		List<String> cells = new ArrayList<>(), expected = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			cells.add(label(grid.getAdapter().getView(i, null, grid)));
		// two columns: letter (upper case) and blank, then its words, then a blank cell to end an odd row
		String letter = "";
		for (String w : cells) {
			// Separator and blank cells are shorter than 2 characters and are skipped, so only the
			// words rebuild the expected list.
			if (w.length() < 2)
				continue;
			if (!w.substring(0, 1).equalsIgnoreCase(letter)) {
				letter = w.substring(0, 1).toUpperCase();
				// An odd count means the last row holds one word, and a blank fills it so the
				// letter starts a new row; for example, a letter, its blank and three words make
				// 5, so a blank is added.
				if (expected.size() % 2 == 1)
					expected.add("");
				expected.add(letter);
				expected.add(" ");
			}
			expected.add(w);
		}
		assertEquals(expected, cells);
		// The group for words starting with a digit ends the list, and its separator shows the
		// digit 3.
		assertEquals("[3,  , 3D sismica]", cells.subList(cells.size() - 3, cells.size()).toString());
		ViewGroup index = root.findViewById(R.id.sideIndex);
		assertEquals(26, index.getChildCount());
		for (int i = 0; i < 26; i++)
			assertEquals(String.valueOf((char) ('A' + i)), ((TextView) index.getChildAt(i)).getText().toString());
	}
}
