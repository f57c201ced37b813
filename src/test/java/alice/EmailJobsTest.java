/*
 * Drives the email bill flow against EmailFixture. Each test gets a fresh fixture whose startup
 * script fetch has already finished. It opens host pages by id, clicks by text, and calls the web
 * page's bridge with callPlugin, then checks the answer's ret_code, database rows, the fixture's
 * recorded requests, or the next started activity. Helpers create card reminders, store emails
 * with a state, read states back, and open the SMS send page for a bridge call. The tests cover
 * login binding, cookies and the mask page, state refresh and push, deletion in edit mode, and SMS
 * sending.
 */
package alice;

import static alice.EmailFixture.answer;
import static alice.EmailFixture.app;
import static alice.EmailFixture.click;
import static alice.EmailFixture.find;
import static alice.EmailFixture.nextStarted;
import static alice.EmailFixture.nextWebPage;
import static alice.EmailFixture.openPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.database.Cursor;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.widget.ImageView;

import com.tencent.qqpimsecure.plugin.alice.R;
import com.tencent.qqpimsecure.plugin.alice.fg.PiAlice;
import com.tencent.qqpimsecure.plugin.alice.model.BillType;
import com.tencent.qqpimsecure.plugin.alice.model.EmailInfo;
import com.tencent.qqpimsecure.plugin.alice.model.ReminderInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import host.Host;
import host.PageActivity;
import host.PermissionActivity;
import host.WebPageActivity;
import tcs.NetworkService;
import tcs.Triple;
import tcs.gu;

/** Bills from an email account: the web page, its bridge, bound emails and their states. */
@RunWith(RobolectricTestRunner.class)
public class EmailJobsTest {
    /**
     * Replaced in setUp before every test and stopped in tearDown, so no server, host or property
     * carries over between tests.
     */
    EmailFixture fixture;

