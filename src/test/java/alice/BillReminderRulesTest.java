/*
 * Sets the popup rules with 796 pushes, then checks which host broadcasts and alarm firings let a
 * queued reminder popup appear. Each test starts from a fresh host through the shared steps. Shown
 * popups are read through dueIn, which also checks whether a popup is of the new-bill kind or the
 * due kind.
 */
package alice;

import static alice.BillReminderSteps.BANK;
import static alice.BillReminderSteps.broadcast;
import static alice.BillReminderSteps.desktop;
import static alice.BillReminderSteps.nothingStarted;
import static alice.BillReminderSteps.prefs;
import static alice.BillReminderSteps.push;
import static alice.BillReminderSteps.statement;
import static alice.BillReminderJobsTest.dueIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;

import java.time.LocalTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

/** The rules beneath the reminder popups: condition and limit time, the due window, once a day. */
@RunWith(RobolectricTestRunner.class)
public class BillReminderRulesTest {
    private final BillReminderSteps steps = new BillReminderSteps();

    @Before
    public void setUp() throws Exception {
        steps.start();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    @Test
    public void newBillPopupWaitsForItsOwnEventAndTheLimitTime() throws Exception {
        // "2359" is reached only in the last minute of the day
        assumeTrue(LocalTime.now().isBefore(LocalTime.of(23, 58)));
        push(796, "0", "2", "0000");
        steps.sms(BANK, statement("1111", 2));
        broadcast(1013);
        // With condition 2, neither the screen-lock broadcast nor the charging-done broadcast
        // releases the queued popup.
        broadcast(1060);
        nothingStarted();
        // 1032: back to the home screen
        broadcast(1032);
        assertEquals(2, dueIn(desktop(19202055), true));

        push(796, "0", "3", "2359");
        steps.sms(BANK, statement("2222", 10));
        broadcast(1060);
        nothingStarted();
        // With limit time 2359 the popup stays queued, so one entry remains in
        // popup_new_preference.
        assertEquals(1, prefs("popup_new_preference").getAll().size());
    }

    @Test
    public void duePopupComesFromTheAlarmOnlyWithConditionZero() throws Exception {
        push(796, "1", "3", "0000", "2");
        steps.sms(BANK, statement("1111", 2));
        desktop(19202055);
        BillReminderSteps.fireAlarm();
        broadcast(1013);
        // Under condition 3, neither the alarm nor a screen lock shows the due popup.
        nothingStarted();
        // 1060: charging done
        broadcast(1060);
        assertEquals(2, dueIn(desktop(19202055), false));
    }

    @Test
    public void advanceDaysWidenTheDueWindowAndEachReminderPopsOnceADay() throws Exception {
        push(796, "1", "0", "2030", "10");
        steps.sms(BANK, statement("1111", 2));
        steps.sms(BANK, statement("2222", 10));
        steps.sms(BANK, statement("3333", 11));
        desktop(19202055);
        desktop(19202055);
        desktop(19202055);
        BillReminderSteps.fireAlarm();
        // Advance days of 10 widen the window: the cards due in 2 and 10 days pop (2 + 10 = 12),
        // and the one due in 11 days does not.
        assertEquals(12, dueIn(desktop(19202055), false) + dueIn(desktop(19202055), false));
        nothingStarted();
        // A second firing on the same day shows nothing, because each reminder has already popped
        // today.
        BillReminderSteps.fireAlarm();
        nothingStarted();
    }
}
