/*
 * Synchronises cached reminders with the server through the SyncSource contract. The two load
 * methods turn cached reminders and their op types into Record structs and mark each one syncing.
 * mergeServerItems decodes server payloads, saves them and counts the saved ones by op type.
 * applyLocalChanges marks uploaded records synced or dirty and counts the synced ones the same
 * way. Both counts fill a Triple as first, second and third for op types 1, 3 and 2.
 */
package alice;

import android.util.Pair;

import com.tencent.qqpimsecure.plugin.alice.model.ReminderInfo;

import java.util.ArrayList;
import java.util.List;

import meri.pluginsdk.PluginContext;
import tcs.gu;
import tcs.StructCodec;
import tcs.Triple;

public class ReminderSyncSource implements SyncSource {
    /**
     * This is the only state, and every method reads or updates reminders through it.
     */
    private final ReminderDao reminderCache;

    public ReminderSyncSource(PluginContext context) {
        reminderCache = new ReminderDao(context);
    }

    @Override
    public int getPendingCount() {
        return reminderCache.countUnsynced();
    }

    @Override
    public ArrayList<gu> loadNewItems() {
        ArrayList<gu> items = new ArrayList<>();

        List<Pair<Integer, ReminderInfo>> pairs = reminderCache.getUnsyncedReminders();
        if (!CommonUtils.isEmpty(pairs)) {
            for (Pair<Integer, ReminderInfo> pair : pairs) {
                // The op type becomes Record.opType, which both tallies below read.
                int opType = pair.first;
                ReminderInfo reminder = pair.second;
                items.add(ModelConverter.toReminderRecord(opType, reminder));
                reminderCache.markSyncing(reminder);
            }
        }

        return items;
    }

    @Override
    public ArrayList<gu> loadUpdatedItems() {
        ArrayList<gu> items = new ArrayList<>();

        // Takes every cached reminder with its op type, so reminders that are already synced are
        // also marked syncing and sent again.
        List<Pair<Integer, ReminderInfo>> pairs = reminderCache.getAllReminderOpTypes();
        if (!CommonUtils.isEmpty(pairs)) {
            for (Pair<Integer, ReminderInfo> pair : pairs) {
                int opType = pair.first;
                ReminderInfo reminder = pair.second;
                items.add(ModelConverter.toReminderRecord(opType, reminder));
                reminderCache.markSyncing(reminder);
            }
        }

        return items;
    }

    @Override
    public Triple<Integer, Integer, Integer> mergeServerItems(List<byte[]> payloads, List<Pair<String, Boolean>> results) {
        // Counters start at zero and are incremented through boxed Integer casts, because the
        // Triple is used raw.
        Triple result = new Triple(0, 0, 0);

        for (byte[] data : payloads) {
            // A payload that does not decode is skipped, with no entry added to results.
            Record serverRecord = (Record) StructCodec.decode(data, new Record(), false);
            if (serverRecord != null) {
                ReminderInfo serverReminder = ModelConverter.toReminderInfo(serverRecord);
                if (serverReminder != null) {
                    // A failed save still adds a pair with false but is not counted. Saved records
                    // whose opType is outside 1..3 are stored but not counted either.
                    boolean success = reminderCache.saveReminder(serverReminder, true);
                    String id = ModelConverter.getReminderId(serverRecord);
                    results.add(new Pair(id, success));

                    // Tally saved records by their opType: 1 -> first, 3 -> second, 2 -> third
                    if (success) {
                        if (serverRecord.opType == 1) {
                            result.first = ((Integer) result.first).intValue() + 1;
                        } else if (serverRecord.opType == 3) {
                            result.second = ((Integer) result.second).intValue() + 1;
                        } else if (serverRecord.opType == 2) {
                            result.third = ((Integer) result.third).intValue() + 1;
                        }
                    }
                }
            }
        }

        return result;
    }

    @Override
    public Triple<Integer, Integer, Integer> applyLocalChanges(List<gu> updated, List<gu> failed) {
        // For example, updated records with op types 1, 1, 2 and 5 give (2, 0, 1). The record with
        // op type 5 is marked synced but not counted.
        Triple result = new Triple(0, 0, 0);

        for (gu item : updated) {
            Record record = (Record) item;
            ReminderInfo model = ModelConverter.toReminderInfo(record);
            reminderCache.markSynced(model);

            // Tally by opType: 1 -> first, 3 -> second, 2 -> third
            if (record.opType == 1) {
                result.first = ((Integer) result.first).intValue() + 1;
            } else if (record.opType == 3) {
                result.second = ((Integer) result.second).intValue() + 1;
            } else if (record.opType == 2) {
                result.third = ((Integer) result.third).intValue() + 1;
            }
        }

        // Failed records are marked dirty and add nothing to the result.
        for (gu item : failed) {
            ReminderInfo model = ModelConverter.toReminderInfo((Record) item);
            reminderCache.markDirty(model);
        }

        return result;
    }

    @Override
    public String getItemId(gu item) {
        // Casts without checking, so an argument that is not a Record throws ClassCastException.
        return ModelConverter.getReminderId((Record) item);
    }
}
