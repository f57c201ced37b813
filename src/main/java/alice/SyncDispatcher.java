/*
 * Routes profile sync work to per-profile sync sources, kept in a sparse array keyed by profile
 * id. onSyncData queues two messages for a worker-thread handler. Message 101 pulls server records
 * for profiles 10005 and 10006 when their saved anchor differs from the current one. Message 100
 * pushes local data for every profile that has something to send. Profiles 1 to 3 push through
 * their own startSync, while 10005 and 10006 use the profile sync service: serialized records are
 * written on push, and record buffers are fed to mergeServerItems on pull. The current anchor
 * string is saved after a non-empty pull or a successful profile change.
 */
package alice;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.qqpimsecure.dao.AccountDao;

import java.util.ArrayList;
import java.util.List;

import meri.pluginsdk.PluginContext;
import tcs.AnchorManager;
import tcs.gu;
import tcs.PreferenceStore;
import tcs.ProfileSyncObserver;
import tcs.ProfileSyncOptions;
import tcs.ProfileSyncService;
import tcs.ProviderFactory;
import tcs.ThreadPoolService;
import tcs.LooperHandler;

public class SyncDispatcher implements SyncModule, ProfileSyncObserver {

    private final PluginContext context;
    private final PreferenceStore prefs;
    /**
     * SparseArray keeps its keys sorted, so the dispatch loops visit profiles 1, 2, 3, 10005 and
     * 10006 in that order.
     */
    private final SparseArray<SyncSource> syncers;

