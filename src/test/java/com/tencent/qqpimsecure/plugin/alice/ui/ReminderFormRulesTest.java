/*
 * Drives the reminder form page 19202052 through its checks. Each test opens it with a bill type
 * and an optional reminder, sets fields found by their hints, and confirms until the form either
 * shows a toast message or finishes with RESULT_OK and the saved reminder in its result intent.
 * setUp starts the host and waits for its startup bill load; tearDown lets pending bill work hand
 * on its results before the host stops. Fields are looked up again after each step because field
 * matches only views that are shown at that moment.
 */
package com.tencent.qqpimsecure.plugin.alice.ui;

import static com.tencent.qqpimsecure.plugin.alice.ui.MainPageSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.tencent.qqpimsecure.plugin.alice.R;
import com.tencent.qqpimsecure.plugin.alice.model.BillType;
import com.tencent.qqpimsecure.plugin.alice.model.ReminderInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The checks of the reminder form (19202052): each mistake keeps the page open with its message. */
@RunWith(RobolectricTestRunner.class)
public class ReminderFormRulesTest {
    private Activity form;
    private View screen;

    @Before
    public void setUp() throws Exception {
        startHost();
    }

    @After
    public void tearDown() throws Exception {
        stopHost();
    }

    /**
     * bill_type carries the BillType ordinal; the reminder extra is null for a new reminder and
     * the saved reminder when editing.
     */
    private void open(int billType, ReminderInfo reminder) throws InterruptedException {
        form = show(page(19202052).putExtra("bill_type", billType).putExtra("reminder_info", reminder)).get();
        screen = form.getWindow().getDecorView();
    }

    /** Confirms the form; the message shown, or null when it saved and closed. */
    private String confirm() throws InterruptedException {
        // Clears earlier toasts so a message left by a previous confirm is not read as this one's.
        ShadowToast.reset();
        withText(screen, string(R.string.bb)).performClick();
        idle();
        // A finishing form means every check passed; its result code must then be RESULT_OK, and
        // null tells the caller no message was shown.
        if (form.isFinishing()) {
            assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
            return null;
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void newCardNeedsBankCardNumberAndDay() throws Exception {
        open(BillType.CREDITCARD.ordinal(), null);
        // With nothing filled in, the first complaint is R.string.b6, before the number or the day
        // is looked at.
        assertEquals(string(R.string.b6), confirm());
        field(screen, R.string.aw).performClick();
        clickRowWithText("浦发银行");

        // Empty, three-digit, five-digit and this sixteen-digit number are each refused with
        // R.string.b_; the input itself is the assertion message, so a failure names the value.
        for (String bad : new String[] {"", "123", "12345", "4111111111111112"}) {
            field(screen, R.string.ay).setText(bad);
            assertEquals(bad, string(R.string.b_), confirm());
        }
        // Four digits pass the number check, which leaves only the missing payment day, reported
        // as R.string.b8.
        field(screen, R.string.ay).setText("1234");
        assertEquals(string(R.string.b8), confirm());
        field(screen, R.string.b0).performClick();
        pickDay(15);
        assertNull(confirm());
        ReminderInfo saved = shadowOf(form).getResultIntent().getParcelableExtra("reminder_info");
        assertEquals("1234", saved.account.cardNumber);
        // The bank picked by its name in the list is saved under bankId 2713.
        assertEquals("2713", saved.account.bankId);
    }

    @Test
    public void editedCardChecksMobileAmountAndRefusesAnotherCardsNumber() throws Exception {
        // Two cards of the same bank are saved so that the edit can collide with the second card's
        // number.
        ReminderInfo card = saveReminder(BillType.CREDITCARD, "2713", "1111", 100f, 10, false);
        saveReminder(BillType.CREDITCARD, "2713", "2222", 100f, 10, false);
        open(BillType.CREDITCARD.ordinal(), card);
        assertEquals("1111", field(screen, R.string.ay).getText().toString());

        // The mobile field refuses this value with R.string.ba; the value set next passes, so the
        // amount check (R.string.b9) is reached.
        field(screen, R.string.az).setText("12345678901");
        assertEquals(string(R.string.ba), confirm());
        field(screen, R.string.az).setText("13812345678");
        field(screen, R.string.b2).setText("10000000");
        assertEquals(string(R.string.b9), confirm());
        field(screen, R.string.b2).setText("200");
        field(screen, R.string.ay).setText("2222");
        // Compared as literal text because this message is not taken from the string resources in
        // the test.
        assertEquals("已有此账号", confirm());

        field(screen, R.string.ay).setText("1111");
        // Back on the card's own number the edit saves, and the new mobile and amount come back in
        // the result.
        assertNull(confirm());
        ReminderInfo saved = shadowOf(form).getResultIntent().getParcelableExtra("reminder_info");
        assertEquals("13812345678", saved.account.mobile);
        assertEquals(200f, saved.detail.amount, 0f);
    }

    @Test
    public void untypedFormNeedsATypeAndACustomName() throws Exception {
        open(BillType.NONE.ordinal(), null);
        // The custom-name field (hint R.string.au) is absent until the custom type has been
        // chosen.
        assertNull(field(screen, R.string.au));
        assertEquals(string(R.string.b5), confirm());

        field(screen, R.string.av).performClick();
        clickRowWithText(string(R.string.bl));
        assertNotNull(field(screen, R.string.au));
        assertEquals(string(R.string.b7), confirm());
        field(screen, R.string.au).setText("物业费");
        assertEquals(string(R.string.b8), confirm());
        field(screen, R.string.b1).performClick();
        pickDay(5);
        assertNull(confirm());
        ReminderInfo saved = shadowOf(form).getResultIntent().getParcelableExtra("reminder_info");
        assertEquals(BillType.CUSTOM, saved.billType);
        assertEquals("物业费", saved.name);
        // A custom reminder has no card of its own, so it is saved with a generated cardNumber
        // beginning with CUSTOM_.
        assertTrue(saved.account.cardNumber.startsWith("CUSTOM_"));
    }
}
