/*
 * Receives a broadcast and only logs its action; it starts nothing.
 */
package kr.co.evvera.smartonepass_project3_theh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AutoRun_Activity extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("AutoRun_Activity", "AutoRun_Activity onReceive: " + intent.getAction());
    }
}
