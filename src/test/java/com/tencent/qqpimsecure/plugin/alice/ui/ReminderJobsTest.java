/*
 * Walks the bill reminder tasks as a user would across pages: the main page 19202049, the
 * bill-type list 19202056, the form 19202052 and the reminder page 19202050. Each page is built
 * from the intent the previous one asked the host for, read with next, because under Robolectric a
 * requested activity is only queued, not started. The form's result is handed back with
 * receiveResult. After each step the tests check both what the pages show and the rows counted in
 * the host's database tables. setUp accepts the EULA preference once the host has started.
 */
package com.tencent.qqpimsecure.plugin.alice.ui;

import static com.tencent.qqpimsecure.plugin.alice.ui.MainPageSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import alice.AlicePreferences;
import alice.TestHost;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.tencent.qqpimsecure.plugin.alice.R;
import com.tencent.qqpimsecure.plugin.alice.model.BillStatus;
import com.tencent.qqpimsecure.plugin.alice.model.BillType;
import com.tencent.qqpimsecure.plugin.alice.model.ReminderInfo;
import com.tencent.qqpimsecure.plugin.alice.model.ReminderStatus;

import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Adding, editing, deleting a bill reminder and marking it paid, through the pages. */
@RunWith(RobolectricTestRunner.class)
public class ReminderJobsTest {

    @Before
    public void setUp() throws Exception {
        startHost();
        AlicePreferences.getInstance().setEulaAccepted(true);
    }

    @After
    public void tearDown() throws Exception {
        stopHost();
    }

