package alice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import java.util.Calendar;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import host.Host;
import meri.service.aresengine.model.SmsEntity;
import meri.service.conch.ConchService;
import tcs.BroadcastDispatcher;
import tcs.SmsService;
import tcs.StringListStruct;
import tcs.gs;
import tcs.gt;
import tcs.gu;

/** Drives the bill-reminder jobs through the stand-in host: SMS, pushes, broadcasts, the alarm, started activities. */
public class BillReminderSteps {
    public static final String BANK = "95528";

    private int changes;
    private final DataChangeListener listener = () -> changes++;

    /** Starts the host with fresh plugin preferences and waits for the startup scan. */
    public Host start() throws Exception {
        Host host = TestHost.start();
        BillService.getInstance().addListener(listener);
        TestHost.await(() -> changes > 0);
        return host;
    }

    /** A card statement of the bank due in the given number of days. */
    public static String statement(String tail, int days) {
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_MONTH, days);
        return "您尾号" + tail + "的浦发信用卡，2016年11月账单人民币总欠款4801.80元，最低还款额4801.80元，最后还款日"
                + (due.get(Calendar.MONTH) + 1) + "月" + due.get(Calendar.DAY_OF_MONTH) + "日。【浦发银行】";
    }

    public static String paidOff(String tail) {
        return "您尾号" + tail + "的浦发信用卡，2016年11月账单人民币总欠款4801.80元，最低还款额4801.80元，本期账单全额欠款已还清。【浦发银行】";
    }

    /** Delivers the SMS through the host's SMS service and waits until the plugin has handled it. */
    public void sms(String sender, String body) throws InterruptedException {
        int before = changes;
        SmsEntity sms = new SmsEntity();
        sms.type = 1;
        sms.phoneNumber = sender;
        sms.body = body;
        sms.date = System.currentTimeMillis();
        ((SmsService) Host.get().getService(29)).deliver(sms);
        TestHost.await(() -> changes > before);
    }

    public static void broadcast(int event) {
        ((BroadcastDispatcher) Host.get().getService(8)).sendBroadcast(event, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static ConchService conch() {
        return (ConchService) Host.get().getService(17);
    }

    public static void push(int cmd, String... values) {
        StringListStruct struct = new StringListStruct();
        for (String value : values) {
            struct.values.add(value);
        }
        assertEquals(true, conch().push(cmd, struct));
    }

    /** A push whose payload is the given bytes, not a struct. */
    public static void pushBytes(int cmd, byte[] payload) {
        conch().push(cmd, new gu() {
            @Override
            public void writeTo(gt os) {
            }

            @Override
            public void readFrom(gs is) {
            }

            @Override
            public gu newInit() {
                return this;
            }

            @Override
            public byte[] toByteArray(String charset) {
                return payload;
            }
        });
    }

    /** The plugin's repeating alarm as the stand-in AlarmService set it. */
    public static ShadowAlarmManager.ScheduledAlarm alarm() {
        return shadowOf(Host.get().getContext().getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
    }

    /** Fires the plugin's alarm as AlarmManager would. */
    public static void fireAlarm() throws Exception {
        alarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static SharedPreferences prefs(String name) {
        return Host.get().getContext().getSharedPreferences(name, 0);
    }

    /** The next activity the host was asked to start, or null. */
    public static Intent started() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The next activity the host was asked to start; fails unless it is the activity of the host showing that id. */
    public static Intent started(String activity, int id) {
        Intent intent = started();
        assertEquals(id, intent == null ? 0 : intent.getIntExtra("host_action_id", 0));
        assertEquals(activity, intent.getComponent().getClassName());
        return intent;
    }

    /** The arguments of the next desktop view the host was asked to show; fails unless it is the id. */
    public static Bundle desktop(int id) {
        return started("host.DesktopActivity", id).getBundleExtra("host_args");
    }

    public static void nothingStarted() {
        assertNull(started());
    }
}
