// Stand-in for the host app's SDK: the network service (service 5), with stand-ins for the maker's servers.
package tcs;

import android.util.SparseArray;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The maker's servers can't be had. A request goes out in the struct format to the Server
 * registered for its command and the reply comes back decoded into the template, on a worker
 * thread. With no Server for the command the request fails as offline.
 */
public class NetworkService {

    /** A server stand-in: the reply to a request, or null for no reply body. */
    public interface Server {
        gu handle(int cmdId, byte[] request) throws Exception;
    }

    public static final int ERR_OFFLINE = -4;
    public static final int ERR_TIMEOUT = -17;
    public static final int ERR_SERVER = -18;
    public static final int ERR_BAD_REPLY = -20;

    private final String guid;
    private final SparseArray<Server> servers = new SparseArray<>();
    private final SparseArray<gu> pushTemplates = new SparseArray<>();
    private final SparseArray<PushListener> pushListeners = new SparseArray<>();
    private final AtomicInteger seqNo = new AtomicInteger();
    private final ExecutorService workers = Executors.newCachedThreadPool();

    /** Server stand-ins set before the host starts; the next service made takes them over. */
    private static final SparseArray<Server> startServers = new SparseArray<>();

    public NetworkService(String guid) {
        this.guid = guid;
        synchronized (startServers) {
            for (int i = 0; i < startServers.size(); i++) {
                servers.put(startServers.keyAt(i), startServers.valueAt(i));
            }
            startServers.clear();
        }
    }

    /** As setServer, for the requests the plugin sends while the host starts it. */
    public static void setStartServer(int cmdId, Server server) {
        synchronized (startServers) {
            startServers.put(cmdId, server);
        }
    }

    /** This device's id at the servers. */
    public String getGuid() {
        return guid;
    }

    /** Registers the server stand-in for cmdId; null takes it away. */
    public synchronized void setServer(int cmdId, Server server) {
        servers.put(cmdId, server);
    }

    private synchronized Server server(int cmdId) {
        return servers.get(cmdId);
    }

    public void sendRequest(int cmdId, gu request, gu template, int flag, NetworkCallback callback) {
        sendRequest(cmdId, request, template, flag, callback, 30000L);
    }

    public void sendRequest(int cmdId, gu request, gu template, int flag, NetworkCallback callback, long timeoutMs) {
        int seq = seqNo.incrementAndGet();
        byte[] data = request.toByteArray("UTF-8");
        Server server = server(cmdId);
        workers.execute(() -> {
            int ret = ERR_OFFLINE;
            gu response = null;
            if (server != null) {
                Future<gu> reply = workers.submit(() -> server.handle(cmdId, data));
                try {
                    gu struct = reply.get(timeoutMs, TimeUnit.MILLISECONDS);
                    response = struct == null ? null : StructCodec.decode(struct.toByteArray("UTF-8"), template, false);
                    ret = struct != null && response == null ? ERR_BAD_REPLY : 0;
                } catch (TimeoutException e) {
                    reply.cancel(true);
                    ret = ERR_TIMEOUT;
                } catch (Exception e) {
                    ret = ERR_SERVER;
                }
            }
            callback.onFinish(seq, ret == 0 ? 10000 + cmdId : cmdId, ret, 0, response);
        });
    }

    public synchronized void registerPush(int cmdId, gu template, int flag, PushListener listener) {
        pushTemplates.put(cmdId, template);
        pushListeners.put(cmdId, listener);
    }

    /** Sends the acknowledgement of a push to the server stand-in of its command. */
    public void sendPushResponse(int seqNo, long pushId, int cmdId, gu body) {
        Server server = server(cmdId);
        if (server != null) {
            try {
                server.handle(cmdId, body.toByteArray("UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Delivers a push of cmdId as the server would send it, decoded into the listener's template.
     * The acknowledgement it returns is also sent on; null when nobody listens or it is not handled.
     */
    public Triple<Long, Integer, gu> push(int cmdId, gu push) {
        PushListener listener;
        gu template;
        synchronized (this) {
            listener = pushListeners.get(cmdId);
            template = pushTemplates.get(cmdId);
        }
        if (listener == null) {
            return null;
        }
        int seq = seqNo.incrementAndGet();
        gu decoded = StructCodec.decode(push.toByteArray("UTF-8"), template, false);
        Triple<Long, Integer, gu> ack = listener.handleRequest(seq, seq, cmdId, decoded);
        if (ack != null) {
            sendPushResponse(seq, ack.first, ack.second, ack.third);
        }
        return ack;
    }

    public void shutdown() {
        workers.shutdownNow();
    }
}
