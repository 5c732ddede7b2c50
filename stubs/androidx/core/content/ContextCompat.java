// Stand-in for androidx.core.content.ContextCompat (androidx.core): the permission check and the
// receiver registration with an export flag that the app calls.
package androidx.core.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Process;

public final class ContextCompat {
    /** Same value as Context.RECEIVER_NOT_EXPORTED (API 33). */
    public static final int RECEIVER_NOT_EXPORTED = Context.RECEIVER_NOT_EXPORTED;

    private ContextCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    /** The export flags are passed on from API 33, where the platform knows them. */
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return context.registerReceiver(receiver, filter, flags);
        }
        // Below API 33 the flags are dropped; the library still keeps not-exported receivers
        // private there.
        return context.registerReceiver(receiver, filter);
    }
}
