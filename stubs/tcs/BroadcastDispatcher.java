// Stand-in for the host app's SDK: the host's in-process events and messages (service 8).
package tcs;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Listeners are called on the thread that sends. */
public class BroadcastDispatcher {

    public interface BroadcastListener {
        void onReceive(int eventId, Intent intent);
    }

    public interface MessageListener {
        void onMessage(int tag, int what, Bundle data);
    }

    private final List<Pair<Integer, BroadcastListener>> listeners = new CopyOnWriteArrayList<>();
    private final List<Pair<String, MessageListener>> messageListeners = new CopyOnWriteArrayList<>();

    public void addListener(int eventId, BroadcastListener listener) {
        listeners.add(new Pair<>(eventId, listener));
    }

    /** Removes the listener from every event. */
    public void removeListener(BroadcastListener listener) {
        listeners.removeIf(entry -> entry.second == listener);
    }

    public void addMessageListener(int tag, int what, MessageListener listener) {
        messageListeners.add(new Pair<>(tag + "/" + what, listener));
    }

    public void removeMessageListener(int tag, int what, MessageListener listener) {
        messageListeners.remove(new Pair<>(tag + "/" + what, listener));
    }

    public void sendBroadcast(int eventId, Intent intent) {
        for (Pair<Integer, BroadcastListener> entry : listeners) {
            if (entry.first == eventId) {
                entry.second.onReceive(eventId, intent);
            }
        }
    }

    public void sendMessage(int tag, int what, Bundle data) {
        for (Pair<String, MessageListener> entry : messageListeners) {
            if (entry.first.equals(tag + "/" + what)) {
                entry.second.onMessage(tag, what, data);
            }
        }
    }
}
