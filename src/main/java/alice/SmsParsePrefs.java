/*
 * Persists SMS parse progress in the "sms_parse_pref" store: the last result sequence number and
 * the latest SMS timestamp seen.
 */
package alice;

import tcs.PreferenceStore;
import tcs.ProviderFactory;

import meri.pluginsdk.PluginContext;

public class SmsParsePrefs
{
    private PreferenceStore store;
    
    public SmsParsePrefs(final PluginContext pluginContext) {
        this.store = ((ProviderFactory)pluginContext.getServices().getService(9)).getPreferences("sms_parse_pref");
    }
    
    public void saveSeqno(final int seqno) {
        this.store.putInt("last_sms_result_seqno", seqno);
    }
    
    public int getSeqno() {
        return this.store.getInt("last_sms_result_seqno");
    }
    
    // Only moves the stored timestamp forward.
    public void saveTimestamp(final long timestamp) {
        // Equal values are rewritten and older ones ignored, so timestamps may arrive in any
        // order.
        if (timestamp >= this.store.getLong("last_sms_timestamp")) {
            this.store.putLong("last_sms_timestamp", timestamp);
        }
    }
    
    /**
     * The only way to move the stored timestamp back, here to 0.
     */
    public void resetTimestamp() {
        this.store.putLong("last_sms_timestamp", 0L);
    }
    
    public long getTimestamp() {
        return this.store.getLong("last_sms_timestamp");
    }
}
