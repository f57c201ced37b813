/*
 * Decides when bill reminder and balance popups are shown as desktop views. A daily repeating
 * alarm at the configured time reaches checkDailyAlarm through onAlarmTriggered, which runs the
 * due-bill check only when the due popup condition is 0. onTimeChanged runs the due-bill check and
 * the flush of queued new-bill reminders when the caller's condition matches a non-zero popup
 * condition and the configured time has passed. onReminderChanged shows new reminders at once or
 * queues them in one preference store. A second store records when each reminder's due dialog was
 * last shown.
 */
package alice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.tencent.qqpimsecure.plugin.alice.model.BalanceRecord;
import com.tencent.qqpimsecure.plugin.alice.model.BillType;
import com.tencent.qqpimsecure.plugin.alice.model.ExpenseCategory;
import com.tencent.qqpimsecure.plugin.alice.model.ReminderInfo;
import com.tencent.qqpimsecure.plugin.alice.model.ReminderStatus;

import java.util.Calendar;
import java.util.List;
import java.util.Set;

import meri.pluginsdk.PluginContext;
import meri.pluginsdk.ServiceProvider;
import tcs.AlarmService;
import tcs.PreferenceStore;
import tcs.ProviderFactory;
import tcs.StatReporter;

public class ReminderNotifier {

    private PluginContext context;
    private ReminderDao reminderRepo;
    private BillDetailDao billStore;
    private BillAccountStore accountStore;
    /**
     * Service 3, used only to set the repeating daily alarm.
     */
    private AlarmService alarmManager;
    /**
     * Queued new-reminder uuids, each mapped to the time it was queued.
     */
    private PreferenceStore newPreferenceStore;
    /**
     * Maps each reminder uuid to the time its due dialog was last shown.
     */
    private PreferenceStore dueDialogStore;

    public ReminderNotifier(PluginContext plugincontext) {
        context = plugincontext;
        ServiceProvider services = PluginInstance.getInstance().getServices();
        alarmManager = (AlarmService) services.getService(3);
        reminderRepo = new ReminderDao(plugincontext);
        billStore = new BillDetailDao(plugincontext);
        accountStore = new BillAccountStore(plugincontext);
        ProviderFactory factory = (ProviderFactory) services.getService(9);
        newPreferenceStore = factory.getPreferences("popup_new_preference");
        dueDialogStore = factory.getPreferences("popup_due_dialog");
    }

