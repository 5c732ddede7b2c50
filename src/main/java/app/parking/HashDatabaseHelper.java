/*
 * Keeps string settings as key/value rows in a SQLite table named HashTable (_id, HashKey,
 * HashValue). onCreate and onUpgrade do nothing, so the table only exists once createHashTable has
 * run; hasHashTable tells callers whether it exists. All methods catch every exception: reads then
 * return false or "", writes silently do nothing. The public static fields are process-wide
 * settings with defaults, and none of this class's methods read or write them.
 */
package app.parking;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class HashDatabaseHelper extends SQLiteOpenHelper {	
	
	/**
	 * Static, so one value per process shared by all callers; all start empty except the two delay
	 * times below.
	 */
	public static String 	phoneId				= "";	
	public static String 	ciType							= "";
	public static String 	uiType							= "";
	public static String 	autoParkingUse							= "";	
	public static String 	onePassIdRegisterSuccess						= "";
	public static String 	onePassTxLevel						= "";
	public static String  carTagRegisterSuccess						= "";
	public static String 	carTagMac						= "";
	public static String 	certificationId						= "";
	public static String 	autoStart						= "";
	public static String 	serialNum						= "";
	public static String 	parkingBlock						= "";
	public static String 	parkingTime						= "";
	public static String 	emergencySeq						= "";	
	public static String 	evRssiScanValue						= "";
	public static String 	checkExPermission						= "";
	public static String 	manualService						= "";
	public static String 	reservation5						= "";
	public static String 	parkingMap						= "";
	public static String 	parkingPosX						= "";
	public static String  parkingMethod			= "";	
	public static String  delayTimeSeconds		= "15";
	public static String  delayTime2Seconds 				= "60";
	public static String  doorphonePassword  = "";
	/**
	 * Both byte arrays start null until something assigns them.
	 */
	public static byte[]  cipherKeyBytes;
	public static byte[]  cipherIvBytes;
	
	public static String 	parkingPosY											= "";
	public static String 	ukrCertificationMethod											= "";
	public static String 	alarmSetMode											= "";
	public static String 	doorphoneMac											= "";
	public static String 	doorphoneCertificationMethod											= "";
	public static String 	vibrationUse											= "";
	public static String 	userIdx											= "";
	public static String 	informationMenu											= "";
	public static String 	bleEnableSet							= "";

	public HashDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Deliberately empty: opening a new database creates no table.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * Runs each time a connection is configured, before onCreate or onUpgrade, so every connection
	 * uses write-ahead logging turned off.
	 */
	@Override
	public void onConfigure(SQLiteDatabase db){
		super.onConfigure(db);
		db.disableWriteAheadLogging();
	}
	
	/**
	 * Counts rows whose key is DELAY_TIME1 and returns true only for a count of exactly 1; count
	 * 0, a duplicate count of 2 or more, or any error such as a missing table all give false.
	 */
	public boolean isDelayTimeSet() {
		boolean ret = false;
		boolean ret2 = false;
		try{
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT count(*) from HashTable where HashKey = 'DELAY_TIME1';", null);
			while (cursor.moveToNext()) {
				if(cursor.getInt(0)==0){
					ret2 = false;
				}else if(cursor.getInt(0)==1){
					ret2 = true;
				}
			}
			Log.w("DBHelper", "SELECT count(*) from HashTable where HashKey = 'DELAY_TIME1';");
			Log.w("DBHelper", "Select Result = " + ret2);
			ret = ret2;
   	 }catch(Exception e){
   	 }
		return ret;
	}
	
	/**
	 * Returns the stored value for the key, or "" when no row matches or an error occurs; with
	 * duplicate keys the last row read wins. A null key becomes the text "null" through
	 * String.valueOf.
	 */
	public String getHashValue(String a_strKey) {
		String 		strResult = "";
		SQLiteDatabase db;
		Cursor 		cursor;
   	 
    	try {
    		db = this.getReadableDatabase();
    		cursor = db.rawQuery("SELECT HashValue FROM HashTable WHERE HashKey = ?;", new String[]{String.valueOf(a_strKey)});         
    		while (cursor.moveToNext()) {  
    			strResult = cursor.getString(0);
    		}
    		
    		Log.w("DBHelper", "SELECT HashValue FROM HashTable WHERE HashKey = '" + a_strKey + "';");
    		// The value is masked so stored settings do not reach the log.
    		Log.w("DBHelper", "Select Result = ****");
    	}catch(Exception e){
    		Log.w("DBHelper", "getResult a_strKey = " + a_strKey);
    		e.printStackTrace();
       	}
    	return strResult;
	}
	
	/**
	 * Looks the table up by name in sqlite_master; true only when exactly one entry matches.
	 */
	public boolean hasHashTable() {
		boolean ret = false;
		boolean ret2 = false;
		try{
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE Name = 'HashTable';", null);
			while (cursor.moveToNext()) {
				if(cursor.getInt(0)==0){
					ret2 = false;
				}else if(cursor.getInt(0)==1){
					ret2 = true;
				}
			}
			
			Log.w("DBHelper", "SELECT count(*) FROM sqlite_master WHERE Name = 'HashTable';");
			Log.w("DBHelper", "Select Result = " + ret2);
			ret = ret2;
   	 }catch(Exception e){
   	 }
		return ret;
	}
	
	/**
	 * Same count rule as isDelayTimeSet, applied to the RESERVATION_5 key.
	 */
	public boolean hasReservation() {
		boolean ret = false;
		boolean ret2 = false;
		try{
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT count(*) from HashTable where HashKey = 'RESERVATION_5';", null);
			while (cursor.moveToNext()) {
				if(cursor.getInt(0)==0){
					ret2 = false;
				}else if(cursor.getInt(0)==1){
					ret2 = true;
				}
			}
			Log.w("DBHelper", "SELECT count(*) from HashTable where HashKey = 'DELAY_TIME1';");
			Log.w("DBHelper", "Select Result = " + ret2);
			ret = ret2;  
   	 }catch(Exception e){
   	 }
		return ret;
	}
	
	/**
	 * Same count rule, applied to the MANUAL_SERVICE key.
	 */
	public boolean isManualService() {
		boolean ret = false;
		boolean ret2 = false;
		try{
			SQLiteDatabase db = this.getReadableDatabase();			
			Cursor cursor = db.rawQuery("SELECT count(*) from HashTable where HashKey = 'MANUAL_SERVICE';", null);
			while (cursor.moveToNext()) {
				if(cursor.getInt(0)==0){
					ret2 = false;
				}else if(cursor.getInt(0)==1){
					ret2 = true;
				}
			}
			Log.w("DBHelper", "SELECT count(*) from HashTable where HashKey = 'MANUAL_SERVICE';");
			Log.w("DBHelper", "Select Result = " + ret2);
			ret = ret2;
   	 }catch(Exception e){
   	 }
		return ret;
	}
	
	/**
	 * Always adds a new row without checking for the key, so callers must choose between insert
	 * and update; a second insert of one key makes the count checks return false. A null value is
	 * stored as the text "null".
	 */
	public void insertHash(String a_strKey, String a_strValue) {
		SQLiteDatabase db;
   	 
    	try {
    		db = this.getWritableDatabase();
    		db.execSQL("INSERT INTO HashTable(HashKey, HashValue) values (?, ?);", new Object[]{String.valueOf(a_strKey), String.valueOf(a_strValue)});
    		db.close();
    		
    		
    		Log.w("DBHelper", "INSERT INTO HashTable(HashKey, HashValue) values ('" + a_strKey + "', '****');");
    	}catch(Exception e){
       	}
	}
	
	/**
	 * Changes every row with the key; when no row exists nothing is stored, as nothing is
	 * inserted.
	 */
	public void updateHash(String a_strKey, String a_strValue) {
		SQLiteDatabase db;
   	 
    	try {
    		db = this.getWritableDatabase();
    		db.execSQL("UPDATE HashTable Set HashValue = ? WHERE HashKey = ?;", new Object[]{String.valueOf(a_strValue), String.valueOf(a_strKey)});
    		db.close();
    		
    		Log.w("DBHelper", "UPDATE HashTable Set HashValue = '****' WHERE HashKey = '" + a_strKey + "';");
    	}catch(Exception e){
       	}
	}
	 
	/**
	 * Has no IF NOT EXISTS, so a second call fails inside SQLite and the error is swallowed; call
	 * it after hasHashTable returns false.
	 */
	public void createHashTable() {
		SQLiteDatabase db;
   	 
    	try {
    		db = this.getWritableDatabase();                
    		db.execSQL("CREATE TABLE HashTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, HashKey Text, HashValue Text);");
    		db.close();
    		
    		Log.w("DBHelper", "CREATE TABLE HashTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, HashKey Text, HashValue Text);");
    	}catch(Exception e){
       	}
	}
	
	/**
	 * Runs the given statement as is, with no bound arguments; failures are swallowed.
	 */
	public void execRawSql(String a_strSql) {
		SQLiteDatabase db;
   	 
    	try {
    		db = this.getWritableDatabase();                
    		db.execSQL(a_strSql);
    		db.close();
    	}catch(Exception e){
       	}
	}

}
