/*
 * Exercises a card's detail pages inside the Robolectric host. Tests feed bank SMS through the
 * host's SMS service and open PageActivity or DesktopActivity with the intents the plugin builds
 * or starts. They click rows, buttons, dialogs and the title-bar menu, then check both the views
 * and the plugin's tables through TestHost.db. setUp registers a DataChangeListener whose counter
 * the other steps wait on. deliver returns only after the counter has moved. open waits until the
 * page's list is loaded, hidden or missing, or the page has finished. The view helpers walk the
 * tree depth-first: texts joins visible TextView texts with |, find returns the first exact match
 * and list returns the first ListView.
 */
package com.tencent.qqpimsecure.plugin.alice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import alice.AlicePreferences;
import alice.BillReminderSteps;
import alice.BillService;
import alice.BillUtils;
import alice.DataChangeListener;
import alice.RepayPlanDao;
import alice.TestHost;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqpimsecure.plugin.alice.R;
import com.tencent.qqpimsecure.plugin.alice.fg.PiAlice;
import com.tencent.qqpimsecure.plugin.alice.model.ExpenseCategory;
import com.tencent.qqpimsecure.plugin.alice.model.ReminderInfo;
import com.tencent.qqpimsecure.plugin.alice.model.WxPlanRepayInfo;

import java.lang.reflect.Field;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.DesktopActivity;
import host.Host;
import host.PageActivity;
import meri.service.aresengine.model.SmsEntity;
import tcs.SmsService;

/**
 * A card's detail pages as the host shows them, from SMS the host's SMS service takes in
 * (J11 browse months and transactions, J6 categorise a transaction).
 */
@RunWith(RobolectricTestRunner.class)
public class CardDetailJobsTest {
    /**
     * Counts BillService change callbacks. The plugin does its work on its own threads, so setUp
     * and deliver wait for this count to rise.
     */
    private int changes;
    private final DataChangeListener listener = () -> changes++;

