// Stand-in for the host app's SDK: the device's SIM cards, over TelephonyManager and SubscriptionManager.
package app.message;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

public class SimCardManager {

    private final Context context;

    SimCardManager(Context context) {
        this.context = context;
    }

    public boolean isMultiSim() {
        return context.getSystemService(TelephonyManager.class).getActiveModemCount() > 1;
    }

    /** The slot indexes of the active SIM cards; empty without the phone-state permission. */
    public ArrayList<Integer> getSimList(Context context) {
        ArrayList<Integer> slots = new ArrayList<>();
        try {
            List<SubscriptionInfo> infos = context.getSystemService(SubscriptionManager.class).getActiveSubscriptionInfoList();
            if (infos != null) {
                for (SubscriptionInfo info : infos) {
                    slots.add(info.getSimSlotIndex());
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return slots;
    }
}
