/*
 * Checks the rules beneath the cloud jobs one at a time: which bill type each server item type
 * stores in sms_parse_result_table, when the stored seqno moves and what the ack carries, and how
 * sync_state goes from 1 to 2 while 4072 is in flight and to 0 after, except for a row edited
 * meanwhile. The first three tests run a host from CloudFixture.start; the converter test calls
 * ModelConverter directly and encodes a record with StructCodec to check the round trip.
 */
package alice;

import static alice.CloudFixture.CARD_A;
import static alice.CloudFixture.SPDB;
import static alice.CloudFixture.broadcast;
import static alice.CloudFixture.cardBill;
import static alice.CloudFixture.due;
import static alice.CloudFixture.item;
import static alice.CloudFixture.net;
import static alice.CloudFixture.seqno;
import static alice.CloudFixture.spend;
import static alice.CloudFixture.store;
import static alice.CloudFixture.twoBillsAndASpend;
import static alice.TestHost.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.tencent.qqpimsecure.plugin.alice.fg.PiAlice;
import com.tencent.qqpimsecure.plugin.alice.model.BillAccountInfo;
import com.tencent.qqpimsecure.plugin.alice.model.BillDetailInfo;
import com.tencent.qqpimsecure.plugin.alice.model.BillType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import tcs.StructCodec;

/** The rules beneath the server-parsed bill and cloud sync jobs: item type to bill type and state, seqno advance, sync-state transitions. */
@RunWith(RobolectricTestRunner.class)
public class CloudRulesTest {

    @After
    public void tearDown() {
        Host.stop();
    }

    /**
     * Utility items carry the account in province and the due date in phone, all under bank code
     * 9001.
     */
    private static BillMessage utility(String id, int type, String account) {
        Address a = new Address();
        a.province = account;
        a.country = "30";
        a.phone = due();
        return item(id, type, 9001, a);
    }

    private static int billType(String dataId) {
        try (Cursor c = TestHost.db().rawQuery("SELECT bill_type FROM sms_parse_result_table WHERE data_id=?", new String[] {dataId})) {
            // Fails with the data id when no row was stored for it.
            assertTrue(dataId, c.moveToFirst());
            // NULL maps to -1 so a missing bill type is not mistaken for ordinal 0.
            return c.isNull(0) ? -1 : c.getInt(0);
        }
    }

    @Test
    public void serverItemTypesMapToBillTypesAndStates() throws Exception {
        CloudFixture.start();
        Contact mortgage = new Contact();
        mortgage.cardNumber = "M-001";
        mortgage.amount = "3000";
        mortgage.dueDate = due();
        AccountInfo paid = new AccountInfo();
        paid.tail = CARD_A;
        paid.bank = "浦发银行";
        BillMessage other = cardBill("kind", SPDB, "6225000000000001", "5");
        // Kind 1 on an otherwise ordinary card bill leaves its row without a bill type.
        other.kind = 1;
        List<BillMessage> items = Arrays.asList(cardBill("t0", SPDB, CARD_A, "500"), item("t1", 1, 9002, mortgage),
                utility("t2", 2, "W-1"), utility("t3", 3, "E-1"), utility("t4", 4, "G-1"),
                spend("t7", 7, SPDB, "6225000000000002", "12.5"), spend("t8", 8, SPDB, "6222000000000003", "20"),
                item("t9", 9, 0, paid), other, cardBill("t5", SPDB, "6225000000000004", "5"));
        // The last item keeps its card-bill payload but takes item type 5, which also stores no
        // bill type.
        items.get(9).type = 5;

        store(items, 1);

        // Indexed by item type; types 5 and 6 are null and are not checked by the loop.
        BillType[] expected = {BillType.CREDITCARD, BillType.MORTGAGE, BillType.WATERSERVICE, BillType.ELECTRICITYSERVICE,
                BillType.GASSERVICE, null, null, BillType.CREDITCARD, BillType.DEBITCARD, BillType.CREDITCARD};
        for (int type : new int[] {0, 1, 2, 3, 4, 7, 8, 9}) {
            assertEquals("type " + type, expected[type].ordinal(), billType("t" + type));
        }
        assertEquals(-1, billType("kind"));
        assertEquals(-1, billType("t5"));
        // state 1 bills, state 2 transactions, state 3 pays the card's bill; empty items store no account
        assertEquals(5, count("bill_detail_modified_table", null));
        assertEquals(2, count("balance_record_table", null));
        // The paid item t9 for card A marks the 500 bill as status 2.
        assertEquals(1, count("bill_detail_modified_table", "bill_status=2 AND money=500"));
        assertEquals(7, count("bill_account_table", null));
    }