    @Before
    public void setUp() throws Exception {
        // AlicePreferences keeps its store across host starts in one process; each test starts clean
        Field preferences = AlicePreferences.class.getDeclaredField("instance");
        preferences.setAccessible(true);
        preferences.set(null, null);
        TestHost.start();
        // The listener is added before the wait, so the change made by the startup scan is
        // counted.
        BillService.getInstance().addListener(listener);
        // the startup scan has run, so the background part listens to the SMS service
        TestHost.await(() -> changes > 0);
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    /** A calendar at 10:00 on that day of the month `back` months before this one. */
    private static Calendar monthsBack(int back, int day) {
        Calendar c = Calendar.getInstance();
        // The minutes, seconds and milliseconds keep the current time, and only the hour is fixed.
        // Callers pass days 1 to 9, which exist in every month, so setting the day never spills
        // into the next month.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, -back);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, 10);
        return c;
    }

    private void deliver(String sender, String body, long date) throws Exception {
        // before is read ahead of the delivery, so the wait needs a change caused after this call;
        // an SMS the plugin ignores makes await fail after 10 s.
        int before = changes;
        SmsEntity sms = new SmsEntity();
        sms.type = 1;
        sms.phoneNumber = sender;
        sms.body = body;
        sms.date = date;
        ((SmsService) Host.get().getService(29)).deliver(sms);
        TestHost.await(() -> changes > before);
    }

    /** A statement of the card 7957 (bank 2713, statement 20 days before the due day) for that month. */
    private void statement(Calendar sent, int dueMonth, int dueDay, String amount) throws Exception {
        // The body carries the year and month of sent plus the due month and day; e.g. a March
        // statement due on the 25th reads 3月账单 … 最后还款日3月25日. The SMS date is sent's time.
        deliver("95528", "您尾号7957的浦发信用卡，" + sent.get(Calendar.YEAR) + "年" + (sent.get(Calendar.MONTH) + 1)
                + "月账单人民币总欠款" + amount + "元，最低还款额100.00元，最后还款日" + dueMonth + "月" + dueDay + "日。【浦发银行】",
                sent.getTimeInMillis());
    }

    /** A spending of the card 7300 (bank 2708) on the day of `when`. */
    private void spend(Calendar when, String amount) throws Exception {
        // The minutes are written without padding, so 10:05 reads 10:5, and the SMS date keeps the
        // full time.
        deliver("95555", "您尾号7300的信用卡" + when.get(Calendar.DAY_OF_MONTH) + "日" + when.get(Calendar.HOUR_OF_DAY) + ":"
                + when.get(Calendar.MINUTE) + "消费人民币" + amount + "元。[招商银行]", when.getTimeInMillis());
    }

    private static ReminderInfo reminder() {
        // Each test makes reminders for only one card, so the first reminder is the one under
        // test.
        return BillService.getInstance().getAllReminders().get(0);
    }

    /** The page as the host shows it for that intent, with its list loaded. */
    private static PageActivity open(Intent intent) throws Exception {
        PageActivity page = Robolectric.buildActivity(PageActivity.class, intent).setup().get();
        // The list loads on the plugin's threads. The page counts as ready once it has finished,
        // has no list, has an adapter set, or has hidden its list, as an empty month does.
        TestHost.await(() -> page.isFinishing() || list(page) == null || list(page).getAdapter() != null || list(page).getVisibility() == View.GONE);
        return page;
    }

    private static PageActivity open(int pageId, ReminderInfo reminder) throws Exception {
        return open(new Intent().setClassName(RuntimeEnvironment.getApplication(), "host.PageActivity")
                .putExtra("host_action_id", pageId).putExtra("reminder_info", reminder));
    }

    /** The page the plugin started last, as the host shows it. */
    private static PageActivity openNext(int pageId) throws Exception {
        // getNextStartedActivity removes the intent from Robolectric's queue, so each call returns
        // the next started intent, and null means none is left.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(pageId, next.getIntExtra("host_action_id", 0));
        return open(next);
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Views that are not VISIBLE are skipped together with their children, so the text holds
        // only what would be on screen.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static View find(View view, String text) {
        // contentEquals compares the whole text, and unlike collect this walk does not skip hidden
        // views.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static ListView list(Activity page) {
        return list(page.getWindow().getDecorView());
    }

    private static String row(ListView list, int position) {
        // Builds a new row view from the adapter instead of reading a laid-out child, so rows
        // outside the visible area can be read too.
        return texts(list.getAdapter().getView(position, null, list));
    }

    /** Clicks the first row whose texts contain part; fails without one. */
    private static void clickRow(ListView list, String part) {
        ListAdapter adapter = list.getAdapter();
        for (int p = 0; p < adapter.getCount(); p++) {
            View row = adapter.getView(p, null, list);
            if (texts(row).contains(part)) {
                // Passing the new row view, its position and the position as id runs the list's
                // item-click listener the way a tap would.
                list.performItemClick(row, p, p);
                return;
            }
        }
        throw new AssertionError("no row with " + part);
    }

    private static void click(Activity page, String text) throws Exception {
        View view = find(page.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        view.performClick();
        // With a condition that is already true, await idles the main looper once, which runs what
        // the click posted.
        TestHost.await(() -> true);
    }

    /** Clicks the button of the dialog shown last. */
    private static void clickInDialog(int textId) throws Exception {
        View view = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(textId));
        assertNotNull(view);
        view.performClick();
        TestHost.await(() -> true);
    }

    /** The last shown image with a click listener: the title bar's right button. */
    private static View rightButton(View view, View found) {
        // found is threaded through the walk and replaced by every later match, so the last
        // visible clickable ImageView in tree order wins.
        if (view instanceof ImageView && view.getVisibility() == View.VISIBLE && view.hasOnClickListeners()) {
            found = view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found = rightButton(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** Opens the title bar's menu (its image button) and picks that entry. */
    private static void menu(Activity page, int index) throws Exception {
        // The entries sit in a ListView inside the latest popup window; as the tests use them,
        // index 0 opens the edit page, 1 opens the repay records and 2 asks to delete.
        rightButton(page.getWindow().getDecorView(), null).performClick();
        ListView entries = list(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        entries.performItemClick(entries.getAdapter().getView(index, null, entries), index, index);
        TestHost.await(() -> true);
    }

    private static String month(Calendar c) {
        // e.g. a calendar set in March gives 3月账单, the label of that month's row.
        return (c.get(Calendar.MONTH) + 1) + "月账单";
    }

    private static Cursor query(String sql, String... args) {
        Cursor c = TestHost.db().rawQuery(sql, args);
        // Fails with the SQL as the message when there is no row; the caller must close the
        // cursor.
        assertTrue(sql, c.moveToFirst());
        return c;
    }

    @Test
    public void creditCardShowsItsMonthsWithTheirBills() throws Exception {
        Calendar older = monthsBack(2, 5);
        Calendar old = monthsBack(1, 5);
        statement(older, older.get(Calendar.MONTH) + 1, 25, "1002.00");
        statement(old, old.get(Calendar.MONTH) + 1, 25, "1001.00");

        PageActivity page = open(19202051, reminder());
        String header = texts(page.getWindow().getDecorView());
        assertTrue(header, header.contains("7957|**** **** **** 7957|"));
        ListView list = list(page);
        String rows = "";
        // Position 0 is not a month row, so only rows from 1 on are collected.
        for (int p = 1; p < list.getAdapter().getCount(); p++) {
            rows += row(list, p) + "\n";
        }
        // A month row joins its label, year and amount, e.g. 4月账单|<year>年|1001.00元|.
        assertTrue(rows, rows.contains(month(old) + "|" + old.get(Calendar.YEAR) + "年|1001.00元|"));
        assertTrue(rows, rows.contains(month(older) + "|" + older.get(Calendar.YEAR) + "年|1002.00元|"));
        // the months reach back to two before the first load, which was now
        assertTrue(rows, row(list, list.getAdapter().getCount() - 1).startsWith(month(older)));
    }

    /** A card reminder whose account is gone still opens: no card number, the email prompt and its months. */
    @Test
    public void cardWithoutItsAccountOpensWithItsMonths() throws Exception {
        Calendar old = monthsBack(1, 5);
        statement(old, old.get(Calendar.MONTH) + 1, 25, "1001.00");
        ReminderInfo reminder = reminder();
        // The page is given a reminder whose account field is null.
        reminder.account = null;

        PageActivity page = open(19202051, reminder);
        String shown = texts(page.getWindow().getDecorView());
        assertTrue(shown, shown.contains(page.getString(R.string.ah)) && shown.contains(page.getString(R.string.ei)));
        assertTrue(list(page).getAdapter().getCount() > 1);
    }

    @Test
    public void primaryButtonMarksTheCardPaidAfterItsConfirm() throws Exception {
        Calendar old = monthsBack(1, 5);
        statement(old, old.get(Calendar.MONTH) + 1, 25, "1001.00");
        PageActivity page = open(19202051, reminder());
        assertFalse(BillUtils.isPaid(reminder()));
        // The row texts are captured before paying so they can be compared after the status
        // change.
        String rows = texts(list(page));

        // The primary button only raises a dialog; the paid state changes only after the dialog's
        // g button is clicked.
        click(page, page.getString(R.string.o));
        clickInDialog(R.string.g);

        assertTrue(BillUtils.isPaid(reminder()));
        // Once paid, the r button stays but is disabled, and the u button is gone.
        View button = find(page.getWindow().getDecorView(), page.getString(R.string.r));
        assertFalse(button.isEnabled());
        assertEquals(null, find(page.getWindow().getDecorView(), page.getString(R.string.u)));
        // the rows shown keep their texts, also when the list measures them again
        list(page).requestLayout();
        // Waits for the new layout pass to finish, so the rows have been bound again before their
        // texts are compared.
        TestHost.await(() -> !list(page).isLayoutRequested());
        assertEquals(rows, texts(list(page)));
    }

    @Test
    public void monthRowOpensThatMonthsTransactions() throws Exception {
        // Two spendings in the same month, on days 8 and 9.
        Calendar first = monthsBack(1, 8);
        Calendar second = monthsBack(1, 9);
        spend(first, "88.00");
        spend(second, "12.50");
        PageActivity card = open(19202051, reminder());

        clickRow(list(card), month(first));
        PageActivity month = openNext(19202062);
        String shown = texts(month.getWindow().getDecorView());
        int m = first.get(Calendar.MONTH) + 1;
        // The month page's header runs from the 1st to the last day, e.g. 2月1日 to 2月28日 in a
        // February that is not a leap year.
        assertTrue(shown, shown.contains(m + "月1日") && shown.contains(m + "月" + first.getActualMaximum(Calendar.DATE) + "日"));
        ListView rows = list(month);
        assertEquals(View.VISIBLE, rows.getVisibility());
        // The day-9 spending of 12.50 is row 0 and the day-8 one is row 1, so the rows run newest
        // first.
        assertTrue(row(rows, 0), row(rows, 0).contains("12.50元"));
        assertTrue(row(rows, 1), row(rows, 1).contains("88.00元"));

        // The month two back has no spending, so its page hides the list and shows bl instead.
        clickRow(list(card), month(monthsBack(2, 1)));
        PageActivity empty = openNext(19202062);
        assertEquals(View.GONE, list(empty).getVisibility());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.bl).getVisibility());
    }

    @Test
    public void transactionRowOpensTheEditPageWhichStoresTheCategory() throws Exception {
        Calendar when = monthsBack(1, 8);
        spend(when, "88.00");
        // The transactions page is opened directly, with the year and the 1-based month of the
        // spending.
        PageActivity month = open(new Intent().setClassName(RuntimeEnvironment.getApplication(), "host.PageActivity")
                .putExtra("host_action_id", 19202062).putExtra("reminder_info", reminder())
                .putExtra("bill_year", when.get(Calendar.YEAR)).putExtra("bill_month", when.get(Calendar.MONTH) + 1));

        clickRow(list(month), "88.00元");
        PageActivity edit = openNext(19202061);
        edit.findViewById(R.id.aw).performClick();
        ((TextView) edit.findViewById(R.id.b5)).setText("lunch");
        click(edit, edit.getString(R.string.g));

        assertTrue(edit.isFinishing());
        // After the aw click and the confirm, the one record holds FOOD's ordinal and the note
        // typed into b5.
        try (Cursor c = query("SELECT csn_type, note FROM balance_record_table")) {
            assertEquals(ExpenseCategory.FOOD.ordinal(), c.getInt(0));
            assertEquals("lunch", c.getString(1));
            // balance_record_table holds only this one row.
            assertFalse(c.moveToNext());
        }
    }

    @Test
    public void newTransactionRaisesTheDialogWhichStoresTheCategory() throws Exception {
        // A spending of 300 made today raises the category dialog straight away as desktop action
        // 19202060.
        spend(Calendar.getInstance(), "300.00");
        Intent raised = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DesktopActivity.class.getName(), raised.getComponent().getClassName());
        assertEquals(19202060, raised.getIntExtra("host_action_id", 0));
        DesktopActivity dialog = Robolectric.buildActivity(DesktopActivity.class, raised).setup().get();

        dialog.findViewById(R.id.at).performClick();
        click(dialog, dialog.getString(R.string.g));

        assertTrue(dialog.isFinishing());
        // Confirming the dialog also clears the first-popup flag.
        assertFalse(AlicePreferences.getInstance().isFirstBalancePopup());
        try (Cursor c = query("SELECT csn_type FROM balance_record_table")) {
            assertEquals(ExpenseCategory.CLOTHING.ordinal(), c.getInt(0));
            assertFalse(c.moveToNext());
        }
    }

    /** A statement sent today, due in 20 days, and a pending plan record (state 2) that covers it. */
    private ReminderInfo cardWithPlan(int planState) throws Exception {
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_MONTH, 20);
        // The due month and day are read after adding 20 days, so a due date that crosses into the
        // next month or year is still right.
        statement(Calendar.getInstance(), due.get(Calendar.MONTH) + 1, due.get(Calendar.DAY_OF_MONTH), "1000.00");
        ReminderInfo reminder = reminder();
        WxPlanRepayInfo plan = new WxPlanRepayInfo();
        plan.partnerId = "plan1";
        // Links the plan to this reminder's bill and account through their uuids.
        plan.billUuid = reminder.detail.uuid;
        plan.accountUuid = reminder.accountUuid;
        plan.state = planState;
        plan.amount = 1000f;
        // The plan is saved through the DAO before the page opens, so the page shows it on its
        // first load.
        new RepayPlanDao(PiAlice.getInstance()).save(plan, false);
        return reminder;
    }

    @Test
    public void deleteFromTheMenuDeletesTheCardAfterItsConfirmAndNothingElse() throws Exception {
        // The debuggable flag is raised on the app's ApplicationInfo before the page opens and
        // stays set for the rest of this test.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        PageActivity page = open(19202051, cardWithPlan(2));
        // a pending plan record shows the plan text
        assertTrue(texts(page.getWindow().getDecorView()).contains(page.getString(R.string.n)));

        menu(page, 2);
        clickInDialog(R.string.g);

        assertTrue(page.isFinishing());
        // The reminder list is empty, yet the plan row is still there with state 2: deleting the
        // card leaves plan_repay_table as it was.
        assertTrue(BillService.getInstance().getAllReminders().isEmpty());
        try (Cursor c = query("SELECT state FROM plan_repay_table")) {
            assertEquals(2, c.getInt(0));
        }
    }

    @Test
    public void debitCardShowsMonthsWithTheirSpendingAndOpensAMonth() throws Exception {
        // A spending SMS for card 1234 makes the reminder that opens on page 19202063.
        deliver("10000", "尾号1234卡支出70元", System.currentTimeMillis());
        ReminderInfo debit = reminder();
        PageActivity card = open(19202063, debit);
        Calendar now = Calendar.getInstance();
        String current = (now.get(Calendar.MONTH) + 1) + "月";
        // Row 1 is the current month, e.g. a row starting 3月 and holding 70.00元 when the test runs
        // in March.
        String rows = row(list(card), 1);
        assertTrue(rows, rows.startsWith(current) && rows.contains("70.00元"));
        // back to two months before the first load, which was now
        String last = row(list(card), list(card).getAdapter().getCount() - 1);
        // The last row is two months before now, e.g. 1月 when the test runs in March.
        assertTrue(last, last.startsWith((monthsBack(2, 1).get(Calendar.MONTH) + 1) + "月"));

        clickRow(list(card), current);
        PageActivity month = openNext(19202064);
        assertTrue(texts(month.getWindow().getDecorView()).contains("70.00元"));
        clickRow(list(month), "70.00元");
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(19202061, edit.getIntExtra("host_action_id", 0));
    }

    @Test
    public void menuEditsWithResult100AndOpensTheCardsRepayRecords() throws Exception {
        Calendar old = monthsBack(1, 5);
        statement(old, old.get(Calendar.MONTH) + 1, 25, "1001.00");
        ReminderInfo reminder = reminder();
        PageActivity page = open(19202051, reminder);

        menu(page, 0);
        // The edit page is started for a result with request code 100, and its intent carries the
        // reminder as reminder_info.
        ShadowActivity.IntentForResult edit = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(19202052, edit.intent.getIntExtra("host_action_id", 0));
        assertEquals(100, edit.requestCode);
        ReminderInfo edited = edit.intent.getParcelableExtra("reminder_info");
        edited.account.cardNumber = "6222000000001234";
        // The result hands back the reminder with the new number, and the header then shows the
        // last four digits, 1234.
        shadowOf(page).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().putExtra("reminder_info", edited));
        TestHost.await(() -> true);
        assertTrue(texts(page.getWindow().getDecorView()).contains("|1234|**** **** **** 1234|"));

        menu(page, 1);
        Intent records = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(19202053, records.getIntExtra("host_action_id", 0));
        // The records page gets the account uuid, the full number under key_card_tail and the bank
        // id 2713.
        assertEquals(reminder.accountUuid, records.getStringExtra("key_account_uuid"));
        assertEquals("6222000000001234", records.getStringExtra("key_card_tail"));
        assertEquals("2713", records.getStringExtra("key_bank_id"));
    }

