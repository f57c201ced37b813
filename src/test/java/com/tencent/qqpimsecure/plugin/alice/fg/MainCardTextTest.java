package com.tencent.qqpimsecure.plugin.alice.fg;

import static com.tencent.qqpimsecure.plugin.alice.ui.MainPageSteps.saveReminder;
import static com.tencent.qqpimsecure.plugin.alice.ui.MainPageSteps.startHost;
import static com.tencent.qqpimsecure.plugin.alice.ui.MainPageSteps.stopHost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import alice.AlicePreferences;

import android.os.Bundle;

import com.tencent.qqpimsecure.plugin.alice.R;
import com.tencent.qqpimsecure.plugin.alice.model.BillType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;

/** The host's main-card text (todo 7799048) and the reminder picks behind it. */
@RunWith(RobolectricTestRunner.class)
public class MainCardTextTest {

    @Before
    public void setUp() throws Exception {
        startHost();
    }

    @After
    public void tearDown() throws Exception {
        stopHost();
    }

    private static Bundle cardText() {
        Bundle param = new Bundle();
        param.putInt("todo", 7799048);
        Bundle result = new Bundle();
        // Any return other than 0 fails here, so callers only need to look at the keys.
        assertEquals(0, Host.get().handleSyncRequest(param, result));
        return result;
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Red-packet tips until the main list has been shown, then the plain text, then the repay hint for a due card. */
    @Test
    public void cardTextWithAndWithoutADueReminder() throws Exception {
        Bundle tips = cardText();
        // While the red-packet tips are on, the card carries these two strings, a count of 3 under
        // jrYWgg and the av icon.
        assertEquals(string(R.string.dc), tips.getString("6y2phw"));
        assertEquals(string(R.string.dd), tips.getString("VEaCBQ"));
        assertEquals(3, tips.getInt("jrYWgg"));
        assertEquals(R.drawable.av, tips.getInt("Ni7KzQ"));

        // With the tips flag off, the plain strings are used and the jrYWgg key is left out
        // entirely.
        AlicePreferences.getInstance().setMainHbTips(false);
        Bundle plain = cardText();
        assertEquals(string(R.string.d9), plain.getString("6y2phw"));
        assertEquals(string(R.string.d_), plain.getString("VEaCBQ"));
        assertFalse(plain.containsKey("jrYWgg"));

        // A single unpaid card reminder is enough to switch both texts to the repay hint.
        saveReminder(BillType.CREDITCARD, "2713", "7957", 4801.8f, 10, false);
        Bundle due = cardText();
        assertEquals(string(R.string.da), due.getString("6y2phw"));
        assertEquals(string(R.string.db), due.getString("VEaCBQ"));
    }

    /** findBestRepayReminder: unpaid credit card bills due in 3+ days whose bill day is 0-14 days ago; the largest interest wins. */
    @Test
    public void bestRepayReminderTiers() throws Exception {
        PiAlice plugin = PiAlice.getInstance();
        assertNull(plugin.findBestRepayReminder());
        // Each of these four is expected to be skipped. 1003 is the only one passed true in the
        // last argument, and the mortgage is not a credit card. 1001 and 1002 differ from the
        // later picked ones only in the day argument, 1 and 25 against 10.
        saveReminder(BillType.CREDITCARD, "2713", "1001", 1000f, 1, false);
        saveReminder(BillType.CREDITCARD, "2713", "1002", 9000f, 25, false);
        saveReminder(BillType.CREDITCARD, "2713", "1003", 9000f, 10, true);
        saveReminder(BillType.MORTGAGE, "0", "MORTGAGE_1", 9000f, 10, false);
        assertNull(plugin.findBestRepayReminder());

        // 1005 and 1006 tie on amount and day, and the test expects 1005, the one saved first. So
        // a tie must not replace the current best, and 1004 loses with its smaller 1000.
        saveReminder(BillType.CREDITCARD, "2713", "1004", 1000f, 10, false);
        saveReminder(BillType.CREDITCARD, "2713", "1005", 5000f, 10, false);
        saveReminder(BillType.CREDITCARD, "2713", "1006", 5000f, 10, false);
        assertEquals("1005", plugin.findBestRepayReminder().account.cardNumber);
    }

    /** findPriorityReminder prefers unpaid due in 3+ days, then other unpaid, then paid due in 3+ days, then the rest, then no amount. */
    @Test
    public void priorityReminderTiers() throws Exception {
        PiAlice plugin = PiAlice.getInstance();
        assertNull(plugin.findPriorityReminder());
        // A NaN amount puts 2001 in the last tier, so it is picked only while it is alone.
        saveReminder(BillType.CREDITCARD, "2713", "2001", Float.NaN, 10, false);
        assertEquals("2001", plugin.findPriorityReminder().account.cardNumber);
        // Each later save lands in a higher tier than the current pick and takes over: 2002 (paid,
        // day 1), then 2003 (paid, day 10), then 2004 (unpaid, day 1). Among the unpaid day-10
        // pair, the test expects 2006 with the larger 900.
        saveReminder(BillType.CREDITCARD, "2713", "2002", 100f, 1, true);
        assertEquals("2002", plugin.findPriorityReminder().account.cardNumber);
        saveReminder(BillType.CREDITCARD, "2713", "2003", 100f, 10, true);
        assertEquals("2003", plugin.findPriorityReminder().account.cardNumber);
        saveReminder(BillType.CREDITCARD, "2713", "2004", 100f, 1, false);
        assertEquals("2004", plugin.findPriorityReminder().account.cardNumber);
        saveReminder(BillType.CREDITCARD, "2713", "2005", 100f, 10, false);
        saveReminder(BillType.CREDITCARD, "2713", "2006", 900f, 10, false);
        assertEquals("2006", plugin.findPriorityReminder().account.cardNumber);
    }
}
