// Stand-in for the host app's SDK: hears of the host's profile sync.
package tcs;

import java.util.ArrayList;

public interface ProfileSyncObserver {

    void onQueryString(int profile, String key, int next);

    /** The profile's records changed at the host; its anchor moved when success. */
    void onProfileChanged(int profile, boolean success);

    void onQueryList(int profile, ArrayList<String> list);
}
