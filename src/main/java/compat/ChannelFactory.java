package compat;

import android.app.NotificationChannel;

/** Creates notification channels (API 26+). */
public final class ChannelFactory {
    private ChannelFactory() {
    }

    public static NotificationChannel create(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
