// Stand-in for the host app: asks the system for permissions and returns the answer to the page that asked.
package host;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class PermissionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            requestPermissions(getIntent().getStringArrayExtra("permissions"), 1);
        }
    }

    /** Result 1 when every permission is granted; "grants_rsts" holds 1 or -1 per permission. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int[] results = new int[grantResults.length];
        boolean granted = grantResults.length > 0;
        for (int i = 0; i < grantResults.length; i++) {
            results[i] = grantResults[i] == PackageManager.PERMISSION_GRANTED ? 1 : -1;
            granted &= results[i] == 1;
        }
        setResult(granted ? 1 : 0, new Intent().putExtra("permissions", permissions).putExtra("grants_rsts", results));
        finish();
    }
}
