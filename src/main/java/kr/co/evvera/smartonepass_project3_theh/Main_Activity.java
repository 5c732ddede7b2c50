package kr.co.evvera.smartonepass_project3_theh;

import base.BaseActivity;

/**
 * The main screen: host of the phone-key services and the entry to the parking screens.
 */
public class Main_Activity extends BaseActivity {

	public static int uiParkingType = 1;
	public static int scanCountA = 0;
	public static int scanCountB = 0;

	public static boolean parkingDetected = false;
	public static boolean upisDataReceived = false;
	public static boolean nearHomeNotified = false;
	public static boolean readyNotiStopFlag = false;
	public static boolean bleStopFlag = false;
	public static boolean serverChanged = false;

	public static String strRunActivityName = "";
}
