/*
 * Runs SMS bill parsing through a local parser and a remote session, and stores each parsed bill.
 * Every query path, and the onSyncResult callback, passes its results through persistEntities
 * before returning them or notifying listeners, so stored rows are updated before callers see the
 * results. The SmsParsePrefs shared with the parser and session hold the timestamp that
 * getLatestTimestamp reads and clearSyncState resets.
 */
package alice;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import meri.pluginsdk.PluginContext;
import meri.service.aresengine.model.SmsEntity;
import com.tencent.qqpimsecure.plugin.alice.model.SmsParseResult;

public class SyncController {

    private final SmsParsePrefs cache;
    private final SmsParseSession remoteLoader;
    private final SmsBillParser smsLoader;
    private final SmsBillDao syncDao;

    private final List<SmsParseListener> listeners;

    /**
     * Joins id and tag with an underscore. For example, id 12 and tag 3 give "12_3".
     */
    static String buildKey(SmsEntity smsEntity) {
        return smsEntity.id + "_" + smsEntity.tag;
    }

    public SyncController(PluginContext pluginContext) {
        cache = new SmsParsePrefs(pluginContext);
        smsLoader = new SmsBillParser(pluginContext, cache, this);
        remoteLoader = new SmsParseSession(pluginContext, cache, this);
        syncDao = new SmsBillDao(pluginContext);
        listeners = new ArrayList<>();
    }

    public long getLatestTimestamp() {
        return cache.getTimestamp();
    }

    public void clearSyncState() {
        cache.resetTimestamp();
    }

    public Pair<Integer, List<SmsParseResult>> querySmsPage(long minTimestamp, int limit, long maxTimestamp) {
        Pair<Integer, List<SmsParseResult>> result = smsLoader.parseSince(minTimestamp, limit);
        persistEntities(result.second);
        return result;
    }

    public Pair<Integer, List<SmsParseResult>> querySmsEntity(SmsEntity smsEntity, long timeout) {
        Pair<Integer, List<SmsParseResult>> result = smsLoader.parseEntity(smsEntity);
        persistEntities(result.second);
        return result;
    }

    /**
     * Merge rule: with no local row, insert. If the local row isLocal, replace it by delete then
     * insert. Otherwise update only when the incoming row is not isLocal, so a result parsed on
     * the device never overwrites one from the server. The count includes every non-null entity, even ones
     * left untouched. A null list returns 0.
     */
    private int persistEntities(List<SmsParseResult> entities) {
        int count = 0;
        if (entities != null) {
            for (SmsParseResult entity : entities) {
                if (entity != null) {
                    // Stored rows are matched to incoming results by dataId.
                    SmsParseResult local = syncDao.findBill(entity.dataId);
                    if (local == null) {
                        syncDao.insertBill(entity);
                    } else if (local.isLocal) {
                        syncDao.deleteBill(local);
                        syncDao.insertBill(entity);
                    } else if (!entity.isLocal) {
                        syncDao.updateBill(entity);
                    }
                    count++;
                }
            }
        }
        return count;
    }

    public Pair<Integer, List<SmsParseResult>> syncPendingSms(long timeout) {
        List<String> pending = syncDao.getLocalIds();
        // With no pending ids, status 3 and a null list are returned and the session is never
        // queried.
        if (CommonUtils.isEmpty(pending)) {
            return new Pair<>(3, null);
        }
        // The pending ids and the caller's timeout go to the remote session. Its results are
        // merged like every other path.
        Pair<Integer, List<SmsParseResult>> result = remoteLoader.queryByIds(pending, timeout);
        persistEntities(result.second);
        return result;
    }

    public Pair<Integer, List<SmsParseResult>> queryAfter(long timeout) {
        Pair<Integer, List<SmsParseResult>> result = remoteLoader.queryAll(timeout);
        persistEntities(result.second);
        return result;
    }

    public void addListener(SmsParseListener listener) {
        // A listener already in the list, judged by equals, is not added again, so each one is
        // notified once per result.
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    void onSyncResult(int status, List<SmsParseResult> entities) {
        // Results are stored before listeners run, so a listener that reads the store sees them.
        persistEntities(entities);
        notifyListeners(status, entities);
    }

    private void notifyListeners(int status, List<SmsParseResult> entities) {
        // Listeners run while the list lock is held, so addListener from another thread waits
        // until the loop ends.
        synchronized (listeners) {
            for (SmsParseListener listener : listeners) {
                listener.onResult(status, entities);
            }
        }
    }
}
