/*
 * Drives the bill popups the way the host shows them. BillReminderSteps feeds bank SMS, pushed
 * settings and alarms into the running host, and started returns the intent the plugin had the
 * host start for a given activity and action id. show builds a DesktopActivity from such an intent
 * so its buttons can be clicked. Each test then checks the texts shown, whether the popup
 * finishes, what is started next and, through BillService, whether the bill became paid. The host
 * is stopped after each test.
 */
package com.tencent.qqpimsecure.plugin.alice.ui;

import static alice.BillReminderSteps.BANK;
import static alice.BillReminderSteps.fireAlarm;
import static alice.BillReminderSteps.nothingStarted;
import static alice.BillReminderSteps.started;
import static alice.BillReminderSteps.statement;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tencent.qqpimsecure.plugin.alice.R;
import com.tencent.qqpimsecure.plugin.alice.model.BillAccountInfo;
import com.tencent.qqpimsecure.plugin.alice.model.BillStatus;
import com.tencent.qqpimsecure.plugin.alice.model.BillType;
import com.tencent.qqpimsecure.plugin.alice.model.ReminderInfo;
import com.tencent.qqpimsecure.plugin.alice.model.ReminderStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import alice.BillReminderSteps;
import alice.BillService;
import alice.TestHost;
import host.DesktopActivity;
import host.Host;

/** The new-bill, due and pay-off popups as the host shows them, and what their buttons do. */
@RunWith(RobolectricTestRunner.class)
public class BillReminderPopupTest {
    private static final String DESKTOP = "host.DesktopActivity";
    private static final String PAGE = "host.PageActivity";
    private final BillReminderSteps steps = new BillReminderSteps();
    /**
     * The activity most recently built by show; tests read isFinishing on it after a click.
     */
    private DesktopActivity shown;

