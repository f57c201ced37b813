/*
 * Exercises the plugin's SMS test pages. With the application flagged debuggable, the main page's
 * entry R.id.alice_entry leads to the sample page, whose buttons insert a sample SMS into the
 * host's store and run a scan that turns it into a reminder and a bill account. A second path goes
 * from the sample page 19202058 to a manual page that stores an SMS typed into its fields. Each
 * next page is a PageActivity built from the intent the current one last asked to start. Unlike
 * the other page tests, setUp starts the host without waiting for a bill load.
 */
package com.tencent.qqpimsecure.plugin.alice.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.widget.EditText;

import com.tencent.qqpimsecure.plugin.alice.R;

import java.text.SimpleDateFormat;
import java.util.List;

import meri.service.aresengine.model.SmsEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import alice.TestHost;
import host.Host;
import host.PageActivity;

/** The plugin's test pages, reached from the main page's entry when the host says the plugin is ready. */
@RunWith(RobolectricTestRunner.class)
public class SmsTestPagesTest {

    @Before
    public void setUp() throws Exception {
        // The flag is added with |= so the application's other flags keep their values, and it is
        // set before TestHost.start.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        TestHost.start();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    /** Opens the page that the activity asked to start next. */
    private static Activity follow(Activity from) {
        // Reading through the activity's shadow takes the intent off the queue, so a later call
        // sees only later starts.
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(PageActivity.class, next).setup().get();
    }

    private static Activity page(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageActivity.class).putExtra("host_action_id", id);
        return Robolectric.buildActivity(PageActivity.class, intent).setup().get();
    }

    @Test
    public void sampleButtonInsertsItsSmsAndTheScanStoresItsBill() throws Exception {
        Activity main = page(19202049);
        main.findViewById(R.id.alice_entry).performClick();
        Activity samples = follow(main);

        samples.findViewById(R.id.a7).performClick();
        // One SMS from 95528 shows the sample button inserted exactly one message.
        assertEquals(1, Host.get().getSmsDao().query("address = '95528'").size());
        samples.findViewById(R.id.a_).performClick();
        // The scan finishes off the main thread, so the test waits for the one reminder row before
        // checking the account 7957 it stored too.
        TestHost.await(() -> TestHost.count("reminder_table", null) == 1);
        assertEquals(1, TestHost.count("bill_account_table", "account_id = ?", "7957"));
    }

    @Test
    public void manualPageStoresTheSmsWithTheTypedTime() throws Exception {
        Activity samples = page(19202058);
        samples.findViewById(R.id.a8).performClick();
        Activity manual = follow(samples);

        ((EditText) manual.findViewById(R.id.i)).setText("10086");
        ((EditText) manual.findViewById(R.id.j)).setText("hello");
        ((EditText) manual.findViewById(R.id.k)).setText("2026-03-04 05:06");
        manual.findViewById(R.id.l).performClick();

        List<SmsEntity> stored = Host.get().getSmsDao().query(null);
        assertEquals(1, stored.size());
        assertEquals("hello", stored.get(0).body);
        // The expected value parses the typed text with the same pattern in the local time zone,
        // so the check holds whatever zone the test runs in.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-03-04 05:06").getTime(), stored.get(0).date);
    }
}
