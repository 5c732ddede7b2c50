/*
 * Reads and maintains two SQLite tables of floor-map icon positions, all stored as text: one keyed
 * by block, map number, position and Dong, and one that adds Gid and Did. Tables are not made in
 * onCreate. Callers use the check methods to look for a table in sqlite_master and the create
 * methods to make it. Each write opens the writable database, runs one statement, closes it and
 * swallows any exception. The reads return FloorRecord lists or one Block string and have no
 * catch.
 */
package kr.co.evvera.smartonepass_project3_theh;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CrFloorDbHelper extends SQLiteOpenHelper {

	/**
	 * Left empty, so a new database file starts with no tables; createFloorArrayTable and
	 * createGiddidArrayTable make them on demand.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	/**
	 * Empty, so raising the version passes without altering any table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
    /**
     * Runs for each connection before onCreate or onUpgrade, so every connection uses the rollback
     * journal instead of write-ahead logging.
     */
    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);  
        db.disableWriteAheadLogging();
    }	
	
	public List getFloorRows() {
		
		SQLiteDatabase db;

		db = this.getReadableDatabase();
		
		Cursor cur = null;
		
		// Older tables may lack Dong, and naming a missing column would make rawQuery throw, so
		// the column list follows the stored CREATE text.
		if (hasDongColumn()) 
		{
			cur = db.rawQuery("SELECT Block, MapNo, PosX, PosY, Dong FROM HashTable_Cr_Icon_Floor_Array;", null);
			// On an empty table moveToFirst finds no row and isAfterLast is then true, so the loop
			// is skipped and an empty list is returned.
			cur.moveToFirst();

			List list = new ArrayList();
			
			while (!cur.isAfterLast()) 
			{
	            // Gid and Did are set to empty strings because this table has no such columns.
	            FloorRecord info = new FloorRecord(cur.getString(0), cur.getString(1), cur.getString(2), cur.getString(3),"","", cur.getString(4)) ;

	            list.add(info);

	            cur.moveToNext();
	        }
			
			cur.close();
		
			return list;
			
		}else {
			cur = db.rawQuery("SELECT Block, MapNo, PosX, PosY FROM HashTable_Cr_Icon_Floor_Array;", null);
			cur.moveToFirst();

			List list = new ArrayList();
			   
			while (!cur.isAfterLast()) {
			    // The four-argument constructor leaves gid, did and dong null, unlike the empty
			    // strings used above.
			    FloorRecord info = new FloorRecord(cur.getString(0), cur.getString(1), cur.getString(2), cur.getString(3)) ;

			    list.add(info);
			    cur.moveToNext();
			       
			}
			
			cur.close();
			
			return list;			
		}
	}
	
	public List getGiddidRows() {
		
		SQLiteDatabase db;

		db = this.getReadableDatabase();
		
		// Unlike the writes, this read has no catch, so a missing table makes rawQuery throw to
		// the caller.
		Cursor cur = db.rawQuery("SELECT Block, MapNo, PosX, PosY, Gid, Did, Dong FROM HashTable_Cr_Icon_Floor_Array_GIDDID;", null);
		cur.moveToFirst();
		
		List list = new ArrayList();
		   
		while (!cur.isAfterLast()) {
		    FloorRecord info = new FloorRecord(cur.getString(0), cur.getString(1), cur.getString(2), cur.getString(3)
		                                    , cur.getString(4), cur.getString(5), cur.getString(6));
		    Log.d("DBHelperCrFloor", "Block = " + cur.getString(0) + " MapNo = " + cur.getString(1) + " PosX = " + cur.getString(2)
		                             + " PosY = " + cur.getString(3) + " Gid = " + cur.getString(4)
		                             + " Did = " + cur.getString(5) + " Dong = " + cur.getString(6));
		    
		    list.add(info);
		    cur.moveToNext();
		       
		}
		
		cur.close();
		
		return list;
		
	}
	
	public void createFloorArrayTable() {
		SQLiteDatabase db;
		
		try 
		{
			db = this.getWritableDatabase();
			// Without IF NOT EXISTS this throws when the table already exists, and the catch turns
			// that into a no-op for the caller.
			db.execSQL("CREATE TABLE HashTable_Cr_Icon_Floor_Array (Block Text, MapNo Text, PosX Text, PosY Text, Dong Text);");
			// Closing releases the helper's cached connection; the next get...Database call
			// reopens the file.
			db.close();
			
	    	Log.w("DBHelperCrFloor", "CREATE TABLE HashTable_Cr_Icon_Floor_Array (Block Text, MapNo Text, PosX Text, PosY Text, Dong Text);");			
			
		}catch (Exception e) {
		}
	}
	
	public void createGiddidArrayTable() {
		SQLiteDatabase db;
		
		try 
		{
			db = this.getWritableDatabase();
			db.execSQL("CREATE TABLE HashTable_Cr_Icon_Floor_Array_GIDDID (Block Text, MapNo Text, PosX Text, PosY Text, Gid Text, Did Text, Dong Text);");
			db.close();
			
	    	Log.w("DBHelperCrFloor", "CREATE TABLE HashTable_Cr_Icon_Floor_Array_GIDDID (Block Text, MapNo Text, PosX Text, PosY Text, Gid Text, Did Text, Dong Text);");
			
		}catch (Exception e) {
		}
	}	
	
	public boolean checkFloorArrayTable() {
		SQLiteDatabase db;
		boolean rst=false;
		int icount;
		
		try 
		{
			db = this.getReadableDatabase();
	        // sqlite_master has one row per table, index, view or trigger, so a name match counts
	        // 0 when the table is absent and 1 when present.
	        Cursor c = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE Name = 'HashTable_Cr_Icon_Floor_Array';", null);
	        while (c.moveToNext()) {
		        icount = c.getInt(0);
		        
		        // Only a count of exactly 1 sets rst; any exception leaves it false.
		        if (icount == 0){
		        	
		   		}else if (icount == 1){
		   			rst = true;
		   		}
		    }
	        c.close();
	        
	        Log.w("DBHelperCrFloor", "SELECT count(*) FROM sqlite_master WHERE Name = 'HashTable_Cr_Icon_Floor_Array';");	        
	        Log.w("DBHelperCrFloor", "Select Result Array = "+rst);			  			
			
		}catch (Exception e) {
			
		}
		return rst;
	}

	public boolean checkFloorArrayGiddidTable() {
		SQLiteDatabase db;
		boolean rst=false;
		int icount;
		
		try 
		{
			db = this.getReadableDatabase();
	        Cursor c = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE Name = 'HashTable_Cr_Icon_Floor_Array_GIDDID';", null);
	        while (c.moveToNext()) {
		        icount = c.getInt(0);
		        
		        if (icount == 0){
		        	
		   		}else if (icount == 1){
		   			rst = true;
		   		}
		    }
	        c.close();
	        
	        Log.w("DBHelperCrFloor", "SELECT count(*) FROM sqlite_master WHERE Name = 'HashTable_Cr_Icon_Floor_Array_GIDDID';");	        
	        Log.w("DBHelperCrFloor", "Select Result Array = "+rst);			  			
			
		}catch (Exception e) {
			
		}
		return rst;
	}	
	
    /**
     * Passes name, factory and version to SQLiteOpenHelper; the file is not opened until the first
     * get...Database call.
     */
    public CrFloorDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    	super(context, name, factory, version);
    }

    public void deleteFloorRows() {

		SQLiteDatabase db;
		
		try 
		{
			db = this.getWritableDatabase();
			
			db.execSQL("DELETE FROM HashTable_Cr_Icon_Floor_Array;");
			db.close();
    			    	
	    	Log.w("DBHelperCrFloor", "DELETE FROM HashTable_Cr_Icon_Floor_Array;");			
			
		}catch (Exception e) {
		}
    }

    public void deleteGiddidRows() {

		SQLiteDatabase db;
		
		try 
		{
			db = this.getWritableDatabase();
			
			db.execSQL("DELETE FROM HashTable_Cr_Icon_Floor_Array_GIDDID;");
			db.close();
    			    	
	    	Log.w("DBHelperCrFloor", "DELETE FROM HashTable_Cr_Icon_Floor_Array_GIDDID;");			
			
		}catch (Exception e) {
		}
    }

	/**
	 * Holds one row as read from the cursor; positions stay as text and are not parsed.
	 */
	static class FloorRecord{

		String block;
		String mapNo;
		String posX;
		String posY;
		String gid;
		String did;
		String dong;
		
		public FloorRecord(String block, String mapNo, String posX, String posY) {

			this.block = block;
			this.mapNo = mapNo;
			this.posX = posX;
			this.posY = posY;
		}

		public FloorRecord(String block, String mapNo, String posX, String posY, String gid, String did, String dong) {

			this.block = block;
			this.mapNo = mapNo;
			this.posX = posX;
			this.posY = posY;
			this.gid = gid;
			this.did = did;
			this.dong = dong;
		}

	}

	public String getBlockByGidDid(String Gid, String Did)
	{
		SQLiteDatabase db;

		db = this.getReadableDatabase();

		String query = "SELECT Block FROM HashTable_Cr_Icon_Floor_Array_GIDDID where Gid = ? and Did = ?;";

		// Gid and Did are bound as parameters rather than spliced into the SQL; String.valueOf
		// turns a null argument into the text null.
		Cursor cur = db.rawQuery(query, new String[]{String.valueOf(Gid), String.valueOf(Did)});
		// Returned when no row matches; when several match, the loop overwrites it each time, so
		// the last row read wins.
		String resultBlock = "00-000";

		cur.moveToFirst();
		while (!cur.isAfterLast() )
		{
			resultBlock = cur.getString(0);
			Log.d("DBHelperCrFloor", "Block = "+resultBlock);
			cur.moveToNext();
		}

		cur.close();

		return resultBlock;
	}


	// Looks at the table's CREATE statement to see whether it has the Dong column
	public boolean hasDongColumn(){

		SQLiteDatabase db;
		Cursor cur;

		try {
			db = this.getReadableDatabase();
			// tbl_name also matches the table's indexes and triggers, so each stored CREATE text
			// tied to the table is scanned for the substring dong.
			cur = db.rawQuery("SELECT sql FROM sqlite_master WHERE tbl_name='HashTable_Cr_Icon_Floor_Array'", null);
			cur.moveToFirst();
			while (!cur.isAfterLast()){
				String sqlQuery = cur.getString(0).toLowerCase();
				if (sqlQuery.contains("dong")) {
					cur.close();
					return true;
				}
				cur.moveToNext();
			}
			cur.close();
		} catch (Exception e){
		}
		// Reached when no text contains dong or when any step throws.
		return false;
	}

	public boolean hasPrimaryKey() {
		SQLiteDatabase db;
		Cursor cur;

		try {
			db = this.getReadableDatabase();
			// Only the table's own entry is read, and the result is true if the word primary
			// appears anywhere in its CREATE text.
			cur = db.rawQuery("SELECT sql FROM sqlite_master WHERE type='table' AND name='HashTable_Cr_Icon_Floor_Array';", null);
			cur.moveToFirst();
			if (!cur.isAfterLast()){
				String sqlQuery = cur.getString(0).toLowerCase();
				boolean primary = sqlQuery.contains("primary");
				cur.close();
				return primary;
			}
			cur.close();
		} catch (Exception e){
		}

		return false;
	}

	public void dropFloorArrayTable() {
		SQLiteDatabase db;

		try
		{
			db = this.getWritableDatabase();
			db.execSQL("Drop TABLE HashTable_Cr_Icon_Floor_Array;");
			db.close();

			Log.w("DBHelperCrFloor", "Drop TABLE HashTable_Cr_Icon_Floor_Array;");

		}catch (Exception e) {
		}
	}

	/**
	 * Runs one statement supplied by the caller; any failure is swallowed, so the caller gets no
	 * sign of success.
	 */
	public void executeSql(String sql){
		SQLiteDatabase db;
		try
		{
			db = this.getWritableDatabase();
			db.execSQL(sql);
			db.close();
		} catch (Exception e) {
		}
	}
}
