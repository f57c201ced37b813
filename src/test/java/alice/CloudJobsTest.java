/*
 * Runs each cloud job from its trigger on a fresh host: a pushed server parse, the main-list query
 * when page 19202049 opens, the SMS upload and sync on broadcast 1054, bill and record sync over
 * 4072 and 4085 plus profile records, and email removal over 4075. serve puts a handler on the
 * host's network service that decodes each request into a template struct and keeps it per
 * command, and request blocks until the first one for a command has arrived. Each test begins with
 * CloudFixture.start and tearDown stops the host, so data carry over only where a test restarts
 * the host itself.
 */
package alice;

import static alice.CloudFixture.CARD_A;
import static alice.CloudFixture.CMB;
import static alice.CloudFixture.SPDB;
import static alice.CloudFixture.batch;
import static alice.CloudFixture.broadcast;
import static alice.CloudFixture.cardBill;
import static alice.CloudFixture.net;
import static alice.CloudFixture.rows;
import static alice.CloudFixture.seqno;
import static alice.CloudFixture.store;
import static alice.CloudFixture.twoBillsAndASpend;
import static alice.CloudFixture.unsynced;
import static alice.TestHost.count;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import host.PageActivity;
import meri.pluginsdk.PluginIntent;
import meri.service.aresengine.model.SmsEntity;
import tcs.BroadcastDispatcher;
import tcs.ProfileSyncService;
import tcs.SmsService;
import tcs.StructCodec;
import tcs.gu;

