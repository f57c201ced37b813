// Stand-in for the host app's SDK: shows plugin notifications through NotificationManager (service 14).
package tcs;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import host.Host;
import meri.pluginsdk.PluginIntent;

public class NotificationService {

    public static class NotifyData {
        /** Its tickerText and flags are taken over. */
        public Notification notification;
        public int notifyId;
        public String title;
        public String content;
        public String tag;
        /** The page a tap opens. */
        public PluginIntent contentIntent;
        public int showType;
    }

    private static final String CHANNEL = "host_plugins";
    private final Context context;

    public NotificationService(Context context) {
        this.context = context;
    }

    public void show(NotifyData data) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Plugins", NotificationManager.IMPORTANCE_DEFAULT));
        Notification.Builder builder = new Notification.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_notify_more)
                .setContentTitle(data.title)
                .setContentText(data.content);
        if (data.notification != null) {
            builder.setTicker(data.notification.tickerText)
                    .setAutoCancel((data.notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        }
        if (data.contentIntent != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, data.notifyId, Host.get().pageIntent(data.contentIntent),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(data.tag, data.notifyId, builder.build());
    }
}
