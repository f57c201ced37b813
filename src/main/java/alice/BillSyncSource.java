/*
 * Uploads locally cached bill details through a network service and records the outcome back in
 * the cache. startSync loads either every bill or only unsynced ones, marking each as syncing
 * while converting it to an ItemInfo. It then splits the items by the settled flag into two lists
 * and sends them in one request. The response callback marks the whole batch synced or dirty
 * through applyLocalChanges. Server payloads are not merged for bills.
 */
package alice;

import android.os.Bundle;
import android.util.Pair;

import com.tencent.qqpimsecure.plugin.alice.model.BillDetailInfo;

import java.util.ArrayList;
import java.util.List;

import meri.pluginsdk.PluginContext;
import tcs.gu;
import tcs.NetworkCallback;
import tcs.NetworkService;
import tcs.Triple;

public class BillSyncSource implements SyncSource {
    /**
     * Fetched from the plugin's service registry under id 5 and cast, so construction throws
     * ClassCastException if that service has another type.
     */
    private final NetworkService syncService;
    private final BillDetailDao billCache;

    public BillSyncSource(PluginContext context) {
        syncService = (NetworkService) context.getServices().getService(5);
        billCache = new BillDetailDao(context);
    }

    @Override
    public int getPendingCount() {
        return billCache.countUnsynced();
    }

    @Override
    public ArrayList<gu> loadNewItems() {
        ArrayList<gu> items = new ArrayList<>();
        // Each pair holds an op type, which becomes ItemInfo.opType, and the bill. The bill is
        // marked syncing as soon as it is queued, before any upload happens.
        List<Pair<Integer, BillDetailInfo>> pairs = billCache.getUnsyncedBills();
        if (!CommonUtils.isEmpty(pairs)) {
            for (Pair<Integer, BillDetailInfo> pair : pairs) {
                items.add(ModelConverter.toBillRecord(pair.first, pair.second));
                billCache.markSyncing(pair.second);
            }
        }
        return items;
    }

    @Override
    public ArrayList<gu> loadUpdatedItems() {
        ArrayList<gu> items = new ArrayList<>();
        // Unlike loadNewItems, this takes every cached bill, so a full upload also marks already
        // synced bills as syncing.
        List<Pair<Integer, BillDetailInfo>> pairs = billCache.getAllBills();
        if (!CommonUtils.isEmpty(pairs)) {
            for (Pair<Integer, BillDetailInfo> pair : pairs) {
                items.add(ModelConverter.toBillRecord(pair.first, pair.second));
                billCache.markSyncing(pair.second);
            }
        }
        return items;
    }

    @Override
    public Triple<Integer, Integer, Integer> mergeServerItems(List<byte[]> payloads, List<Pair<String, Boolean>> results) {
        // Server payloads are ignored and nothing is added to results, so the counts are always
        // zero.
        return new Triple(0, 0, 0);
    }

    @Override
    public Triple<Integer, Integer, Integer> applyLocalChanges(List<gu> updated, List<gu> failed) {
        // The returned counts stay zero; only the cache flags change.
        Triple result = new Triple(0, 0, 0);
        for (gu item : updated) {
            BillDetailInfo model = ModelConverter.toBillDetailInfo((ItemInfo) item);
            billCache.markSynced(model);
        }
        for (gu item : failed) {
            BillDetailInfo model = ModelConverter.toBillDetailInfo((ItemInfo) item);
            billCache.markDirty(model);
        }
        return result;
    }

    @Override
    public String getItemId(gu item) {
        return ModelConverter.getBillDetailId((ItemInfo) item);
    }

    public void startSync(Bundle args) {
        // Bundle.getInt returns 0 for a missing key, so without sync_up_policy the full list of
        // bills is sent.
        int policy = args.getInt("sync_up_policy");
        final ArrayList<gu> items = new ArrayList<>();
        if (policy == 0) {
            items.addAll(loadUpdatedItems());
        } else {
            items.addAll(loadNewItems());
        }
        ArrayList<ItemInfo> enabledItems = new ArrayList<>();
        ArrayList<ItemInfo> disabledItems = new ArrayList<>();
        for (gu struct : items) {
            // Items come from toBillRecord, so this cast holds for both load paths.
            ItemInfo item = (ItemInfo) struct;
            // Every outgoing item is stamped with src 1 before it is sent.
            item.src = 1;
            // settled comes from BillDetailInfo.settled in toBillRecord, so settled bills go in
            // primaryItems and the rest in secondaryItems.
            if (item.settled) {
                enabledItems.add(item);
            } else {
                disabledItems.add(item);
            }
        }
        ItemListResult payload = new ItemListResult();
        payload.primaryItems = enabledItems;
        payload.secondaryItems = disabledItems;
        Flag resp = new Flag();
        // items is final because the callback reads it after this method has returned.
        syncService.sendRequest(4072, payload, resp, 0, new NetworkCallback() {
            @Override
            public void onFinish(int seqNo, int cmdId, int retCode, int serverCode, gu result) {
                // A response with another command id, a nonzero code, or a missing or non-Flag
                // body calls neither markSynced nor markDirty, so the bills stay as markSyncing
                // left them.
                if (cmdId == 14072 && retCode == 0 && serverCode == 0 && result != null && (result instanceof Flag)) {
                    Flag flag = (Flag) result;
                    // The flag settles the batch as a whole: retCode 0 marks every item synced, and
                    // any other retCode marks every item dirty.
                    if (flag.retCode == 0) {
                        applyLocalChanges(items, new ArrayList<gu>());
                    } else {
                        applyLocalChanges(new ArrayList<gu>(), items);
                    }
                }
            }
        }, 15000L);
    }
}
