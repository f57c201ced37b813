/*
 * Each test checks one rule under the repay jobs through the same entry points the host uses:
 * manager calls, page and desktop intents, broadcasts and server pushes. It then reads
 * repay_table, plan_repay_table and the account data directly. Server queries are answered by
 * handlers registered on the NetworkService, and pushes take effect before push() returns, as the
 * asserts that follow them without waiting show. state() turns a stored ordinal back into a
 * RepayStatus for comparison.
 */
package alice;

import static alice.RepayFixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.qqpimsecure.dao.DeviceInfoDao;
import com.tencent.qqpimsecure.plugin.alice.R;
import com.tencent.qqpimsecure.plugin.alice.model.ReminderInfo;
import com.tencent.qqpimsecure.plugin.alice.model.RepayStatus;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.Host;
import host.PageActivity;
import tcs.BroadcastDispatcher;
import tcs.StructCodec;

/** The rules beneath the repay jobs: card repay states and time-out, checks, the signed query, plan attachments. */
@RunWith(RobolectricTestRunner.class)
public class RepayRulesTest {

    @After
    public void tearDown() {
        Host.stop();
    }

    @Test
    public void cardRepayStatesFollowTheServerAndUnpaidOnesTimeOutAfterADay() throws Exception {
        start();
        reminder(BANK, TAIL, 100f, 10);
        String[] orders = new String[4];
        for (int i = 0; i < orders.length; i++) {
            CreditRepayManager.getInstance().openRepayment(TAIL, "spdb", 100f);
            orders[i] = param(wallet(), "partner_id");
        }
        // This order id was never created locally; the list query must add a row for it as well as
        // update known ones.
        String unknown = orders[0] + "0";
        long now = System.currentTimeMillis();
        List<Integer> asked = new ArrayList<>();
        // Type 1 with an empty status gives PAY_SUCCESS; type 2 with "1" gives REPAY_REPAYING and
        // "3" gives REPAY_FAILED. The unrecognised "9" leaves PAYING unchanged.
        List<Item> answer = new ArrayList<>(Arrays.asList(item(orders[0], 1, "", now), item(orders[1], 2, "1", now),
                item(orders[2], 2, "3", now), item(orders[3], 2, "9", now), item(unknown, 2, "1", now)));
        net().setServer(4074, (cmd, request) -> {
            // Records the lastSeqno each 4074 query carries; the reply's seqno 7 must come back in
            // the next one.
            asked.add(((CodeRequest) StructCodec.decode(request, new CodeRequest(), false)).lastSeqno);
            Folder reply = new Folder();
            reply.repayInfos = new ArrayList<>(answer);
            reply.seqno = 7;
            return reply;
        });
        BroadcastDispatcher broadcasts = (BroadcastDispatcher) Host.get().getService(8);

        // Broadcast 1054 triggers the 4074 list query; the wait ends once the unknown order has a
        // row.
        broadcasts.sendBroadcast(1054, new Intent());
        TestHost.await(() -> state(unknown) != null);

        assertEquals(RepayStatus.PAY_SUCCESS, state(orders[0]));
        assertEquals(RepayStatus.REPAY_REPAYING, state(orders[1]));
        assertEquals(RepayStatus.REPAY_FAILED, state(orders[2]));
        assertEquals(RepayStatus.PAYING, state(orders[3]));
        assertEquals(RepayStatus.REPAY_REPAYING, state(unknown));

        answer.clear();
        // Three orders are moved 25 hours back and the PAYING one only 23 hours, so only rows
        // older than a day may time out; the reply is now empty.
        TestHost.db().execSQL("UPDATE repay_table SET time=? WHERE partner_id IN (?,?,?)", new Object[] {now - 25 * 3600000L, orders[0], orders[1], orders[2]});
        TestHost.db().execSQL("UPDATE repay_table SET time=? WHERE partner_id=?", new Object[] {now - 23 * 3600000L, orders[3]});
        broadcasts.sendBroadcast(1054, new Intent());
        TestHost.await(() -> asked.size() == 2 && state(orders[0]) == RepayStatus.PAY_TIME_OUT);

        // The first query carries lastSeqno 0 and the second carries 7 from the first reply.
        assertEquals(Arrays.asList(0, 7), asked);
        // REPAY_REPAYING past a day becomes PAY_TIME_OUT, like PAY_SUCCESS. REPAY_FAILED stays,
        // and the PAYING row under a day is left alone.
        assertEquals(RepayStatus.PAY_TIME_OUT, state(orders[1]));
        assertEquals(RepayStatus.REPAY_FAILED, state(orders[2]));
        assertEquals(RepayStatus.PAYING, state(orders[3]));
    }

