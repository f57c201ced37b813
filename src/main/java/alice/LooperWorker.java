/*
 * Runs subclass work on its own named handler thread, started in the constructor; postDelayed
 * queues messages there and the dispatcher hands each payload to onMessage.
 */
package alice;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import meri.pluginsdk.PluginContext;
import tcs.ThreadPoolService;

public abstract class LooperWorker {

	private volatile String mName;
	private volatile Looper looper;
	private volatile MessageDispatcher handler;

	protected LooperWorker(final PluginContext context, final String name) {
		mName = name;
		// service 4 supplies named handler threads
		final ThreadPoolService manager = (ThreadPoolService) context.getServices().getService(4);
		final HandlerThread thread = manager.newHandlerThread(mName);
		thread.start();
		looper = thread.getLooper();
		handler = new MessageDispatcher(looper);
	}

	public synchronized void postDelayed(final int messageId, final Object param,
			final long delayMillis) {
		// While a message with this id is pending, new posts are dropped, so the first param wins;
		// synchronized keeps this check and the send atomic.
		if (!handler.hasMessages(messageId)) {
			final Message msg = handler.obtainMessage();
			msg.what = messageId;
			msg.obj = param;
			handler.sendMessageDelayed(msg, delayMillis);
		}
	}

	protected abstract void onMessage(final Object params);

	private final class MessageDispatcher extends Handler {
		public MessageDispatcher(final Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(final Message msg) {
			// Catching Throwable keeps a failing onMessage from escaping the looper, so later
			// messages still run.
			try {
				LooperWorker.this.onMessage(msg.obj);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

}