    /** Main page placeholder → bill types → form: bank, card number, payment day, confirm; the card is listed. */
    @Test
    public void addCreditCardThroughTheForm() throws Exception {
        Activity main = show(page(19202049)).get();
        // With no reminders the list holds one row; its view R.id.cd opens the bill-type page.
        rows(main).get(0).findViewById(R.id.cd).performClick();
        Activity types = show(next(19202056)).get();
        // Row 0 of the type list is the credit card type, as the bill_type extra checked below
        // shows; the type page finishes once it has asked for the form.
        clickRow(list(types.getWindow().getDecorView()), 0);
        Intent formIntent = next(19202052);
        assertEquals(BillType.CREDITCARD.ordinal(), formIntent.getIntExtra("bill_type", -1));
        assertTrue(types.isFinishing());

        Activity form = show(formIntent).get();
        View screen = form.getWindow().getDecorView();
        field(screen, R.string.aw).performClick();
        clickRowWithText("招商银行");
        assertEquals("招商银行", field(screen, R.string.aw).getText().toString());
        // The number is typed with spaces; the saved cardNumber checked below has them removed.
        field(screen, R.string.ay).setText("4111 1111 1111 1111");
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DATE, 10);
        field(screen, R.string.b0).performClick();
        // The payment day is the day of month ten days from now, so the bill falls due ten days
        // ahead.
        pickDay(due.get(Calendar.DATE));
        withText(screen, string(R.string.bb)).performClick();

        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        ReminderInfo saved = shadowOf(form).getResultIntent().getParcelableExtra("reminder_info");
        assertEquals("4111111111111111", saved.account.cardNumber);
        // Exactly one row in reminder_table shows the confirm saved the reminder once.
        assertEquals(1, TestHost.count("reminder_table", null));
        List<View> rows = rows(main);
        assertEquals(1, rows.size());
        // The row's title joins the bank name, the credit card type and the card's last four
        // digits.
        assertEquals("招商银行信用卡(1111)", text(rows.get(0), R.id.ao));
    }

    /** The reminder's menu edits it through the form (the page shows the new values) and deletes it after a confirm. */
    @Test
    public void editAndDeleteFromTheReminderMenu() throws Exception {
        // An unpaid mortgage of 3000 due in ten days gives the main page one reminder row to open.
        saveReminder(BillType.MORTGAGE, "0", "MORTGAGE_1", 3000f, 10, false);
        Activity main = show(page(19202049)).get();
        rows(main).get(0).findViewById(R.id.cd).performClick();
        Activity popup = show(next(19202050)).get();
        View popupScreen = popup.getWindow().getDecorView();

        chooseMenuItem(popup, 0);
        // The reminder page starts the form for a result, so the intent is read from the popup's
        // own queue; next then takes the same request off the application's queue so later reads
        // see only newer starts.
        Intent formIntent = shadowOf(popup).getNextStartedActivityForResult().intent;
        assertEquals(19202052, formIntent.getIntExtra("host_action_id", 0));
        next(19202052);
        Activity form = show(formIntent).get();
        View screen = form.getWindow().getDecorView();
        // The stored amount of 3000 is shown with two decimals.
        assertEquals("3000.00", field(screen, R.string.b2).getText().toString());
        field(screen, R.string.b2).setText("2500");
        field(screen, R.string.b3).setText("公积金");
        withText(screen, string(R.string.bb)).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The form's result is not routed back on its own, so it is handed to the popup by hand;
        // the popup and the main page then show 2500.00 and the text typed into field b3.
        shadowOf(popup).receiveResult(formIntent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        idle();
        assertNotNull(withText(popupScreen, "2500.00元"));
        assertEquals("公积金", text(popupScreen, R.id.b5));
        assertEquals("房贷(公积金)", text(rows(main).get(0), R.id.bh));
        assertEquals("待还 2500.00元", text(rows(main).get(0), R.id.ao));

        // Menu entry 1 deletes; the dialog's R.string.g button confirms it and closes the reminder
        // page.
        chooseMenuItem(popup, 1);
        clickInDialog(R.string.g);
        assertTrue(popup.isFinishing());
        // The deleted reminder stays in reminder_table with state DELETE, so exactly one such row
        // is counted.
        assertEquals(1, TestHost.count("reminder_table", "reminder_state = ?", String.valueOf(ReminderStatus.DELETE.ordinal())));
        // With its reminder deleted the main page's row shows R.string.c0 instead of an amount.
        assertEquals(string(R.string.c0), text(rows(main).get(0), R.id.ao));
    }

    /** The reminder page's action button, after its confirm, marks the bill paid. */
    @Test
    public void markPaidFromTheReminderPage() throws Exception {
        saveReminder(BillType.MORTGAGE, "0", "MORTGAGE_1", 3000f, 10, false);
        Activity main = show(page(19202049)).get();
        rows(main).get(0).findViewById(R.id.cd).performClick();
        Activity popup = show(next(19202050)).get();
        View screen = popup.getWindow().getDecorView();

        // R.string.o starts marking the bill paid; R.string.g in the dialog that follows confirms
        // it.
        withText(screen, string(R.string.o)).performClick();
        clickInDialog(R.string.g);
        View button = withText(screen, string(R.string.r));
        // Once paid, the button with R.string.r is disabled and bill_detail_original_table holds
        // one PAID row.
        assertFalse(button.isEnabled());
        assertEquals(1, TestHost.count("bill_detail_original_table", "bill_status = ?", String.valueOf(BillStatus.PAID.ordinal())));
        assertEquals(string(R.string.bt), text(rows(main).get(0), R.id.ao));
        // text returns null when the view is not visible, so this checks the paid row hides
        // R.id.cf.
        assertNull(text(rows(main).get(0), R.id.cf));
    }

    /** Opens the page's ⋮ menu (the title bar's clickable image after its back button) and picks an entry. */
    static void chooseMenuItem(Activity page, int position) throws InterruptedException {
        // The first shown clickable image in depth-first order is taken as the back button and the
        // next distinct one as the menu button; this rests on the title bar's child order.
        View back = find(page.getWindow().getDecorView(), v -> v instanceof ImageView && v.isShown() && v.hasOnClickListeners());
        find(page.getWindow().getDecorView(), v -> v instanceof ImageView && v.isShown() && v.hasOnClickListeners() && v != back).performClick();
        idle();
        // The menu opens as a popup window, not a dialog, so its list is taken from the
        // application's latest popup window.
        ListView menu = list(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        clickRow(menu, position);
    }
}
