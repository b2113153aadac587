/*
 * Keeps a local SQLite store of library entries, each with an integer type, a text key and four
 * text lines, plus a second table of attachments linked to an entry by its row id. The constructor
 * builds the helper and opens a writable database at once, and every write and query then goes
 * through the shared mDb handle until close() runs; after that, open() must be called again.
 * AddDownload inserts the entry first and uses the returned row id as the key of each attachment
 * row, which is the value fetchMyLibraryDownloads later matches.
 */
package com.garsalio.communication_tablet;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

public class MyLibraryObj  {
	
	/**
	 * Type and key mirror the last values passed to Add or AddDownload; the four riga fields
	 * change only through their setters.
	 */
	private int type;
	private String riga1;
	private String riga2;
	private String riga3;
	private String riga4;
	private String key;
	
	public String getRiga1() {
		return riga1;
	}

	public void setRiga1(String riga1) {
		this.riga1 = riga1;
	}

	public String getRiga2() {
		return riga2;
	}

	public void setRiga2(String riga2) {
		this.riga2 = riga2;
	}

	public String getRiga3() {
		return riga3;
	}

	public void setRiga3(String riga3) {
		this.riga3 = riga3;
	}

	public String getRiga4() {
		return riga4;
	}

	public void setRiga4(String riga4) {
		this.riga4 = riga4;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
		
		
	/**
	 * Before inserting, rows of the same type whose key column equals -1 are deleted, so the new
	 * row takes their place. The result is true once insert returns without an exception, and the
	 * row id it gives back (-1 when SQLite rejects the row) is not checked; any exception leaves
	 * the result false.
	 */
	@SuppressLint("NewApi")
	public Boolean Add(int _type, String _key, String _riga1, String _riga2, String _riga3, String _riga4) {
		boolean ret=false;
		
		setType(_type);
		setKey(_key);
		
		try
		{
			ContentValues cv = new ContentValues();
			
			mDb.delete(MyLibraryMetaData.MY_LIBRARY_TABLE, MyLibraryMetaData.MY_LIBRARY_TYPE_KEY + "=" + _type + " AND " + MyLibraryMetaData.MY_LIBRARY_KEY_KEY + " = -1", null);
			
			cv.put(MyLibraryMetaData.MY_LIBRARY_TYPE_KEY, _type);
			cv.put(MyLibraryMetaData.MY_LIBRARY_KEY_KEY, _key);
			cv.put(MyLibraryMetaData.MY_LIBRARY_RIGA1_KEY, _riga1);
			cv.put(MyLibraryMetaData.MY_LIBRARY_RIGA2_KEY, _riga2);
			cv.put(MyLibraryMetaData.MY_LIBRARY_RIGA3_KEY, _riga3);
			cv.put(MyLibraryMetaData.MY_LIBRARY_RIGA4_KEY, _riga4);
			
			mDb.insert(MyLibraryMetaData.MY_LIBRARY_TABLE, null, cv);
			ret = true;
		} catch (Exception e){ }
		return ret;
	}
	
	/**
	 * Inserts the entry as Add does, then writes one row per attachment in the download table. A
	 * failing attachment insert is printed and skipped, so the remaining attachments are still
	 * tried. A null attachments list throws inside the outer try and returns false, but the entry
	 * row has already been written by then.
	 */
	@SuppressLint("NewApi")
	public Boolean AddDownload(int _type, String _key, String _riga1, String _riga2, String _riga3, String _riga4, List<DocumentiObj.Attachments> attachments) {
		boolean ret=false;
		
		setType(_type);
		setKey(_key);
		
		try
		{
			ContentValues cv = new ContentValues();
			
			mDb.delete(MyLibraryMetaData.MY_LIBRARY_TABLE, MyLibraryMetaData.MY_LIBRARY_TYPE_KEY + "=" + _type + " AND " + MyLibraryMetaData.MY_LIBRARY_KEY_KEY + " = -1", null);
			
			cv.put(MyLibraryMetaData.MY_LIBRARY_TYPE_KEY, _type);
			cv.put(MyLibraryMetaData.MY_LIBRARY_KEY_KEY, _key);
			cv.put(MyLibraryMetaData.MY_LIBRARY_RIGA1_KEY, _riga1);
			cv.put(MyLibraryMetaData.MY_LIBRARY_RIGA2_KEY, _riga2);
			cv.put(MyLibraryMetaData.MY_LIBRARY_RIGA3_KEY, _riga3);
			cv.put(MyLibraryMetaData.MY_LIBRARY_RIGA4_KEY, _riga4);
			
			// insert returns a long row id, which is narrowed to int here; it is then stored in
			// the text key column of each attachment, so fetchMyLibraryDownloads must be given
			// this id as a string.
			int id_ret = (int) mDb.insert(MyLibraryMetaData.MY_LIBRARY_TABLE, null, cv);
			
			// each attachment row points to the id of the library row just inserted
			ContentValues cv2 = new ContentValues();
			
			// cv2 is reused on every pass, and each put overwrites the same four columns, so every
			// insert carries only the current attachment's values.
			for(int j=0;j<attachments.size();j++){
				cv2.put(MyLibraryMetaData.MY_LIBRARY_DOWNLOAD_KEY, id_ret);
				cv2.put(MyLibraryMetaData.MY_LIBRARY_DOWNLOAD_FILE_DIM, attachments.get(j).getSize());
				cv2.put(MyLibraryMetaData.MY_LIBRARY_DOWNLOAD_FILE_NAME, attachments.get(j).getTitle());
				cv2.put(MyLibraryMetaData.MY_LIBRARY_DOWNLOAD_FILE_URL, attachments.get(j).getUrl());
				try{
					int downloadRowId = (int) mDb.insert(MyLibraryMetaData.MY_LIBRARY_DOWNLOAD_TABLE, null, cv2);
					System.out.println(Integer.toString(downloadRowId));
				}
				catch(Exception e){
					System.out.println("Errore : " + e.getMessage());
				}
			}	
		    
			ret = true;
		} 
		catch (Exception e){
			System.out.println("Errore : " + e.getMessage());
		}
		return ret;
	}

	/**
	 * Deletes by primary key, with _id bound as a parameter. The result is true when at least one
	 * row was removed and false when no row matched or an exception occurred. Attachment rows
	 * keyed to this id are not touched.
	 */
	public boolean Delete(String _id, int _type){
		boolean ret=false;
		try
		{
			if (mDb.delete(MyLibraryMetaData.MY_LIBRARY_TABLE, MyLibraryMetaData.ID + " = ?", new String[]{_id}) > 0)
				ret = true; 
			else 
				ret = false;
		} catch (Exception e){ }
		return ret;
	}
	
	/**
	 * Integer codes for the type column; fetchMyLibrary returns the rows of one code.
	 */
	public static final int TYPE_MEDIA = 0;
	public static final int TYPE_DOCUMENTI =1;
	public static final int TYPE_COMUNICATI = 2;
	public static final int TYPE_NEWS = 3;
		
	/**
	 * Table and column names shared by the CREATE statements, the inserts and the queries. Both
	 * tables name a column key, but in the download table it holds the parent entry's _id, not the
	 * entry's own key.
	 */
	public static class MyLibraryMetaData {
		static final String MY_LIBRARY_TABLE = "my_library";
		static final String ID ="_id";
		static final String MY_LIBRARY_TYPE_KEY ="type";
		static final String MY_LIBRARY_RIGA1_KEY ="riga1";
		static final String MY_LIBRARY_RIGA2_KEY ="riga2";
		static final String MY_LIBRARY_RIGA3_KEY ="riga3";
		static final String MY_LIBRARY_RIGA4_KEY ="riga4";
		static final String MY_LIBRARY_KEY_KEY ="key";
		
		
		static final String MY_LIBRARY_DOWNLOAD_ID ="_id";
		static final String MY_LIBRARY_DOWNLOAD_TABLE = "my_library_download";		
		static final String MY_LIBRARY_DOWNLOAD_KEY ="key";
		static final String MY_LIBRARY_DOWNLOAD_FILE_DIM ="dimensione";
		static final String MY_LIBRARY_DOWNLOAD_FILE_NAME ="filename";
		static final String MY_LIBRARY_DOWNLOAD_FILE_URL ="fileurl";		
	}
	
	private static final String DB_NAME = "eniDB";
	private static final int DB_VERSION = 1;
	
	/**
	 * Every data column is not null, so a null line or key makes SQLite reject the row, and insert
	 * returns -1 rather than throwing.
	 */
	private static final String MY_LIBRARY_TABLE_CREATE =
	         "CREATE TABLE IF NOT EXISTS " + MyLibraryMetaData.MY_LIBRARY_TABLE + 
	         " (" + MyLibraryMetaData.ID + " integer primary key autoincrement, "
		      + MyLibraryMetaData.MY_LIBRARY_TYPE_KEY  + " integer not null, "
		      + MyLibraryMetaData.MY_LIBRARY_RIGA1_KEY + " text not null, "
		      + MyLibraryMetaData.MY_LIBRARY_RIGA2_KEY + " text not null, "
		      + MyLibraryMetaData.MY_LIBRARY_RIGA3_KEY + " text not null, "
		      + MyLibraryMetaData.MY_LIBRARY_RIGA4_KEY + " text not null, "
		      + MyLibraryMetaData.MY_LIBRARY_KEY_KEY + " text not null" + "); ";
	
	private static final String MY_LIBRARY_DOWNLOAD_TABLE_CREATE =
	         "CREATE TABLE IF NOT EXISTS " + MyLibraryMetaData.MY_LIBRARY_DOWNLOAD_TABLE + 
	         " (" + MyLibraryMetaData.MY_LIBRARY_DOWNLOAD_ID + " integer primary key autoincrement, "
		      + MyLibraryMetaData.MY_LIBRARY_DOWNLOAD_KEY + " text not null, "
		      + MyLibraryMetaData.MY_LIBRARY_DOWNLOAD_FILE_DIM + " text not null, "
		      + MyLibraryMetaData.MY_LIBRARY_DOWNLOAD_FILE_NAME + " text not null, "
		      + MyLibraryMetaData.MY_LIBRARY_DOWNLOAD_FILE_URL + " text not null" + ")";
	
	Context mContext;
	  
	SQLiteDatabase mDb;
	DbHelper mDbHelper;
	  
	/**
	 * onCreate runs only when the database file is first created, and both statements use IF NOT
	 * EXISTS. onUpgrade does nothing, so raising DB_VERSION alone leaves existing tables
	 * unchanged.
	 */
	private class DbHelper extends SQLiteOpenHelper{

		public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase _db) {
		      _db.execSQL(MY_LIBRARY_TABLE_CREATE);
		      _db.execSQL(MY_LIBRARY_DOWNLOAD_TABLE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {	}	}

	  
	/**
	 * The database is opened here, so building the object may create the file and both tables on
	 * first use; that disk work runs on the calling thread.
	 */
	public MyLibraryObj(Context ctx) {
		mContext = ctx;
	    mDbHelper = new DbHelper(ctx, DB_NAME, null, DB_VERSION);
	    open();
	}
	  
	public void open(){
		  mDb = mDbHelper.getWritableDatabase();
	}
	  
	/**
	 * After close, mDb is still referenced but can no longer be used; call open() before any
	 * further reads or writes.
	 */
	public void close(){
		  mDb.close();
	}

	/**
	 * Returns all columns of the rows with the given type, with no ORDER BY, so the order is not
	 * fixed. The caller owns the cursor and must close it.
	 */
	public Cursor fetchMyLibrary(int _type){
		String where = MyLibraryMetaData.MY_LIBRARY_TYPE_KEY + " = ?";
		String[] whereValues = {Integer.toString(_type)};
		return mDb.query(MyLibraryMetaData.MY_LIBRARY_TABLE, null, where, whereValues, null, null, null);
	}

	/**
	 * Matches attachment rows whose key equals _key; pass the entry's _id as text, as stored by
	 * AddDownload.
	 */
	public Cursor fetchMyLibraryDownloads(String _key){
		String where = MyLibraryMetaData.MY_LIBRARY_DOWNLOAD_KEY + " = ?";
		String[] whereValues = {_key};
		return mDb.query(MyLibraryMetaData.MY_LIBRARY_DOWNLOAD_TABLE, null, where, whereValues, null, null, null);
	}
	/**
	 * Looks up one entry by primary key; the cursor is empty when no row has that id.
	 */
	public Cursor find(String _id) {
		String where = MyLibraryMetaData.ID + " = ?";
		String[] whereValues = {_id};
		return mDb.query(MyLibraryMetaData.MY_LIBRARY_TABLE, null, where, whereValues, null, null, null);
	}
}
