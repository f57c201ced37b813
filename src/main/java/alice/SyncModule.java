/*
 * Declares a sync module's lifecycle calls and its sync-data entry point.
 */
package alice;

import android.os.Bundle;

public interface SyncModule {

    void setup();

    void shutdown();

    void onSyncData(Bundle bundle);
}
