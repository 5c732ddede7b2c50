/*
 * Manages a SQLite file that holds a text key/value table and two car-keyed tables for parking
 * block, time and map position. Tables are made on demand. The has methods count matching rows in
 * sqlite_master, and the create methods issue CREATE TABLE. Each insert, update and delete opens
 * the writable database, runs one parameterised or fixed statement, closes it and swallows errors.
 * Reads return stored strings directly or wrapped in ParkingRecord and ParkingImageRecord lists.
 * Static string fields hold process-wide values with text defaults.
 */
package kr.co.evvera.smartonepass_project3_theh;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ParkingDbHelper extends SQLiteOpenHelper {

	/**
	 * Process-wide values kept as strings even when numeric or boolean, so readers must parse
	 * them; no method in this class reads or writes them.
	 */
	public static String serverInfo = "";  //Main Host Url
	public static String registerToken =  "";   //SEND_URL
	public static String fcmToken =  "";   //Phone Number
	public static String carNumName =  "";  // Vehicle Number
	public static String accessToken =  "";  // authkey
	/**
	 * Count-like values default to the text "0" rather than an empty string, so parsing them as
	 * integers succeeds before anything is stored.
	 */
	public static String carNumIdx =  "0";  // data count
	public static String dangiName =  "";   // data request url
	public static String dangiIdx =  "0";
	public static String dpReconnDelay =  "5000";
	public static String dpRssiScanValue =  "";  
	/**
	 * Flags hold the text "true" or "false"; most default to "false", but fcmTokenFlag starts as
	 * an empty string.
	 */
	public static String tokenFlag =  "false"; 
	public static String mapFloor =  "";
	public static String checkDownload =  "false";
	public static String manualIdx =  "";
	public static String dpConnVib =  "false";
	public static String parkingType =  "";
	public static String fcmTokenFlag =  "";
	public static String resetText =  "";
	public static String dialogCheckFlag =  "false";
	
	
	
	/**
	 * Left empty, so a new file has no tables until createHashTable and the other create methods
	 * run.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
    /**
     * Runs for each connection before it is used, forcing the rollback journal instead of
     * write-ahead logging.
     */
    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);  
        db.disableWriteAheadLogging();
    }
	
	public void createHashTable() {
		SQLiteDatabase db;
		
		try 
		{
			db = this.getWritableDatabase();
			// HashKey has no UNIQUE constraint, so insertHashEntry can add a second row for a key
			// already present; only _id is a key.
			db.execSQL("CREATE TABLE HashTable_Parking (_id INTEGER PRIMARY KEY AUTOINCREMENT, HashKey Text, HashValue Text);");
			db.close();
			
	    	Log.w("DBHelperParking", "CREATE TABLE HashTable_Parking (_id INTEGER PRIMARY KEY AUTOINCREMENT, HashKey Text, HashValue Text);");			
			
		}catch (Exception e) {
		}
	}

	public void createParkingArrayTable() {
		SQLiteDatabase db;
		
		try 
		{
			db = this.getWritableDatabase();
			// CarNum is the primary key, so a second insert for the same car fails, and
			// insertParkingRecord's catch leaves the earlier row in place.
			db.execSQL("CREATE TABLE HashTable_Parking_Array (CarNum Text PRIMARY KEY, ParkingBlock Text, ParkingTime Text);");
			db.close();
			
	    	Log.w("DBHelperParking", "CREATE TABLE HashTable_Parking_Array (CarNum Text PRIMARY KEY, ParkingBlock Text, ParkingTime Text);");			
			
		}catch (Exception e) {
		}
	}

	public void createParkingImageArrayTable() {
		SQLiteDatabase db;
		
		try 
		{
			db = this.getWritableDatabase();
			db.execSQL("CREATE TABLE HashTable_Parking_Image_Array (CarNum Text PRIMARY KEY, ParkingBlock Text, MapNo Text, Floor Text, PosX Text, PosY Text);");
			db.close();
			
	    	Log.w("DBHelperParking", "CREATE TABLE HashTable_Parking_Image_Array (CarNum Text PRIMARY KEY, ParkingBlock Text, MapNo Text, Floor Text, PosX Text, PosY Text);");
			
		}catch (Exception e) {
		}
	}

	public boolean hasParkingTable() {
		SQLiteDatabase db;
		boolean rst=false;
		int icount;
		
		try 
		{
			db = this.getReadableDatabase();
	        // Counts sqlite_master entries with this name: 0 when the table is absent, 1 when
	        // present, and only 1 gives true.
	        Cursor c = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE Name = 'HashTable_Parking';", null);
	        while (c.moveToNext()) {
		        icount=c.getInt(0);
		        
		        if(icount==0){
		        	
		   		}else if (icount==1){
		   			rst=true;
		   		}
		    }
	        c.close();
	        
	        Log.w("DBHelperParking", "SELECT count(*) FROM sqlite_master WHERE Name = 'HashTable_Parking';");	        
	        Log.w("DBHelperParking", "Select Result = "+rst);			  			
			
		}catch (Exception e) {
			
		}
		return rst;
	}

	public boolean hasParkingArrayTable() {
		SQLiteDatabase db;
		boolean rst=false;
		int icount;
		
		try 
		{
			db = this.getReadableDatabase();
	        Cursor c = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE Name = 'HashTable_Parking_Array';", null);
	        while (c.moveToNext()) {
		        icount=c.getInt(0);
		        
		        if(icount==0){
		        	
		   		}else if (icount==1){
		   			rst=true;
		   		}
		    }
	        c.close();
	        
	        Log.w("DBHelperParking", "SELECT count(*) FROM sqlite_master WHERE Name = 'HashTable_Parking_Array';");	        
	        Log.w("DBHelperParking", "Select Result Array = "+rst);			  			
			
		}catch (Exception e) {
			
		}
		return rst;
	}

	public boolean hasParkingImageArrayTable() {
		SQLiteDatabase db;
		boolean rst=false;
		int icount;
		
		try 
		{
			db = this.getReadableDatabase();
	        Cursor c = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE Name = 'HashTable_Parking_Image_Array';", null);
	        while (c.moveToNext()) {
		        icount=c.getInt(0);
		        
		        if(icount==0){
		        	
		   		}else if (icount==1){
		   			rst=true;
		   		}
		    }
	        c.close();
	        
	        Log.w("DBHelperParking", "SELECT count(*) FROM sqlite_master WHERE Name = 'HashTable_Parking_Image_Array';");	        
	        Log.w("DBHelperParking", "Select Result Array = "+rst);			  			
			
		}catch (Exception e) {
			
		}
		return rst;
	}

	public boolean hasFcmTokenFlagRow() {
		SQLiteDatabase db;
		boolean rst=false;
		int icount;
		
		try 
		{
			db = this.getReadableDatabase();
	        // Counts rows rather than tables, so a key stored twice gives 2 and the method returns
	        // false, as it does when no row exists.
	        Cursor c = db.rawQuery("SELECT count(*) from HashTable_Parking where HashKey = 'FCM_Token_Flag';", null);
	        while (c.moveToNext()) {
		        icount=c.getInt(0);
		        
		        if(icount==0){
		        	
		   		}else if (icount==1){
		   			rst=true;
		   		}
		    }
	        c.close();
	        
	        Log.w("DBHelperParking", "SELECT count(*) from HashTable_Parking where HashKey = 'FCM_Token_Flag';");	        
	        Log.w("DBHelperParking", "Select Result = "+rst);			  			
			
		}catch (Exception e) {
			
		}
		return rst;
	}

	public void insertHashEntry(String a_strKey, String a_strValue) {

		SQLiteDatabase db;
		
		try 
		{
			db = this.getWritableDatabase();
			// Values are bound as parameters; String.valueOf turns a null argument into the text
			// null rather than SQL NULL.
			db.execSQL("INSERT INTO HashTable_Parking(HashKey, HashValue) values (?, ?);",
					new Object[]{String.valueOf(a_strKey), String.valueOf(a_strValue)});
			db.close();
			
	    	// The value is logged as **** so only the key appears in the log.
	    	Log.w("DBHelperParking", "INSERT INTO HashTable_Parking(HashKey, HashValue) values ('"+a_strKey+"', '****');");			
			
		}catch (Exception e) {
		}
	}

	/**
	 * Runs the caller's statement as given and discards any error.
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

    public void insertParkingRecord(String a_strCarNum, String a_strParkingBlock, String a_strParkingTime) {

		SQLiteDatabase db;
		
		try 
		{
			db = this.getWritableDatabase();
			// Any failure, such as the duplicate CarNum above, is swallowed, so the caller cannot
			// tell whether the row was stored.
			db.execSQL("INSERT INTO HashTable_Parking_Array(CarNum, ParkingBlock, ParkingTime) values (?, ?, ?);",
					new Object[]{String.valueOf(a_strCarNum), String.valueOf(a_strParkingBlock), String.valueOf(a_strParkingTime)});
			db.close();
			
	    	Log.w("DBHelperParking", "INSERT INTO HashTable_Parking_Array(CarNum, ParkingBlock, ParkingTime) values ('"+a_strCarNum+"', '"+a_strParkingBlock+"', '"+a_strParkingTime+"');");			
			
		}catch (Exception e) {
		}
		
	}

    /**
     * Same steps as executeSql: runs the given statement on the writable database and ignores any
     * error.
     */
    public void executeRawSql(String sqlQuery)
    {
        SQLiteDatabase db;

        try
        {
            db = this.getWritableDatabase();

            db.execSQL(sqlQuery);
            db.close();

        }catch (Exception e) {
        }

    }	
	
    public void insertParkingImageRecord(String a_strCarNum, String a_strParkingBlock, String a_strMapNo
    		                                ,String a_strFloor, String a_strPosX, String a_strPosY) {

		SQLiteDatabase db;
		
		try 
		{
			db = this.getWritableDatabase();
			// CarNum is again the primary key, so at most one image row per car; a duplicate
			// insert fails silently.
			db.execSQL("INSERT INTO HashTable_Parking_Image_Array(CarNum, ParkingBlock, MapNo, Floor, PosX, PosY) values (?, ?, ?, ?, ?, ?);",
					new Object[]{String.valueOf(a_strCarNum), String.valueOf(a_strParkingBlock), String.valueOf(a_strMapNo),
							String.valueOf(a_strFloor), String.valueOf(a_strPosX), String.valueOf(a_strPosY)});
			db.close();
			
	    	Log.w("DBHelperParking", "INSERT INTO HashTable_Parking_Image_Array(CarNum, ParkingBlock, MapNo, Floor, PosX, PosY) values ('"+a_strCarNum+"', '"+a_strParkingBlock+"', '"+a_strMapNo+"','"+a_strFloor+"', '"+a_strPosX+"', '"+a_strPosY+"');");			
			
		}catch (Exception e) {
		}
		
	}

	public void updateHashValue(String a_strKey, String a_strValue) {

		SQLiteDatabase db;
		
		try 
		{
			db = this.getWritableDatabase();
			// Changes every row with this key, since keys may repeat; a missing key updates
			// nothing and adds no row, so the entry must exist from insertHashEntry first.
			db.execSQL("UPDATE HashTable_Parking Set HashValue = ? WHERE HashKey = ?;",
					new Object[]{String.valueOf(a_strValue), String.valueOf(a_strKey)});
			db.close();
			
	    	Log.w("DBHelperParking", "UPDATE HashTable_Parking Set HashValue = '****' WHERE HashKey = '"+a_strKey+"';");
			
		}catch (Exception e) {
		}
	}

	public void deleteParkingRecords() {

		SQLiteDatabase db;
		
		try 
		{
			db = this.getWritableDatabase();
			// Empties the table but keeps it, so hasParkingArrayTable still returns true
			// afterwards.
			db.execSQL("DELETE FROM HashTable_Parking_Array;");
			db.close();
			
	    	Log.w("DBHelperParking", "DELETE FROM HashTable_Parking_Array;");
			
		}catch (Exception e) {
		}
	}

	public void deleteParkingImageRecords() {

		SQLiteDatabase db;
		
		try 
		{
			db = this.getWritableDatabase();
			db.execSQL("DELETE FROM HashTable_Parking_Image_Array;");
			db.close();
			
	    	Log.w("DBHelperParking", "DELETE FROM HashTable_Parking_Image_Array;");
			
		}catch (Exception e) {
		}
		
	}

	public String getHashValue(String a_strKey) {

		// Returned unchanged when the key is absent or the query fails.
		String a_strRst = "";
		SQLiteDatabase db;

		try 
		{
			db = this.getReadableDatabase();
			Cursor cur = db.rawQuery("SELECT HashValue FROM HashTable_Parking WHERE HashKey = ?;", new String[]{String.valueOf(a_strKey)});
	        // When the key is in several rows, each pass overwrites a_strRst, so the last row
	        // returned wins.
	        while (cur.moveToNext())
	        {
		        a_strRst = cur.getString(0);
			}
			cur.close();
			
	        Log.w("DBHelperParking", "SELECT HashValue FROM HashTable_Parking WHERE HashKey = '"+a_strKey+"';");	        
	        Log.w("DBHelperParking", "Select Result = ****");
	        
		}catch (Exception e) {
			// On failure the key and stack trace are logged and the empty default is returned.
			Log.w("DBHelperParking", "getResult a_strKey = "+a_strKey);	        
			e.printStackTrace();
		}
		
		return a_strRst;
		
	}

	
	
	public List getParkingRecords() {

		SQLiteDatabase db;

        db = this.getReadableDatabase();
        // SELECT * relies on the CREATE column order CarNum, ParkingBlock, ParkingTime for indexes
        // 0 to 2; there is no catch, so a missing table throws to the caller.
        Cursor cur = db.rawQuery("SELECT * FROM HashTable_Parking_Array;", null);
		cur.moveToFirst();

		List list = new ArrayList();
		   
		while (!cur.isAfterLast()) {
		    ParkingRecord info = new ParkingRecord(cur.getString(0), cur.getString(1), cur.getString(2)) ;

		    list.add(info);
		    cur.moveToNext();
		       
		}
		
		cur.close();
		
		return list;
		
	}

	public List getParkingImageRecords() {

		SQLiteDatabase db;

        db = this.getReadableDatabase();
        // Indexes 0 to 5 follow the CREATE order CarNum, ParkingBlock, MapNo, Floor, PosX, PosY,
        // which matches the constructor's parameter order.
        Cursor cur = db.rawQuery("SELECT * FROM HashTable_Parking_Image_Array;", null);
		cur.moveToFirst();

		List list = new ArrayList();
		   
		while (!cur.isAfterLast()) {
		    ParkingImageRecord info = new ParkingImageRecord(cur.getString(0), cur.getString(1),cur.getString(2), 
					cur.getString(3),cur.getString(4), cur.getString(5));

		    list.add(info);
		    cur.moveToNext();
		}
		
		cur.close();
		
		return list;
		
	}

    /**
     * Passes name, factory and version to SQLiteOpenHelper; nothing is opened until the first
     * get...Database call.
     */
    public ParkingDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    	super(context, name, factory, version);
    }

	/**
	 * Holds one HashTable_Parking_Array row with every column kept as text.
	 */
	static class ParkingRecord{

		String carNum;
		String parkingBlock;
		String parkingTime;
		
		public ParkingRecord(String carNum, String parkingBlock, String parkingTime) {

            this.carNum = carNum;
            this.parkingBlock = parkingBlock;
            this.parkingTime = parkingTime;
		}

	}

	/**
	 * Holds one HashTable_Parking_Image_Array row; positions and floor stay as text and are not
	 * parsed.
	 */
	static class ParkingImageRecord{

		String carNum;
		String parkingBlock;
		String mapNo;
		String floor;
		String posX;
		String posY;
		
		public ParkingImageRecord(String carNum, String parkingBlock, String mapNo, String floor, String posX, String posY) {

            this.carNum = carNum;
            this.parkingBlock = parkingBlock;
            this.mapNo = mapNo;
            this.floor = floor;
            this.posX = posX;
            this.posY = posY;
		}

	}

	
}
