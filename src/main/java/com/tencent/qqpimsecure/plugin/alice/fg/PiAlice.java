/*
 * Foreground plugin that builds the bill-reminder pages and desktop dialogs and turns incoming SMS
 * into saved bills, balances and pay-off popups. onCreate stores the plugin context, initialises
 * BillService, EmailManager, CreditRepayManager and RepayReminderManager, then sets the
 * initialized flag. createPage, createDialog and handleForegroundRequest check that flag, so they
 * yield null or do nothing before onCreate finishes and after onDestroy. An SMS request goes to
 * BillService, whose callback filters bills against pay-offs before handing bills and balances to
 * ReminderNotifier and showing one dialog per pay-off. Two selectors pick a credit-card reminder
 * by interest and feed the main-card text in handleSyncRequest.
 */
package com.tencent.qqpimsecure.plugin.alice.fg;

import alice.AlicePreferences;
import alice.BillDbPlugin;
import alice.BillService;
import alice.CreditRepayManager;
import alice.EmailManager;
import alice.PluginInstance;
import alice.RepayReminderManager;
import alice.ReminderNotifier;
import alice.BillUtils;
import alice.CommonUtils;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.qqpimsecure.plugin.alice.R;
import com.tencent.qqpimsecure.plugin.alice.model.BalanceRecord;
import com.tencent.qqpimsecure.plugin.alice.model.BillDetailInfo;
import com.tencent.qqpimsecure.plugin.alice.model.BillPayOffInfo;
import com.tencent.qqpimsecure.plugin.alice.model.ReminderInfo;
import com.tencent.qqpimsecure.plugin.alice.model.WxPlanRepayInfo;
import com.tencent.qqpimsecure.plugin.alice.ui.BalanceRecordEditDialog;
import com.tencent.qqpimsecure.plugin.alice.ui.BalanceRecordEditPage;
import com.tencent.qqpimsecure.plugin.alice.ui.BankBillPopupDialog;
import com.tencent.qqpimsecure.plugin.alice.ui.BillPayOffDialog;
import com.tencent.qqpimsecure.plugin.alice.ui.BillPopupDialog;
import com.tencent.qqpimsecure.plugin.alice.ui.BillTypePage;
import com.tencent.qqpimsecure.plugin.alice.ui.PlanRepayFailedDialog;
import com.tencent.qqpimsecure.plugin.alice.ui.ProfitPopupDialog;
import com.tencent.qqpimsecure.plugin.alice.ui.RepayPopupDialog;
import com.tencent.qqpimsecure.plugin.alice.ui.CreditReminderDetailPage;
import com.tencent.qqpimsecure.plugin.alice.ui.CreditConsumeDetailPage;
import com.tencent.qqpimsecure.plugin.alice.ui.CreditReminderDetailPage2;
import com.tencent.qqpimsecure.plugin.alice.ui.ConsumeDetailPage;
import com.tencent.qqpimsecure.plugin.alice.ui.EmailManagePage;
import com.tencent.qqpimsecure.plugin.alice.ui.SmsPermissionPage;
import com.tencent.qqpimsecure.plugin.alice.ui.ManualSmsInsertPage;
import com.tencent.qqpimsecure.plugin.alice.ui.AliceMainPage;
import com.tencent.qqpimsecure.plugin.alice.ui.ReminderPopupFrame;
import com.tencent.qqpimsecure.plugin.alice.ui.ReminderEditView;
import com.tencent.qqpimsecure.plugin.alice.ui.RepayRecordPage;
import com.tencent.qqpimsecure.plugin.alice.ui.EmailSettingsPage;
import com.tencent.qqpimsecure.plugin.alice.ui.SmsPermissionPage2;
import com.tencent.qqpimsecure.plugin.alice.ui.SmsSampleTestFrame;
import com.tencent.qqpimsecure.plugin.alice.ui.SmsSimChooserActivity;
import com.tencent.qqpimsecure.plugin.alice.ui.PluginFrameActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import meri.pluginsdk.DatabaseTable;
import meri.pluginsdk.ForegroundPlugin;
import meri.pluginsdk.PluginCallbacks;
import meri.pluginsdk.PluginContext;
import meri.service.aresengine.model.SmsEntity;

import tcs.StatReporter;

import uilib.components.DesktopBaseView;
import uilib.frame.BasePage;

