// Stand-in for the host app's SDK: the host's dialog that explains a permission to the user.
package meri.service.usespermission;

import android.app.Activity;
import android.app.AlertDialog;

public class PermissionDialog {

    public interface Callback {
        /** which: 1 when the user accepted, else 0. */
        void onResult(int which);
    }

    static void show(Activity activity, String message, boolean cancelable, Callback callback) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, (dialog, button) -> callback.onResult(1))
                .setNegativeButton(android.R.string.cancel, (dialog, button) -> callback.onResult(0))
                .setOnCancelListener(dialog -> callback.onResult(0))
                .show();
    }
}
