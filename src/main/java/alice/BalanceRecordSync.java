/*
 * Uploads balance records to the server and updates their local sync flags from the reply.
 * startSync chooses either all stored records or only the unsynced ones, converts each to an
 * entity, flags it as syncing, and keeps the list in sending before issuing command 4085. The
 * reply comes back through onFinish. handleReply reduces it to one outcome and hands the whole
 * sending list to applyLocalChanges, either as all successful (marked synced) or as all failed
 * (marked dirty). Because sending is reassigned on each startSync, a reply settles whatever list
 * the latest call stored.
 */
package alice;

import android.os.Bundle;
import android.util.Pair;

import com.tencent.qqpimsecure.plugin.alice.model.BalanceRecord;

import java.util.ArrayList;
import java.util.List;

import meri.pluginsdk.PluginContext;
import tcs.gu;
import tcs.NetErrors;
import tcs.NetworkCallback;
import tcs.NetworkService;
import tcs.Triple;

/**
 * SyncSource for balance records. Uploads go to 4085, and server items are not merged.
 */
public class BalanceRecordSync implements SyncSource, NetworkCallback {

    /**
     * Service 5 from the plugin's service provider. Its monitor also serializes reply handling in
     * onFinish.
     */
    private final NetworkService syncClient;
    private final BalanceRecordStore balanceRepo;
    /**
     * Entities sent by the latest startSync, and exactly the list the reply settles. Being
     * volatile, the assignment in startSync is visible to whichever thread runs onFinish.
     */
    private volatile List<gu> sending = new ArrayList<>();

    public BalanceRecordSync(PluginContext pluginContext) {
        balanceRepo = new BalanceRecordStore(pluginContext);
        syncClient = (NetworkService) pluginContext.getServices().getService(5);
    }

    @Override
    public int getPendingCount() {
        return balanceRepo.countUnsynced();
    }

    @Override
    public ArrayList<gu> loadNewItems() {
        ArrayList<gu> results = new ArrayList<>();
        List<Pair<Integer, BalanceRecord>> records = balanceRepo.listUnsynced();
        if (!CommonUtils.isEmpty(records)) {
            for (Pair<Integer, BalanceRecord> record : records) {
                results.add(ModelConverter.toBalanceEntity(record.first.intValue(), record.second));
                // Each record is flagged as syncing as soon as it is converted, before anything is
                // sent. The first value of each pair is only passed to the converter.
                balanceRepo.markSyncing(record.second);
            }
        }
        return results;
    }

    @Override
    public ArrayList<gu> loadUpdatedItems() {
        ArrayList<gu> results = new ArrayList<>();
        // Same as loadNewItems but over every stored record; this is the policy 0 full upload.
        List<Pair<Integer, BalanceRecord>> records = balanceRepo.listAll();
        if (!CommonUtils.isEmpty(records)) {
            for (Pair<Integer, BalanceRecord> record : records) {
                results.add(ModelConverter.toBalanceEntity(record.first.intValue(), record.second));
                balanceRepo.markSyncing(record.second);
            }
        }
        return results;
    }

    @Override
    public Triple<Integer, Integer, Integer> mergeServerItems(List<byte[]> items, List<Pair<String, Boolean>> ids) {
        return new Triple<>(0, 0, 0);
    }

    @Override
    public Triple<Integer, Integer, Integer> applyLocalChanges(List<gu> successful, List<gu> failed) {
        // The counts stay at zero here; only the store flags change.
        Triple<Integer, Integer, Integer> result = new Triple<>(0, 0, 0);
        for (gu record : successful) {
            // Entities are cast back to RecordInfo, the type startSync puts into the request. An
            // entity of any other type throws ClassCastException.
            BalanceRecord model = ModelConverter.toBalanceModel((RecordInfo) record);
            balanceRepo.markSynced(model);
        }
        for (gu record : failed) {
            BalanceRecord model = ModelConverter.toBalanceModel((RecordInfo) record);
            balanceRepo.markDirty(model);
        }
        return result;
    }

    @Override
    public String getItemId(gu item) {
        return ModelConverter.getRecordId((Value) item);
    }

    // Sends every record with policy 0, else the unsynced ones; the reply settles them.
    public void startSync(Bundle args) {
        ItemListContainer request = new ItemListContainer();
        // A bundle without the key also yields policy 0, since Bundle.getInt defaults to 0, so it
        // uploads everything.
        sending = args.getInt("sync_up_policy") == 0 ? loadUpdatedItems() : loadNewItems();
        request.items = new ArrayList<>();
        for (gu item : sending) {
            request.items.add((RecordInfo) item);
        }
        Count response = new Count();
        // The reply to command 4085 arrives in onFinish.
        syncClient.sendRequest(4085, request, response, 0, this);
    }

    public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, gu reply) {
        // Replies are accepted for both 4085 and 14085; any other command id is ignored.
        if (cmdId == 4085 || cmdId == 14085) {
            // Locking on the shared service keeps two replies from settling the sending list at
            // the same time.
            synchronized (syncClient) {
                handleReply(retCode, reply);
            }
        }
    }

    private void handleReply(int errorCode, gu reply) {
        // Any of these marks every sent record dirty: a mapped error, a null reply, a reply that
        // is not a Count, or a non-zero retCode in the Count. Only a fully clean reply marks them
        // all synced.
        int realCode = mapErrorCode(errorCode);
        if (realCode != 0
                || reply == null
                || !(reply instanceof Count)
                || ((Count) reply).retCode != 0) {
            applyLocalChanges(new ArrayList<gu>(), sending);
        } else {
            applyLocalChanges(sending, new ArrayList<gu>());
        }
    }

    /**
     * Collapses the classified network error into three results: 0 for success, 255 for classes
     * -20, -18, -17 and -4, and 254 for anything else. handleReply only tests for non-zero, so 255
     * and 254 both count as failure.
     */
    private static int mapErrorCode(int errorCode) {
        switch (NetErrors.classify(errorCode)) {
            case -20:
            case -18:
            case -17:
            case -4:
                return 255;
            case 0:
                return 0;
            default:
                return 254;
        }
    }
}
