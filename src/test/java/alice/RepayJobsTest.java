/*
 * Each test starts the host with RepayFixtures.start and drives one repay job from its entry
 * point: a desktop popup click, a manager call or a records page intent. It then checks the wallet
 * request, the plugin's tables, notifications and started activities. Server answers are
 * registered with setServer before the step that queries, or delivered with push. Results that
 * land asynchronously are polled with TestHost.await rather than read at once, and the host is
 * stopped after every test.
 */
package alice;

import static alice.RepayFixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqpimsecure.plugin.alice.R;
import com.tencent.qqpimsecure.plugin.alice.model.BillPayOffInfo;
import com.tencent.qqpimsecure.plugin.alice.model.BillStatus;
import com.tencent.qqpimsecure.plugin.alice.model.ReminderInfo;
import com.tencent.qqpimsecure.plugin.alice.model.RepayStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;
import tcs.NetworkService;

/** Card repay, planned repay, the repay records page and the profit rate, each from its start. */
@RunWith(RobolectricTestRunner.class)
public class RepayJobsTest {

    @After
    public void tearDown() {
        Host.stop();
    }

    @Test
    public void cardRepayFromThePopupIsTrackedUntilTheBillIsPaid() throws Exception {
        start();
        ReminderInfo reminder = reminder(BANK, TAIL, 4801.80f, 10);

        // Clicking d7 on the 19202071 popup starts a card repay; wallet() asserts that exactly one
        // request went out.
        desktop(19202071, reminder).findViewById(R.id.d7).performClick();

        String url = wallet();
        // The amount travels in cents: 4801.80 × 100 gives "480180".
        assertEquals("480180", param(url, "amount"));
        assertEquals("spdb", param(url, "bank_alias"));
        assertEquals(TAIL, param(url, "card_tail"));
        String order = param(url, "partner_id");
        String state = "SELECT state FROM repay_table WHERE partner_id=?";
        // The new order starts in PAYING. ROUND(amount, 2) is needed because 4801.80f is not exact
        // as a float, so a plain comparison with 4801.8 could miss.
        assertEquals(String.valueOf(RepayStatus.PAYING.ordinal()), value(state + " AND card_tail=? AND ROUND(amount, 2)=4801.8", order, TAIL));

        // Registered before the push so that the acknowledgement the plugin sends on 4073 is
        // captured.
        List<Level> acks = acks(4073);
        ListReply push = new ListReply();
        push.repayInfos = new ArrayList<>(Arrays.asList(item(order, 2, "2", System.currentTimeMillis())));
        // The item's default amount "10000" is replaced with the order's own "480180".
        push.repayInfos.get(0).amount = param(url, "amount");
        push.seqno = 5;
        // A type 2 item with repay status "2" for this order is what moves the row to
        // REPAY_SUCCESS.
        net().push(14073, push);

        assertEquals(String.valueOf(RepayStatus.REPAY_SUCCESS.ordinal()), value(state, order));
        // The acknowledgement echoes the push's seqno 5 with depth 0; the plan sync below is
        // acknowledged with depth 1.
        assertEquals(5, acks.get(0).seqno);
        assertEquals(0, acks.get(0).depth);
        assertEquals(BillStatus.PAID, BillService.getInstance().getBillDetail(reminder.detail.uuid).status);
        List<Notification> notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, notifications.size());
        Intent tap = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        // Tapping the notification opens host action 19202053, the id the records page tests use.
        assertEquals(19202053, tap.getIntExtra("host_action_id", 0));
    }

    @Test
    public void plannedRepayFromTheProfitPopupPaysTheBillWhenTheServerSaysSo() throws Exception {
        start();
        ReminderInfo reminder = reminder(BANK, TAIL, 4801.80f, 10);

        // Clicking c8 on the 19202072 popup starts a planned repay rather than a card repay.
        desktop(19202072, reminder).findViewById(R.id.c8).performClick();

        String url = wallet();
        // Here the bank goes by its numeric code, 3023, not by its alias.
        assertEquals("3023", param(url, "bank_type"));
        assertEquals(TAIL, param(url, "card_tail"));
        assertEquals("480180", param(url, "amount"));
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(reminder.detail.dueTime);
        // repay_date carries only the day of the month of the due time, so a due date on the 30th
        // gives "30".
        assertEquals(String.valueOf(due.get(Calendar.DAY_OF_MONTH)), param(url, "repay_date"));
        // uid is the plan record's partner_id. The record is tied to the reminder's account and
        // bill and starts with is_new_usr 1.
        String record = param(url, "uid");
        assertEquals("1", value("SELECT is_new_usr FROM plan_repay_table WHERE partner_id=? AND account_uuid=? AND bill_uuid=?",
                record, reminder.account.accountId, reminder.detail.uuid));

        List<Level> acks = acks(4078);
        net().push(14078, sync(9, attachment(1, record, bill(TAIL, 5, param(url, "amount"), System.currentTimeMillis()))));

        // The attachment's state 5 is stored, and the amount is divided by 100: 480180 becomes
        // 4801.8.
        assertEquals("5", value("SELECT state FROM plan_repay_table WHERE partner_id=? AND ROUND(amount, 2)=4801.8", record));
        // A sync push is acknowledged with its version, 9, as seqno.
        assertEquals(9, acks.get(0).seqno);
        assertEquals(1, acks.get(0).depth);
        assertEquals(BillStatus.PAID, BillService.getInstance().getBillDetail(reminder.detail.uuid).status);
        // started() idles the main looper first, so the activity the plugin opened for the paid
        // bill is already recorded.
        Intent payOff = started();
        assertEquals(19202070, payOff.getIntExtra("host_action_id", 0));
        BillPayOffInfo info = payOff.getBundleExtra("host_args").getParcelable("bill_pay_off_info");
        assertEquals(reminder.detail.uuid, info.detail.uuid);
        assertNotNull(desktop(payOff).getDesktopView());
    }

    @Test
    public void recordsPageListsCardAndPlannedRepaysByTimeUnderMonthHeaders() throws Exception {
        start();
        ReminderInfo reminder = reminder(BANK, TAIL, 100f, 10);
        RepayReminderManager.getInstance().openRepayPage(reminder, 0, "a=1");
        String older = param(wallet(), "uid");
        RepayReminderManager.getInstance().openRepayPage(reminder, 0, "a=1");
        String newer = param(wallet(), "uid");
        CreditRepayManager.getInstance().openRepayment(TAIL, "spdb", 100f);
        String order = param(wallet(), "partner_id");
        long now = System.currentTimeMillis();
        net().setServer(4074, (cmd, request) -> {
            Folder reply = new Folder();
            reply.repayInfos = new ArrayList<>(Arrays.asList(item(order, 1, "", now - 40 * DAY)));
            return reply;
        });
        // Gaps of 40 days are longer than any month, so the card repay and the two plans each fall
        // under a different month header.
        servePlans(attachment(1, older, bill(TAIL, 0, "5000", now - 80 * DAY)),
                attachment(1, newer, bill(TAIL, 2, "10000", now)));

        ListView list = page(new Intent().putExtra("host_action_id", 19202053).putExtra("key_card_tail", TAIL)
                .putExtra("key_bank_id", BANK).putExtra("key_account_uuid", reminder.account.accountId)).findViewById(R.id.d3);

        // Rows come newest first: the newer plan (10000 cents, shown as 100.0元) under R.string.d3,
        // the card repay with its amount hidden, then the older plan with 50.0元.
        List<String> expected = Arrays.asList(
                text(R.string.d3) + "|100.0元|" + text(R.string.ge),
                month(now - 40 * DAY) + "|-|" + text(R.string.cv),
                month(now - 80 * DAY) + "|50.0元|" + text(R.string.gc));
        TestHost.await(() -> expected.equals(rows(list)));
    }

    /** A record of this month a year ago goes under its month; a row reused from a repay with its amount hidden shows the plan's amount. */
    @Test
    public void recordsPageDatesLastYearsMonthAndReusedRowsShowThePlanAmount() throws Exception {
        start();
        ReminderInfo reminder = reminder(BANK, TAIL, 100f, 10);
        RepayReminderManager.getInstance().openRepayPage(reminder, 0, "a=1");
        String plan = param(wallet(), "uid");
        CreditRepayManager.getInstance().openRepayment(TAIL, "spdb", 100f);
        wallet();
        Calendar yearAgo = Calendar.getInstance();
        yearAgo.add(Calendar.YEAR, -1);
        // A year ago falls in the same calendar month as today, yet the expected header is that
        // month's number, not R.string.d3, so the page must compare the year too.
        servePlans(attachment(1, plan, bill(TAIL, 0, "5000", yearAgo.getTimeInMillis())));

        ListView list = page(new Intent().putExtra("host_action_id", 19202053).putExtra("key_card_tail", TAIL)
                .putExtra("key_bank_id", BANK).putExtra("key_account_uuid", reminder.account.accountId)).findViewById(R.id.d3);
        List<String> expected = Arrays.asList(text(R.string.d3) + "|-|" + text(R.string.cv),
                month(yearAgo.getTimeInMillis()) + "|50.0元|" + text(R.string.gc));
        TestHost.await(() -> expected.equals(rows(list)));
        ListAdapter adapter = list.getAdapter();
        // Row 0's view, with its amount hidden, is passed as convertView for row 1; the adapter
        // must make the amount visible again.
        TextView amount = adapter.getView(1, adapter.getView(0, null, list), list).findViewById(R.id.d1);
        assertEquals(View.VISIBLE, amount.getVisibility());
    }

    @Test
    public void profitRateIsAskedOnceADayAndSetsTheInterestShown() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        NetworkService.Server server = (cmd, request) -> {
            asked.incrementAndGet();
            Event reply = new Event();
            reply.profitRate = 3650;
            return reply;
        };
        // Set before start() because the rate query is sent during startup.
        NetworkService.setStartServer(4079, server);
        start();
        TestHost.await(() -> AlicePreferences.getInstance().getProfitRate() == 3650);

        ReminderInfo reminder = reminder(BANK, TAIL, 1000f, 10);
        TextView interest = desktop(19202072, reminder).findViewById(R.id.c4);
        // Interest is amount × days × rate / 10000 / 365: 1000 × 10 × 3650 / 10000 / 365 = 10.
        assertEquals(CommonUtils.formatFloat(1000f * 10 * 3650 / 10000f / 365f), interest.getText().toString());

        long asking = AlicePreferences.getInstance().getProfitRateRequestTime();
        Host.stop();
        // Registered again so that a second startup query would be served and counted, yet the
        // count must stay at 1 within the same day.
        NetworkService.setStartServer(4079, server);
        TestHost.start();
        assertEquals(asking, AlicePreferences.getInstance().getProfitRateRequestTime());
        assertEquals(1, asked.get());
    }

    /** Each row as "header|amount|status"; "-" for a hidden header or amount. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each row is built from a null convertView, so one row's visibility cannot carry over
            // into the next.
            View row = adapter.getView(i, null, list);
            StringBuilder shown = new StringBuilder();
            for (int id : new int[] {R.id.cx, R.id.d1, R.id.d2}) {
                TextView view = row.findViewById(id);
                // The header, amount and status views are joined with "|"; any view that is not
                // VISIBLE gives "-".
                shown.append(shown.length() == 0 ? "" : "|").append(view.getVisibility() == View.VISIBLE ? view.getText() : "-");
            }
            rows.add(shown.toString());
        }
        return rows;
    }

    private static String month(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // MONTH is zero-based, hence +1: a January time gives "1" followed by R.string.d4.
        return (calendar.get(Calendar.MONTH) + 1) + text(R.string.d4);
    }
}
