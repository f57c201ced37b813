/*
 * Builds the server bill items, pushes and reply batches that the cloud tests feed to the plugin,
 * and gives those tests one way to start the host, reach its network and broadcast services, and
 * read back rows and the stored seqno. start zeroes CommonUtils.lastSyncTime before the host
 * starts, then counts the plugin's data-change notifications in the static changes through
 * LISTENER, so store and the tests can wait until the plugin has handled a step. Every item goes
 * through item, which serializes its payload struct to UTF-8 bytes; push wraps items in a
 * MessageList sent as push 14070, and store adds the wait. wipe runs between two hosts in one
 * test.
 */
package alice;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import org.robolectric.RuntimeEnvironment;

import host.Host;
import tcs.BroadcastDispatcher;
import tcs.NetworkService;
import tcs.gu;

/** Server items, the host's steps and row snapshots for the tests of server-parsed bills and cloud sync. */
final class CloudFixture {
    /**
     * Bank codes; item puts them in each message's priority field and cardBill also writes them
     * into the payload's bank text.
     */
    static final int SPDB = 2713;
    static final int CMB = 2708;
    static final String CARD_A = "6225880012341234";
    static final String CARD_B = "6225880012345678";
    static final String DEBIT = "6222000011112222";

    /**
     * Shared by every test in the run; tests take a snapshot before a step and wait for it to
     * grow.
     */
    static int changes;
    private static final DataChangeListener LISTENER = () -> changes++;

    private CloudFixture() {
    }

    /** Starts the host with the day's sync not yet taken, and waits for the plugin's startup scan. */
    static Host start() throws Exception {
        // The field is private and static, so it is opened with setAccessible and set on a null
        // target before TestHost.start reads it.
        Field last = CommonUtils.class.getDeclaredField("lastSyncTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        Host host = TestHost.start();
        // Reset only after the host is up and before the listener is added, so the wait below ends
        // on the first notification, the one from the startup scan.
        changes = 0;
        BillService.getInstance().addListener(LISTENER);
        TestHost.await(() -> changes > 0);
        return host;
    }

    static NetworkService net() {
        return (NetworkService) Host.get().getService(5);
    }

    static void broadcast(int event) {
        ((BroadcastDispatcher) Host.get().getService(8)).sendBroadcast(event, new Intent());
    }

    /**
     * The bank code goes into priority and the time is stored as whole seconds since the epoch,
     * cast to int.
     */
    static BillMessage item(String id, int type, int bank, gu payload) {
        BillMessage m = new BillMessage();
        m.chatId = id;
        m.type = type;
        m.priority = bank;
        m.payload = payload.toByteArray("UTF-8");
        m.time = (int) (System.currentTimeMillis() / 1000);
        return m;
    }

    /** A due date 20 days ahead, as the server writes it. */
    static String due() {
        // 20 * 86400000L is 1,728,000,000 ms ahead; Locale.US keeps the digits of the yyyy-MM-dd
        // text ASCII.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(System.currentTimeMillis() + 20 * 86400000L);
    }

    static BillMessage cardBill(String id, int bank, String card, String amount) {
        ShareInfo s = new ShareInfo();
        s.bank = "bank " + bank;
        s.tail = card;
        s.username = "Zhang San";
        s.amount = amount;
        s.lowestAmount = "10";
        s.paymentDate = due();
        return item(id, 0, bank, s);
    }

    static BillMessage spend(String id, int type, int bank, String card, String amount) {
        DetailInfo d = new DetailInfo();
        d.tail = card;
        d.currencyType = "1";
        d.amount = amount;
        // The consume time is written as decimal milliseconds in text, not as a number.
        d.consumeTime = Long.toString(System.currentTimeMillis());
        d.transactionType = "3";
        d.channel = "1";
        d.consumeType = "3";
        d.note = "lunch";
        return item(id, type, bank, d);
    }

    /** Two card bills and a debit-card spend, as the server parsed them. */
    static ArrayList<BillMessage> twoBillsAndASpend() {
        // Item ids a, b and c become the data ids the tests query, such as sms_data_id='c' for the
        // spend of 88.5.
        return new ArrayList<>(Arrays.asList(cardBill("a", SPDB, CARD_A, "1234.5"), cardBill("b", CMB, CARD_B, "99"),
                spend("c", 8, CMB, DEBIT, "88.5")));
    }

    static void push(List<BillMessage> items, int seqno) {
        MessageList push = new MessageList();
        push.seqno = seqno;
        // Copied, so the message list sent is independent of later changes to the caller's list.
        push.messages = new ArrayList<>(items);
        net().push(14070, push);
    }

    static Batch batch(int status, int seqno, List<BillMessage> items) {
        Batch b = new Batch();
        // The reply status is kept in id and the seqno the plugin should store in count; batch(1,
        // ...) is the error case in the tests.
        b.id = status;
        b.count = seqno;
        b.headers = new ArrayList<>(items);
        return b;
    }

    /** Pushes the items and waits until the plugin has handled them. */
    static void store(List<BillMessage> items, int seqno) throws InterruptedException {
        // Snapshot taken before the push so a notification raised while the push is still running
        // is not missed.
        int before = changes;
        push(items, seqno);
        TestHost.await(() -> changes > before);
    }

    static int seqno() {
        // Reads the seqno the plugin keeps in sms_parse_pref; 0 means none was stored.
        return RuntimeEnvironment.getApplication().getSharedPreferences("sms_parse_pref", 0).getInt("last_sms_result_seqno", 0);
    }

    static int unsynced(String table) {
        // IS NOT 0 also matches rows whose sync_state is NULL, which != 0 would drop.
        return TestHost.count(table, "sync_state IS NOT 0");
    }

    /** The rows of the table as text, without the local row id and the sync columns. */
    static Set<String> rows(String table) {
        // A TreeSet sorts the row texts, so two snapshots compare equal regardless of query order.
        Set<String> rows = new TreeSet<>();
        try (Cursor c = TestHost.db().rawQuery("SELECT * FROM " + table, null)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // _id, op_type and sync_state are left out because they can differ between two
                    // devices holding the same data.
                    if (!Arrays.asList("_id", "op_type", "sync_state").contains(c.getColumnName(i))) {
                        row.append(c.getColumnName(i)).append('=').append(c.getString(i)).append(' ');
                    }
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /** After Host.stop: the app's databases and preferences are gone, as on a new device. */
    static void wipe() {
        Application app = RuntimeEnvironment.getApplication();
        for (String db : app.databaseList()) {
            app.deleteDatabase(db);
        }
        // list() gives null when the directory does not exist, which the loop below turns into no
        // iterations.
        String[] prefs = new File(app.getDataDir(), "shared_prefs").list();
        for (String name : prefs == null ? new String[0] : prefs) {
            // The file name minus .xml is the preference name; each is cleared and committed
            // synchronously.
            app.getSharedPreferences(name.replace(".xml", ""), 0).edit().clear().commit();
        }
    }
}
