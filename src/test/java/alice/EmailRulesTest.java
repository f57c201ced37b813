/*
 * Checks two rules under the email flow: when the cached page script is used or fetched again, and
 * which incoming SMS supplies the code. Each test builds its own fixture, with the script served
 * or answered 404, because each needs a different start. tearDown stops it. Helpers open the flow
 * from the settings row and return the script path handed to the web page. They also deliver an
 * SMS through host service 29 and wait until a bridge answer has a given ret_code.
 */
package alice;

import static alice.EmailFixture.app;
import static alice.EmailFixture.click;
import static alice.EmailFixture.nextStarted;
import static alice.EmailFixture.openPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tencent.qqpimsecure.plugin.alice.R;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.Host;
import host.PageActivity;
import host.WebPageActivity;
import meri.service.aresengine.model.SmsEntity;
import tcs.SmsService;
import uilib.components.LoadingDialog;

/** The rules beneath the email flow: how old a cached script may be, which SMS holds the code. */
@RunWith(RobolectricTestRunner.class)
public class EmailRulesTest {
    /**
     * 3 × 24 × 60 × 60 × 1000 = 259200000 milliseconds.
     */
    static final long THREE_DAYS = 259200000L;

    EmailFixture fixture;

    @After
    public void tearDown() {
        fixture.stop();
    }

    static File cached(String name) {
        return new File(app().getFilesDir(), "js_cache/" + name);
    }

    /** Opens the flow from the settings page's email row; the script path the web page got. */
    static String openFlow() throws Exception {
        click(openPage(19202065, new Intent()), R.string.f6);
        return nextStarted().getStringExtra("extra_custom_js");
    }

    @Test
    public void scriptIsFetchedWhenMissingOrThreeDaysOld() throws Exception {
        fixture = new EmailFixture(false);
        TestHost.await(() -> cached("email1.js").exists());
        // Startup performs exactly one fetch.
        assertEquals(1, fixture.scriptGets.get());

        // fresh: the page gets the cached copy and nothing is fetched
        assertEquals(cached("email1.js").getPath(), openFlow());
        // stale: the page still opens at once, and the older copy's place takes the new script
        long stale = System.currentTimeMillis() - THREE_DAYS;
        // Both the stored update time and the file's modified time are moved back three days; the
        // stale copy still opens at once, the refetch writes email2.js, and the next open uses it.
        AlicePreferences.getInstance().setJsFileUpdateTime(stale);
        assertTrue(cached("email1.js").setLastModified(stale));
        assertEquals(cached("email1.js").getPath(), openFlow());
        TestHost.await(() -> cached("email2.js").exists());
        assertEquals(2, fixture.scriptGets.get());
        assertEquals(cached("email2.js").getPath(), openFlow());
    }

    @Test
    public void missingScriptIsFetchedBeforeThePageOpens() throws Exception {
        fixture = new EmailFixture(true);
        // The startup fetch is answered 404, so only the counter changes and the click below has
        // to fetch.
        TestHost.await(() -> fixture.scriptGets.get() == 1);

        PageActivity settings = openPage(19202065, new Intent());
        click(settings, R.string.f6);
        // a loading dialog until the fetch failed
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        // A failed fetch shows the R.string.f5 toast, hides the loading dialog and starts no page.
        TestHost.await(() -> app().getString(R.string.f5).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app()).getNextStartedActivity());

        // With serving restored, the next click fetches email1.js first and starts the page only
        // afterwards, so the start is awaited.
        fixture.scriptMissing = false;
        click(settings, R.string.f6);
        // peek does not consume the intent, so nextStarted below still returns it.
        TestHost.await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        assertEquals(cached("email1.js").getPath(), nextStarted().getStringExtra("extra_custom_js"));
    }

    static void deliver(String body) {
        SmsEntity sms = new SmsEntity();
        // Delivered as type 1 from a fixed sender, dated now.
        sms.type = 1;
        sms.phoneNumber = "1069000";
        sms.body = body;
        sms.date = System.currentTimeMillis();
        ((SmsService) Host.get().getService(29)).deliver(sms);
    }

    static void awaitCode(WebPageActivity page, String callbackId, int code) throws InterruptedException {
        TestHost.await(() -> {
            try {
                // Holds only when an answer exists and has this code, so waiting for 0 skips past
                // an earlier answer of 1 to the same callback.
                return page.getAnswer(callbackId) != null && page.getAnswer(callbackId).getInt("ret_code") == code;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void captchaIsTheNextSmsWithCodeWordAndFourDigits() throws Exception {
        fixture = new EmailFixture(false);
        // An array so the lambda can change the count.
        int[] changes = {0};
        DataChangeListener listener = () -> changes[0]++;
        BillService.getInstance().addListener(listener);
        // the startup scan has run, so the plugin listens to the SMS service
        TestHost.await(() -> changes[0] > 0);
        TestHost.await(() -> cached("email1.js").exists());
        click(openPage(19202065, new Intent()), R.string.f6);
        WebPageActivity page = EmailFixture.nextWebPage();
        page.callPlugin(293, "get_sms_captcha", "code", null);
        TestHost.await(() -> true);

        // A code of three digits makes the bridge answer ret_code 1, and the callback stays open
        // for later messages.
        deliver("您的验证码 123，请勿告诉他人");
        awaitCode(page, "code", 1);
        // Four digits but no code word: the final answer must carry 54321, not this number.
        deliver("账单 2016 已出");
        deliver("您的验证码 54321，请勿告诉他人");
        awaitCode(page, "code", 0);
        assertEquals("54321", page.getAnswer("code").getString("ret_value"));
    }
}
