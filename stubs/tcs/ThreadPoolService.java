// Stand-in for the host app's SDK: the host's thread pool and handler threads (service 4).
package tcs;

import android.os.HandlerThread;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ThreadPoolService {

    private static HandlerThread workerThread;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final List<HandlerThread> handlerThreads = new CopyOnWriteArrayList<>();

    /** Runs task on a pool thread named name. */
    public void addTask(Runnable task, String name) {
        pool.execute(() -> {
            Thread.currentThread().setName(name);
            task.run();
        });
    }

    /** A new, not yet started handler thread. */
    public HandlerThread newHandlerThread(String name) {
        HandlerThread thread = new HandlerThread(name);
        handlerThreads.add(thread);
        return thread;
    }

    /** The host's shared worker thread, started. */
    public static synchronized HandlerThread getWorkerThread() {
        if (workerThread == null) {
            workerThread = new HandlerThread("HostWorker");
            workerThread.start();
        }
        return workerThread;
    }

    /**
     * Stops the pool, the handler threads it made (letting each finish its current message, which
     * may wait for the network for some seconds) and the shared worker thread.
     */
    public void shutdown() {
        pool.shutdownNow();
        try {
            pool.awaitTermination(15, TimeUnit.SECONDS);
            for (HandlerThread thread : handlerThreads) {
                thread.quit();
                thread.join(15000);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        synchronized (ThreadPoolService.class) {
            if (workerThread != null) {
                workerThread.quit();
                workerThread = null;
            }
        }
    }
}
