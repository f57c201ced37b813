package com.tencent.qqpimsecure.plugin.alice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import alice.BillService;
import alice.BillUtils;
import alice.DataChangeListener;
import alice.TestHost;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqpimsecure.plugin.alice.R;
import com.tencent.qqpimsecure.plugin.alice.model.BillStatus;
import com.tencent.qqpimsecure.plugin.alice.model.BillType;
import com.tencent.qqpimsecure.plugin.alice.model.ReminderInfo;
import com.tencent.qqpimsecure.plugin.alice.model.RepeatType;
import com.tencent.qqpimsecure.plugin.alice.ui.widget.timepicker.TimePickerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import host.Host;
import host.PageActivity;

import meri.service.aresengine.model.SmsEntity;

import uilib.components.list.BaseListAdapter;

/** The user's steps on the pages the stand-in host shows, for the main-page and reminder tests. */
public final class MainPageSteps {

    private MainPageSteps() {
    }

    /**
     * Starts the host and waits for the bill load that the background part asks for at its start.
     */
    public static void startHost() throws Exception {
        boolean[] loaded = {false};
        TestHost.start();
        DataChangeListener startupLoad = () -> loaded[0] = true;
        BillService.getInstance().addListener(startupLoad);
        TestHost.await(() -> loaded[0]);
        BillService.getInstance().removeListener(startupLoad);
    }

    /**
     * Stops the host once the bill worker has handed on all its results, so that no callback of
     * this test's pages reaches the main looper after the host is gone.
     */
    public static void stopHost() throws InterruptedException {
        try {
            boolean[] drained = {false};
            BillService.getInstance().loadRecentBills((id, bills, balances, payOffs) -> drained[0] = true);
            // A bill query waits up to 6 s for the server, so two of them may be ahead.
            long end = System.currentTimeMillis() + 20000;
            while (!drained[0] && System.currentTimeMillis() < end) {
                TestHost.await(() -> true);
                Thread.sleep(20);
            }
        } finally {
            Host.stop();
        }
    }

    static Intent page(int actionId) {
        return new Intent().setClassName(RuntimeEnvironment.getApplication(), "host.PageActivity").putExtra("host_action_id", actionId);
    }

    /** Shows the page as the host does (created, started, resumed) and lets the plugin's threads run. */
    static ActivityController<PageActivity> show(Intent intent) throws InterruptedException {
        ActivityController<PageActivity> controller = Robolectric.buildActivity(PageActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** Lets the plugin's threads run and the main looper, frames included, catch up. */
    static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            TestHost.await(() -> true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** The next page the plugin asked the host for; it must be the page actionId. */
    static Intent next(int actionId) throws InterruptedException {
        TestHost.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(actionId, intent.getIntExtra("host_action_id", 0));
        return intent;
    }

    /** Credit card bill SMS of 浦发银行 (card 7957) due in `days` days, in the host's SMS store; the due time. */
    static long cardBillSms(int days) {
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DATE, days);
        SmsEntity sms = new SmsEntity();
        sms.type = 1;
        sms.phoneNumber = "95528";
        sms.date = System.currentTimeMillis();
        sms.body = "您尾号7957的浦发信用卡，" + due.get(Calendar.YEAR) + "年" + (due.get(Calendar.MONTH) + 1) + "月账单人民币总欠款4801.80元，最低还款额480.18元，最后还款日"
                + (due.get(Calendar.MONTH) + 1) + "月" + due.get(Calendar.DATE) + "日。【浦发银行】";
        Host.get().getSmsDao().insert(sms);
        return BillUtils.computeDueDateOfDay(due.getTimeInMillis(), RepeatType.REPEAT_EVERY_SINGLE_MONTH, due.get(Calendar.DATE));
    }

    /** A reminder of that type, amount (NaN for none) and paid state, due in `days` days, saved as the form saves one. */
    public static ReminderInfo saveReminder(BillType type, String bankId, String number, float amount, int days, boolean paid) {
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DATE, days);
        ReminderInfo reminder = new ReminderInfo(type);
        reminder.account.bankId = bankId;
        reminder.account.cardNumber = number;
        reminder.repeatDay = String.valueOf(due.get(Calendar.DATE));
        reminder.detail.amount = amount;
        reminder.detail.status = paid ? BillStatus.PAID : BillStatus.UNPAID;
        reminder.detail.dueTime = BillUtils.computeDueDateOfDay(due.getTimeInMillis(), RepeatType.REPEAT_EVERY_SINGLE_MONTH, due.get(Calendar.DATE));
        assertTrue(BillService.getInstance().saveReminder(reminder, true, true));
        return reminder;
    }

    /** The main page's rows (without the footer), laid out once the list has stopped refreshing. */
    static List<View> rows(Activity main) throws InterruptedException {
        ListView list = main.findViewById(R.id.bill_list);
        BaseListAdapter adapter = (BaseListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        Object shown = null;
        for (int same = 0; same < 3; same = adapter.getItems() == shown ? same + 1 : 0) {
            shown = adapter.getItems();
            idle();
        }
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof MainListItem) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    static String text(View view, int id) {
        TextView text = view.findViewById(id);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }

    /** Clicks the row at position of a list on the screen. */
    static void clickRow(ListView list, int position) throws InterruptedException {
        idle();
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        idle();
    }

    static ListView list(View root) {
        return find(root, ListView.class);
    }

    static <T extends View> T find(View root, Class<T> type) {
        return type.cast(find(root, type::isInstance));
    }

    /** The first view, depth first, that matches. */
    static View find(View root, Predicate<View> match) {
        if (match.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown view with exactly this text. */
    static View withText(View root, String text) {
        return find(root, v -> v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()));
    }

    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    /** Clicks the button (or other view) with this text in the latest dialog. */
    static void clickInDialog(int textId) throws InterruptedException {
        View button = withText(dialog().getWindow().getDecorView(), string(textId));
        assertNotNull("no view with the text", button);
        button.performClick();
        idle();
    }

    /** The shown form field with this hint. */
    static TextView field(View root, int hintId) {
        String hint = string(hintId);
        return (TextView) find(root, v -> v instanceof TextView && v.isShown() && ((TextView) v).getHint() != null && hint.equals(((TextView) v).getHint().toString()));
    }

    /** Clicks the row of the dialog's list that shows this text. */
    static void clickRowWithText(String text) throws InterruptedException {
        idle();
        ListView list = list(dialog().getWindow().getDecorView());
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text) != null) {
                clickRow(list, list.getFirstVisiblePosition() + i);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Picks a day in the open repeat-day picker and confirms it. */
    static void pickDay(int day) throws InterruptedException {
        View picker = dialog().getWindow().getDecorView();
        ((TimePickerView) picker.findViewById(R.id.aj)).setSeletion(day - 1);
        idle();
        picker.findViewById(R.id.am).performClick();
        idle();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
