/*
 * Gives typed read and write access to one named preference store that the plugin's service list
 * supplies, and holds it in a single lazily created shared instance. Each setting is a key with a
 * getter that supplies a default when the key is unset, and a setter that writes through at once.
 * Only the EULA flag is also cached in memory. The balance close counter uses -1 as a "stopped"
 * marker, which the popup toggle and the reset both write.
 */
package alice;

import tcs.PreferenceStore;
import tcs.ProviderFactory;

public class AlicePreferences {
    private static AlicePreferences instance;
    private PreferenceStore prefs;
    private final String preferenceName = "AlicePreference";
    private final String firstUseKey = "is_first_use";
    private final String eulaKey = "is_eula";
    private final String dueAdvanceDayKey = "popup_due_advance_day";
    private final String dueLimitTimeKey = "popup_due_limit_time";
    private final String dueConditionKey = "popup_due_condition";
    private final String newLimitTimeKey = "popup_new_limit_time";
    private final String newConditionKey = "popup_new_condition";
    private final String firstBalancePopupKey = "is_first_balance_popup";
    private final String balancePopupOnKey = "is_balance_popup_on";
    private final String balanceCloseTimesKey = "balance_close_times";
    private final String firstLoadTimeKey = "alice_first_load_time";
    private final String autoShowEulaKey = "auto_show_eula_page";
    private final String guideCircleMenuKey = "guide_circle_menu";
    private final String jsFileUpdateTimeKey = "js_file_update_time";
    private final String mailDialogCountKey = "auto_show_mail_dialog_count";
    private final String mailDialogLastTimeKey = "auto_show_mail_dialog_last_time";
    private final String reportSmsKey = "report_sms";
    private final String profitRateKey = "profit_rate";
    private final String profitRateRequestTimeKey = "request_profit_rate_last_time";
    private final String payGuideCountKey = "auto_show_pay_guide_count";
    private final String payGuideLastTimeKey = "auto_show_pay_guide_last_time";
    private final String profitDialogLastTimeKey = "show_profit_dialog_last_time";
    private final String profitDialogCountKey = "show_profit_dialog_count";
    private final String aliceVersionKey = "alice_version";
    private final String mainHbTipsKey = "show_main_hb_tips";
    private final String bonusDialogCountKey = "show_bonus_dialog_count";
    private final String bonusDialogLastTimeKey = "show_bonus_dialog_last_time";
    private final String bonusNewBillKey = "has_show_bonus_new_bill";
    // -1 until read from the store, then 1 (accepted) or 0
    private int eulaState;
    
    public AlicePreferences() {
        eulaState = -1;
        // The store is looked up through whatever the service list returns for id 9, cast to
        // ProviderFactory, so PluginInstance and its services must be ready before the first
        // getInstance call. Otherwise construction fails.
        prefs = ((ProviderFactory) PluginInstance.getInstance().getServices().getService(9)).getPreferences("AlicePreference");
    }
    
    public static AlicePreferences getInstance() {
        // The first call builds the instance. Every later call returns that same object, so the
        // store lookup and the EULA cache happen once per instance.
        if (instance == null) {
            instance = new AlicePreferences();
        }
        return instance;
    }
    
    public boolean isEulaAccepted() {
        if (eulaState == -1) {
            // Only the first call reads the store. Later calls return the cached 1 or 0, so a
            // change to "is_eula" written past setEulaAccepted is not seen until a new instance
            // exists.
            eulaState = (prefs.getBoolean("is_eula", false) ? 1 : 0);
        }
        return eulaState == 1;
    }
    
    /**
     * The cache is updated before the write and regardless of its outcome. As a result,
     * isEulaAccepted reports value even if the store rejects the write, and the store's result is what
     * this method returns.
     */
    public boolean setEulaAccepted(final boolean value) {
        eulaState = (value ? 1 : 0);
        return prefs.setBoolean("is_eula", value);
    }
    
