/*
 * Each test feeds SMS through the host and checks the rows written. They are either delivered to
 * the SMS service as just received, or inserted into the SMS store and read back by
 * BillService.loadAllBills. A DataChangeListener counts BillService change events. setUp waits for
 * the first event so that the startup scan has run, and deliver waits for the count to rise so
 * each SMS is processed before the next assertion.
 */
package alice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import com.tencent.qqpimsecure.plugin.alice.model.BillType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;
import meri.service.aresengine.model.SmsEntity;
import tcs.SmsService;

/** J2 (one incoming SMS) and J3 (history scan), from the host's SMS service or store to the plugin's tables. */
@RunWith(RobolectricTestRunner.class)
public class SmsBillJobsTest {
    static final String STATEMENT = "您尾号7957的浦发信用卡，2016年11月账单人民币总欠款4801.80元，最低还款额4801.80元，最后还款日11月30日。【浦发银行】";
    static final String PAID = "您尾号7957的浦发信用卡，2016年11月账单人民币总欠款4801.80元，最低还款额4801.80元，最后还款日11月30日，本期账单全额欠款已还清。【浦发银行】";
    static final String SPEND = "您尾号7300的信用卡30日15:29消费人民币534.00元。★来领2张电影票→ e95555.cn/zV6 。[招商银行]";
    private static final long DAY = 86400000L;

    private int changes;
    /**
     * Bumped on each BillService change; waits compare it with a value taken before the step.
     */
    private final DataChangeListener listener = () -> changes++;

    static SmsEntity sms(String sender, String body, long date) {
        SmsEntity sms = new SmsEntity();
        sms.type = 1;
        sms.phoneNumber = sender;
        sms.body = body;
        sms.date = date;
        return sms;
    }

    /** The first row of a query; fails when there is none. */
    private static Cursor row(String sql, String... args) {
        // Left on the first row; the caller must close the cursor.
        Cursor c = TestHost.db().rawQuery(sql, args);
        assertTrue(sql, c.moveToFirst());
        return c;
    }

    private static String accountUuid(String bank, String tail) {
        try (Cursor c = row("SELECT uuid FROM bill_account_table WHERE company_id=? AND account_id=?", bank, tail)) {
            return c.getString(0);
        }
    }