    public void scheduleDailyAlarm() {
        // The reminder time is stored as "HHmm".
        String reminderTime = BillPopupManager.getInstance().buildDueBillStatus().limitTime;
        int hourOfDay = 20;
        int minute = 30;
        // A bad or short string keeps the 20:30 default for whichever part failed. For example,
        // "09xx" sets hour 9 and keeps minute 30, because the minute parse throws after the hour
        // is set.
        if (!TextUtils.isEmpty(reminderTime)) {
            try {
                hourOfDay = Integer.parseInt(reminderTime.substring(0, 2));
                minute = Integer.parseInt(reminderTime.substring(2, 4));
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        // The trigger is today at that time, even if it has already passed. The alarm then repeats
        // every day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        long triggerTime = calendar.getTimeInMillis();

        Bundle bundle = new Bundle();
        // The same id serves as the request code and as the bundle value, and onAlarmTriggered
        // checks for it.
        bundle.putInt("alarm_popup_id", 19202049);
        alarmManager.setRepeatingAlarm(bundle, 19202049, PendingIntent.FLAG_UPDATE_CURRENT, AlarmManager.RTC_WAKEUP, triggerTime, AlarmManager.INTERVAL_DAY);
    }

    private void fillReminderInfo(ReminderInfo reminderInfo, long currentTime) {
        // Both due paths fill these fields first: the bill after currentTime for the reminder's
        // type and account, and the account loaded by uuid.
        reminderInfo.detail = billStore.findBillAfterDate(reminderInfo.billType, reminderInfo.accountUuid, currentTime);
        reminderInfo.account = accountStore.loadByUuid(reminderInfo.accountUuid);
    }

    public void onAlarmTriggered(int id) {
        if (id == 19202049) {
            checkDailyAlarm();
        }
    }

    private void checkDailyAlarm() {
        BillPopupManager.BillPopupStatus status = BillPopupManager.getInstance().buildDueBillStatus();
        // The alarm path fires only when condition is 0. Non-zero conditions are handled through
        // onTimeChanged.
        if (status.condition == 0) {
            notifyDueReminders(status);
        }
    }

    public void onTimeChanged(int condition) {
        // The due check runs before the new-bill flush. Each one rebuilds its popup status on
        // every call.
        checkDueToday(condition);
        checkNewPreference(condition);
    }

    /**
     * Fires only when the caller's condition equals the popup condition, that condition is non-zero, and the
     * configured time has passed today.
     */
    private void checkDueToday(int condition) {
        BillPopupManager.BillPopupStatus popupStatus = BillPopupManager.getInstance().buildDueBillStatus();
        if (condition == popupStatus.condition && popupStatus.condition != 0 && isTimeReached(popupStatus.limitTime)) {
            notifyDueReminders(popupStatus);
        }
    }

    private void checkNewPreference(int condition) {
        BillPopupManager.BillPopupStatus newBillStatus = BillPopupManager.getInstance().buildNewBillStatus();
        if (condition == newBillStatus.condition && newBillStatus.condition != 0 && isTimeReached(newBillStatus.limitTime)) {
            notifyNewPreferences();
        }
    }

    /**
     * Uses the same parsing and 20:30 fallback as scheduleDailyAlarm. A null string also falls
     * back, because the NullPointerException from substring is caught. The comparison is strict
     * and the calendar keeps the current milliseconds, so during second 00 of the set minute the
     * result is false.
     */
    private boolean isTimeReached(String times) {
        long currentTime = System.currentTimeMillis();
        int minute = 30;
        int hourOfDay = 20;
        try {
            hourOfDay = Integer.parseInt(times.substring(0, 2));
            minute = Integer.parseInt(times.substring(2, 4));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        long timeMillis = calendar.getTimeInMillis();
        return currentTime > timeMillis;
    }

    private void notifyDueReminders(BillPopupManager.BillPopupStatus status) {
        List<ReminderInfo> pendingList = reminderRepo.getNormalReminders();
        long currentTime = System.currentTimeMillis();
        int advanceDays = status.advanceDay;
        for (ReminderInfo reminderInfo : pendingList) {
            fillReminderInfo(reminderInfo, currentTime);
            if (reminderInfo.billType == BillType.DEBITCARD) {
                continue;
            }
            if (BillUtils.isPaid(reminderInfo)) {
                continue;
            }
            if (reminderInfo.reminderStatus == ReminderStatus.DELETE) {
                continue;
            }
            long dueTime = BillUtils.getDueTimeMillis(reminderInfo);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dueTime);
            // The due moment is moved to the last second of its day, so a bill due at any hour
            // stays in the window until that day ends.
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            long timeMillis = calendar.getTimeInMillis();
            // The window runs from advanceDay + 1 days before the end of the due day up to that
            // end. For example, with advanceDay 2 and a bill due on the 10th, the end is the 10th
            // at 23:59:59 and the dialog can appear from the 7th at 23:59:59 onward.
            if (currentTime >= timeMillis - (advanceDays + 1) * DateUtils.DAY_IN_MILLIS && currentTime <= timeMillis) {
                // Show the due dialog at most once a day per reminder.
                Long popupTime = (Long) dueDialogStore.getAll().get(reminderInfo.uuid);
                if (popupTime != null && popupTime > 0L && CommonUtils.isSameDay(popupTime, currentTime)) {
                    continue;
                }
                // The time is stored before sending, keyed by the reminder's uuid, so a second run
                // the same day skips this reminder.
                dueDialogStore.putLong(reminderInfo.uuid, currentTime);
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_new", false);
                bundle.putParcelable("reminder_info", reminderInfo);
                // Credit cards get view 19202055 and every other remaining type gets 19202054.
                if (reminderInfo.billType == BillType.CREDITCARD || reminderInfo.billType == BillType.DEBITCARD) {
                    context.showDesktopView(19202055, bundle);
                } else {
                    context.showDesktopView(19202054, bundle);
                }
            }
        }
    }

    /**
     * Sends every queued id and then empties the store. Ids are queued by onReminderChanged when
     * the new-bill condition is non-zero.
     */
    private void notifyNewPreferences() {
        // The keys are the queued reminder uuids; their stored times are not read here. Each
        // reminder is loaded again by uuid, so it shows current data.
        Set<String> idSet = newPreferenceStore.getAll().keySet();
        long currentTime = System.currentTimeMillis();
        for (String id : idSet) {
            ReminderInfo reminderInfo = reminderRepo.getByUuid(id);
            fillReminderInfo(reminderInfo, currentTime);
            sendReminder(reminderInfo);
        }
        newPreferenceStore.clear();
    }

    private void sendReminder(ReminderInfo reminderInfo) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_new", true);
        bundle.putParcelable("reminder_info", reminderInfo);
        if (reminderInfo.billType == BillType.CREDITCARD || reminderInfo.billType == BillType.DEBITCARD) {
            // Card reminders report a statistic event before showing. The due-dialog path reports
            // nothing.
            StatReporter.report(PluginInstance.getInstance().getServices(), 264852, 4);
            context.showDesktopView(19202055, bundle);
        } else {
            context.showDesktopView(19202054, bundle);
        }
    }

    private void sendBalanceRecord(BalanceRecord balanceRecord) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("balance_record_info", balanceRecord);
        context.showDesktopView(19202060, bundle);
    }

