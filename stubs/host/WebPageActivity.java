// Stand-in for the host app: its web page (7799298); it keeps what it was opened with and speaks the page side of the plugin bridge.
package host;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tcs.PluginActions;

/**
 * The page's address, close button and script come as the extras "lxKcgA",
 * "extra_is_left_close_btn" and "extra_custom_js"; the activity's intent keeps them. The maker's
 * page and script can't be had, so nothing is loaded: a test or a run plays the script's part with
 * callPlugin, and the plugin's answers are kept by callback id.
 */
public class WebPageActivity extends Activity {
    /** The action of the plugin's answers to the page. */
    public static final String ACTION_CALLBACK = "qqpimsecure.action.msg_h5_to_plugin_callback";

    private final Map<String, String> answers = new ConcurrentHashMap<>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            answers.put(intent.getStringExtra("callback_id"), intent.getStringExtra("extra_params"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView address = new TextView(this);
        address.setText(getIntent().getStringExtra("lxKcgA"));
        setContentView(address);
        registerReceiver(receiver, new IntentFilter(ACTION_CALLBACK), Context.RECEIVER_EXPORTED);
    }

    /** What the page's script sends to a plugin: info_type with info_value (a String or a JSONObject). */
    public void callPlugin(int pluginId, String infoType, String callbackId, Object infoValue) throws JSONException {
        Intent intent = new Intent(PluginActions.getAction(pluginId))
                .putExtra("plugin_id", pluginId)
                .putExtra("callback_id", callbackId)
                .putExtra("info_type", infoType)
                .putExtra("extra_params", new JSONObject().put("info_value", infoValue).toString());
        sendBroadcast(intent);
    }

    /** The plugin's answer to callbackId ({"ret_code", "ret_value"}), or null before it came. */
    public JSONObject getAnswer(String callbackId) throws JSONException {
        String answer = answers.get(callbackId);
        return answer == null ? null : new JSONObject(answer);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
