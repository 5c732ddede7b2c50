package app.parking;

import android.content.Context;

import java.util.Timer;

import kr.co.evvera.smartonepass_project3_theh.CrFloorDbHelper;
import kr.co.evvera.smartonepass_project3_theh.ParkingDbHelper;

/**
 * 어플리케이션의 각종 전역 값을 관리한다.
 */
public abstract class GlobalState 
{
	/**
	 * Process-wide values kept in static fields. They last as long as the process and keep these
	 * starting values until other code sets them.
	 */
	public static boolean enabled = true;

	public static ParkingDbHelper parkingDbHelper = null;
	
	public static HashDatabaseHelper mainDbHelper = null;
	
	public static CrFloorDbHelper floorDbHelper = null;
	public static Boolean paused = false;
	
	public static Timer refreshTimer = null;
	public static Timer pollTimer = null;
	public static int registerFlow = 0;
	
	public static boolean busy = false;

	public static Context appContext = null;

	/** Base URL of the main server; runs and tests point it at a server on this machine. */
	public static String mainServerUrl = "https://onepass-server.example:443";
}