public class PiAlice extends ForegroundPlugin {
    /**
     * Written only under the class lock, and read through the synchronized getInstance; null
     * before onCreate and after onDestroy.
     */
    private static volatile PiAlice instance = null;
    /**
     * Guards page, dialog and request handling; set after all four managers are initialised and
     * cleared after they are destroyed.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);

    public static synchronized PiAlice getInstance() {
        return instance;
    }

    /**
     * The plugin context goes to PluginInstance before any manager is initialised. initialized is
     * raised only after all four init calls return.
     */
    public void onCreate(PluginContext masterContext) {
        super.onCreate(masterContext);
        synchronized (PiAlice.class) {
            instance = this;
        }

        PluginInstance.getInstance().setPluginContext(masterContext);
        BillService.init(this);
        EmailManager.init(this);
        CreditRepayManager.init(this);
        RepayReminderManager.init(this);
        this.initialized.set(true);
        // The first load time is written once: a stored value above 0 is kept on later creations.
        if (AlicePreferences.getInstance().getFirstLoadTime() <= 0L) {
            AlicePreferences.getInstance().setFirstLoadTime(System.currentTimeMillis());
        }

        // Reports 1 or 0 for the balance popup switch on every creation; the second report is sent
        // only when the EULA was accepted.
        StatReporter.reportValue(PluginInstance.getInstance().getPluginContext(), 264346, AlicePreferences.getInstance().isBalancePopupOn() ? 1 : 0);
        if (AlicePreferences.getInstance().isEulaAccepted()) {
            StatReporter.reportValue(PluginInstance.getInstance().getPluginContext(), 264648, 1);
        }

    }

    /**
     * Managers are destroyed in the same order they were initialised, then PluginInstance is
     * released and the flag and instance cleared before the base teardown.
     */
    public void onDestroy() throws Exception {
        BillService.destroy();
        EmailManager.destroy();
        CreditRepayManager.destroy();
        RepayReminderManager.destroy();
        PluginInstance.release();
        this.initialized.set(false);
        synchronized (PiAlice.class) {
            instance = null;
        }

        super.onDestroy();
    }

    /**
     * Returns null when not initialised or when actionId has no case. The entry source comes from
     * the intent extra "alice_enter_source".
     */
    public BasePage createPage(int actionId, Activity activity) {
        BasePage page = null;
        if (this.initialized.get()) {
            String from = null;
            if (activity.getIntent() != null) {
                from = activity.getIntent().getStringExtra("alice_enter_source");
            }

            // Only the main page id gets a default source: opening 19202049 without the extra
            // reports "main_card", while other pages without a source report nothing.
            if (TextUtils.isEmpty(from) && actionId == 19202049) {
                from = "main_card";
            }

            if (!TextUtils.isEmpty(from)) {
                StatReporter.reportWithParam(this.getPluginContext(), 263160, from, 4);
            }

            switch (actionId) {
                case 19202049:
                    page = new AliceMainPage(activity);
                    break;
                case 19202050:
                    page = new ReminderPopupFrame(activity);
                    break;
                case 19202051:
                    page = new CreditReminderDetailPage(activity);
                    break;
                case 19202052:
                    page = new ReminderEditView(activity);
                    break;
                case 19202053:
                    page = new RepayRecordPage(activity);
                    break;
                case 19202056:
                    page = new BillTypePage(activity);
                    break;
                case 19202057:
                    page = new SmsPermissionPage(activity);
                    break;
                case 19202058:
                    page = new SmsSampleTestFrame(activity);
                    break;
                case 19202059:
                    page = new ManualSmsInsertPage(activity);
                    break;
                case 19202061:
                    page = new BalanceRecordEditPage(activity);
                    break;
                case 19202062:
                    page = new CreditConsumeDetailPage(activity);
                    break;
                case 19202063:
                    page = new CreditReminderDetailPage2(activity);
                    break;
                case 19202064:
                    page = new ConsumeDetailPage(activity);
                    break;
                case 19202065:
                    page = new EmailSettingsPage(activity);
                    break;
                case 19202066:
                    page = new PluginFrameActivity(activity);
                    break;
                case 19202067:
                    page = new EmailManagePage(activity);
                    break;
                case 19202068:
                    page = new SmsSimChooserActivity(activity);
                    break;
                case 19202069:
                    page = new SmsPermissionPage2(activity);
                    break;
                default:
                    break;
            }
        }

        return page;
    }