    @Before
    public void setUp() throws Exception {
        // The script is served, so the wait below ends once startup has written the cached copy.
        fixture = new EmailFixture(false);
        // the script is fetched at start when none is cached
        TestHost.await(() -> new File(app().getFilesDir(), "js_cache/email1.js").exists());
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    /** A credit card reminder with its own account; the account's uuid. */
    static String cardAccount(String tail) {
        // Each call creates a separate reminder and account, told apart by the card tail; the id
        // is read after saving.
        ReminderInfo reminder = new ReminderInfo(BillType.CREDITCARD);
        reminder.account.cardNumber = tail;
        reminder.account.bankId = "1";
        reminder.advanceDay = 20;
        BillService.getInstance().saveReminder(reminder, false, true);
        return reminder.account.accountId;
    }

    static String accountEmail(String uuid) {
        // The cursor is closed by try-with-resources; the assertion fails when no account row has
        // that uuid.
        try (Cursor c = TestHost.db().rawQuery("SELECT email FROM bill_account_table WHERE uuid=?", new String[] {uuid})) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    static void store(String address, int state) {
        EmailInfo email = new EmailInfo();
        email.emailAddress = address;
        email.state = state;
        // A fixed timestamp, so stored rows differ only in address and state.
        email.timestamp = 1;
        new EmailDao(PiAlice.getInstance()).save(email, true);
    }

    static int state(String address) {
        return new EmailDao(PiAlice.getInstance()).queryEmail(address).state;
    }

    @Test
    public void settingsEmailRowOpensTheWebPageWithTheScript() throws Exception {
        // Page 19202065's row showing R.string.f6 starts the web page without opening it; the test
        // inspects the intent directly.
        click(openPage(19202065, new Intent()), R.string.f6);

        Intent web = nextStarted();
        assertEquals(WebPageActivity.class.getName(), web.getComponent().getClassName());
        // Only the prefix up to "t=" is checked; whatever value follows is not compared.
        assertTrue(web.getStringExtra("lxKcgA").startsWith(System.getProperty("alice.web_host") + "/gjsmall/gjplugin/email/index.html?t="));
        assertTrue(web.getBooleanExtra("extra_is_left_close_btn", false));
        // The page gets a file path rather than the script text; its content matching SCRIPT shows
        // the startup fetch saved the served body.
        File script = new File(web.getStringExtra("extra_custom_js"));
        assertEquals(new File(app().getFilesDir(), "js_cache/email1.js"), script);
        assertEquals(EmailFixture.SCRIPT, new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void loginThroughTheBridgeBindsEachEmailToItsAccount() throws Exception {
        String first = cardAccount("1111");
        String second = cardAccount("2222");
        WebPageActivity page = null;
        // Each pass opens page 19202051 for one card's reminder, clicks R.string.ej, and logs in
        // on the new web page; the callback id names the answer to wait for.
        for (String[] login : new String[][] {{first, "a@mail.example"}, {second, "b@mail.example"}}) {
            ReminderInfo reminder = BillService.getInstance().findReminder(BillType.CREDITCARD, login[0], null);
            click(openPage(19202051, new Intent().putExtra("reminder_info", reminder)), R.string.ej);
            page = nextWebPage();
            page.callPlugin(293, "common_request", "login", new JSONObject().put("action", "010001").put("account", login[1]));
            JSONObject answer = answer(page, "login");
            assertEquals(0, answer.getInt("ret_code"));
            assertEquals("010001", answer.getJSONObject("ret_value").getString("action"));
            // The bound email lands on that reminder's own account row, so the two cards end up
            // with different emails.
            assertEquals(login[1], accountEmail(login[0]));
        }
        // Two logins leave two email rows, both in state 0.
        assertEquals(2, TestHost.count("email_table", "state=0"));
        // Request 0 is the first login; the plugin sends the network service's guid with it.
        assertEquals(((NetworkService) Host.get().getService(5)).getGuid(), fixture.requests.get(0).getString("guid"));

        // A non-zero id in the reply struct makes the bridge answer ret_code 3 instead of 0, even
        // though the JSON result is still 0.
        fixture.replyRetCode = 1;
        page.callPlugin(293, "common_request", "refused", new JSONObject().put("action", "010001").put("account", "c@mail.example"));
        assertEquals(3, answer(page, "refused").getInt("ret_code"));
    }

    @Test
    public void bridgeKeepsACookieMasksThePageAndClearsTheCache() throws Exception {
        click(openPage(19202065, new Intent()), R.string.f6);
        WebPageActivity page = nextWebPage();
        // The cookie set here is returned as-is by get_memory_cookie on the same page.
        page.callPlugin(293, "set_memory_cookie", "set", "sid=1");
        assertEquals(0, answer(page, "set").getInt("ret_code"));
        page.callPlugin(293, "get_memory_cookie", "get", null);
        assertEquals("sid=1", answer(page, "get").getString("ret_value"));

        // show_mask_layer starts page 19202066 and holds its own answer: dismissing it answers the
        // dismiss call with 0 and finishes the mask, while Back on a second mask answers that show
        // call with 1.
        page.callPlugin(293, "show_mask_layer", "mask", null);
        TestHost.await(() -> true);
        PageActivity mask = EmailFixture.open(PageActivity.class, nextStarted());
        assertEquals(19202066, mask.getIntent().getIntExtra("host_action_id", 0));
        page.callPlugin(293, "dismiss_mask_layer", "unmask", null);
        assertEquals(0, answer(page, "unmask").getInt("ret_code"));
        assertTrue(mask.isFinishing());
        page.callPlugin(293, "show_mask_layer", "mask2", null);
        TestHost.await(() -> true);
        mask = EmailFixture.open(PageActivity.class, nextStarted());
        mask.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, answer(page, "mask2").getInt("ret_code"));

        // clear_cache removes WebView cookies and the memory cookie, so both reads come back empty
        // afterwards.
        CookieManager.getInstance().setCookie("http://mail.example", "login=1");
        page.callPlugin(293, "clear_cache", "clear", null);
        assertEquals(0, answer(page, "clear").getInt("ret_code"));
        assertNull(CookieManager.getInstance().getCookie("http://mail.example"));
        page.callPlugin(293, "get_memory_cookie", "get2", null);
        assertEquals("", answer(page, "get2").getString("ret_value"));
    }

    @Test
    public void mainPageAsksTheServerForTheEmailStates() throws Exception {
        store("a@mail.example", 0);
        store("b@mail.example", 0);
        // The server marks only b as -2, so the test can see that a state changed only where the
        // server said so.
        fixture.info = new JSONObject().put("accounts", new JSONArray()
                .put(new JSONObject().put("account", "a@mail.example").put("status", 0))
                .put(new JSONObject().put("account", "b@mail.example").put("status", -2)));
        openPage(19202049, new Intent());
        // The page request is awaited through b's state; that one request carries action 010002
        // and both stored accounts.
        TestHost.await(() -> state("b@mail.example") == -2);
        JSONObject request = fixture.requests.get(0);
        assertEquals("010002", request.getString("action"));
        assertEquals(2, request.getJSONArray("accounts").length());
        assertEquals(0, state("a@mail.example"));
    }

    @Test
    public void statePushMarksAnEmailAndTheManagePageOpensItsLogin() throws Exception {
        store("a@mail.example", 0);
        store("b@mail.example", 0);
        // A push carrying one token that marks b as -2; it is delivered on command 14076 and
        // acknowledged on 4076.
        TagList push = new TagList();
        Token token = new Token();
        token.text = "b@mail.example";
        token.state = -2;
        push.tags = new ArrayList<>();
        push.tags.add(token);
        Triple<Long, Integer, gu> ack = ((NetworkService) Host.get().getService(5)).push(14076, push);
        assertEquals(4076, (int) ack.second);
        assertEquals(-2, state("b@mail.example"));
        assertEquals(0, state("a@mail.example"));

        // With one email in state -2, page 19202067 is expected to show the R.string.fe text.
        // Clicking an email in state 0 starts nothing, while clicking the -2 one starts a web
        // page.
        PageActivity manage = openPage(19202067, new Intent());
        assertNotNull(EmailFixture.findText(manage.getWindow().getDecorView(), app().getString(R.string.fe)));
        click(manage.getWindow().getDecorView(), "a@mail.example");
        assertNull(shadowOf(app()).getNextStartedActivity());
        click(manage.getWindow().getDecorView(), "b@mail.example");
        assertEquals(WebPageActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void editModeDeletesTheCheckedEmails() throws Exception {
        // A mix of states, so deletion is checked for both a normal email and a -2 email.
        store("a@mail.example", 0);
        store("b@mail.example", 0);
        store("c@mail.example", -2);
        PageActivity manage = openPage(19202067, new Intent());
        // the title's right button (the back button has a description)
        find(manage.getWindow().getDecorView(), v -> v instanceof ImageView && v.hasOnClickListeners() && v.getContentDescription() == null).performClick();
        click(manage.getWindow().getDecorView(), "a@mail.example");
        click(manage.getWindow().getDecorView(), "c@mail.example");
        // R.id.bu deletes the checked rows after a confirm dialog, whose R.string.fi button is
        // clicked through that dialog's own window.
        manage.findViewById(R.id.bu).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app().getString(R.string.fi));

        // Deleted emails stay in the table with state -3 instead of being removed, and the email
        // list then holds only b.
        assertEquals(-3, state("a@mail.example"));
        assertEquals(-3, state("c@mail.example"));
        assertEquals(1, EmailManager.getInstance().getEmailList().size());
        // The page stays open and redraws without the deleted rows.
        assertFalse(manage.isFinishing());
        assertNotNull(EmailFixture.findText(manage.getWindow().getDecorView(), "b@mail.example"));
        assertNull(EmailFixture.findText(manage.getWindow().getDecorView(), "a@mail.example"));
    }
    /** The web page asks for an SMS to number; the send page it opens. */
    static PageActivity sendPage(WebPageActivity page, String callbackId, String number) throws Exception {
        // The content is fixed; only the number varies, and an empty number is used to produce a
        // failure answer.
        page.callPlugin(293, "send_message", callbackId, new JSONObject().put("key_sms_number", number).put("key_sms_content", "BIND 42"));
        TestHost.await(() -> true);
        Intent intent = nextStarted();
        // The send call is expected to start page 19202068, which is then opened so its logic
        // runs.
        assertEquals(19202068, intent.getIntExtra("host_action_id", 0));
        return EmailFixture.open(PageActivity.class, intent);
    }

    /** What was sent from the SIM of that subscription. */
    static ShadowSmsManager.TextMultipartParams sent(int subscription) {
        // Reads the multipart-send record of that subscription's SmsManager, so these tests expect
        // the plugin to send through the multipart API.
        return shadowOf(app().getSystemService(SmsManager.class).createForSubscriptionId(subscription)).getLastSentMultipartTextMessageParams();
    }

    WebPageActivity webPage() throws Exception {
        click(openPage(19202065, new Intent()), R.string.f6);
        return nextWebPage();
    }

    @Test
    public void smsSendPageAnswersSentFailedOrNoSim() throws Exception {
        // Permission granted, SIM ready and default subscription 7. A normal send answers 0 and
        // goes out from 7, an empty number answers 1, and an absent SIM answers 5.
        shadowOf(app()).grantPermissions(Manifest.permission.SEND_SMS);
        ShadowTelephonyManager phone = shadowOf(app().getSystemService(TelephonyManager.class));
        phone.setSimState(TelephonyManager.SIM_STATE_READY);
        ShadowSmsManager.setDefaultSmsSubscriptionId(7);
        WebPageActivity page = webPage();
        sendPage(page, "sent", "10690000");
        assertEquals(0, answer(page, "sent").getInt("ret_code"));
        assertEquals("10690000", sent(7).getDestinationAddress());
        sendPage(page, "failed", "");
        assertEquals(1, answer(page, "failed").getInt("ret_code"));
        phone.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        sendPage(page, "nosim", "10690000");
        assertEquals(5, answer(page, "nosim").getInt("ret_code"));
    }

    @Test
    public void smsSendPageWithTwoSimsSendsFromTheChosenOne() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.SEND_SMS);
        // Two modems and subscriptions 11 and 12 in slots 0 and 1. The chooser's R.string.fo row
        // formatted with 2 picks the second SIM, R.string.g confirms, and the message goes out
        // from 12. Cancelling with R.string.f answers 9.
        shadowOf(app().getSystemService(TelephonyManager.class)).setActiveModemCount(2);
        shadowOf(app().getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(11).setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(12).setSimSlotIndex(1).buildSubscriptionInfo());
        WebPageActivity page = webPage();
        sendPage(page, "sim2", "10690000");
        View chooser = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        click(chooser, String.format(app().getString(R.string.fo), 2));
        click(chooser, app().getString(R.string.g));
        assertEquals(0, answer(page, "sim2").getInt("ret_code"));
        assertEquals("10690000", sent(12).getDestinationAddress());

        sendPage(page, "cancel", "10690000");
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app().getString(R.string.f));
        assertEquals(9, answer(page, "cancel").getInt("ret_code"));
    }

    @Test
    public void smsSendPageAnswersARefusedPermission() throws Exception {
        // SEND_SMS is not granted, so the send page asks for it with startActivityForResult; the
        // request is opened as a PermissionActivity that gets a denial.
        shadowOf(app().getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        WebPageActivity page = webPage();
        PageActivity send = sendPage(page, "refused", "10690000");
        Intent ask = shadowOf(send).getNextStartedActivityForResult().intent;
        PermissionActivity system = EmailFixture.open(PermissionActivity.class, ask);
        system.onRequestPermissionsResult(1, new String[] {Manifest.permission.SEND_SMS}, new int[] {PackageManager.PERMISSION_DENIED});
        // The permission page's result is handed back to the send page by hand. Its alert's
        // negative button then makes the bridge answer ret_code 6.
        shadowOf(send).receiveResult(ask, shadowOf(system).getResultCode(), shadowOf(system).getResultIntent());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(6, answer(page, "refused").getInt("ret_code"));
    }
}
