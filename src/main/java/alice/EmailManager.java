/*
 * Holds one shared manager for email-bill import that connects a web page with an injected script
 * to native storage and device features. The constructor downloads the script if none is cached,
 * registers a broadcast receiver and becomes the listener for account-state results. Requests from
 * the page arrive as broadcasts that the receiver routes by "info_type" to private handlers, and
 * every answer goes back through sendCallbackResult as a broadcast carrying the request's callback
 * id. The script lives in two alternating files so a download never overwrites the copy the page
 * would load. Call init before getInstance, and call destroy to unregister the receiver.
 */
package alice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.tencent.qqpimsecure.plugin.alice.R;
import com.tencent.qqpimsecure.plugin.alice.fg.PiAlice;
import com.tencent.qqpimsecure.plugin.alice.model.EmailInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import meri.pluginsdk.PagePluginContext;
import meri.pluginsdk.PluginContext;
import meri.pluginsdk.PluginIntent;
import meri.service.aresengine.model.SmsEntity;

import org.json.JSONObject;

import tcs.LooperHandler;
import tcs.PluginActions;
import tcs.StatReporter;
import tcs.ThreadPoolService;

import uilib.components.ToastHelper;

/**
 * Receives account states through onAccounts and persists each one.
 */
public class EmailManager implements AccountQueryService.AccountsCallback {
    private final PluginContext pluginContext;
    private final AccountQueryService jsBridge;
    private final EmailDao emailStore;
    private final BillAccountStore accountBinder;
    private final ActionReceiver receiver;
    /**
     * Volatile fields are written by one handler and read later, possibly on another thread.
     * memoryCookie lives only in memory, and clearCache resets it.
     */
    private volatile String memoryCookie;
    private volatile String userKey;
    /**
     * Set by a "get_sms_captcha" request and cleared only once a code has been extracted, so
     * pending captcha requests survive SMS messages that contain no code.
     */
    private volatile String smsCallbackId;
    private volatile String maskCallbackId;
    private volatile FinishListener finishListener;
    /**
     * Posts results from pool-thread download callbacks back to the main thread before UI work.
     */
    private LooperHandler mainHandler = new LooperHandler(Looper.getMainLooper());

    public interface DownloadCallback {
        void onResult(int code);
    }

    public interface FinishListener {
        void finish();
    }

    private static EmailManager instance = null;

    /**
     * Creates the instance only on the first call, so later calls keep the existing receiver and
     * listener until destroy clears the instance.
     */
    public static synchronized void init(PluginContext ctx) {
        if (instance == null) {
            instance = new EmailManager(ctx);
        }
    }

    public static synchronized EmailManager getInstance() {
        if (instance == null) {
            throw new RuntimeException("You should call init first!!!");
        }
        return instance;
    }

    public EmailManager(PluginContext ctx) {
        this.pluginContext = ctx;
        this.jsBridge = new AccountQueryService(ctx);
        this.emailStore = new EmailDao(ctx);
        this.accountBinder = new BillAccountStore(ctx);
        this.receiver = new ActionReceiver();

        // A download starts only when neither script slot exists; otherwise the script is
        // refreshed later, when the page is opened.
        if (!isJsCached()) {
            downloadJs(null);
        }
        registerReceiver();
        // Registered last, so account results reach onAccounts only after the receiver is set up.
        jsBridge.setListener(this);
    }

    @Override
    public void onAccounts(int code, List<Pair<String, Integer>> states) {
        if (states != null) {
            for (Pair<String, Integer> state : states) {
                EmailInfo info = new EmailInfo();
                info.emailAddress = state.first;
                info.state = state.second;
                info.timestamp = System.currentTimeMillis();
                emailStore.save(info, false);
            }
        }
    }

    /**
     * A null address list means every stored address, taken from getEmailList; the given callback
     * receives the result instead of this class's listener.
     */
    public void fetchEmailStates(List<String> addresses, final AccountQueryService.AccountsCallback callback) {
        List<String> list = addresses;
        if (list == null) {
            list = new ArrayList<>();
            for (EmailInfo info : getEmailList()) {
                list.add(info.emailAddress);
            }
        }
        jsBridge.queryAccounts(list, callback);
    }