    /**
     * Maps each dialog id to its view, passing param on unchanged; it returns null before
     * initialisation or for an unknown id. postBillPayOffs, showRepayReminder and
     * showProfitReminder use 19202070, 19202071 and 19202072 from this table.
     */
    public DesktopBaseView createDialog(int actionId, Bundle param, Activity activity) {
        DesktopBaseView dialog = null;
        if (this.initialized.get()) {
            switch (actionId) {
                case 19202054:
                    dialog = new BillPopupDialog(param, activity);
                    break;
                case 19202055:
                    dialog = new BankBillPopupDialog(param, activity);
                    break;
                case 19202060:
                    dialog = new BalanceRecordEditDialog(param, activity);
                    break;
                case 19202070:
                    dialog = new BillPayOffDialog(param, activity);
                    break;
                case 19202071:
                    dialog = new RepayPopupDialog(param, activity);
                    break;
                case 19202072:
                    dialog = new ProfitPopupDialog(param, activity);
                    break;
                case 19202073:
                    dialog = new PlanRepayFailedDialog(param, activity);
                    break;
                default:
                    break;
            }
        }

        return dialog;
    }

    public void handleForegroundRequest(Bundle req, PluginCallbacks.AsyncRequestCallback runningNotify) {
        if (this.initialized.get() && req != null) {
            switch (req.getInt("todo")) {
                case 19202049:
                    SmsEntity smsInfo = req.getParcelable("sms");
                    // The callback removes bills matched by a pay-off, then saves the remaining
                    // bills and balances and shows the pay-offs; each of the three steps is
                    // skipped for an empty list.
                    BillService.getInstance().loadBillFromSms(smsInfo, new BillService.BillCallback() {
                        public void onQueryResult(int errorCode, List<BillDetailInfo> billList, List<BalanceRecord> balanceList, List<BillPayOffInfo> payOffList) {
                            // Bills already covered by a pay-off are not saved again
                            for (BillPayOffInfo payOffInfo : payOffList) {
                                // Matching is by uuid only. Every bill that has a pay-off in this
                                // batch is dropped, whatever its amount or date.
                                Iterator<BillDetailInfo> lstDetailIter = billList.iterator();

                                while (lstDetailIter.hasNext()) {
                                    BillDetailInfo detailInfo = lstDetailIter.next();
                                    // A null bill, or a pay-off without detail, is left in the
                                    // list.
                                    if (detailInfo != null && payOffInfo.detail != null && detailInfo.uuid.equals(payOffInfo.detail.uuid)) {
                                        lstDetailIter.remove();
                                    }
                                }
                            }

                            if (!CommonUtils.isEmpty(billList)) {
                                PiAlice.this.saveBillDetails(billList);
                            }

                            if (!CommonUtils.isEmpty(balanceList)) {
                                PiAlice.this.saveBalanceRecords(balanceList);
                            }

                            if (!CommonUtils.isEmpty(payOffList)) {
                                PiAlice.this.postBillPayOffs(payOffList);
                            }
                        }
                    });
                    // Called right after loadBillFromSms, whatever the bill callback later
                    // receives.
                    EmailManager.getInstance().onSmsReceived(smsInfo);
                    break;
                case 19202051:
                    BillService.getInstance().loadAllBills(new BillService.BillCallback() {
                        public void onQueryResult(int errorCode, List<BillDetailInfo> billList, List<BalanceRecord> balanceList, List<BillPayOffInfo> payOffList) {
                            CommonUtils.isEmpty(billList);
                            CommonUtils.isEmpty(balanceList);
                        }
                    });
            }
        }

    }

