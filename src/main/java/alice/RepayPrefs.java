/*
 * Stores repayment sequence numbers and ids as integers in the "repay_pref" preference store, one
 * key per setter and getter pair. Each getter except getLastServationRepaySeqno returns 0 when its
 * key is missing.
 */
package alice;

import meri.pluginsdk.PluginContext;

import tcs.ProviderFactory;
import tcs.PreferenceStore;

public class RepayPrefs {
    private PreferenceStore prefs;

    public RepayPrefs(PluginContext ctx) {
        prefs = ((ProviderFactory) ctx.getServices().getService(9)).getPreferences("repay_pref");
    }

    public void setLastRepaySeqno(int seqno) {
        prefs.putInt("last_repay_seqno", seqno);
    }

    public int getLastRepaySeqno() {
        return prefs.getInt("last_repay_seqno", 0);
    }

    public void setCreditPaymentsId(int id) {
        prefs.putInt("credit_payments_id", id);
    }

    public int getCreditPaymentsId() {
        return prefs.getInt("credit_payments_id", 0);
    }

    public void setLastServationRepaySeqno(int seqno) {
        prefs.putInt("last_servation_repay_seqno", seqno);
    }

    public int getLastServationRepaySeqno() {
        // Uses the one-argument getInt, so the value for a missing key comes from the store rather
        // than from this class.
        return prefs.getInt("last_servation_repay_seqno");
    }

    public void setPlanRepayId(int id) {
        prefs.putInt("plan_repay_id", id);
    }

    public int getPlanRepayId() {
        return prefs.getInt("plan_repay_id", 0);
    }
}