    public void setFinishListener(FinishListener listener) {
        this.finishListener = listener;
    }

    public void clearFinishListener() {
        this.finishListener = null;
    }

    /**
     * Downloads on a pool thread and reports 0 on success or 1 on any failure, including a non-200
     * reply or an I/O error; when the cache is present and fresh, no download runs and the
     * callback gets 1 at once. The callback runs on the pool thread.
     */
    public void downloadJs(final DownloadCallback callback) {
        final long lastUpdate = AlicePreferences.getInstance().getJsFileUpdateTime();

        // The cached script is refreshed at most once every three days
        if (!isJsCached() || System.currentTimeMillis() - lastUpdate >= 259200000L) {
            ((ThreadPoolService) pluginContext.getServices().getService(4))
                    .addTask(new Runnable() {
                        public void run() {
                            int result = 1;
                            InputStream in = null;
                            FileOutputStream out = null;
                            try {
                                // The current time in the query string makes each request URL
                                // distinct.
                                String urlStr = System.getProperty("alice.web_host", "https://static.example") + "/gjsmall/gjplugin/email/js/index_decrypt.js?t=" + System.currentTimeMillis();
                                HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
                                conn.setConnectTimeout(30000);
                                conn.setRequestMethod("GET");
                                conn.setDoInput(true);

                                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                    in = conn.getInputStream();
                                    // Writing to a temporary file first leaves both cached slots
                                    // untouched if the download fails partway.
                                    File tempFile = new File(pluginContext.getAppContext().getFilesDir(), "js_cache/temp_email.js");
                                    if (!tempFile.getParentFile().exists()) {
                                        tempFile.getParentFile().mkdirs();
                                    }

                                    out = new FileOutputStream(tempFile);
                                    byte[] buf = new byte[1024];
                                    int len;
                                    while ((len = in.read(buf)) != -1) {
                                        out.write(buf, 0, len);
                                    }

                                    // Replaces the older slot, so the newest script stays readable
                                    // while it is swapped, and stamps the update time only after
                                    // the swap.
                                    String newPath = getReplaceJsPath();
                                    File newFile = new File(newPath);
                                    if (newFile.exists()) {
                                        newFile.delete();
                                    }
                                    tempFile.renameTo(newFile);
                                    AlicePreferences.getInstance().setJsFileUpdateTime(System.currentTimeMillis());
                                    result = 0;
                                }
                            } catch (Throwable e) {
                            } finally {
                                try {
                                    if (in != null) in.close();
                                    if (out != null) out.close();
                                } catch (Throwable e) {
                                }
                            }

                            if (callback != null) {
                                callback.onResult(result);
                            }
                        }
                    }, "EmailService [downLoadJsFile]");
        } else if (callback != null) {
            callback.onResult(1);
        }
    }

    /**
     * True when either slot exists; openEmailPage and the constructor use this to decide whether
     * the page can open at once.
     */
    public boolean isJsCached() {
        return new File(pluginContext.getAppContext().getFilesDir(), "js_cache/email1.js").exists()
                || new File(pluginContext.getAppContext().getFilesDir(), "js_cache/email2.js").exists();
    }

    /**
     * Picks the slot with the later modification time, with ties going to email1.js. For example,
     * times 100 and 200 give email2.js. It returns null only when neither file exists.
     */
    private String getNewestJsPath() {
        File file1 = new File(pluginContext.getAppContext().getFilesDir(), "js_cache/email1.js");
        long time1 = file1.exists() ? file1.lastModified() : 0;

        File file2 = new File(pluginContext.getAppContext().getFilesDir(), "js_cache/email2.js");
        long time2 = file2.exists() ? file2.lastModified() : 0;

        if (time1 == 0 && time2 == 0) {
            return null;
        } else if (time1 >= time2) {
            return file1.getAbsolutePath();
        } else if (time2 >= time1) {
            return file2.getAbsolutePath();
        }
        return null;
    }

    // Two cached copies alternate; the older one is the one to overwrite
    private String getReplaceJsPath() {
        File file1 = new File(pluginContext.getAppContext().getFilesDir(), "js_cache/email1.js");
        long time1 = file1.exists() ? file1.lastModified() : 0;

        File file2 = new File(pluginContext.getAppContext().getFilesDir(), "js_cache/email2.js");
        long time2 = file2.exists() ? file2.lastModified() : 0;

        if (time1 == 0 && time2 == 0) {
            return file1.getAbsolutePath();
        } else if (time2 <= time1) {
            return file2.getAbsolutePath();
        } else if (time1 <= time2) {
            return file1.getAbsolutePath();
        }
        return file1.getAbsolutePath();
    }

    /**
     * The key is stored so that a later "010001" request can bind the reported address to it
     * through accountBinder.
     */
    public void openEmailPage(final Context context, String key) {
        userKey = key;
        // The web host is a setting ("alice.web_host"), so a run can serve the page and script itself
        final String url = System.getProperty("alice.web_host", "https://static.example") + "/gjsmall/gjplugin/email/index.html?t="
                + System.currentTimeMillis();

        // With a cached script the page opens immediately, and prefetchJs then refreshes the
        // script in the background if it is older than the refresh interval.
        if (isJsCached()) {
            launchPage(url);
            prefetchJs();
        } else {
            final uilib.components.LoadingDialog dialog = new uilib.components.LoadingDialog(context);
            dialog.setMessage(PluginInstance.getInstance().getString(R.string.cr));
            dialog.show();

            // Without a cached script the page waits for the download; the result is moved to the
            // main thread for the toast and the dialog, and the dialog is dismissed whether or not
            // the download succeeded.
            downloadJs(new DownloadCallback() {
                public void onResult(final int result) {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            if (result == 0) {
                                launchPage(url);
                            } else {
                                ToastHelper.show(context, R.string.f5);
                            }
                            dialog.dismiss();
                        }
                    });
                }
            });
        }
    }

    /**
     * Does nothing unless the context is a PagePluginContext; it passes the page URL and the
     * newest script path as extras, and shows a toast if no slot exists.
     */
    private void launchPage(String url) {
        if (pluginContext instanceof PagePluginContext) {
            String jsPath = getNewestJsPath();
            if (!TextUtils.isEmpty(jsPath)) {
                PluginIntent intent = new PluginIntent(7799298);
                intent.putExtra("lxKcgA", url);
                intent.putExtra("extra_is_left_close_btn", true);
                intent.putExtra("extra_custom_js", jsPath);
                intent.setStartType(1);
                ((PagePluginContext) pluginContext).startPlugin(intent, false);
            } else {
                ToastHelper.show(pluginContext.getAppContext(), R.string.f5);
            }
        }
    }

    public void prefetchJs() {
        downloadJs(null);
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(PluginActions.getAction(293));
        // Only broadcasts from senders holding the given permission reach the receiver.
        pluginContext.getAppContext().registerReceiver(receiver, filter, "com.belvatro.security.INNER_BROCAST", null);
    }

    private void unregisterReceiver() {
        if (receiver != null) {
            pluginContext.getAppContext().unregisterReceiver(receiver);
        }
    }

    /**
     * Action "010001" first records the account with state 0 and, when a user key is set, binds it
     * and notifies BillService; an empty or literal "null" account only reports a statistic. Every
     * request, recognized or not, is then forwarded raw, and the reply goes back under the same
     * callback id.
     */
    private void handleCommonRequest(String jsonStr, final String callbackId) {
        try {
            JSONObject obj = new JSONObject(jsonStr);
            String action = obj.getString("action");

            if (action.equals("010001")) {
                String email = obj.getString("account");
                if (TextUtils.isEmpty(email) || email.equals("null")) {
                    StatReporter.report(pluginContext.getServices(), 264638, 4);
                } else {
                    EmailInfo info = new EmailInfo();
                    info.emailAddress = email;
                    info.state = 0;
                    info.timestamp = System.currentTimeMillis();
                    emailStore.save(info, false);

                    if (!TextUtils.isEmpty(userKey)) {
                        accountBinder.updateEmail(userKey, email);
                        BillService.getInstance().notifyDataChanged();
                    }
                }
            }

            jsBridge.sendRawRequest(jsonStr, new AccountQueryService.ResultCallback() {
                public void onResult(int code, String data) {
                    // A reply containing an HTML doctype is turned into code 4 with empty data
                    // instead of being passed to the page.
                    if (!TextUtils.isEmpty(data) && data.contains("<!DOCTYPE")) {
                        code = 4;
                        data = "";
                    }
                    sendCallbackResult(callbackId, code, data);
                }
            });
        } catch (Throwable e) {
            // Code 7 covers JSON that cannot be parsed and a missing "action" field.
            sendCallbackResult(callbackId, 7, null);
        }
    }

    private void setMemoryCookie(String value, String callbackId) {
        memoryCookie = value;
        sendCallbackResult(callbackId, 0, null);
    }

    private void getMemoryCookie(String callbackId) {
        try {
            sendCallbackResult(callbackId, 0, memoryCookie);
        } catch (Throwable e) {
            sendCallbackResult(callbackId, 1, null);
        }
    }

    /**
     * Hands the number, text and callback id to another plugin; this method reports a result
     * itself only when parsing or starting that plugin fails, with code 1.
     */
    private void sendMessage(String jsonStr, String callbackId) {
        try {
            JSONObject obj = new JSONObject(jsonStr);
            String number = obj.getString("key_sms_number");
            String content = obj.getString("key_sms_content");

            PluginIntent intent = new PluginIntent(19202068);
            intent.putExtra("key_sms_number", number);
            intent.putExtra("key_sms_content", content);
            intent.putExtra("key_callback_id", callbackId);
            intent.putExtra("thstl", 1);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

            ((PagePluginContext) pluginContext).startPlugin(intent, false);
        } catch (Throwable e) {
            e.printStackTrace();
            sendCallbackResult(callbackId, 1, null);
        }
    }

    private void setSmsCallbackId(String callbackId) {
        smsCallbackId = callbackId;
    }

    /**
     * Each SMS received while a captcha request is pending sends either the code with result 0,
     * which also ends the pending request, or result 1 while the request stays pending for the
     * next message.
     */
    public void onSmsReceived(SmsEntity entity) {
        if (!TextUtils.isEmpty(smsCallbackId)) {
            String content = entity.body;
            String captcha = extractCaptcha(content);

            if (!TextUtils.isEmpty(captcha)) {
                sendCallbackResult(smsCallbackId, 0, captcha);
                smsCallbackId = null;
            } else {
                sendCallbackResult(smsCallbackId, 1, null);
            }
        }
    }

    /**
     * Requires the body to contain the character "码" and returns the first run of at least four
     * digits. For example, "码 123456" gives "123456", while "码 12" or a body without that
     * character gives null.
     */
    private String extractCaptcha(String content) {
        if (!TextUtils.isEmpty(content) && content.contains("码")) {
            Pattern pattern = Pattern.compile("[0-9]{4,}");
            Matcher matcher = pattern.matcher(content);
            if (matcher.find()) {
                return matcher.group();
            }
        }
        return null;
    }

    /**
     * Only stores the callback id here; failMaskCallback is what answers it.
     */
    private void showMaskLayer(String callbackId) {
        maskCallbackId = callbackId;

        PluginIntent intent = new PluginIntent(19202066);
        intent.putExtra("thstl", 1);
        intent.setStartType(1);
        PiAlice.getInstance().startPlugin(intent, false);
    }

    /**
     * Answers a pending mask request with 1 at most once, then clears it.
     */
    public void failMaskCallback() {
        if (!TextUtils.isEmpty(maskCallbackId)) {
            sendCallbackResult(maskCallbackId, 1, null);
            maskCallbackId = null;
        }
    }

    /**
     * Closes whatever registered a finish listener, then always reports success to this request's
     * callback.
     */
    private void dismissMaskLayer(String callbackId) {
        if (finishListener != null) {
            finishListener.finish();
        }
        sendCallbackResult(callbackId, 0, null);
    }

    /**
     * Clears both WebView cookies and the in-memory cookie before reporting 0.
     */
    private void clearCache(String callbackId) {
        CookieSyncManager.createInstance(PluginContext.getApplicationContext());
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
        memoryCookie = null;
        sendCallbackResult(callbackId, 0, null);
    }

    /**
     * Builds {"ret_code", "ret_value"} where the value is the retValue text parsed as a JSON
     * object when possible and otherwise the raw text, and null becomes an empty string. Each "%"
     * becomes "%25" first, so "50%" is sent as "50%25".
     */
    public void sendCallbackResult(String callbackId, int retCode, String retValue) {
        Intent intent = new Intent("qqpimsecure.action.msg_h5_to_plugin_callback");
        intent.putExtra("callback_id", callbackId);
        JSONObject obj = new JSONObject();
        try {
            obj.put("ret_code", retCode);
            if (retValue != null) {
                String encoded = retValue.replace("%", "%25");
                try {
                    obj.put("ret_value", new JSONObject(encoded));
                } catch (Exception e) {
                    obj.put("ret_value", encoded);
                }
            } else {
                obj.put("ret_value", "");
            }
        } catch (Throwable e) {
        }
        intent.putExtra("extra_params", obj.toString());
        PluginContext.getApplicationContext().sendBroadcast(intent);
    }

    public List<EmailInfo> getEmailList() {
        return emailStore.queryAll();
    }

    /**
     * Marks each address with state -3 instead of removing the record, then asks BillService to
     * sync.
     */
    public void deleteEmails(List<String> addresses) {
        for (String addr : addresses) {
            emailStore.updateState(addr, -3);
        }
        BillService.getInstance().requestSync(1);
    }

    public EmailInfo getEmail(String address) {
        EmailInfo info = emailStore.queryEmail(address);
        // Records in state -3, which deleteEmails sets, are reported as absent.
        return (info != null && info.state == -3) ? null : info;
    }

    /**
     * Unregisters and drops the instance, so a later init builds a fresh manager and receiver.
     */
    public static synchronized void destroy() {
        if (instance != null) {
            instance.unregisterReceiver();
        }
        instance = null;
    }

    private class ActionReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            // Handles only broadcasts whose "plugin_id" is 293; others are ignored.
            int pluginId = intent.getIntExtra("plugin_id", 0);
            if (293 == pluginId) {
                String callbackId = intent.getStringExtra("callback_id");
                String infoValue = null;
                try {
                    // Falls back to the raw params when "info_value" cannot be read
                    infoValue = intent.getStringExtra("extra_params");
                    infoValue = new JSONObject(infoValue).get("info_value").toString();
                } catch (Throwable e) {
                }

                // Unknown types get no callback at all. "get_sms_captcha" is only answered later
                // by onSmsReceived, and "show_mask_layer" by failMaskCallback.
                String infoType = intent.getStringExtra("info_type");
                if (infoType.equals("common_request")) {
                    handleCommonRequest(infoValue, callbackId);
                } else if (infoType.equals("set_memory_cookie")) {
                    setMemoryCookie(infoValue, callbackId);
                } else if (infoType.equals("get_memory_cookie")) {
                    getMemoryCookie(callbackId);
                } else if (infoType.equals("send_message")) {
                    sendMessage(infoValue, callbackId);
                } else if (infoType.equals("get_sms_captcha")) {
                    setSmsCallbackId(callbackId);
                } else if (infoType.equals("show_mask_layer")) {
                    showMaskLayer(callbackId);
                } else if (infoType.equals("dismiss_mask_layer")) {
                    dismissMaskLayer(callbackId);
                } else if (infoType.equals("clear_cache")) {
                    clearCache(callbackId);
                }
            }
        }
    }
}