    public int handleSyncRequest(int method, Bundle param, Bundle result) {
        if (param != null && result != null) {
            switch (param.getInt("todo")) {
                case 7799048:
                    try {
                        String value = PluginInstance.getInstance().getString(R.string.d9);
                        String buttonText = PluginInstance.getInstance().getString(R.string.d_);
                        // Precedence: the isMainHbTips texts, plus the "jrYWgg" and "Ni7KzQ"
                        // values, win first. The repay texts apply only when findBestRepayReminder
                        // finds a reminder. Otherwise the default d9 and d_ strings stay.
                        if (AlicePreferences.getInstance().isMainHbTips()) {
                            value = PluginInstance.getInstance().getString(R.string.dc);
                            buttonText = PluginInstance.getInstance().getString(R.string.dd);
                            result.putInt("jrYWgg", 3);
                            result.putInt("Ni7KzQ", R.drawable.av);
                        } else if (this.findBestRepayReminder() != null) {
                            value = PluginInstance.getInstance().getString(R.string.da);
                            buttonText = PluginInstance.getInstance().getString(R.string.db);
                        }

                        result.putString("6y2phw", value);
                        result.putString("VEaCBQ", buttonText);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }

            return 0;
        } else {
            return -3;
        }
    }

    /**
     * Writes nothing itself. For each bill it looks up the reminder by bill type and accountUuid and
     * passes it to one shared notifier.
     */
    private void saveBillDetails(List<BillDetailInfo> billList) {
        ReminderNotifier reminderHandler = new ReminderNotifier(this);
        Iterator<BillDetailInfo> iterator = billList.iterator();

        while (iterator.hasNext()) {
            BillDetailInfo billDetailInfo = iterator.next();
            ReminderInfo reminderInfo = BillService.getInstance().findReminder(billDetailInfo.billType, billDetailInfo.accountUuid, null);
            reminderHandler.onReminderChanged(reminderInfo);
        }

    }

    /**
     * One notifier instance is shared across all records, and each record is passed to it in list
     * order.
     */
    private void saveBalanceRecords(List<BalanceRecord> balanceRecords) {
        ReminderNotifier reminderHandler = new ReminderNotifier(this);
        Iterator<BalanceRecord> iterator = balanceRecords.iterator();

        while (iterator.hasNext()) {
            BalanceRecord record = iterator.next();
            reminderHandler.onBalanceRecordSaved(record);
        }

    }

    /**
     * Posts a separate desktop view for each pay-off, with the pay-off under "bill_pay_off_info";
     * a list of three yields three views.
     */
    private void postBillPayOffs(List<BillPayOffInfo> infos) {
        Iterator<BillPayOffInfo> iterator = infos.iterator();

        while (iterator.hasNext()) {
            BillPayOffInfo payOffInfo = iterator.next();
            Bundle bundle = new Bundle();
            bundle.putParcelable("bill_pay_off_info", payOffInfo);
            this.showDesktopView(19202070, bundle);
        }

    }

    /**
     * Declares the same BillDbPlugin table as the background plugin.
     */
    public List<DatabaseTable> getDatabaseTables() {
        ArrayList<DatabaseTable> tables = new ArrayList();
        tables.add(new BillDbPlugin());
        return tables;
    }

    /**
     * Both show methods put the reminder under "reminder_info"; only the view id differs.
     */
    public void showRepayReminder(ReminderInfo reminder) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("reminder_info", reminder);
        this.showDesktopView(19202071, bundle);
    }

