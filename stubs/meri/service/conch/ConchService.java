// Stand-in for the host app's SDK: the conch service (service 17), which hands server pushes to plugins.
package meri.service.conch;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import tcs.gu;

/**
 * The maker's push server can't be had: push() injects a push as the server would send it, and
 * the plugin's reports are kept for whoever injected it.
 */
public class ConchService {

    public interface ConchListener {
        void onPush(ConchPushInfo info);
    }

    /** The command of a push and its struct bytes. */
    public static class Conch {
        public int cmdId;
        public byte[] payload;
    }

    public static class ConchPushInfo {
        public Conch conch;
    }

    private final SparseArray<ConchListener> listeners = new SparseArray<>();
    private final List<int[]> reports = new ArrayList<>();

    public synchronized void register(List<Integer> cmdIds, ConchListener listener) {
        for (int cmdId : cmdIds) {
            listeners.put(cmdId, listener);
        }
    }

    public synchronized void unregister(List<Integer> cmdIds) {
        for (int cmdId : cmdIds) {
            listeners.remove(cmdId);
        }
    }

    /** result: 1 done, 3 failed. */
    public synchronized void reportResult(ConchPushInfo info, int phase, int result) {
        reports.add(new int[] {info.conch.cmdId, phase, result});
    }

    /** Delivers a push of cmdId carrying the encoded struct; false when no plugin listens to cmdId. */
    public boolean push(int cmdId, gu struct) {
        ConchListener listener;
        synchronized (this) {
            listener = listeners.get(cmdId);
        }
        if (listener == null) {
            return false;
        }
        ConchPushInfo info = new ConchPushInfo();
        info.conch = new Conch();
        info.conch.cmdId = cmdId;
        info.conch.payload = struct.toByteArray("UTF-8");
        listener.onPush(info);
        return true;
    }

    /** Each report as {cmdId, phase, result}, oldest first. */
    public synchronized List<int[]> getReports() {
        return new ArrayList<>(reports);
    }
}
