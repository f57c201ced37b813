// Stand-in for the host app's SDK: which profiles a sync covers.
package tcs;

import android.util.SparseBooleanArray;

public class ProfileSyncOptions {

    private final SparseBooleanArray enabled = new SparseBooleanArray();

    public void setEnabled(int profile, boolean on) {
        enabled.put(profile, on);
    }
}
