/*
 * Connects locally stored bill accounts to the profile sync run by the dispatcher. On upload, the
 * load methods turn stored accounts into sync items and flag each as syncing. After a push,
 * applyLocalChanges marks sent accounts synced or dirty and tallies the synced ones by opType. On
 * download, mergeServerItems decodes each server buffer into an SmsRequest, saves the converted
 * account, and reports each id's save outcome through the list the caller supplies.
 */
package alice;

import android.util.Pair;

import com.tencent.qqpimsecure.plugin.alice.model.BillAccountInfo;

import java.util.ArrayList;
import java.util.List;

import meri.pluginsdk.PluginContext;
import tcs.gu;
import tcs.StructCodec;
import tcs.Triple;

public class BillAccountSync implements SyncSource {

    private final BillAccountStore billStore;

    @Override
    public int getPendingCount() {
        return billStore.countUnsynced();
    }

    public BillAccountSync(PluginContext pluginContext) {
        billStore = new BillAccountStore(pluginContext);
    }

    @Override
    public ArrayList<gu> loadNewItems() {
        ArrayList<gu> records = new ArrayList<>();
        // Only unsynced accounts are listed. Each one is flagged as syncing right after
        // conversion, before the upload happens.
        List<Pair<Integer, BillAccountInfo>> accounts = billStore.listUnsynced();
        if (!CommonUtils.isEmpty(accounts)) {
            for (Pair<Integer, BillAccountInfo> account : accounts) {
                records.add(ModelConverter.toAccountRecord(account.first.intValue(), account.second));
                billStore.markSyncing(account.second);
            }
        }
        return records;
    }

    @Override
    public ArrayList<gu> loadUpdatedItems() {
        ArrayList<gu> records = new ArrayList<>();
        // All stored accounts, for a full upload under policy 0.
        List<Pair<Integer, BillAccountInfo>> accounts = billStore.listAll();
        if (!CommonUtils.isEmpty(accounts)) {
            for (Pair<Integer, BillAccountInfo> account : accounts) {
                records.add(ModelConverter.toAccountRecord(account.first.intValue(), account.second));
                billStore.markSyncing(account.second);
            }
        }
        return records;
    }

    @Override
    public Triple<Integer, Integer, Integer> mergeServerItems(List<byte[]> items, List<Pair<String, Boolean>> ids) {
        // The tally example: three saved items with opTypes 1, 1 and 2 return (2, 0, 1).
        Triple<Integer, Integer, Integer> result = new Triple<>(0, 0, 0);
        for (byte[] item : items) {
            // A null decode result is skipped and adds nothing to ids. The same happens when the
            // account conversion gives null.
            SmsRequest record = (SmsRequest) StructCodec.decode(item, new SmsRequest(), false);
            if (record != null) {
                BillAccountInfo account = ModelConverter.toBillAccountInfo(record);
                if (account != null) {
                    boolean success = billStore.saveAccount(account, true);
                    // The id pair is added whether or not the save worked, so the caller gets one
                    // entry per converted account together with its save outcome.
                    String accountId = ModelConverter.getBillAccountId(record);
                    ids.add(new Pair(accountId, Boolean.valueOf(success)));
                    if (success) {
                        // Only saved accounts are tallied: opType 1 goes to first, 3 to second and
                        // 2 to third. Any other opType is counted nowhere.
                        if (record.opType == 1) {
                            result.first = result.first.intValue() + 1;
                        } else if (record.opType == 3) {
                            result.second = result.second.intValue() + 1;
                        } else if (record.opType == 2) {
                            result.third = result.third.intValue() + 1;
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    public Triple<Integer, Integer, Integer> applyLocalChanges(List<gu> successful, List<gu> failed) {
        // Every successful item is tallied by opType here, with no store result to check. Failed
        // items are only marked dirty and never counted.
        Triple<Integer, Integer, Integer> result = new Triple<>(0, 0, 0);
        for (gu item : successful) {
            SmsRequest record = (SmsRequest) item;
            BillAccountInfo account = ModelConverter.toBillAccountInfo(record);
            billStore.markSynced(account);
            if (record.opType == 1) {
                result.first = result.first.intValue() + 1;
            } else if (record.opType == 3) {
                result.second = result.second.intValue() + 1;
            } else if (record.opType == 2) {
                result.third = result.third.intValue() + 1;
            }
        }
        for (gu item : failed) {
            SmsRequest record = (SmsRequest) item;
            BillAccountInfo account = ModelConverter.toBillAccountInfo(record);
            billStore.markDirty(account);
        }
        return result;
    }

    @Override
    public String getItemId(gu item) {
        // Every item passed in must be an SmsRequest.
        return ModelConverter.getBillAccountId((SmsRequest) item);
    }
}
