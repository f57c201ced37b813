package com.tencent.qqpimsecure.plugin.alice.ui;

import static com.tencent.qqpimsecure.plugin.alice.ui.MainPageSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import alice.AlicePreferences;
import alice.TestHost;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.tencent.qqpimsecure.plugin.alice.R;
import com.tencent.qqpimsecure.plugin.alice.model.BillType;
import com.tencent.qqpimsecure.plugin.alice.model.ReminderInfo;

import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

/** Adding, editing, deleting a bill reminder and marking it paid, through the pages. */
@RunWith(RobolectricTestRunner.class)
public class ReminderJobsTest {

    @Before
    public void setUp() throws Exception {
        startHost();
        AlicePreferences.getInstance().setEulaAccepted(true);
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    /** Main page placeholder → bill types → form: bank, card number, payment day, confirm; the card is listed. */
    @Test
    public void addCreditCardThroughTheForm() throws Exception {
        Activity main = show(page(19202049)).get();
        rows(main).get(0).findViewById(R.id.cd).performClick();
        Activity types = show(next(19202056)).get();
        clickRow(list(types.getWindow().getDecorView()), 0);
        Intent formIntent = next(19202052);
        assertEquals(BillType.CREDITCARD.ordinal(), formIntent.getIntExtra("bill_type", -1));
        assertTrue(types.isFinishing());

        Activity form = show(formIntent).get();
        View screen = form.getWindow().getDecorView();
        field(screen, R.string.aw).performClick();
        clickRowWithText("招商银行");
        assertEquals("招商银行", field(screen, R.string.aw).getText().toString());
        field(screen, R.string.ay).setText("4111 1111 1111 1111");
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DATE, 10);
        field(screen, R.string.b0).performClick();
        pickDay(due.get(Calendar.DATE));
        withText(screen, string(R.string.bb)).performClick();

        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        ReminderInfo saved = shadowOf(form).getResultIntent().getParcelableExtra("reminder_info");
        assertEquals("4111111111111111", saved.account.outstanding);
        assertEquals(1, TestHost.count("reminder_table", null));
        List<View> rows = rows(main);
        assertEquals(1, rows.size());
        assertEquals("招商银行信用卡(1111)", text(rows.get(0), R.id.ao));
    }
}

