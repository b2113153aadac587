/*
 * Tests MyLibraryObj, the store of saved items. Add and AddDownload write rows by type and key,
 * fetchMyLibrary lists the rows of one type, fetchMyLibraryDownloads lists a row's attachments,
 * find reads a row by its _id, and Delete removes one row. apri gives each test a new
 * MyLibraryObj. Since the tests know only keys, idOf looks up a row's _id, and column reads a
 * cursor's values.
 */
package com.garsalio.communication_tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyLibraryObjTest {

	private MyLibraryObj library;

	@Before
	public void apri() {
		library = new MyLibraryObj(RuntimeEnvironment.getApplication());
	}

	/**
	 * Reads the named column from every remaining row in order, then closes the cursor, so the
	 * caller must not use it again.
	 */
	private static List<String> column(Cursor c, String name) {
		List<String> values = new ArrayList<>();
		while (c.moveToNext())
			values.add(c.getString(c.getColumnIndexOrThrow(name)));
		c.close();
		return values;
	}

	/**
	 * Scans the type's rows for the key and returns that row's _id as a string. A missing key
	 * fails the test with an AssertionError naming the key.
	 */
	private String idOf(int type, String key) {
		Cursor c = library.fetchMyLibrary(type);
		while (c.moveToNext())
			if (key.equals(c.getString(c.getColumnIndexOrThrow("key"))))
				return c.getString(c.getColumnIndexOrThrow("_id"));
		throw new AssertionError("no row " + key);
	}

	@Test
	public void addStoresTheRowAndReplacesItsTypesPlaceholderKey() {
		assertTrue(library.Add(2, "cs-1", "data", "titolo", "testo", "url"));
		Cursor row = library.find(idOf(2, "cs-1"));
		assertTrue(row.moveToFirst());
		// Columns 1 to 5 of the row hold the type and the four texts, in the order they were
		// passed to Add.
		assertEquals("[2, data, titolo, testo, url]", Arrays.asList(row.getString(1), row.getString(2), row.getString(3),
				row.getString(4), row.getString(5)).toString());
		// a row keyed -1 replaces the earlier -1 row of its type only
		library.Add(3, "-1", "a", "a", "a", "a");
		library.Add(0, "-1", "m", "m", "m", "m");
		library.Add(3, "-1", "b", "b", "b", "b");
		assertEquals(Arrays.asList("b"), column(library.fetchMyLibrary(3), "riga1"));
		assertEquals(Arrays.asList("m"), column(library.fetchMyLibrary(0), "riga1"));
	}

	@Test
	public void addDownloadStoresOneRowPerAttachmentUnderTheNewRowId() {
		List<DocumentiObj.Attachments> files = new ArrayList<>();
		for (String name : new String[] {"a", "b"}) {
			DocumentiObj.Attachments a = new DocumentiObj().new Attachments();
			a.setTitle(name);
			a.setSize(name + " KB");
			a.setUrl("http://host/" + name + ".pdf");
			files.add(a);
		}
		// doc-1 gets two attachment rows, a then b, and doc-2 only b; a query by doc-1's id must
		// not pick up doc-2's row.
		assertTrue(library.AddDownload(1, "doc-1", "d", "t", "2 documenti", "", files));
		assertTrue(library.AddDownload(1, "doc-2", "d", "t", "1 documenti", "", files.subList(1, 2)));
		String id = idOf(1, "doc-1");
		assertEquals(Arrays.asList("a", "b"), column(library.fetchMyLibraryDownloads(id), "filename"));
		assertEquals(Arrays.asList("a KB", "b KB"), column(library.fetchMyLibraryDownloads(id), "dimensione"));
		assertEquals(Arrays.asList("http://host/b.pdf"), column(library.fetchMyLibraryDownloads(idOf(1, "doc-2")), "fileurl"));
		// A null attachment list makes AddDownload return false.
		assertFalse(library.AddDownload(1, "doc-3", "d", "t", "", "", null));
	}

	@Test
	public void deleteRemovesOnlyTheRowWithThatId() {
		library.Add(2, "cs-1", "d", "t", "x", "u");
		library.Add(2, "cs-2", "d", "t", "x", "u");
		String id = idOf(2, "cs-1");
		// Deleting the same id twice gives true and then false, so the result tells whether a row
		// was actually removed.
		assertTrue(library.Delete(id, 2));
		assertFalse(library.Delete(id, 2));
		assertEquals(Arrays.asList("cs-2"), column(library.fetchMyLibrary(2), "key"));
	}

	@Test
	public void fetchGivesOneTypesRowsAndFindOneRowById() {
		library.Add(0, "m-1", "img", "Media", "immagine", "u");
		library.Add(3, "n-1", "img", "Notizia", "x", "u");
		library.Add(3, "n-2", "img", "Altra", "x", "u");
		assertEquals(Arrays.asList("Notizia", "Altra"), column(library.fetchMyLibrary(3), "riga2"));
		assertEquals(Arrays.asList("Media"), column(library.find(idOf(0, "m-1")), "riga2"));
		// An unknown id and a type with no rows give empty cursors rather than null.
		assertEquals(0, library.find("999").getCount());
		assertEquals(0, library.fetchMyLibrary(1).getCount());
	}
}