/** Server-parsed bills (push 14070, query 4071, SMS upload) and cloud sync (4072, 4085, 4075, profiles), each from its start. */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {
    /**
     * Every table listed here must reach sync_state 0 before a successful sync counts as done.
     */
    private static final String[] SYNCED_TABLES = {"bill_account_table", "bill_detail_original_table", "bill_detail_modified_table",
            "reminder_table", "balance_record_table"};

    /**
     * Written from the network handlers and read by the test thread through TestHost.await, hence
     * the concurrent map and lists.
     */
    private final Map<Integer, List<gu>> requests = new ConcurrentHashMap<>();

    @After
    public void tearDown() {
        Host.stop();
    }

    /** The server stand-in of cmd: keeps each request decoded into the template and answers the reply. */
    private void serve(int cmd, gu template, gu reply) {
        // A new list replaces any earlier one for cmd, so request sees only requests made after
        // this call.
        requests.put(cmd, new CopyOnWriteArrayList<>());
        net().setServer(cmd, (c, data) -> {
            requests.get(cmd).add(StructCodec.decode(data, template, false));
            // The same reply answers every call; passing null, as for 4070, leaves the request
            // without an answer struct.
            return reply;
        });
    }

    private <T extends gu> T request(int cmd) throws InterruptedException {
        // Only the first request is returned; later ones stay in the list. The cast is unchecked,
        // so T must match the template given to serve.
        TestHost.await(() -> requests.get(cmd).size() > 0);
        return (T) requests.get(cmd).get(0);
    }

    /**
     * The tests use retCode 0 as the answer that marks rows synced and 1 as the one that leaves
     * them unsynced.
     */
    private static Flag flag(int retCode) {
        Flag f = new Flag();
        f.retCode = retCode;
        return f;
    }

    private static Count countReply(int retCode) {
        Count c = new Count();
        c.retCode = retCode;
        return c;
    }

    @Test
    public void serverBillPushIsAckedAndStoredLikeALocalParse() throws Exception {
        CloudFixture.start();
        // The plugin acknowledges pushes with a 4070 request, decoded here into ChargeEffect.
        serve(4070, new ChargeEffect(), null);
        store(twoBillsAndASpend(), 7);

        ChargeEffect ack = request(4070);
        assertEquals(0, ack.code);
        // The ack carries the seqno of the push it answers, 7.
        assertEquals(7, ack.seqno);
        // All three items are kept as server results (is_local=0), and each one also gets its own
        // account row.
        assertEquals(3, count("sms_parse_result_table", "is_local=0"));
        assertEquals(3, count("bill_account_table", null));
        assertEquals(1, count("bill_detail_modified_table", "money=1234.5"));
        assertEquals(1, count("bill_detail_modified_table", "money=99"));
        assertEquals(3, count("reminder_table", "reminder_state=1"));
        // The debit spend c becomes a balance record rather than a bill row, keyed by its item id.
        assertEquals(1, count("balance_record_table", "money=88.5 AND sms_data_id='c' AND bill_type=7"));
    }

    @Test
    public void openingTheMainListQueriesFromTheLastSeqnoAndStoresTheReply() throws Exception {
        CloudFixture.start();
        // An empty push with seqno 7 only sets the stored seqno, so the query below can be checked
        // for carrying it.
        CloudFixture.push(new ArrayList<>(), 7);
        serve(4071, new StatusRequest(), batch(0, 12, twoBillsAndASpend()));

        // Setting up the page activity for this plugin intent is what sends the 4071 query.
        Robolectric.buildActivity(PageActivity.class, Host.get().pageIntent(new PluginIntent(19202049))).setup();

        assertEquals(7, ((StatusRequest) request(4071)).seqno);
        // Waiting on the last table filled, because the reply is stored after the request has
        // already been recorded.
        TestHost.await(() -> count("balance_record_table", null) == 1);
        assertEquals(2, count("bill_detail_modified_table", null));
        assertEquals(3, count("reminder_table", null));
        assertEquals(3, count("sms_parse_result_table", "is_local=0"));
        // The stored seqno now comes from the reply batch's count, 12.
        assertEquals(12, seqno());
    }

    @Test
    public void mainListQueryAnsweredWithAnErrorStoresNothing() throws Exception {
        CloudFixture.start();
        // Status 1 in the batch marks the reply as an error.
        serve(4071, new StatusRequest(), batch(1, 12, twoBillsAndASpend()));
        int before = CloudFixture.changes;

        Robolectric.buildActivity(PageActivity.class, Host.get().pageIntent(new PluginIntent(19202049))).setup();

        request(4071);
        // A change notification still arrives, so the assertions below only run after the plugin
        // has handled the error reply.
        TestHost.await(() -> CloudFixture.changes > before);
        assertEquals(0, count("sms_parse_result_table", null));
        assertEquals(0, count("bill_account_table", null));
        assertEquals(0, seqno());
    }

    @Test
    public void broadcastHandsTheLocallyParsedSmsToTheUploaderAndStoresTheServerParse() throws Exception {
        Host host = CloudFixture.start();
        deliverStatementAndHello(host);
        Set<String> local = new TreeSet<>();
        // The statement and the plain SMS each leave one locally parsed row, giving two data ids.
        try (Cursor c = TestHost.db().rawQuery("SELECT data_id FROM sms_parse_result_table WHERE is_local=1", null)) {
            while (c.moveToNext()) {
                local.add(c.getString(0));
            }
        }
        assertEquals(2, local.size());
        Set<String> uploaded = new ConcurrentSkipListSet<>();
        requests.put(4071, new CopyOnWriteArrayList<>());
        // Answers each query with one CMB card bill per SMS the host's uploader received, using
        // the SMS id and tag joined by an underscore as the item id.
        net().setServer(4071, (cmd, data) -> {
            requests.get(4071).add(StructCodec.decode(data, new StatusRequest(), false));
            List<BillMessage> parsed = new ArrayList<>();
            for (SmsEntity sms : host.getSmsUpload().takeUploaded()) {
                uploaded.add(sms.id + "_" + sms.tag);
                parsed.add(cardBill(sms.id + "_" + sms.tag, CMB, "62258800" + sms.id, "50"));
            }
            return batch(0, 3, parsed);
        });
        AlicePreferences.getInstance().setEulaAccepted(true);
        AlicePreferences.getInstance().setReportSms(true);

        broadcast(1054);
        // Advances the main looper clock by ten seconds so tasks posted with a delay after the
        // broadcast get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        request(4071);
        TestHost.await(() -> count("bill_account_table", "company_id=?", String.valueOf(CMB)) == 2
                && count("reminder_table", null) == 3);
        // Equal sets mean each local row's data_id is exactly the uploaded SMS's id and tag joined
        // by an underscore, and both SMS were uploaded.
        assertEquals(local, uploaded);
        // The server parse replaces every local row.
        assertEquals(0, count("sms_parse_result_table", "is_local=1"));
        assertEquals(3, seqno());
    }

    /** After a query that timed out with one of two SMS parsed, the next query stores the other one. */
    @Test
    public void queryAfterATimedOutOneGetsItsOwnSms() throws Exception {
        Host host = CloudFixture.start();
        deliverStatementAndHello(host);
        // This handler answers only the first SMS taken from the uploader, so each query settles
        // one SMS.
        net().setServer(4071, (cmd, data) -> {
            SmsEntity sms = host.getSmsUpload().takeUploaded().get(0);
            return batch(0, 3, Arrays.asList(cardBill(sms.id + "_" + sms.tag, CMB, "62258800" + sms.id, "50")));
        });
        AlicePreferences.getInstance().setEulaAccepted(true);
        AlicePreferences.getInstance().setReportSms(true);

        // Round one leaves one local row, round two none.
        for (int left : new int[] {1, 0}) {
            broadcast(1054);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            TestHost.await(() -> count("sms_parse_result_table", "is_local=1") == left);
        }
    }

    @Test
    public void broadcastSyncUploadsEverythingAndMarksItSyncedWhenTheServerAgrees() throws Exception {
        Host host = CloudFixture.start();
        store(twoBillsAndASpend(), 1);
        serve(4072, new ItemListResult(), flag(0));
        serve(4085, new ItemListContainer(), countReply(0));

        broadcast(1054);

        // Waits until every synced table is clean before reading the requests.
        TestHost.await(() -> Arrays.stream(SYNCED_TABLES).allMatch(t -> unsynced(t) == 0));
        ItemListResult bills = request(4072);
        // Both card bills appear in both item lists of the 4072 request.
        assertEquals(2, bills.primaryItems.size());
        assertEquals(2, bills.secondaryItems.size());
        ItemListContainer records = request(4085);
        // The spend alone goes through 4085, with its amount 88.5.
        assertEquals(1, records.items.size());
        assertEquals(88.5f, records.items.get(0).amount, 0f);
        ProfileSyncService profiles = (ProfileSyncService) host.getService(20);
        // Profiles 10005 and 10006 each end up with three record keys.
        assertEquals(3, profiles.getRecordKeys(10005).size());
        assertEquals(3, profiles.getRecordKeys(10006).size());
    }

    @Test
    public void syncAnsweredWithAnErrorMarksNothingSynced() throws Exception {
        CloudFixture.start();
        store(twoBillsAndASpend(), 1);
        // Both sync requests are answered with a nonzero code.
        serve(4072, new ItemListResult(), flag(1));
        serve(4085, new ItemListContainer(), countReply(1));

        broadcast(1054);

        request(4072);
        request(4085);
        String[] answered = {"bill_detail_original_table", "bill_detail_modified_table", "balance_record_table"};
        // Reminders still finish syncing, while the three tables behind 4072 and 4085 stay in
        // state 1 rather than reaching 0.
        TestHost.await(() -> unsynced("reminder_table") == 0
                && Arrays.stream(answered).allMatch(t -> count(t, "sync_state=1") == count(t, null)));
    }

    @Test
    public void reminderChangedBeforeItsFirstSyncIsUploadedAsNew() throws Exception {
        Host host = CloudFixture.start();
        store(twoBillsAndASpend(), 1);
        // card A's next bill moves its reminder before any sync
        store(Arrays.asList(cardBill("a2", SPDB, CARD_A, "2000")), 2);

        broadcast(1054);

        ProfileSyncService profiles = (ProfileSyncService) host.getService(20);
        // Waits until all three reminder records have reached profile 10006.
        TestHost.await(() -> profiles.getRecordKeys(10006).size() == 3);
        for (String key : profiles.getRecordKeys(10006)) {
            // Each record decodes to opType 1, including the reminder card A's second bill moved.
            assertEquals(1, ((Record) StructCodec.decode(profiles.getRecord(10006, key), new Record(), false)).opType);
        }
    }

    @Test
    public void syncSettlesABoundEmailWithNothingToRemove() throws Exception {
        CloudFixture.start();
        storeEmailBill();
        // Storing the email bill leaves exactly one unsynced email row.
        assertEquals(1, unsynced("email_table"));

        broadcast(1054);

        // No 4075 handler is set here, yet the row still reaches sync_state 0.
        TestHost.await(() -> unsynced("email_table") == 0);
    }

    @Test
    public void deletingAnEmailSyncsItsRemoval() throws Exception {
        CloudFixture.start();
        storeEmailBill();
        assertEquals(1, count("email_table", "email='zhang@mail.example'"));
        Label ok = new Label();
        ok.json = "{\"result\":0,\"msg\":\"ok\"}";
        // The 4075 answer is JSON text with result 0.
        serve(4075, new TextRequest(), ok);

        EmailManager.getInstance().deleteEmails(Arrays.asList("zhang@mail.example"));

        // The request text is JSON naming the action and the accounts to remove.
        JSONObject removal = new JSONObject(((TextRequest) request(4075)).text);
        assertEquals("010003", removal.getString("action"));
        assertEquals("zhang@mail.example", removal.getJSONArray("accounts").getString(0));
        // The row is kept with state -3 once its removal has synced, and the reminders settle too.
        TestHost.await(() -> count("email_table", "state=-3 AND sync_state=0") == 1 && unsynced("reminder_table") == 0);
    }

    @Test
    public void roundTripBringsTheAccountsAndRemindersToAnotherDevice() throws Exception {
        Host host = CloudFixture.start();
        store(twoBillsAndASpend(), 1);
        serve(4072, new ItemListResult(), flag(0));
        serve(4085, new ItemListContainer(), countReply(0));
        ((BroadcastDispatcher) host.getService(8)).sendMessage(267, 17498115, new Bundle());
        TestHost.await(() -> Arrays.stream(SYNCED_TABLES).allMatch(t -> unsynced(t) == 0));
        Set<String> accounts = rows("bill_account_table");
        Set<String> reminders = rows("reminder_table");
        ProfileSyncService profiles = (ProfileSyncService) host.getService(20);
        // Cloud records are copied out before the host stops, since the next host starts with an
        // empty profile service.
        Map<String, byte[]> cloud = new ConcurrentHashMap<>();
        for (int profile : new int[] {10005, 10006}) {
            for (String key : profiles.getRecordKeys(profile)) {
                cloud.put(profile + "/" + key, profiles.getRecord(profile, key));
            }
        }
        Host.stop();
        // Only after Host.stop, so the new host finds no databases or preferences.
        CloudFixture.wipe();

        host = CloudFixture.start();
        // The new host starts with no reminders before any records arrive.
        assertEquals(0, count("reminder_table", null));
        profiles = (ProfileSyncService) host.getService(20);
        for (Map.Entry<String, byte[]> record : cloud.entrySet()) {
            String[] key = record.getKey().split("/");
            // Each saved record is fed back under its profile and key, split from the map key.
            profiles.receiveRecord(Integer.parseInt(key[0]), key[1], record.getValue());
        }
        broadcast(1054);

        TestHost.await(() -> count("reminder_table", null) == 3);
        // Snapshots leave out the row ids and sync columns, which differ on the new device.
        assertEquals(accounts, rows("bill_account_table"));
        assertEquals(reminders, rows("reminder_table"));
        assertEquals(1, count("reminder_table", "bill_type=7"));
    }

    /** A bill statement and a plain SMS from 95528, each taken in locally before the next. */
    /** A card bill that came by email to zhang@mail.example, stored as the server parsed it. */
    private static void storeEmailBill() throws InterruptedException {
        // Source 1 with a receiver address makes this a bill that came by email, which gives one
        // email_table row.
        BillMessage mail = cardBill("m", SPDB, CARD_A, "10");
        mail.source = 1;
        mail.receiver = "zhang@mail.example";
        store(Arrays.asList(mail), 1);
    }

    /**
     * Waiting after each delivery keeps the two parses apart, and both end up as local rows for
     * the upload tests.
     */
    private static void deliverStatementAndHello(Host host) throws InterruptedException {
        for (String body : new String[] {SmsBillJobsTest.STATEMENT, "hello"}) {
            int before = CloudFixture.changes;
            ((SmsService) host.getService(29)).deliver(SmsBillJobsTest.sms("95528", body, System.currentTimeMillis()));
            TestHost.await(() -> CloudFixture.changes > before);
        }
    }
}
