package alice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.tencent.qqpimsecure.plugin.alice.model.BillStatus;
import com.tencent.qqpimsecure.plugin.alice.model.BillType;
import com.tencent.qqpimsecure.plugin.alice.model.ReminderInfo;
import com.tencent.qqpimsecure.plugin.alice.model.RepeatType;
import com.tencent.qqpimsecure.plugin.alice.model.WxPlanRepayInfo;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The month arithmetic and the paid/plan states behind a card's detail pages. */
@RunWith(RobolectricTestRunner.class)
public class CardDetailRulesTest {

    private static long at(int year, int month, int day, int hour, int minute, int second, int milli) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute, second);
        c.set(Calendar.MILLISECOND, milli);
        return c.getTimeInMillis();
    }

    private static long dueDay(int year, int month, int day) {
        return at(year, month, day, 23, 59, 59, 0);
    }

    @Test
    public void billPeriodAndDueDayAcrossAYearEndAndAShortMonth() {
        // bank 2713 bills 20 days before the due day, counting every month as 30 days
        assertEquals("2026.12", BillUtils.buildYearMonth("2713", dueDay(2027, 1, 10), null));
        assertEquals(20, BillUtils.getCycleDay("2713", dueDay(2027, 1, 10)));
        // bank 2707 bills 20 calendar days before: December has 31, February 28 or 29
        assertEquals(21, BillUtils.getCycleDay("2707", dueDay(2027, 1, 10)));
        assertEquals("2027.2", BillUtils.buildYearMonth("2707", dueDay(2027, 3, 20), null));
        assertEquals(28, BillUtils.getCycleDay("2707", dueDay(2027, 3, 20)));
        assertEquals(19, BillUtils.getCycleDay("2707", dueDay(2028, 3, 10)));

        // the January bill with bill day 5 runs from 6 December to 5 January
        Pair<Long, Long> january = BillUtils.getMonthRange("2713", 2027, 1, 5);
        assertEquals(at(2026, 12, 6, 0, 0, 0, 0), (long) january.first);
        assertEquals(at(2027, 1, 5, 23, 59, 59, 999), (long) january.second);
        // no bill day: the calendar month
        Pair<Long, Long> february = BillUtils.getMonthRange("2713", 2027, 2, 0);
        assertEquals(at(2027, 2, 1, 0, 0, 0, 0), (long) february.first);
        assertEquals(at(2027, 2, 28, 23, 59, 59, 999), (long) february.second);

        // a due day past this month's goes to next month, clamped to its length
        assertEquals(dueDay(2027, 1, 15), BillUtils.computeNextDueDate(at(2026, 12, 20, 9, 0, 0, 0), RepeatType.REPEAT_EVERY_SINGLE_MONTH, "15"));
        assertEquals(dueDay(2027, 2, 28), BillUtils.computeNextDueDate(at(2027, 1, 31, 9, 0, 0, 0), RepeatType.REPEAT_EVERY_SINGLE_MONTH, "30"));
        assertEquals(dueDay(2027, 2, 28), BillUtils.computeNextDueDate(at(2027, 2, 10, 9, 0, 0, 0), RepeatType.REPEAT_EVERY_SINGLE_MONTH, "31"));
        assertEquals(dueDay(2027, 1, 5), BillUtils.computeNextDueDate(at(2026, 12, 20, 9, 0, 0, 0), RepeatType.REPEAT_EVERY_ODD_MONTH, "5"));
        // a statement sent in December due "01-10" is due next year
        assertEquals(dueDay(2027, 1, 10), BillUtils.parseDueDate(at(2026, 12, 5, 10, 0, 0, 0), "01-10"));
    }

    @Test
    public void paidAndPlanStatesBehindTheButtons() {
        ReminderInfo reminder = new ReminderInfo(BillType.CREDITCARD);
        reminder.detail.amount = 1000f;
        assertFalse(BillUtils.isPaid(reminder));
        reminder.detail.status = BillStatus.PAID;
        assertTrue(BillUtils.isPaid(reminder));
        reminder.detail.status = BillStatus.UNPAID;

        WxPlanRepayInfo plan = new WxPlanRepayInfo();
        plan.amount = 1000f;
        plan.state = 5;
        // repaid by plan: a state 5 record that covers the bill
        assertTrue(BillUtils.isOverdue(plan, reminder));
        assertFalse(BillUtils.isPending(plan, reminder));
        plan.state = 2;
        // a pending plan: state 2
        assertTrue(BillUtils.isPending(plan, reminder));
        assertFalse(BillUtils.isOverdue(plan, reminder));
        plan.state = 6;
        assertFalse(BillUtils.isPending(plan, reminder) || BillUtils.isOverdue(plan, reminder));

        // a record short of the bill, or without an amount, covers nothing; an unknown bill any amount
        plan.state = 5;
        plan.amount = 999f;
        assertFalse(BillUtils.isOverdue(plan, reminder));
        plan.amount = Float.NaN;
        assertFalse(BillUtils.isOverdue(plan, reminder));
        plan.amount = 1f;
        reminder.detail.amount = Float.NaN;
        assertTrue(BillUtils.isOverdue(plan, reminder));
        assertFalse(BillUtils.isOverdue(null, reminder));
    }
}
