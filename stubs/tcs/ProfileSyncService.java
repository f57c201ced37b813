// Stand-in for the host app's SDK: the host's profile sync (service 20); the host keeps the records.
package tcs;

import android.util.SparseArray;
import android.util.SparseLongArray;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Each stored record moves its profile's anchor and tells the profile's observers. */
public class ProfileSyncService {

    private final SparseArray<List<ProfileSyncObserver>> observers = new SparseArray<>();
    private final SparseArray<Map<String, byte[]>> records = new SparseArray<>();
    private final SparseLongArray anchors = new SparseLongArray();

    public synchronized void registerObserver(int profile, ProfileSyncObserver observer) {
        if (observers.get(profile) == null) {
            observers.put(profile, new ArrayList<>());
        }
        observers.get(profile).add(observer);
    }

    public synchronized void unregisterObserver(int profile, ProfileSyncObserver observer) {
        if (observers.get(profile) != null) {
            observers.get(profile).remove(observer);
        }
    }

    public void putRecord(int profile, String id, byte[] data) {
        List<ProfileSyncObserver> toTell;
        synchronized (this) {
            if (records.get(profile) == null) {
                records.put(profile, new LinkedHashMap<>());
            }
            records.get(profile).put(id, data);
            anchors.put(profile, anchors.get(profile) + 1);
            toTell = observers.get(profile) == null ? new ArrayList<>() : new ArrayList<>(observers.get(profile));
        }
        for (ProfileSyncObserver observer : toTell) {
            observer.onProfileChanged(profile, true);
        }
    }

    /**
     * A record the host's own sync brought down from the account's other devices: kept, and the
     * anchor moves. Observers hear only of the plugin's own puts.
     */
    public synchronized void receiveRecord(int profile, String id, byte[] data) {
        if (records.get(profile) == null) {
            records.put(profile, new LinkedHashMap<>());
        }
        records.get(profile).put(id, data);
        anchors.put(profile, anchors.get(profile) + 1);
    }

    public synchronized List<String> getRecordKeys(int profile) {
        return records.get(profile) == null ? new ArrayList<>() : new ArrayList<>(records.get(profile).keySet());
    }

    /** The record, or null. */
    public synchronized byte[] getRecord(int profile, String key) {
        return records.get(profile) == null ? null : records.get(profile).get(key);
    }

    /** How many times the profile's records changed. */
    public synchronized long getAnchorVersion(int profile) {
        return anchors.get(profile);
    }
}
