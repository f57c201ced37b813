/*
 * Starts a loopback HTTP server that serves the page script, sets the system property
 * alice.web_host to its address, starts the test host, and installs a handler for network command
 * 4075. That handler reads each request struct's text as JSON, records it in requests, and replies
 * with a Label carrying replyRetCode and a JSON body that echoes the request's action along with
 * info. Tests change scriptMissing, replyRetCode and info between steps, and server threads read
 * them, hence the volatile fields. The static helpers open activities under Robolectric, find and
 * click views by their text, and wait for bridge answers. Each test must call stop when it ends.
 */
package alice;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import host.Host;
import host.PageActivity;
import host.WebPageActivity;
import meri.pluginsdk.PluginIntent;
import tcs.NetworkService;
import tcs.StructCodec;

/**
 * The email tests' world: the maker's web host served from this machine, a 4075 server that
 * records each JSON request and answers {"result":0,"msg","action","info"}, and page helpers.
 */
final class EmailFixture {
    /**
     * The body served at the script path; tests compare the cached file's content against this
     * exact text.
     */
    static final String SCRIPT = "/* the page script */";

    /**
     * Bound to port 0, so the system picks a free port, which is read back only after start.
     */
    final HttpServer web;
    /**
     * Counts every request to the script path, including those answered with 404.
     */
    final AtomicInteger scriptGets = new AtomicInteger();
    /** 404 for the script while set. */
    volatile boolean scriptMissing;
    /**
     * Appended by the 4075 handler in arrival order, so index 0 is the first request the plugin
     * sent.
     */
    final List<JSONObject> requests = new CopyOnWriteArrayList<>();
    /** The reply struct's id; not 0 refuses. */
    volatile int replyRetCode;
    /**
     * Sent as the reply's "info" object; a test replaces it before triggering the request it
     * should answer.
     */
    volatile JSONObject info = new JSONObject();

    EmailFixture(boolean scriptMissing) throws Exception {
        this.scriptMissing = scriptMissing;
        web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Only this path has a handler; any other path gets the server's default 404.
        web.createContext("/gjsmall/gjplugin/email/js/index_decrypt.js", exchange -> {
            scriptGets.incrementAndGet();
            byte[] body = SCRIPT.getBytes(StandardCharsets.UTF_8);
            // A length of -1 means no body, so a 404 carries nothing, while a 200 declares the
            // exact byte count written below.
            exchange.sendResponseHeaders(this.scriptMissing ? 404 : 200, this.scriptMissing ? -1 : body.length);
            if (!this.scriptMissing) {
                exchange.getResponseBody().write(body);
            }
            // Closing ends the exchange; until then the client keeps waiting for the response to
            // finish.
            exchange.close();
        });
        web.start();
        // Set after start so the real port is known; the tests expect the web page URL to begin
        // with this value.
        System.setProperty("alice.web_host", "http://127.0.0.1:" + web.getAddress().getPort());
        // The host starts only after the property exists, because startup fetches the script
        // (setUp waits for js_cache/email1.js).
        TestHost.start();
        ((NetworkService) Host.get().getService(5)).setServer(4075, (cmd, data) -> {
            // The struct is decoded into a TextRequest whose text must be JSON; if it is not, the
            // JSONObject constructor throws inside the handler.
            JSONObject request = new JSONObject(((TextRequest) StructCodec.decode(data, new TextRequest(), false)).text);
            requests.add(request);
            Label reply = new Label();
            reply.retCode = replyRetCode;
            // The action is echoed so the page can match the answer; getString throws if the
            // request has no "action".
            reply.json = new JSONObject().put("result", 0).put("msg", "ok").put("action", request.getString("action")).put("info", info).toString();
            return reply;
        });
    }

    void stop() {
        // Clearing the property last means the next test's fixture sets a fresh port.
        Host.stop();
        web.stop(0);
        System.clearProperty("alice.web_host");
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() moves the activity through create, start and resume, so its views exist on
        // return.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static PageActivity openPage(int id, Intent extras) {
        // The host builds the page intent for this id, and the caller's extras are copied onto it.
        return open(PageActivity.class, Host.get().pageIntent(new PluginIntent(id)).putExtras(extras));
    }

    /** The next page the plugin started; fails when there is none. */
    static Intent nextStarted() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no page started", intent);
        return intent;
    }

    static WebPageActivity nextWebPage() {
        return open(WebPageActivity.class, nextStarted());
    }

    /**
     * Depth-first, pre-order search that can match the root itself; returns the first match, or
     * null when nothing matches.
     */
    static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        // The instanceof check runs on every pass, so a plain View skips the loop and yields null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View findText(View root, String text) {
        // Matches only when the whole displayed text equals text exactly.
        return find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /** Clicks the view showing text: its list row, or its nearest parent that takes clicks. */
    static void click(View root, String text) throws InterruptedException {
        // lays out what changed since
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View view = findText(root, text);
        assertNotNull(text, view);
        // Climbs from the label until a view has a click listener or sits directly in a list, so
        // rows are clicked through the list and its item listener runs.
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof AbsListView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AbsListView) {
            AbsListView list = (AbsListView) view.getParent();
            // The position comes from the list itself; the row id is passed as 0.
            list.performItemClick(view, list.getPositionForView(view), 0);
        } else {
            view.performClick();
        }
        // Called with a condition that is already true; the tests use this same call after steps
        // that post work, before reading what those steps produced.
        TestHost.await(() -> true);
    }

    static void click(Activity page, int textId) throws InterruptedException {
        // Resolves the string resource, then searches the whole window, dialogs' own windows
        // aside.
        click(page.getWindow().getDecorView(), app().getString(textId));
    }

    /** The plugin's answer to the page's call callbackId, once it came. */
    static JSONObject answer(WebPageActivity page, String callbackId) throws Exception {
        // getAnswer throws checked exceptions, so the check is wrapped to fit the lambda; the
        // answer is read again once the wait ends.
        TestHost.await(() -> {
            try {
                return page.getAnswer(callbackId) != null;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return page.getAnswer(callbackId);
    }
}
