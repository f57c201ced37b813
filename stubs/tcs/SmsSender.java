// Stand-in for the host app's SDK: sends an SMS through SmsManager.
package tcs;

import android.app.PendingIntent;
import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import java.util.ArrayList;

import meri.pluginsdk.PluginContext;

public class SmsSender {

    /** sim is a slot index, -1 the default SIM; split sends a long text in parts. True when handed to the system. */
    public static boolean send(int sim, String number, String text, PendingIntent sentIntent, boolean split) {
        Context context = PluginContext.getApplicationContext();
        try {
            SmsManager manager = context.getSystemService(SmsManager.class);
            if (sim >= 0) {
                SubscriptionManager subscriptions = context.getSystemService(SubscriptionManager.class);
                SubscriptionInfo info = subscriptions.getActiveSubscriptionInfoForSimSlotIndex(sim);
                if (info == null) {
                    return false;
                }
                manager = manager.createForSubscriptionId(info.getSubscriptionId());
            } else if (SmsManager.getDefaultSmsSubscriptionId() != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
                // The default SIM's own manager sends as the default one does, and can split a text without the phone service
                manager = manager.createForSubscriptionId(SmsManager.getDefaultSmsSubscriptionId());
            }
            if (split) {
                ArrayList<PendingIntent> sentIntents = new ArrayList<>();
                sentIntents.add(sentIntent);
                manager.sendMultipartTextMessage(number, null, manager.divideMessage(text), sentIntents, null);
            } else {
                manager.sendTextMessage(number, null, text, sentIntent, null);
            }
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }
}
