/*
 * Drives the main page under Robolectric through the MainPageSteps helpers and checks the texts of
 * its list rows. With the agreement given, reminders are grouped and labelled, and due days count
 * local midnights. Without it, the list shows one row per bill type in use and leads to the
 * agreement page. Every test starts the host before it runs and stops it after.
 */
package com.tencent.qqpimsecure.plugin.alice.ui;

import static com.tencent.qqpimsecure.plugin.alice.ui.MainPageSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import alice.AlicePreferences;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.tencent.qqpimsecure.plugin.alice.R;
import com.tencent.qqpimsecure.plugin.alice.model.BillType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the main list shows: reminder rows grouped and labelled, or type rows before the agreement. */
@RunWith(RobolectricTestRunner.class)
public class MainListRulesTest {

    @Before
    public void setUp() throws Exception {
        startHost();
    }

    @After
    public void tearDown() throws Exception {
        stopHost();
    }

    /**
     * Collects one text per row in row order, keeping a null where the text helper gives none, so
     * the lists compare position by position with the expected ones.
     */
    private static List<String> column(List<View> rows, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows) {
            texts.add(text(row, id));
        }
        return texts;
    }

    /** Credit cards, then debit cards, then the rest, the newest first in each group; amount, countdown and paid texts. */
    @Test
    public void remindersGroupedCreditDebitOtherWithTheirTexts() throws Exception {
        // With the agreement already accepted, the list shows reminder rows rather than type rows.
        AlicePreferences.getInstance().setEulaAccepted(true);
        // Saved out of group order; the asserts show the fifth argument as days until due (0 reads
        // today, 1 tomorrow, 10 a count) and the last as a paid bill.
        saveReminder(BillType.MORTGAGE, "0", "MORTGAGE_1", 3000f, 1, false);
        saveReminder(BillType.CREDITCARD, "2713", "1111", 100f, 10, false);
        saveReminder(BillType.DEBITCARD, "2708", "3333", Float.NaN, 10, false);
        saveReminder(BillType.CREDITCARD, "2708", "2222", 100f, 10, true);
        saveReminder(BillType.WATERSERVICE, "0", "WATERSERVICE_1", 50f, 0, false);

        List<View> rows = rows(show(page(19202049)).get());
        // Traced: credit 2222, saved after 1111 and so newer, comes first, then 1111, then the
        // debit card, then water before mortgage for the same reason; the debit row has no text in
        // bh.
        assertEquals(Arrays.asList("招商银行信用卡(2222)", "浦发银行信用卡(1111)", null, "水费", "房贷"), column(rows, R.id.bh));
        // The paid card shows the paid text instead of an amount, and the debit card with a NaN
        // amount shows its name here in place of an amount.
        assertEquals(Arrays.asList("已还清", "待还 100.00元", "招商银行储蓄卡(3333)", "待还 50.00元", "待还 3000.00元"), column(rows, R.id.ao));
        // The paid and debit rows have no countdown; 10 days gives the number with its suffix in
        // cg, while 0 and 1 day give words.
        assertEquals(Arrays.asList(null, "10", null, "今天", "明天"), column(rows, R.id.cf));
        assertEquals(Arrays.asList(null, "天后到期", null, "到期", "到期"), column(rows, R.id.cg));
        // The row due in 10 days is grey, while the mortgage due tomorrow is red.
        assertEquals(Color.parseColor("#4D4D4D"), ((TextView) rows.get(1).findViewById(R.id.cf)).getCurrentTextColor());
        assertEquals(Color.parseColor("#CC0000"), ((TextView) rows.get(4).findViewById(R.id.cf)).getCurrentTextColor());
    }

    /** Early morning east of UTC: bills due tonight and tomorrow night read today and tomorrow. */
    @Test
    public void dueDaysCountLocalMidnights() throws Exception {
        // Kept so the finally block can restore it and later tests run in the usual zone.
        TimeZone zone = TimeZone.getDefault();
        // One hour minus the time since UTC midnight: at 05:30 UTC this is -4.5 h, a zone whose
        // clock reads 01:00; at 20:00 UTC it is -19 h, which the next line moves up a day to +5 h,
        // again 01:00.
        long offset = 3600000L - System.currentTimeMillis() % 86400000L;
        // A zone whose clock reads 01:00 now: offsets from -11 h to +13 h.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset <= -39600000L ? offset + 86400000L : offset), "01:00"));
        try {
            AlicePreferences.getInstance().setEulaAccepted(true);
            // Water is saved before gas, so gas, newer and due in one day, comes first and must
            // read tomorrow, and water today.
            saveReminder(BillType.WATERSERVICE, "0", "WATERSERVICE_1", 50f, 0, false);
            saveReminder(BillType.GASSERVICE, "0", "GASSERVICE_1", 50f, 1, false);
            assertEquals(Arrays.asList("明天", "今天"), column(rows(show(page(19202049)).get()), R.id.cf));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Before the agreement: one row per type in use (utilities share one); a type row leads to the agreement, which then only reloads. */
    @Test
    public void typeRowsBeforeTheAgreement() throws Exception {
        // First opening with no reminders and no agreement; the agreement page it leads to is
        // taken off with next before the row is clicked.
        Activity main = show(page(19202049)).get();
        next(19202057);
        rows(main).get(0).findViewById(R.id.cd).performClick();
        // A type row tapped with no saved reminders sends has_reminder_data false.
        assertFalse(next(19202057).getBooleanExtra("has_reminder_data", true));
        // Finished so that the next show builds a fresh page, which loads the reminders saved
        // below.
        main.finish();

        // These five reminders, with water and gas sharing one row, give three type rows.
        saveReminder(BillType.WATERSERVICE, "0", "WATERSERVICE_1", 50f, 5, false);
        saveReminder(BillType.CREDITCARD, "2713", "1111", 100f, 10, false);
        saveReminder(BillType.GASSERVICE, "0", "GASSERVICE_1", 50f, 5, false);
        saveReminder(BillType.MORTGAGE, "0", "MORTGAGE_1", 3000f, 5, false);
        saveReminder(BillType.DEBITCARD, "2708", "3333", Float.NaN, 10, false);
        // This second opening leads to no agreement page of its own: the next page is the row's.
        main = show(page(19202049)).get();
        List<View> rows = rows(main);
        List<String> titles = column(rows, R.id.ao);
        // Both lists are sorted, since only which titles appear is checked, not their order.
        titles.sort(null);
        List<String> expected = Arrays.asList(string(R.string.bx), string(R.string.by), string(R.string.bz));
        expected.sort(null);
        assertEquals(expected, titles);

        rows.get(0).findViewById(R.id.cd).performClick();
        Intent agreementIntent = next(19202057);
        // With reminders saved, the same tap now sends has_reminder_data true.
        assertTrue(agreementIntent.getBooleanExtra("has_reminder_data", false));
        // Granted before the agreement opens, so its button can finish the page at once, as
        // checked below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_SMS");
        Activity agreement = show(agreementIntent).get();
        agreement.findViewById(R.id.bu).performClick();
        assertTrue(agreement.isFinishing());
        idle();
        assertEquals(String.format(string(R.string.d5), 2), ShadowToast.getTextOfLatestToast());
    }
}
