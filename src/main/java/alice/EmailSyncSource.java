/*
 * Keeps cached email accounts in step with the server. mergeServerItems decodes server payloads
 * into EventRecords, saves them to the cache and reports each id with its save result. startSync
 * loads either all records or only unsynced ones and marks them syncing. It then asks
 * AccountQueryService to remove the addresses whose state is -3. The whole loaded batch is settled
 * as synced or dirty by the returned status.
 */
package alice;

import android.os.Bundle;
import android.util.Pair;

import com.tencent.qqpimsecure.plugin.alice.model.EmailInfo;

import java.util.ArrayList;
import java.util.List;

import meri.pluginsdk.PluginContext;
import tcs.gu;
import tcs.StructCodec;
import tcs.Triple;

public class EmailSyncSource implements SyncSource {
    private final AccountQueryService emailSyncer;
    private final EmailDao emailCache;

    public EmailSyncSource(PluginContext context) {
        emailSyncer = new AccountQueryService(context);
        emailCache = new EmailDao(context);
    }

    @Override
    public int getPendingCount() {
        return emailCache.countUnsynced();
    }

    @Override
    public ArrayList<gu> loadNewItems() {
        ArrayList<gu> items = new ArrayList<>();
        List<Pair<Integer, EmailInfo>> pairs = emailCache.getUnsyncedPairs();
        if (!CommonUtils.isEmpty(pairs)) {
            for (Pair<Integer, EmailInfo> pair : pairs) {
                items.add(ModelConverter.toEmailRecord(pair.first, pair.second));
                emailCache.markSyncing(pair.second);
            }
        }
        return items;
    }

    @Override
    public ArrayList<gu> loadUpdatedItems() {
        ArrayList<gu> items = new ArrayList<>();
        // Every cached email is loaded and marked syncing, not just the unsynced ones.
        List<Pair<Integer, EmailInfo>> pairs = emailCache.getAllPairs();
        if (!CommonUtils.isEmpty(pairs)) {
            for (Pair<Integer, EmailInfo> pair : pairs) {
                items.add(ModelConverter.toEmailRecord(pair.first, pair.second));
                emailCache.markSyncing(pair.second);
            }
        }
        return items;
    }

    @Override
    public Triple<Integer, Integer, Integer> mergeServerItems(List<byte[]> payloads, List<Pair<String, Boolean>> results) {
        // The counts are returned as zeros, so progress is reported only through results.
        Triple result = new Triple(0, 0, 0);
        for (byte[] data : payloads) {
            // A payload that fails to decode yields null and is skipped, with no entry added to
            // results.
            EventRecord record = (EventRecord) StructCodec.decode(data, new EventRecord(), false);
            if (record != null) {
                EmailInfo model = ModelConverter.toEmailInfo(record);
                if (model != null) {
                    boolean success = emailCache.save(model, true);
                    String id = ModelConverter.getEmailId(record);
                    results.add(new Pair(id, success));
                }
            }
        }
        return result;
    }

    @Override
    public Triple<Integer, Integer, Integer> applyLocalChanges(List<gu> updated, List<gu> failed) {
        // The returned counts stay zero; only the cache flags change.
        Triple result = new Triple(0, 0, 0);
        for (gu item : updated) {
            EmailInfo model = ModelConverter.toEmailInfo((EventRecord) item);
            emailCache.markSynced(model);
        }
        for (gu item : failed) {
            EmailInfo model = ModelConverter.toEmailInfo((EventRecord) item);
            emailCache.markDirty(model);
        }
        return result;
    }

    @Override
    public String getItemId(gu item) {
        return ModelConverter.getEmailId((EventRecord) item);
    }

    public void startSync(Bundle args) {
        // A missing sync_up_policy reads as 0 and selects the full list.
        int policy = args.getInt("sync_up_policy");
        final ArrayList<gu> items = new ArrayList<>();
        if (policy == 0) {
            items.addAll(loadUpdatedItems());
        } else {
            items.addAll(loadNewItems());
        }
        List<String> emails = new ArrayList<>();
        for (gu item : items) {
            EventRecord record = (EventRecord) item;
            // Only records in state -3 are sent. For example, with three loaded records and one at
            // -3, one address is sent, and all three records are settled by its status.
            if (record.state == -3) {
                emails.add(record.emailAddress);
            }
        }
        // With no -3 records nothing is sent, so the loaded items are settled at once.
        if (emails.size() != 0) {
            emailSyncer.removeAccounts(emails, new AccountQueryService.StatusCallback() {
                @Override
                public void onDone(int status) {
                    // Status 0 marks every loaded record synced, including records that were not
                    // sent. Any other status marks all of them dirty.
                    if (status == 0) {
                        applyLocalChanges(items, new ArrayList<gu>());
                    } else {
                        applyLocalChanges(new ArrayList<gu>(), items);
                    }
                }
            });
        } else {
            applyLocalChanges(items, new ArrayList<gu>());
        }
    }
}
