// Stand-in for the host app's SDK: plugin alarms over AlarmManager (service 3).
package tcs;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** A fired alarm comes to the host as ACTION_ALARM with the plugin's extras. */
public class AlarmService {

    public static final String ACTION_ALARM = "host.action.PLUGIN_ALARM";

    private final Context context;

    public AlarmService(Context context) {
        this.context = context;
    }

    /** A request code names one alarm: setting it again replaces it. */
    public void setRepeatingAlarm(Bundle extras, int requestCode, int pendingFlags, int alarmType, long triggerAtMs, long intervalMs) {
        Intent intent = new Intent(ACTION_ALARM).setPackage(context.getPackageName()).putExtras(extras);
        PendingIntent operation = PendingIntent.getBroadcast(context, requestCode, intent, pendingFlags | PendingIntent.FLAG_IMMUTABLE);
        context.getSystemService(AlarmManager.class).setRepeating(alarmType, triggerAtMs, intervalMs, operation);
    }
}
