package alice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.qqpimsecure.plugin.alice.model.BillType;
import com.tencent.qqpimsecure.plugin.alice.model.ReminderInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import host.DesktopActivity;
import host.Host;
import host.PageActivity;
import tcs.NetworkService;
import tcs.StructCodec;
import tcs.WxWebPage;
import tcs.gu;

/** Drives the repay jobs through the stand-in host: card reminders, the wallet's requests, server stand-ins, shown views. */
final class RepayFixtures {
    /** A card of bank 2713 (short name spdb, numeric code 3023). */
    static final String BANK = "2713";
    static final String TAIL = "7957";
    static final long DAY = 86400000L;

    private static DataChangeListener loaded;
    private static boolean changed;

    private RepayFixtures() {
    }

    /** Starts the host with fresh plugin preferences and waits for the startup load. */
    static Host start() throws Exception {
        Host host = TestHost.start();
        changed = false;
        loaded = () -> changed = true;
        BillService.getInstance().addListener(loaded);
        TestHost.await(() -> changed);
        WXAPIFactory.takeRequests();
        return host;
    }

    static NetworkService net() {
        return (NetworkService) Host.get().getService(5);
    }

    /** Saves a credit-card reminder with its account and a bill of the amount due in the given days. */
    static ReminderInfo reminder(String bankId, String tail, float amount, int days) {
        ReminderInfo reminder = new ReminderInfo(BillType.CREDITCARD);
        reminder.account.bankId = bankId;
        reminder.account.cardNumber = tail;
        reminder.detail.amount = amount;
        reminder.detail.dueTime = System.currentTimeMillis() + days * DAY;
        BillService.getInstance().saveReminder(reminder, true, true);
        return reminder;
    }

    /** The desktop view id with the reminder under "reminder_info", as the host shows it. */
    static DesktopActivity desktop(int id, ReminderInfo reminder) {
        Bundle args = new Bundle();
        args.putParcelable("reminder_info", reminder);
        return desktop(new Intent().putExtra("host_action_id", id).putExtra("host_args", args));
    }

    static DesktopActivity desktop(Intent intent) {
        intent.setClassName(RuntimeEnvironment.getApplication(), "host.DesktopActivity");
        return Robolectric.buildActivity(DesktopActivity.class, intent).setup().get();
    }

    static PageActivity page(Intent intent) {
        intent.setClassName(RuntimeEnvironment.getApplication(), "host.PageActivity");
        return Robolectric.buildActivity(PageActivity.class, intent).setup().get();
    }

    /** The next activity the plugin started, or null. */
    static Intent started() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The one request the wallet app got since the last call. */
    static String wallet() {
        List<WxWebPage.Req> requests = WXAPIFactory.takeRequests();
        assertEquals(1, requests.size());
        return requests.get(0).url;
    }

    static String param(String url, String name) {
        return Uri.parse(url).getQueryParameter(name);
    }

    /** The acknowledgements the server stand-in of cmd receives. */
    static List<Level> acks(int cmd) {
        List<Level> acks = Collections.synchronizedList(new ArrayList<>());
        net().setServer(cmd, (c, request) -> {
            acks.add((Level) StructCodec.decode(request, new Level(), false));
            return null;
        });
        return acks;
    }

    static Item item(String order, int type, String repayStatus, long time) {
        Item item = new Item();
        item.type = type;
        item.orderId = order;
        item.amount = "10000";
        item.cardTail = TAIL;
        item.createTime = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time);
        item.repayStatus = repayStatus;
        item.cardName = "wx" + order;
        item.sign = "S";
        return item;
    }

    static Attachment attachment(int type, String record, gu data) {
        Attachment attachment = new Attachment();
        attachment.type = type;
        attachment.partnerId = record;
        attachment.data = data == null ? new byte[0] : data.toByteArray("UTF-8");
        return attachment;
    }

    /** Serves the plan attachments query (4077) with these parts. */
    static void servePlans(Attachment... parts) {
        net().setServer(4077, (cmd, request) -> {
            Group reply = new Group();
            reply.parts = new ArrayList<>(java.util.Arrays.asList(parts));
            return reply;
        });
    }

    static Sync sync(int version, Attachment... attachments) {
        Sync sync = new Sync();
        sync.changes = new ArrayList<>(java.util.Arrays.asList(attachments));
        sync.version = version;
        return sync;
    }

    /** A repay bill attachment (type 1) of the card with the state, amount in cents and pay time. */
    static Account bill(String tail, int state, String cents, long payTime) {
        Account bill = new Account();
        bill.bankType = "3023";
        bill.cardTail = tail;
        bill.amount = cents;
        bill.repayDate = "20301230";
        bill.state = state;
        bill.time = String.valueOf(payTime / 1000);
        return bill;
    }

    /** The first column of the first row, or null. */
    static String value(String sql, String... args) {
        try (Cursor cursor = TestHost.db().rawQuery(sql, args)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The shown view whose text is the given one, or null. */
    static View byText(View view, String text) {
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