    public int getPopupDueAdvanceDay() {
        // An unset key reads as 2.
        return prefs.getInt("popup_due_advance_day", 2);
    }
    
    public void setPopupDueAdvanceDay(final int value) {
        prefs.putInt("popup_due_advance_day", value);
    }
    
    public String getPopupDueLimitTime() {
        // The due and new limit-time getters share the same default string.
        return prefs.getString("popup_due_limit_time", "2030");
    }
    
    public void setPopupDueLimitTime(final String value) {
        prefs.putString("popup_due_limit_time", value);
    }
    
    public int getPopupDueCondition() {
        // The due and new condition values both read as 0 when unset.
        return prefs.getInt("popup_due_condition", 0);
    }
    
    public void setPopupDueCondition(final int value) {
        prefs.putInt("popup_due_condition", value);
    }
    
    public String getPopupNewLimitTime() {
        return prefs.getString("popup_new_limit_time", "2030");
    }
    
    public void setPopupNewLimitTime(final String value) {
        prefs.putString("popup_new_limit_time", value);
    }
    
    public int getPopupNewCondition() {
        return prefs.getInt("popup_new_condition", 0);
    }
    
    public void setPopupNewCondition(final int value) {
        prefs.putInt("popup_new_condition", value);
    }
    
    public boolean isFirstBalancePopup() {
        // The flag reads true until markBalancePopupShown stores false. No code here sets it back
        // to true, so the first-popup state is one-way.
        return prefs.getBoolean("is_first_balance_popup", true);
    }
    
    public void markBalancePopupShown() {
        prefs.setBoolean("is_first_balance_popup", false);
    }
    
    public boolean isBalancePopupOn() {
        return prefs.getBoolean("is_balance_popup_on", true);
    }
    
    public void setBalancePopupOn(final boolean value) {
        // The close counter is set to -1 before the flag is written, whichever way the popup is
        // switched. After any toggle, incrementBalanceCloseTimes does nothing until something
        // stores a value other than -1.
        prefs.putInt("balance_close_times", -1);
        prefs.setBoolean("is_balance_popup_on", value);
    }
    
    // A stored value of -1 stops the counting
    public void incrementBalanceCloseTimes() {
        // The key is read without a default, so the count for an unset key is whatever the store's
        // one-argument getInt returns. Example: with a stored 2 the next call stores 3, and with
        // -1 nothing is written.
        final int closeTimes = prefs.getInt("balance_close_times");
        if (closeTimes != -1) {
            prefs.putInt("balance_close_times", closeTimes + 1);
        }
    }
    
    public int getBalanceCloseTimes() {
        // The value can be -1 after a reset or toggle, so callers must read it as "counting
        // stopped" and not as a count.
        return prefs.getInt("balance_close_times");
    }
    
    public void resetBalanceCloseTimes() {
        prefs.putInt("balance_close_times", -1);
    }
    
    public long getFirstLoadTime() {
        // 0 is the unset value, which lets callers tell a recorded first-load time from none.
        return prefs.getLong("alice_first_load_time", 0L);
    }
    
    public void setFirstLoadTime(final long value) {
        prefs.putLong("alice_first_load_time", value);
    }
    
    public boolean isAutoShowEula() {
        return prefs.getBoolean("auto_show_eula_page", false);
    }
    
    public void setAutoShowEula(final boolean value) {
        prefs.setBoolean("auto_show_eula_page", value);
    }
    
    public boolean isGuideCircleMenu() {
        return prefs.getBoolean("guide_circle_menu", false);
    }
    
    public void setGuideCircleMenu(final boolean value) {
        prefs.setBoolean("guide_circle_menu", value);
    }
    
    public long getJsFileUpdateTime() {
        // Reads 0 until an update time has been stored.
        return prefs.getLong("js_file_update_time", 0L);
    }
    
    public void setJsFileUpdateTime(final long value) {
        prefs.putLong("js_file_update_time", value);
    }
    
