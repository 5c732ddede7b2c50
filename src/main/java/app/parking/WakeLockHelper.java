package app.parking;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

/*
객체 : 절전 모드에 대한 제어 담당
부모 : 없음
자식 : 없음
포함 : 없음
설명 : 화면을 켜고 3초간 유지
 */
public abstract class WakeLockHelper {
    private static final String logTag = "D";
    private static PowerManager.WakeLock wakeLock;

    public static void acquireWakeLock(Context applicationContext) {
        // Logs the previous lock, if any, before it is replaced.
        Log.i(logTag, "acquireWakeLock : " + wakeLock);

        PowerManager pm = (PowerManager)applicationContext.getSystemService(Context.POWER_SERVICE);
        // A new lock is made on each call and the old reference dropped. The dim wake lock flag
        // turns the screen on, and stays on briefly after release.
        WakeLockHelper.wakeLock = pm.newWakeLock(
            PowerManager.SCREEN_DIM_WAKE_LOCK|
            PowerManager.ACQUIRE_CAUSES_WAKEUP|PowerManager.ON_AFTER_RELEASE,
            "WAKEUP");

        // Released automatically after 3000 ms, i.e. 3 seconds.
        wakeLock.acquire(3000);
        Log.i(logTag, "mWakeLock mWakeLock : " + wakeLock);
    }
}