    /**
     * Only non-deleted reminders with detail and a due time today or later qualify. They are sent
     * at once when the new-bill condition is 0, else queued with the current time.
     */
    public void onReminderChanged(ReminderInfo reminderInfo) {
        if (reminderInfo != null && reminderInfo.reminderStatus != ReminderStatus.DELETE && reminderInfo.detail != null) {
            boolean isOnOrAfterToday = BillUtils.isOnOrAfterToday(reminderInfo.detail.dueTime);
            if (isOnOrAfterToday) {
                // The status is rebuilt on each call, so a change of the new-bill condition
                // applies from the next reminder.
                if (BillPopupManager.getInstance().buildNewBillStatus().condition == 0) {
                    sendReminder(reminderInfo);
                } else {
                    long currentTime = System.currentTimeMillis();
                    // The uuid is the key, so a reminder is queued at most once and a later change
                    // only refreshes its time.
                    newPreferenceStore.putLong(reminderInfo.uuid, currentTime);
                }
            }
        }
    }

    public void onBalanceRecordSaved(BalanceRecord balanceRecord) {
        if (balanceRecord != null && balanceRecord.category == ExpenseCategory.NONE && BillUtils.isOnOrAfterToday(balanceRecord.timestamp)) {
            // A matching reminder for the same bill type and account blocks the popup only when it
            // is deleted. With no matching reminder the popup may still show.
            ReminderInfo matchingReminder = reminderRepo.findReminder(balanceRecord.billType, balanceRecord.accountUuid, null);
            if (matchingReminder == null || matchingReminder.reminderStatus != ReminderStatus.DELETE) {
                BalancePopupConfigStore.PopupConfig config = BalancePopupConfigStore.getInstance().loadConfig();
                // The popup is suppressed when the first-popup flag is set and the amount is below
                // the configured minimum, or when balance popups are off. With minBalance 100 on
                // the first popup, amount 50 is suppressed, while amount 150 is shown if popups
                // are on.
                boolean isFirstRecord = AlicePreferences.getInstance().isFirstBalancePopup() && balanceRecord.amount < config.minBalance;
                boolean isDialogOn = AlicePreferences.getInstance().isBalancePopupOn();
                if (isFirstRecord || !isDialogOn) return;
                sendBalanceRecord(balanceRecord);
            }
        }
    }
}