    @Test
    public void cardNumberDialogChecksLengthAndLuhnBeforeSavingTheNumber() throws Exception {
        Calendar old = monthsBack(1, 5);
        statement(old, old.get(Calendar.MONTH) + 1, 25, "1001.00");
        // need_add_account set to true opens the card-number dialog over the page.
        open(new Intent().setClassName(RuntimeEnvironment.getApplication(), "host.PageActivity")
                .putExtra("host_action_id", 19202051).putExtra("reminder_info", reminder()).putExtra("need_add_account", true));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TextView number = editText(dialog);
        View save = find(dialog, RuntimeEnvironment.getApplication().getString(R.string.as));

        // Three digits are too few, so save stays disabled.
        number.setText("123");
        assertFalse(save.isEnabled());
        // With the spaces dropped, 4111111111111111 passes the Luhn check with a sum of 30. Ending
        // it in 2 makes the sum 31, so the at toast shows and the stored number stays 7957.
        number.setText("4111 1111 1111 1112");
        save.performClick();
        TestHost.await(() -> true);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.at), ShadowToast.getTextOfLatestToast());
        assertEquals("7957", reminder().account.cardNumber);
        // Dashes are dropped like spaces, and all 16 digits are stored.
        number.setText("4111-1111-1111-1111");
        save.performClick();
        TestHost.await(() -> true);
        assertEquals("4111111111111111", reminder().account.cardNumber);
    }

    @Test
    public void planRepaidCardShowsOneDisabledButton() throws Exception {
        // A plan in state 5 leaves only the disabled r button, and the u button is absent.
        PageActivity page = open(19202051, cardWithPlan(5));
        View marked = find(page.getWindow().getDecorView(), page.getString(R.string.r));
        assertFalse(marked.isEnabled());
        assertEquals(null, find(page.getWindow().getDecorView(), page.getString(R.string.u)));
    }

    @Test
    public void balancePopupRules() throws Exception {
        Intent bare = new Intent().setClassName(RuntimeEnvironment.getApplication(), "host.DesktopActivity").putExtra("host_action_id", 19202060);
        // without a record the dialog finishes
        assertTrue(Robolectric.buildActivity(DesktopActivity.class, bare).setup().get().isFinishing());
        // the first popup waits for an amount of at least 200
        spend(Calendar.getInstance(), "100.00");
        // null here means no popup was started for the 100.00 spending.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // a pushed minimum of 50 lets the same amount through; closed unused three times, it switches itself off
        BillReminderSteps.push(802, "50", "3");
        for (int i = 0; i < 3; i++) {
            assertTrue(AlicePreferences.getInstance().isBalancePopupOn());
            // Each round spends a new amount, 100 to 102, then closes the raised dialog with its f
            // button.
            spend(Calendar.getInstance(), (100 + i) + ".00");
            DesktopActivity dialog = Robolectric.buildActivity(DesktopActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
            click(dialog, dialog.getString(R.string.f));
            assertTrue(dialog.isFinishing());
        }
        // After the third close the switch is off, so even 400.00, above both minimums, starts
        // nothing.
        assertFalse(AlicePreferences.getInstance().isBalancePopupOn());
        spend(Calendar.getInstance(), "400.00");
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