    @Before
    public void setUp() throws Exception {
        TestHost.start();
        BillService.getInstance().addListener(listener);
        // the startup scan has run, so PiAliceUD listens to the SMS service
        TestHost.await(() -> changes > 0);
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    private SmsEntity deliver(String sender, String body) throws InterruptedException {
        // Read before delivery, so the wait can only end on a change that follows this SMS.
        int before = changes;
        SmsEntity sms = sms(sender, body, System.currentTimeMillis());
        ((SmsService) Host.get().getService(29)).deliver(sms);
        TestHost.await(() -> changes > before);
        return sms;
    }

    @Test
    public void incomingSmsStoresBillTransactionAndPayOff() throws Exception {
        deliver("95528", STATEMENT);
        String card = accountUuid("2713", "7957");
        long due;
        try (Cursor bill = row("SELECT money, payment_date, bill_month, bill_status, uuid FROM bill_detail_modified_table WHERE account_uuid=?", card)) {
            // The bill's money is 4801.80 from the body, its bill_month ends in ".11", and its
            // bill_status is still null before any pay-off.
            assertEquals(4801.8, bill.getDouble(0), 0.01);
            due = bill.getLong(1);
            assertTrue(bill.getString(2).endsWith(".11"));
            assertTrue(bill.isNull(3));
            // The modified bill has an original row with the same uuid.
            assertEquals(1, TestHost.count("bill_detail_original_table", "uuid=?", bill.getString(4)));
        }
        // The reminder's last_payment_date equals the bill's payment_date.
        assertEquals(1, TestHost.count("reminder_table", "account_uuid=? AND last_payment_date=?", card, String.valueOf(due)));

        SmsEntity spend = deliver("95555", SPEND);
        // The spend from sender 95555 with tail 7300 lands under bank id 2708.
        try (Cursor record = row("SELECT money, txn_type, csn_time, sms_data_id FROM balance_record_table WHERE account_uuid=?", accountUuid("2708", "7300"))) {
            assertEquals(534, record.getDouble(0), 0.001);
            assertEquals(3, record.getInt(1));
            Calendar time = Calendar.getInstance();
            time.setTimeInMillis(record.getLong(2));
            // The time comes from "15:29" in the body: 15 × 60 + 29 = 929 minutes.
            assertEquals(15 * 60 + 29, time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE));
            // sms_data_id is the SMS id, then "_" and the result's index, 0 for the first result.
            assertEquals(spend.id + "_0", record.getString(3));
        }

        deliver("95528", PAID);
        // After the pay-off SMS the card has one bill with bill_status 2, and there are still two
        // accounts: the statement's card and the spending card.
        assertEquals(1, TestHost.count("bill_detail_modified_table", "account_uuid=? AND bill_status=2", card));
        assertEquals(2, TestHost.count("bill_account_table", null));
        // one parse result per SMS, keyed by its id in the host's store
        assertEquals(3, TestHost.count("sms_parse_result_table", null));
        // the foreground part shows the pay-off popup
        List<Integer> shown = new ArrayList<>();
        // Drains every started activity; the pay-off popup, 19202070, must be among them.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            shown.add(i.getIntExtra("host_action_id", 0));
        }
        assertTrue(shown.toString(), shown.contains(19202070));
    }

    @Test
    public void historyScanReadsTheStoreSinceTheLastScan() throws Exception {
        long now = System.currentTimeMillis();
        Host.get().getSmsDao().insert(sms("95528", STATEMENT, now - 5 * DAY));
        Host.get().getSmsDao().insert(sms("95555", SPEND, now - 4 * DAY));
        List<Object> found = scan();
        // The first scan reads both stored SMS: one bill and one balance record.
        assertEquals(1, ((List<?>) found.get(0)).size());
        assertEquals(1, ((List<?>) found.get(1)).size());
        assertEquals(1, TestHost.count("bill_detail_modified_table", null));
        assertEquals(1, TestHost.count("reminder_table", "account_uuid=?", accountUuid("2713", "7957")));

        // older than the newest SMS already read: not read again
        Host.get().getSmsDao().insert(sms("95555", SPEND.replace("534.00", "66.00"), now - 10 * DAY));
        Host.get().getSmsDao().insert(sms("95555", SPEND.replace("534.00", "88.00"), now - DAY));
        found = scan();
        assertEquals(0, ((List<?>) found.get(0)).size());
        assertEquals(1, ((List<?>) found.get(1)).size());
        assertEquals(1, TestHost.count("bill_detail_modified_table", null));
        assertEquals(2, TestHost.count("balance_record_table", null));
        // The 66.00 spend left no row, so the balance rows are 534 and 88.
        assertEquals(1, TestHost.count("balance_record_table", "money=88"));
    }

    @Test
    public void spendSumSkipsARowOfAnUnknownKind() throws Exception {
        deliver("95555", SPEND);
        deliver("95555", SPEND.replace("534.00", "66.00"));
        // a row as a later version may write it: a channel this one does not know
        TestHost.db().execSQL("UPDATE balance_record_table SET pay_channel=99 WHERE money=66");
        try (Cursor c = row("SELECT bill_type, account_uuid FROM balance_record_table WHERE money=534")) {
            // The bill type ordinal and account come from the 534 row, and the range from 0 to
            // Long.MAX_VALUE covers any time; the pay_channel 99 row must not add 66.
            assertEquals(534f, BillService.getInstance().sumBalance(BillType.values()[c.getInt(0)], c.getString(1), 0, Long.MAX_VALUE), 0.001f);
        }
    }

    /** BillService.loadAllBills; the bills and balance records its callback got. */
    private static List<Object> scan() throws InterruptedException {
        List<Object> found = new ArrayList<>();
        // Only the bills and balances the callback gets are kept.
        BillService.getInstance().loadAllBills((id, bills, balances, payOffs) -> {
            found.add(bills);
            found.add(balances);
        });
        // loadAllBills reports asynchronously; the wait ends once the callback has added its
        // lists.
        TestHost.await(() -> !found.isEmpty());
        return found;
    }
}