    @Test
    public void seqnoFollowsPositiveServerSeqnosAndRidesOnTheAck() throws Exception {
        CloudFixture.start();
        // Collects the seqno of every ack the plugin sends.
        List<Integer> acks = new CopyOnWriteArrayList<>();
        net().setServer(4070, (cmd, data) -> {
            acks.add(((ChargeEffect) StructCodec.decode(data, new ChargeEffect(), false)).seqno);
            return null;
        });
        int[] pushed = {7, 0, -3, 9};
        // Zero and negative pushes leave 7 in place; 9 replaces it.
        int[] kept = {7, 7, 7, 9};
        for (int i = 0; i < pushed.length; i++) {
            CloudFixture.push(new ArrayList<>(), pushed[i]);
            // Checked right after push with no wait, so the seqno is stored and the ack sent
            // within net().push.
            assertEquals(kept[i], seqno());
            assertEquals(kept[i], (int) acks.get(acks.size() - 1));
        }
    }

    @Test
    public void syncStatesGoDirtySyncingSyncedAndAnEditInFlightStaysDirty() throws Exception {
        CloudFixture.start();
        store(twoBillsAndASpend(), 1);
        // Two original and two modified bill rows start dirty, in state 1.
        assertEquals(4, count("bill_detail_original_table", "sync_state=1") + count("bill_detail_modified_table", "sync_state=1"));
        CountDownLatch sent = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        // Holds the 4072 call open for up to ten seconds, keeping the rows in state 2 while the
        // test edits one.
        net().setServer(4072, (cmd, data) -> {
            sent.countDown();
            answer.await(10, TimeUnit.SECONDS);
            // A Flag with no retCode set, which the assertions below treat as an answer that marks
            // rows synced.
            return new Flag();
        });

        broadcast(1054);
        assertTrue(sent.await(10, TimeUnit.SECONDS));
        assertEquals(2, count("bill_detail_original_table", "sync_state=2"));
        assertEquals(2, count("bill_detail_modified_table", "sync_state=2"));
        BillDetailDao bills = new BillDetailDao(PiAlice.getInstance());
        String uuid;
        try (Cursor c = TestHost.db().rawQuery("SELECT uuid FROM bill_detail_modified_table WHERE money=99", null)) {
            c.moveToFirst();
            uuid = c.getString(0);
        }
        BillDetailInfo edited = bills.getBillDetailByUuid(uuid);
        edited.note = "edited";
        // The edit lands while the sync request is still unanswered.
        assertTrue(bills.saveBillDetail(edited, false));
        answer.countDown();

        // Once answered, the untouched modified bill goes to 0, while the edited one stays at 1
        // for the next sync.
        TestHost.await(() -> count("bill_detail_modified_table", "sync_state=0") == 1 && CloudFixture.unsynced("reminder_table") == 0);
        assertEquals(1, count("bill_detail_modified_table", "sync_state=1 AND note='edited'"));
        assertEquals(1, count("bill_detail_original_table", "sync_state=0"));
    }

    @Test
    public void convertersKeepCreateTimeSettledAndDebitCards() {
        BillDetailInfo bill = new BillDetailInfo(BillType.DEBITCARD);
        bill.billType = BillType.DEBITCARD;
        bill.uuid = "b1";
        bill.accountUuid = "a1";
        // Set to a fixed millisecond value so the round trip can be checked for the exact number.
        bill.createTime = 1797414019000L;
        bill.settled = false;
        ItemInfo record = ModelConverter.toBillRecord(0, bill);
        BillDetailInfo back = ModelConverter.toBillDetailInfo(record);
        assertFalse(back.settled);
        // Encodes the record to UTF-8 bytes and decodes it into a new ItemInfo, so the check
        // covers the wire form as well as the objects.
        ItemInfo wire = (ItemInfo) StructCodec.decode(record.toByteArray("UTF-8"), new ItemInfo(), false);
        back = ModelConverter.toBillDetailInfo(wire);
        assertEquals(1797414019000L, back.createTime);
        assertEquals(BillType.DEBITCARD, back.billType);
        BillAccountInfo account = new BillAccountInfo(BillType.DEBITCARD);
        account.billType = BillType.DEBITCARD;
        // Account records keep the debit-card type through the same pair of converters.
        assertEquals(BillType.DEBITCARD, ModelConverter.toBillAccountInfo(ModelConverter.toAccountRecord(0, account)).billType);
    }
}