    @Before
    public void setUp() throws Exception {
        steps.start();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    /** Shows the desktop view of the intent the plugin had the host start. */
    private View show(Intent intent) {
        // setup runs the activity through create, start and resume, so its desktop view is built
        // before it is returned.
        shown = Robolectric.buildActivity(DesktopActivity.class, intent).setup().get();
        return shown.getDesktopView();
    }

    private View click(Intent intent, int id) {
        View view = show(intent);
        view.findViewById(id).performClick();
        // Idling the main looper runs what the click posted, such as a toast or a started intent,
        // before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static boolean firstReminderPaid() {
        // Reads only the first reminder's bill, so callers rely on having saved a single reminder.
        return BillService.getInstance().getAllReminders().get(0).detail.status == BillStatus.PAID;
    }

    /** The due popup of a card statement due in two days. */
    private Intent cardDuePopup() throws Exception {
        // The statement SMS first raises the new-bill popup under the same id. That intent is
        // taken and dropped, so the second started call returns the due popup raised by the fired
        // alarm.
        steps.sms(BANK, statement("1111", 2));
        started(DESKTOP, 19202055);
        fireAlarm();
        return started(DESKTOP, 19202055);
    }

    @Test
    public void cardDuePopupMarksPaidRepaysOpensDetailAndCloses() throws Exception {
        Intent due = cardDuePopup();
        // Each click builds a fresh activity from the same intent, so one due intent can be reused
        // to try each button in turn.
        View view = click(due, R.id.b2);
        assertEquals("浦发银行信用卡提醒", text(view, R.id.b7));
        assertEquals("我要还款", text(view, R.id.b2));
        assertTrue(shown.isFinishing());
        // The repay button closes this popup, and the next desktop intent carries the reminder
        // inside its host_args bundle.
        ReminderInfo repay = started(DESKTOP, 19202071).getBundleExtra("host_args").getParcelable("reminder_info");
        assertEquals("1111", repay.account.cardNumber);

        click(due, R.id.an);
        Intent detail = started(PAGE, 19202051);
        assertFalse(detail.getBooleanExtra("need_add_account", true));

        // The ap button only finishes the popup, and nothing is started.
        click(due, R.id.ap);
        assertTrue(shown.isFinishing());
        nothingStarted();

        // The paid state is checked before the b0 click, so the toast and the status change can
        // only come from that click.
        assertFalse(firstReminderPaid());
        click(due, R.id.b0);
        assertEquals("已更新账单状态", ShadowToast.getTextOfLatestToast());
        assertTrue(firstReminderPaid());
    }

    @Test
    public void repayWithoutCardNumberAsksForIt() throws Exception {
        steps.sms(BANK, statement("1111", 2));
        started(DESKTOP, 19202055);
        // Clearing account_id on every row before the alarm leaves the reminder without a card
        // number, so the repay click opens the detail page with need_add_account set.
        TestHost.db().execSQL("UPDATE bill_account_table SET account_id = NULL");
        fireAlarm();
        click(started(DESKTOP, 19202055), R.id.b2);
        assertTrue(started(PAGE, 19202051).getBooleanExtra("need_add_account", false));
    }

    @Test
    public void pushedLookReplacesTheBuiltInOne() throws Exception {
        // Where a pushed field has an id after |, that id is the page its button opens: the checks
        // below see Helper opening 19202049 and Open opening 19202065, while 4|Close only closes.
        BillReminderSteps.push(795, "1", "Helper|19202049", "Later", "", "%1$s %2$s\\n%3$s", "3|Open|19202065", "4|Close");
        Intent due = cardDuePopup();
        View view = click(due, R.id.b0);
        assertEquals("Helper", text(view, R.id.ao));
        assertEquals("Later", text(view, R.id.ar));
        // Only the start of the text is checked: the template's first two placeholders become the
        // bank name and the amount.
        assertTrue(text(view, R.id.b6).startsWith("浦发银行 4801.8"));
        assertEquals("Open", text(view, R.id.b0));
        assertEquals("Close", text(view, R.id.b2));
        started(PAGE, 19202065);

        click(due, R.id.b2);
        assertTrue(shown.isFinishing());
        nothingStarted();

        click(due, R.id.an);
        started(PAGE, 19202049);
    }

    @Test
    public void newBillPopupOffersTheRedPacketOnceThenTheInterest() throws Exception {
        steps.sms(BANK, statement("1111", 2));
        // The first new-bill popup shows the red-packet offer on b0 with b2 gone, and the click
        // finishes it.
        View view = click(started(DESKTOP, 19202055), R.id.b0);
        assertEquals("还款享现金红包", text(view, R.id.b0));
        assertEquals(View.GONE, view.findViewById(R.id.b2).getVisibility());
        assertTrue(shown.isFinishing());

        // A statement for a second card gets another offer that keeps the same prefix but is not
        // the red-packet text.
        steps.sms(BANK, statement("2222", 10));
        view = show(started(DESKTOP, 19202055));
        assertTrue(text(view, R.id.b0).startsWith("还款享"));
        assertNotEquals("还款享现金红包", text(view, R.id.b0));
    }

    @Test
    public void otherBillDuePopupMarksPaidAndOpensTheMainPage() throws Exception {
        ReminderInfo water = new ReminderInfo(BillType.WATERSERVICE);
        // 86400000 ms is one day, so the water bill falls due two days from now.
        water.remindTime = System.currentTimeMillis() + 2 * 86400000L;
        water.reminderStatus = ReminderStatus.NORMAL;
        water.account = new BillAccountInfo();
        BillAccountInfo.resetFromReminder(water.account, water);
        water.account.bankId = "1";
        water.account.cardNumber = "12345";
        // The bill is created from the reminder and the reminder is saved, so the next alarm can
        // raise its due popup.
        water.detail = BillService.getInstance().createBillFromReminder(water);
        assertTrue(BillService.getInstance().saveReminder(water, true, true));
        fireAlarm();
        // This bill's due popup comes with id 19202054, not the card popup's 19202055.
        Intent due = started(DESKTOP, 19202054);

        // Here b2 is the detail button that opens page 19202049, and b0 is the one that marks the
        // bill paid.
        View view = click(due, R.id.b2);
        assertEquals("查看详情", text(view, R.id.b2));
        started(PAGE, 19202049);

        click(due, R.id.ap);
        assertTrue(shown.isFinishing());
        nothingStarted();

        view = click(due, R.id.b0);
        assertEquals("我已缴费", text(view, R.id.b0));
        assertEquals("已更新账单状态", ShadowToast.getTextOfLatestToast());
        assertTrue(firstReminderPaid());
    }

    @Test
    public void payOffNoticeClosesOnOk() throws Exception {
        steps.sms(BANK, statement("1111", 2));
        started(DESKTOP, 19202055);
        // A paid-off SMS for the same card, sent after its statement, raises the pay-off notice,
        // and its bu button closes it.
        steps.sms(BANK, BillReminderSteps.paidOff("1111"));
        View view = click(started(DESKTOP, 19202070), R.id.bu);
        assertTrue(text(view, R.id.b7).contains("浦发银行"));
        assertTrue(shown.isFinishing());
    }
}