    /**
     * The handler runs on the worker looper, so its messages are handled one at a time and the
     * pull and push passes never overlap.
     */
    private LooperHandler handler = new LooperHandler(ThreadPoolService.getWorkerThread().getLooper()) {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 100: {
                    Bundle args = (Bundle) message.obj;
                    applyPendingSync(args);
                }
                break;
                case 101: {
                    Bundle args = (Bundle) message.obj;
                    pushChangedProfiles(args);
                }
                break;
                default:
                    break;
            }
        }
    };

    public SyncDispatcher(PluginContext pluginContext) {
        context = pluginContext;
        ProviderFactory factory = (ProviderFactory) pluginContext.getServices().getService(9);
        prefs = factory.getPreferences("alice_sync_pref");
        syncers = new SparseArray<>();
        syncers.put(10005, new BillAccountSync(pluginContext));
        syncers.put(10006, new ReminderSyncSource(pluginContext));
        syncers.put(1, new BillSyncSource(pluginContext));
        syncers.put(2, new BalanceRecordSync(pluginContext));
        syncers.put(3, new EmailSyncSource(pluginContext));
    }

    @Override
    public void setup() {
        registerListeners();
    }

    @Override
    public void shutdown() {
        unregisterListeners();
    }

    private void registerListeners() {
        // Service 20 is the profile sync service; only profiles 10005 and 10006 get this observer.
        ProfileSyncService profiles = (ProfileSyncService) context.getServices().getService(20);
        profiles.registerObserver(10005, this);
        profiles.registerObserver(10006, this);
        ProfileSyncOptions query = new ProfileSyncOptions();
        query.setEnabled(10005, true);
        query.setEnabled(10006, true);
    }

    private void unregisterListeners() {
        ProfileSyncService profiles = (ProfileSyncService) context.getServices().getService(20);
        profiles.unregisterObserver(10005, this);
        profiles.unregisterObserver(10006, this);
    }

    /**
     * Policy 0, also the value when the key is missing, forces a push for any registered profile.
     * Other policies push only when the source reports pending items. An unregistered id gives
     * false.
     */
    private boolean hasPendingSync(int type, Bundle args) {
        boolean ret = true;
        int policy = args.getInt("sync_up_policy");
        SyncSource syncer = syncers.get(type);
        if (syncer != null) {
            if (policy == 0) {
                ret = true;
            } else {
                ret = syncer.getPendingCount() > 0;
            }
        } else {
            ret = false;
        }
        return ret;
    }

    // Profiles 1 to 3 always count as changed; others compare the stored anchor.
    private boolean isAnchorChanged(int type, Bundle args) {
        boolean ret = false;
        switch (type) {
            case 1:
            case 2:
            case 3:
                ret = true;
                break;
            default:
                // The anchor string is token and version joined by an underscore, or empty when
                // there is no anchor or token. It is compared with the value saved under
                // "profile_anchor_" plus the type. For example, token "t" and version 4 give
                // "t_4". A missing anchor with nothing saved compares "" with "" and counts as
                // unchanged.
                long userId = AccountDao.getInstance().getUserId();
                AnchorManager.Anchor anchor = AnchorManager.getInstance().getAnchor(userId, type);
                String anchorStr = "";
                if (anchor != null && anchor.token != null) {
                    anchorStr = anchor.token + "_" + anchor.version;
                }
                String key = "profile_anchor_" + type;
                ret = !anchorStr.equals(prefs.getString(key, ""));
        }
        return ret;
    }

    /**
     * Saves the anchor in the same string format that isAnchorChanged compares against.
     */
    private void updateAnchor(int type) {
        long userId = AccountDao.getInstance().getUserId();
        AnchorManager.Anchor anchor = AnchorManager.getInstance().getAnchor(userId, type);
        String anchorStr = "";
        if (anchor != null && anchor.token != null) {
            anchorStr = anchor.token + "_" + anchor.version;
        }
        String key = "profile_anchor_" + type;
        prefs.putString(key, anchorStr);
    }

    public void onQueryString(int profile, String key, int nextInt) {
    }

    public void onProfileChanged(int profile, boolean success) {
        // Only a successful change records the anchor. A failure leaves the old saved value, so
        // the next comparison may still see a change.
        if (success) {
            updateAnchor(profile);
        }
    }

    public void onQueryList(int profile, ArrayList<String> arraylist) {
    }

    @Override
    public void onSyncData(Bundle bundle) {
        // The bundle is handled later on the worker thread, not on the caller's thread. Changed
        // profiles are pulled before pending data is pushed.
        handler.obtainMessage(101, bundle).sendToTarget();
        handler.obtainMessage(100, bundle).sendToTarget();
    }

    /**
     * Profiles 1 to 3 are cast to their concrete source to call startSync. Only the other
     * registered profiles go through pushProfile.
     */
    private void applyPendingSync(Bundle args) {
        for (int i = 0; i < syncers.size(); i++) {
            int profileId = syncers.keyAt(i);
            if (hasPendingSync(profileId, args)) {
                switch (profileId) {
                    case 1:
                        ((BillSyncSource) syncers.get(profileId)).startSync(args);
                        break;
                    case 2:
                        ((BalanceRecordSync) syncers.get(profileId)).startSync(args);
                        break;
                    case 3:
                        ((EmailSyncSource) syncers.get(profileId)).startSync(args);
                        break;
                    default:
                        pushProfile(profileId, args);
                        break;
                }
            }
        }
    }

    private void pushChangedProfiles(Bundle bundle) {
        for (int i = 0; i < syncers.size(); i++) {
            int profileId = syncers.keyAt(i);
            if (isAnchorChanged(profileId, bundle)) {
                switch (profileId) {
                    case 1:
                        syncers.get(profileId);
                        break;
                    case 2:
                        syncers.get(profileId);
                        break;
                    case 3:
                        syncers.get(profileId);
                        break;
                    default:
                        pullProfile(profileId, null, bundle);
                        break;
                }
            }
        }
    }

    private void pushProfile(int type, Bundle args) {
        // Policy 0 loads every item and any other policy only new ones. Either way, each load
        // flags the items as syncing in the store.
        int policy = args.getInt("sync_up_policy");
        SyncSource syncer = syncers.get(type);
        List<gu> items;
        if (policy == 0) {
            items = syncer.loadUpdatedItems();
        } else {
            items = syncer.loadNewItems();
        }
        ProfileSyncService profiles = (ProfileSyncService) context.getServices().getService(20);
        for (gu record : items) {
            String id = syncer.getItemId(record);
            // Items with an empty id or a null serialized buffer are not written.
            if (!TextUtils.isEmpty(id)) {
                byte[] buf = ModelConverter.serialize(record);
                if (buf != null) {
                    profiles.putRecord(type, id, buf);
                }
            }
        }
        // After writing, every loaded item is given to applyLocalChanges as successful, and the
        // failed list is empty.
        syncer.applyLocalChanges(items, new ArrayList<gu>());
    }

    private void pullProfile(int profileId, List<String> filters, Bundle args) {
        ProfileSyncService profiles = (ProfileSyncService) context.getServices().getService(20);
        // With no filters, every record key of the profile is read, and keys whose buffer is null
        // are dropped.
        if (CommonUtils.isEmpty(filters)) {
            filters = profiles.getRecordKeys(profileId);
        }
        if (!CommonUtils.isEmpty(filters)) {
            List<byte[]> bufs = new ArrayList<>();
            for (String key : filters) {
                byte[] buf = profiles.getRecord(profileId, key);
                if (buf != null) {
                    bufs.add(buf);
                }
            }
            syncers.get(profileId).mergeServerItems(bufs, new ArrayList());
            // The anchor is saved only when at least one key existed, so a profile with no records
            // is compared again on the next pass.
            updateAnchor(profileId);
        }
    }
}