    public void showProfitReminder(ReminderInfo reminder) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("reminder_info", reminder);
        this.showDesktopView(19202072, bundle);
    }

    /**
     * Returns the reminder with the highest positive interest among those 0 to 14 days past their
     * bill day, due in 3 or more days, without a matching repay record and not paid. It returns
     * null when none qualifies, including when every interest is 0 or below.
     */
    public ReminderInfo findBestRepayReminder() {
        List<ReminderInfo> reminders = BillService.getInstance().getCreditCardReminders();
        long nowMillis = System.currentTimeMillis();
        float maxInterest = 0.0F;
        ReminderInfo bestReminder = null;
        Iterator<ReminderInfo> iterator = reminders.iterator();

        while (iterator.hasNext()) {
            ReminderInfo reminder = iterator.next();
            if (reminder != null) {
                long dueTime = BillUtils.getDueTimeMillis(reminder);
                float billAmount = BillUtils.getBillAmount(reminder);
                long daysDiff = BillUtils.daysSinceBillDay(reminder.account.bankId, dueTime, nowMillis);
                // False only for NaN, so a reminder without a usable bill amount is skipped.
                if (billAmount == billAmount) {
                    List<WxPlanRepayInfo> records = RepayReminderManager.getInstance().getRecordsForDetail(reminder.detail);
                    WxPlanRepayInfo repayRecord = RepayReminderManager.getInstance().selectBestRecord(records);
                    long daysDue = BillUtils.getDaysUntilBill(reminder);
                    if (daysDiff >= 0L && daysDiff <= 14L && daysDue >= 3L && !BillUtils.isAmountMatch(repayRecord, reminder) && !BillUtils.isPaid(reminder)) {
                        float interest = BillUtils.computeInterest(reminder);
                        // A NaN interest is skipped, since every comparison with NaN is false.
                        if (interest != interest) {
                            continue;
                        }

                        // Only a strictly higher interest replaces the best; otherwise reminder is
                        // reset to the current best, so the assignment below keeps it. Interests
                        // 5, 5, 8 yield the second 8; the tie on 5 keeps the first.
                        if (interest > maxInterest) {
                            maxInterest = interest;
                        } else {
                            reminder = bestReminder;
                        }

                        bestReminder = reminder;
                    }
                }
            }
        }

        return bestReminder;
    }

    // Highest-interest reminder, preferring unpaid ones due in three or more days, then other unpaid ones,
    // then the rest; reminders without a bill amount come last.
    public ReminderInfo findPriorityReminder() {
        // Returns null for a null or empty list.
        List<ReminderInfo> reminders = BillService.getInstance().getCreditCardReminders();
        if (reminders != null && reminders.size() > 0) {
            float bestScore1 = 0.0F;
            float bestScore2 = 0.0F;
            float bestScore3 = 0.0F;
            float bestScore4 = 0.0F;
            ReminderInfo bestReminder1 = null;
            ReminderInfo bestReminder2 = null;
            ReminderInfo bestReminder3 = null;
            ReminderInfo bestReminder4 = null;
            ReminderInfo bestReminder5 = null;

            for (ReminderInfo reminder : reminders) {
                if (reminder == null) {
                    continue;
                }

                // The first reminder with a NaN amount is kept as the last resort; later NaN ones
                // are ignored.
                float amount = BillUtils.getBillAmount(reminder);
                if (amount != amount) {
                    if (bestReminder5 == null) {
                        bestReminder5 = reminder;
                    }
                    continue;
                }

                List<WxPlanRepayInfo> records = RepayReminderManager.getInstance().getRecordsForDetail(reminder.detail);
                WxPlanRepayInfo record = RepayReminderManager.getInstance().selectBestRecord(records);
                long daysUntil = BillUtils.getDaysUntilBill(reminder);
                float score;
                // Tier 1 needs 3 or more days left and no matching repay record and not paid. Tier
                // 2 takes the other unpaid, unmatched ones. Tier 3 takes the matched or paid ones
                // with 3 or more days left. Tier 4 takes everything else.
                if (daysUntil >= 3L && !BillUtils.isAmountMatch(record, reminder) && !BillUtils.isPaid(reminder)) {
                    score = BillUtils.computeInterest(reminder);
                    if (score != score) {
                        continue;
                    }

                    // Each tier keeps its first strictly highest positive score, and a score of 0
                    // or below never enters a tier. For tier 1 scores 5, 3 and 8, the pick goes 5,
                    // stays 5, then becomes 8.
                    if (score > bestScore1) {
                        bestScore1 = score;
                    } else {
                        reminder = bestReminder1;
                    }

                    bestReminder1 = reminder;
                } else if (!BillUtils.isAmountMatch(record, reminder) && !BillUtils.isPaid(reminder)) {
                    score = BillUtils.computeInterest(reminder);
                    if (score != score) {
                        continue;
                    }

                    if (score > bestScore2) {
                        bestScore2 = score;
                    } else {
                        reminder = bestReminder2;
                    }

                    bestReminder2 = reminder;
                } else if (daysUntil >= 3L) {
                    score = BillUtils.computeInterest(reminder);
                    if (score != score) {
                        continue;
                    }

                    if (score > bestScore3) {
                        bestScore3 = score;
                    } else {
                        reminder = bestReminder3;
                    }

                    bestReminder3 = reminder;
                } else {
                    score = BillUtils.computeInterest(reminder);
                    if (score != score) {
                        continue;
                    }

                    if (score > bestScore4) {
                        bestScore4 = score;
                    } else {
                        reminder = bestReminder4;
                    }

                    bestReminder4 = reminder;
                }
            }

            // The first non-empty tier wins, in order 1 to 4, then the NaN-amount fallback; a lone
            // tier-4 reminder with interest 2 beats a NaN one.
            if (bestReminder1 != null) {
                return bestReminder1;
            } else if (bestReminder2 != null) {
                return bestReminder2;
            } else {
                return bestReminder3 != null ? bestReminder3 : (bestReminder4 != null ? bestReminder4 : bestReminder5);
            }
        } else {
            return null;
        }
    }
}
