/*
 * Drives the reminder jobs end to end through the shared BillReminderSteps. Each test starts the
 * host and feeds it bank SMS, host broadcasts, alarm firings or server pushes. It then reads the
 * outcome as the arguments of desktop views, as rows of reminder_table, or as stored preferences
 * and files.
 */
package alice;

import static alice.BillReminderSteps.BANK;
import static alice.BillReminderSteps.desktop;
import static alice.BillReminderSteps.nothingStarted;
import static alice.BillReminderSteps.prefs;
import static alice.BillReminderSteps.push;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.tencent.qqpimsecure.plugin.alice.model.BillPayOffInfo;
import com.tencent.qqpimsecure.plugin.alice.model.BillStatus;
import com.tencent.qqpimsecure.plugin.alice.model.BillType;
import com.tencent.qqpimsecure.plugin.alice.model.ReminderInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

/** The bill-reminder jobs from their starts: SMS, host events, the daily alarm and server pushes. */
@RunWith(RobolectricTestRunner.class)
public class BillReminderJobsTest {
    private final BillReminderSteps steps = new BillReminderSteps();

    @Before
    public void setUp() throws Exception {
        steps.start();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    /** Days from today to the due day of a card reminder's new (or due) popup. */
    static long dueIn(Bundle args, boolean isNew) {
        assertEquals(isNew, args.getBoolean("is_new"));
        ReminderInfo reminder = args.getParcelable("reminder_info");
        assertEquals(BillType.CREDITCARD, reminder.billType);
        LocalDate due = Instant.ofEpochMilli(reminder.detail.dueTime).atZone(ZoneId.systemDefault()).toLocalDate();
        return ChronoUnit.DAYS.between(LocalDate.now(), due);
    }

    @Test
    public void newBillSmsShowsItsPopupAtOnce() throws Exception {
        steps.sms(BANK, BillReminderSteps.statement("1111", 2));
        assertEquals(2, dueIn(desktop(19202055), true));
        steps.sms(BANK, BillReminderSteps.statement("2222", 10));
        assertEquals(10, dueIn(desktop(19202055), true));
        nothingStarted();
    }

    @Test
    public void newBillWaitsForTheConfiguredEvent() throws Exception {
        // After this push, new-bill popups are not shown on arrival; each SMS instead adds an
        // entry to popup_new_preference, two here.
        push(796, "0", "1", "0000");
        steps.sms(BANK, BillReminderSteps.statement("1111", 2));
        steps.sms(BANK, BillReminderSteps.statement("2222", 10));
        nothingStarted();
        assertEquals(2, prefs("popup_new_preference").getAll().size());

        // 1013: the screen was locked
        BillReminderSteps.broadcast(1013);
        // Summing the two results (2 + 10) checks both popups without depending on the order in
        // which they appear.
        assertEquals(12, dueIn(desktop(19202055), true) + dueIn(desktop(19202055), true));
        assertTrue(prefs("popup_new_preference").getAll().isEmpty());
    }

    @Test
    public void dailyAlarmRaisesTheReminderDueSoon() throws Exception {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(BillReminderSteps.alarm().getTriggerAtMs());
        // The alarm is set for 20:30 and repeats every 86,400,000 ms, which is one day.
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(86400000L, BillReminderSteps.alarm().getIntervalMs());
        steps.sms(BANK, BillReminderSteps.statement("1111", 2));
        steps.sms(BANK, BillReminderSteps.statement("2222", 10));
        // These two reads take the new-bill popups raised by the SMS, so the popup read after the
        // alarm is a due popup.
        desktop(19202055);
        desktop(19202055);

        BillReminderSteps.fireAlarm();
        Bundle due = desktop(19202055);
        // Only the card due in two days pops, not the one due in ten, and the shown reminder's
        // uuid is kept in popup_due_dialog.
        assertEquals(2, dueIn(due, false));
        nothingStarted();
        assertTrue(prefs("popup_due_dialog").contains(((ReminderInfo) due.getParcelable("reminder_info")).uuid));
    }

    @Test
    public void repaymentSmsMarksTheBillPaidAndShowsThePayOff() throws Exception {
        steps.sms(BANK, BillReminderSteps.statement("1111", 2));
        desktop(19202055);
        steps.sms(BANK, BillReminderSteps.paidOff("1111"));
        BillPayOffInfo payOff = desktop(19202070).getParcelable("bill_pay_off_info");
        assertEquals(BillStatus.PAID, payOff.detail.status);
        assertEquals("1111", payOff.account.cardNumber);
        List<ReminderInfo> reminders = BillService.getInstance().getAllReminders();
        // The repayment updates the existing reminder instead of adding one: there is still one
        // row, now PAID.
        assertEquals(1, reminders.size());
        assertEquals(BillStatus.PAID, reminders.get(0).detail.status);
        nothingStarted();
    }

    @Test
    public void reminderSavedWithoutAnAccountLeavesTheCardsReminderAlone() throws Exception {
        steps.sms(BANK, BillReminderSteps.statement("1111", 2));
        ReminderInfo other = new ReminderInfo(BillType.CREDITCARD);
        other.note = "other";
        BillService.getInstance().saveReminder(other, false, false);
        assertEquals(2, TestHost.count("reminder_table", null));
        // IS NOT also counts a row whose note is null, so this finds the card's reminder whatever
        // its note.
        assertEquals(1, TestHost.count("reminder_table", "note IS NOT 'other'"));
    }

    /**
     * Joins every popup setting and the SMS-report flag into one string, so a single comparison
     * shows whether any of them changed.
     */
    private static String popupSettings() {
        AlicePreferences p = AlicePreferences.getInstance();
        return p.getPopupNewCondition() + p.getPopupNewLimitTime() + p.getPopupDueCondition() + p.getPopupDueLimitTime()
                + p.getPopupDueAdvanceDay() + p.isReportSms();
    }

    @Test
    public void serverPushesAreStoredAndAcknowledged() throws Exception {
        File files = Host.get().getContext().getFilesDir();
        // Each push is a command number with its string values; the asserts below show the 796
        // push with first value 1 setting the due condition, limit time and advance days, and the
        // 802 push setting minBalance and showIntervalDays.
        push(795, "1", "Helper|19202049", "Later", "", "%1$s\\n%3$s", "1|Paid", "4|Close");
        push(796, "1", "2", "0900", "5");
        push(802, "50", "7");
        push(1538, "0");
        assertTrue(new File(files, "bill_popup_due_bill_ui_config").exists());
        assertEquals(2, AlicePreferences.getInstance().getPopupDueCondition());
        assertEquals("0900", AlicePreferences.getInstance().getPopupDueLimitTime());
        assertEquals(5, AlicePreferences.getInstance().getPopupDueAdvanceDay());
        assertEquals(50, BalancePopupConfigStore.getInstance().loadConfig().minBalance);
        assertEquals(7, BalancePopupConfigStore.getInstance().loadConfig().showIntervalDays);
        // The 1538 push with 0 turns SMS reporting off and adds no report, so four pushes give
        // three reports.
        assertFalse(AlicePreferences.getInstance().isReportSms());
        List<int[]> reports = BillReminderSteps.conch().getReports();
        assertEquals(3, reports.size());
        // Each report holds the command number; the accepted pushes carry 1 in the last slot.
        assertArrayEquals(new int[] {795, 3, 1}, reports.get(0));
        assertArrayEquals(new int[] {796, 3, 1}, reports.get(1));
        assertArrayEquals(new int[] {802, 3, 1}, reports.get(2));

        // garbage payloads change nothing and are reported failed
        byte[] due = Files.readAllBytes(new File(files, "bill_popup_due_bill_ui_config").toPath());
        byte[] balance = Files.readAllBytes(new File(files, "balance_popup_config").toPath());
        String stored = popupSettings();
        // A fixed seed makes the garbage the same bytes on every run.
        Random random = new Random(8);
        for (int cmd : new int[] {795, 796, 802, 1538}) {
            for (int i = 0; i < 10; i++) {
                // Between 1 and 40 random bytes.
                byte[] garbage = new byte[1 + random.nextInt(40)];
                random.nextBytes(garbage);
                BillReminderSteps.pushBytes(cmd, garbage);
            }
        }
        assertArrayEquals(due, Files.readAllBytes(new File(files, "bill_popup_due_bill_ui_config").toPath()));
        assertArrayEquals(balance, Files.readAllBytes(new File(files, "balance_popup_config").toPath()));
        // No push here ever wrote the new-bill config, and garbage must not create it.
        assertFalse(new File(files, "bill_popup_new_bill_ui_config").exists());
        assertEquals(stored, popupSettings());
        reports = BillReminderSteps.conch().getReports();
        // Ten garbage pushes each for 795, 796 and 802 add 30 reports to the first 3, making 33;
        // the 1538 ones add none, and every added report carries 3 in its last slot.
        assertEquals(33, reports.size());
        for (int[] report : reports.subList(3, 33)) {
            assertEquals(3, report[2]);
        }
    }
}
