// Stand-in for the host app's SDK: the host's SMS service (service 29); it stores each new SMS, then tells its listeners.
package tcs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.tencent.qqpimsecure.dao.SmsDao;
import com.tencent.qqpimsecure.model.SmsListener;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import meri.service.aresengine.model.SmsEntity;

public class SmsService {

    private final Context context;
    private final SmsDao store;
    private final List<SmsListener> listeners = new CopyOnWriteArrayList<>();
    private BroadcastReceiver receiver;

    public SmsService(Context context, SmsDao store) {
        this.context = context;
        this.store = store;
    }

    /** Starts taking the system's incoming SMS. */
    public synchronized void prepare() {
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
                if (parts == null || parts.length == 0) {
                    return;
                }
                SmsEntity sms = new SmsEntity();
                sms.type = 1;
                sms.phoneNumber = parts[0].getOriginatingAddress();
                sms.date = parts[0].getTimestampMillis();
                StringBuilder body = new StringBuilder();
                for (SmsMessage part : parts) {
                    body.append(part.getMessageBody());
                }
                sms.body = body.toString();
                deliver(sms);
            }
        };
        context.registerReceiver(receiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION), Context.RECEIVER_EXPORTED);
    }

    public void addListener(SmsListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SmsListener listener) {
        listeners.remove(listener);
    }

    /** Stores a new SMS, then offers it to the listeners by priority, the highest first, until one consumes it. */
    public void deliver(SmsEntity sms) {
        sms.id = store.insert(sms);
        List<SmsListener> byPriority = new ArrayList<>(listeners);
        byPriority.sort(Comparator.comparingInt(SmsListener::getPriority).reversed());
        for (SmsListener listener : byPriority) {
            if (listener.onSmsReceived(sms)) {
                return;
            }
        }
    }

    public synchronized void close() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
