// Stand-in for the host app's SDK: the host's permission requests for plugin pages.
package meri.service.usespermission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import java.util.Arrays;

/**
 * A request runs in the host's permission activity; the page gets onActivityResult(requestCode,
 * 1 when all are granted, data) with "permissions" and "grants_rsts" (1 granted, -1 denied).
 */
public class PermissionHelper {

    private static SharedPreferences asked(Context context) {
        return context.getSharedPreferences("host_permissions_asked", Context.MODE_PRIVATE);
    }

    /** 1 when every permission is granted, else -1. */
    public static int checkPermissions(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return -1;
            }
        }
        return 1;
    }

    public static void reportResult(int pluginId, int pageId, String[] permissions, int[] results) {
        Log.i("PermissionHelper", pluginId + "/" + pageId + " " + Arrays.toString(permissions) + " " + Arrays.toString(results));
    }

    /** Asked before, not granted, and the system no longer shows its own request. */
    public static boolean isDeniedForever(Activity activity, String permission) {
        return asked(activity).getBoolean(permission, false)
                && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
                && !activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void showSettingsGuide(Activity activity, String message, boolean cancelable, PermissionDialog.Callback callback) {
        PermissionDialog.show(activity, message, cancelable, callback);
    }

    public static void showRequestGuide(Activity activity, String message, boolean cancelable, PermissionDialog.Callback callback) {
        PermissionDialog.show(activity, message, cancelable, callback);
    }

    /** Opens the app's system settings; the page gets onActivityResult(requestCode, ...) on return. */
    public static void openPermissionSettings(Activity activity, int requestCode, String[] permissions) {
        Uri app = Uri.fromParts("package", activity.getPackageName(), null);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, app);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void requestPermissions(Activity activity, int requestCode, String[] permissions) {
        SharedPreferences.Editor editor = asked(activity).edit();
        for (String permission : permissions) {
            editor.putBoolean(permission, true);
        }
        editor.apply();
        Intent intent = new Intent().setClassName(activity, "host.PermissionActivity").putExtra("permissions", permissions);
        activity.startActivityForResult(intent, requestCode);
    }
}