    public int getMailDialogCount() {
        // The mail, pay-guide, profit and bonus dialogs each keep a count and a last-shown time
        // under separate keys. Nothing here updates the pair together, so callers must write both.
        return prefs.getInt("auto_show_mail_dialog_count", 0);
    }
    
    public void setMailDialogCount(final int value) {
        prefs.putInt("auto_show_mail_dialog_count", value);
    }
    
    public long getMailDialogLastTime() {
        // 0 means no time has been recorded yet.
        return prefs.getLong("auto_show_mail_dialog_last_time", 0L);
    }
    
    public void setMailDialogLastTime(final Long value) {
        prefs.putLong("auto_show_mail_dialog_last_time", value);
    }
    
    public boolean isReportSms() {
        // This flag defaults to true, so it is on until it is explicitly set false.
        return prefs.getBoolean("report_sms", true);
    }
    
    public void setReportSms(final boolean value) {
        prefs.setBoolean("report_sms", value);
    }
    
    public long getProfitRate() {
        // When no rate has been stored, the fixed default 273 is returned.
        return prefs.getLong("profit_rate", 273L);
    }
    
    public void setProfitRate(final long value) {
        prefs.putLong("profit_rate", value);
    }
    
    public long getProfitRateRequestTime() {
        return prefs.getLong("request_profit_rate_last_time", 0L);
    }
    
    public void setProfitRateRequestTime(final Long value) {
        prefs.putLong("request_profit_rate_last_time", value);
    }
    
    public int getPayGuideCount() {
        return prefs.getInt("auto_show_pay_guide_count", 0);
    }
    
    public void setPayGuideCount(final int value) {
        prefs.putInt("auto_show_pay_guide_count", value);
    }
    
    public long getPayGuideLastTime() {
        return prefs.getLong("auto_show_pay_guide_last_time", 0L);
    }
    
    public void setPayGuideLastTime(final Long value) {
        prefs.putLong("auto_show_pay_guide_last_time", value);
    }
    
    public int getProfitDialogCount() {
        return prefs.getInt("show_profit_dialog_count", 0);
    }
    
    public void setProfitDialogCount(final int value) {
        prefs.putInt("show_profit_dialog_count", value);
    }
    
    public long getProfitDialogLastTime() {
        return prefs.getLong("show_profit_dialog_last_time", 0L);
    }
    
    public void setProfitDialogLastTime(final Long value) {
        prefs.putLong("show_profit_dialog_last_time", value);
    }
    
    public int getAliceVersion() {
        return prefs.getInt("alice_version", 0);
    }
    
    public void setAliceVersion(final int value) {
        prefs.putInt("alice_version", value);
    }
    
    public boolean isMainHbTips() {
        // The flag reads true until set false. Unlike most setters here, setMainHbTips passes back
        // the store's boolean result.
        return prefs.getBoolean("show_main_hb_tips", true);
    }
    
    public boolean setMainHbTips(final boolean value) {
        return prefs.setBoolean("show_main_hb_tips", value);
    }
    
    public int getBonusDialogCount() {
        return prefs.getInt("show_bonus_dialog_count", 0);
    }
    
    public void setBonusDialogCount(final int value) {
        prefs.putInt("show_bonus_dialog_count", value);
    }
    
    public long getBonusDialogLastTime() {
        return prefs.getLong("show_bonus_dialog_last_time", 0L);
    }
    
    public void setBonusDialogLastTime(final Long value) {
        prefs.putLong("show_bonus_dialog_last_time", value);
    }
    
    public boolean isBonusNewBill() {
        // Unlike the dialog counters, this is a single flag and defaults to false.
        return prefs.getBoolean("has_show_bonus_new_bill", false);
    }
    
    public void setBonusNewBill(final boolean value) {
        prefs.setBoolean("has_show_bonus_new_bill", value);
    }
}
