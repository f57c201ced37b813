/*
 * Contract each sync source implements: load outgoing items, merge incoming server payloads,
 * settle local sync state after an upload, count pending items and give each item's id.
 */
package alice;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import tcs.gu;
import tcs.Triple;

public interface SyncSource {
    String getItemId(gu item);

    Triple<Integer, Integer, Integer> mergeServerItems(List<byte[]> payloads, List<Pair<String, Boolean>> results);

    Triple<Integer, Integer, Integer> applyLocalChanges(List<gu> updated, List<gu> failed);

    ArrayList<gu> loadNewItems();

    ArrayList<gu> loadUpdatedItems();

    int getPendingCount();
}
