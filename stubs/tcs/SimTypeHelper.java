// Stand-in for the host app's SDK: the carrier of a SIM card.
package tcs;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

public class SimTypeHelper {

    /** 0 China Mobile, 1 China Unicom, 2 China Telecom, -1 another or unknown; sim is a slot index, -1 the default SIM. */
    public static int getSimType(Context context, Integer sim) {
        String operator = context.getSystemService(TelephonyManager.class).getSimOperator();
        if (sim != null && sim >= 0) {
            try {
                SubscriptionManager subscriptions = context.getSystemService(SubscriptionManager.class);
                SubscriptionInfo info = subscriptions.getActiveSubscriptionInfoForSimSlotIndex(sim);
                operator = info == null ? null : info.getMccString() + info.getMncString();
            } catch (SecurityException e) {
                operator = null;
            }
        }
        if (operator == null) {
            return -1;
        }
        switch (operator) {
            case "46000": case "46002": case "46004": case "46007": case "46008":
                return 0;
            case "46001": case "46006": case "46009":
                return 1;
            case "46003": case "46005": case "46011":
                return 2;
            default:
                return -1;
        }
    }
}
