// Stand-in for androidx.core.app.NotificationCompat (androidx.core): only the Builder setters the
// BLE services call, wrapping android.app.Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

public final class NotificationCompat {
    private NotificationCompat() {
    }

    public static class Builder {
        private final Notification.Builder b;

        @SuppressWarnings("deprecation")
        public Builder(Context context) {
            b = new Notification.Builder(context);
        }

        /**
         * Calls the platform two-argument builder, which exists only from API 26, while the
         * androidx builder takes a channel id on any API level.
         */
        public Builder(Context context, String channelId) {
            b = new Notification.Builder(context, channelId);
        }

        public Builder setSmallIcon(int icon) {
            b.setSmallIcon(icon);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            b.setLargeIcon(icon);
            return this;
        }

        public Builder setTicker(CharSequence text) {
            b.setTicker(text);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            b.setContentTitle(title);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            b.setContentIntent(intent);
            return this;
        }

        public Builder setCustomContentView(RemoteViews views) {
            b.setCustomContentView(views);
            return this;
        }

        public Builder setOngoing(boolean ongoing) {
            b.setOngoing(ongoing);
            return this;
        }

        @SuppressWarnings("deprecation")
        public Builder setDefaults(int defaults) {
            b.setDefaults(defaults);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            b.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setChannelId(String channelId) {
            b.setChannelId(channelId);
            return this;
        }

        public Notification build() {
            return b.build();
        }
    }
}