    @Test
    public void cardRepayNeedsASupportedBankAndAskForAMissingCardNumber() throws Exception {
        start();
        // Bank 9999 is unsupported: the click shows the R.string.d2 toast and sends the wallet
        // nothing.
        ReminderInfo unsupported = reminder("9999", "1234", 50f, 10);
        desktop(19202071, unsupported).findViewById(R.id.d7).performClick();
        TestHost.await(() -> text(R.string.d2).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(WXAPIFactory.takeRequests().isEmpty());

        // With card number "0", tapping R.string.u on the 19202051 detail page opens a dialog
        // showing R.string.ap and a field for the number.
        ReminderInfo noNumber = reminder("2708", "0", 50f, 10);
        PageActivity detail = page(new Intent().putExtra("host_action_id", 19202051).putExtra("reminder_info", noNumber));
        byText(detail.getWindow().getDecorView(), text(R.string.u)).performClick();
        View numberDialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(byText(numberDialog, text(R.string.ap)));
        // The spaces are dropped: the account keeps the 16 digits and the URL carries the last
        // four, "1111".
        editText(numberDialog).setText("4111 1111 1111 1111");
        byText(numberDialog, text(R.string.as)).performClick();

        String url = wallet();
        assertEquals("1111", param(url, "card_tail"));
        assertEquals("cmb", param(url, "bank_alias"));
        assertEquals("4111111111111111", BillService.getInstance().getAccount(noNumber.account.accountId).cardNumber);
        // Only the second attempt left a repay_table row; the unsupported bank left none.
        assertEquals("1", value("SELECT COUNT(*) FROM repay_table"));
    }

    @Test
    public void cardRepayQueryIsSignedAndNumbersItsOrders() throws Exception {
        start();
        reminder(BANK, TAIL, 100f, 10);
        // Orders are numbered device id, guid and a counter n, joined by "_", with n going 1, 2
        // within this test.
        String prefix = DeviceInfoDao.getInstance().getDeviceId() + "_" + net().getGuid() + "_";
        for (int n = 1; n <= 2; n++) {
            CreditRepayManager.getInstance().openRepayment("6225880012347957", "spdb", 12.5f);
            String url = wallet();
            // The signed part lists the parameters alphabetically: the full card number gives tail
            // 7957, and 12.5 gives 1250 cents.
            String signed = "amount=1250&bank_alias=spdb&card_name=&card_tail=7957&channel_id=11&time_stamp=" + param(url, "time_stamp");
            // The sign is the upper-case MD5 of that string followed by "&key=" and the MD5 of the
            // signing key.
            String sign = md5(signed + "&key=" + md5("YOUR_SIGN_KEY")).toUpperCase();
            // partner_id comes after the sign, outside the signed string; the same sign is stored
            // on the order's row.
            assertTrue(url, url.contains("?" + signed + "&sign=" + sign + "&partner_id=" + prefix + n + "&"));
            assertEquals(sign, value("SELECT sign FROM repay_table WHERE partner_id=?", prefix + n));
        }
    }

    @Test
    public void planAttachmentsUpdateOnlyTheLocalRecordAndABadOneDropsOnlyItself() throws Exception {
        start();
        ReminderInfo reminder = reminder(BANK, TAIL, 100f, 10);
        RepayReminderManager.getInstance().openRepayPage(reminder, 0, "a=1");
        String record = param(wallet(), "uid");
        Account badDate = bill("1234", 5, "10000", 0);
        // This repayDate is not in the "20301230" form that bill() uses; the bill must drop only
        // itself.
        badDate.repayDate = "30/12";
        Profile pay = new Profile();
        pay.cardTail = TAIL;
        pay.payAmount = "12";
        pay.time = "1500000000";
        pay.state = 2;

        // The sync holds four attachments: the bad-date bill, a type 7 with no data, a pay (type
        // 0) for a record that does not exist, and a pay for the real record.
        net().push(14078, sync(1, attachment(1, record, badDate), attachment(7, record, null),
                attachment(0, record + "9", pay), attachment(0, record, pay)));

        // Only the last attachment changes the row: state 2, and pay time 1500000000 s stored as
        // 1500000000000 ms.
        assertEquals("2|1500000000000|12|0", value("SELECT state||'|'||pay_time||'|'||mobile||'|'||is_new_usr FROM plan_repay_table WHERE partner_id=?", record));
        // The unknown record adds no plan row and the bad bill adds no account.
        assertEquals("1", value("SELECT COUNT(*) FROM plan_repay_table"));
        assertEquals("1", value("SELECT COUNT(*) FROM bill_account_table"));
        TestHost.await(() -> text(R.string.gj).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void failedPlanShowsTheFailedDialogWhoseHelpOpensTheWebPage() throws Exception {
        start();
        ReminderInfo reminder = reminder(BANK, TAIL, 100f, 10);
        RepayReminderManager.getInstance().openRepayPage(reminder, 0, "a=1");
        String record = param(wallet(), "uid");
        Device refund = new Device();
        refund.cardTail = TAIL;
        refund.amount = "2500";
        refund.profit = "3.5";
        refund.time = "1500000000";
        refund.state = 6;

        net().push(14078, sync(1, attachment(2, record, refund)));

        // The type 2 refund is stored with amount 2500 / 100 = 25.0, profit 3.5 and repay time in
        // milliseconds.
        assertEquals("6|25.0|3.5|1500000000000", value("SELECT state||'|'||amount||'|'||profit||'|'||repay_time FROM plan_repay_table WHERE partner_id=?", record));
        Intent failed = started();
        // State 6 opens host action 19202073; its R.id.bu button opens 7799298 with the help
        // address under "lxKcgA".
        assertEquals(19202073, failed.getIntExtra("host_action_id", 0));
        desktop(failed).findViewById(R.id.bu).performClick();
        Intent help = started();
        assertEquals(7799298, help.getIntExtra("host_action_id", 0));
        assertEquals("http://help.example/licaihelp.html", help.getStringExtra("lxKcgA"));
    }

    /** Repaying a reminder without a bill makes one numbered by its default due date. */
    @Test
    public void repayWithoutABillNumbersTheNewBillByItsDueDate() throws Exception {
        start();
        ReminderInfo reminder = reminder(BANK, TAIL, 100f, 10);
        reminder.detail = null;
        RepayReminderManager.getInstance().openRepayPage(reminder, 0, "a=1");
        wallet();
        // With detail cleared, openRepayPage makes the bill itself and numbers it with
        // BillUtils.buildYearMonth for the bank and the due time.
        assertEquals(BillUtils.buildYearMonth(BANK, reminder.detail.dueTime, null), reminder.detail.billMonth);
    }

    /** Without records the page says so; records that come later put the list in its place. */
    @Test
    public void recordsPageWithoutRecordsSaysSoThenShowsTheListWhenRecordsCome() throws Exception {
        start();
        PageActivity records = page(new Intent().putExtra("host_action_id", 19202053).putExtra("key_card_tail", TAIL)
                .putExtra("key_bank_id", BANK).putExtra("key_account_uuid", "none"));
        TestHost.await(() -> byText(records.getWindow().getDecorView(), text(R.string.d1)) != null);

        CreditRepayManager.getInstance().openRepayment(TAIL, "spdb", 100f);
        ListReply push = new ListReply();
        // A first record arrives by push; the open page must swap its R.string.d1 text for the
        // list without being reopened.
        push.repayInfos = new ArrayList<>(Arrays.asList(item(param(wallet(), "partner_id"), 2, "2", System.currentTimeMillis())));
        net().push(14073, push);

        TestHost.await(() -> {
            ListView list = records.findViewById(R.id.d3);
            return list != null && list.isShown() && list.getAdapter().getCount() == 1;
        });
    }

    private static RepayStatus state(String order) {
        String state = value("SELECT state FROM repay_table WHERE partner_id=?", order);
        // The state column holds the RepayStatus ordinal; null means the order has no row.
        return state == null ? null : RepayStatus.values()[Integer.parseInt(state)];
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // Searches depth-first and returns the first EditText in child order, or null.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String md5(String text) throws Exception {
        // %032x pads to 32 hex digits because BigInteger drops leading zeros: a digest starting
        // with byte 0x0a would otherwise give 31.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
    }
}
