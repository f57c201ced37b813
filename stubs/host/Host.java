// Stand-in for the host app: loads the plugins, runs their lifecycle and does the host's work for them.
package host;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import com.tencent.qqpimsecure.dao.SmsDao;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;

import meri.pluginsdk.BackgroundPlugin;
import meri.pluginsdk.BasePlugin;
import meri.pluginsdk.DatabaseTable;
import meri.pluginsdk.ForegroundPlugin;
import meri.pluginsdk.PluginCallbacks;
import meri.pluginsdk.PluginContext;
import meri.pluginsdk.PluginHostContext;
import meri.pluginsdk.PluginIntent;
import meri.pluginsdk.ServiceProvider;
import meri.service.conch.ConchService;
import tcs.AlarmService;
import tcs.BroadcastDispatcher;
import tcs.NetworkService;
import tcs.NotificationService;
import tcs.ProfileSyncService;
import tcs.ProviderClient;
import tcs.ProviderFactory;
import tcs.SmsService;
import tcs.ThreadPoolService;
import tcs.WorkerCenter;

/**
 * One host per process, from start(context) to stop(). It is the context both plugin parts get.
 * Requests from the background to the foreground part go through one host thread. SMS (service
 * 29), pushes (5 and 17) and server stand-ins (5) are taken in through the services.
 */
public class Host implements PluginContext {

    private static final String BACKGROUND = "com.tencent.qqpimsecure.plugin.alice.bg.PiAliceUD";
    private static final String FOREGROUND = "com.tencent.qqpimsecure.plugin.alice.fg.PiAlice";
    /** The host's own web page; its url is the extra "lxKcgA". */
    private static final int WEB_PAGE = 7799298;

    private static volatile Host host;

    private final Context context;
    private final SharedPreferences prefs;
    private final SparseArray<Object> services = new SparseArray<>();
    private final ExecutorService requests = Executors.newSingleThreadExecutor();
    private final SmsDao smsDao;
    private final SmsUploadPlugin smsUpload = new SmsUploadPlugin();
    private final AssetManager assets;
    private volatile Activity topActivity;
    private volatile BackgroundPlugin background;
    private volatile ForegroundPlugin foreground;

    private final BroadcastReceiver alarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle param = intent.getExtras() == null ? new Bundle() : intent.getExtras();
            param.putInt("todo", 18);
            if (background != null) {
                background.handleSyncRequest(18, param, new Bundle());
            }
        }
    };

    private final Application.ActivityLifecycleCallbacks activities = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            topActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (topActivity == activity) {
                topActivity = null;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle state) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle state) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    private Host(Context context, AssetManager assets) {
        this.context = context;
        this.assets = assets;
        prefs = context.getSharedPreferences("host", Context.MODE_PRIVATE);
        smsDao = new SmsDao(context);
        services.put(3, new AlarmService(context));
        services.put(4, new ThreadPoolService());
        services.put(5, new NetworkService(Long.toHexString(persistentId("guid"))));
        services.put(7, new WorkerCenter());
        services.put(8, new BroadcastDispatcher());
        services.put(9, new ProviderFactory(context));
        services.put(14, new NotificationService(context));
        services.put(17, new ConchService());
        services.put(20, new ProfileSyncService());
        services.put(29, new SmsService(context, smsDao));
    }

    /** Starts the host and loads the plugin: tables first, then onCreate of the background and the foreground part. */
    public static Host start(Context context) {
        return start(context, context.getAssets());
    }

    /** As start(context), with the plugin package's assets taken from pluginAssets. */
    public static synchronized Host start(Context context, AssetManager pluginAssets) {
        if (host != null) {
            throw new IllegalStateException("the host runs already");
        }
        // The maker's web host can't be had: unless a run names one, the plugin's web files are asked of this machine
        if (System.getProperty("alice.web_host") == null) {
            System.setProperty("alice.web_host", "http://127.0.0.1:9");
        }
        host = new Host(context.getApplicationContext(), pluginAssets);
        host.context.registerReceiver(host.alarmReceiver, new IntentFilter(AlarmService.ACTION_ALARM), Context.RECEIVER_NOT_EXPORTED);
        if (host.context instanceof Application) {
            ((Application) host.context).registerActivityLifecycleCallbacks(host.activities);
        }
        host.background = (BackgroundPlugin) host.load(BACKGROUND);
        host.foreground = (ForegroundPlugin) host.load(FOREGROUND);
        return host;
    }

    public static Host get() {
        return host;
    }

    /** Destroys the foreground, then the background part, and closes the host's services. */
    public static synchronized void stop() {
        Host h = host;
        if (h == null) {
            return;
        }
        h.destroy(h.foreground);
        h.destroy(h.background);
        h.context.unregisterReceiver(h.alarmReceiver);
        if (h.context instanceof Application) {
            ((Application) h.context).unregisterActivityLifecycleCallbacks(h.activities);
        }
        ((NetworkService) h.getService(5)).shutdown();
        ((ThreadPoolService) h.getService(4)).shutdown();
        ((WorkerCenter) h.getService(7)).shutdown();
        ((SmsService) h.getService(29)).close();
        ((ProviderFactory) h.getService(9)).close();
        h.smsDao.close();
        h.requests.shutdownNow();
        host = null;
    }

    /** The plugin part of that class, created and set up; null when the class is not in the build. */
    private BasePlugin load(String className) {
        BasePlugin plugin;
        try {
            plugin = (BasePlugin) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            Log.w("Host", "plugin part not loaded: " + className, e);
            return null;
        }
        for (DatabaseTable table : plugin.getDatabaseTables()) {
            createTables(table);
        }
        plugin.onAttached(this);
        plugin.onCreate(this);
        return plugin;
    }

    private void destroy(BasePlugin plugin) {
        if (plugin == null) {
            return;
        }
        try {
            plugin.onDestroy();
        } catch (Exception e) {
            Log.w("Host", "onDestroy failed", e);
        }
    }

    /**
     * Brings a group of tables to its version in its provider, in one transaction. The stored
     * versions are in host_table_version (group_name, version).
     */
    private void createTables(DatabaseTable table) {
        String provider = table.getStorageType() == DatabaseTable.TableType.ENCRYPTED ? "EncryptQQSecureProvider" : "QQSecureProvider";
        ProviderClient client = ((ProviderFactory) getService(9)).getProvider(provider);
        SQLiteDatabase db = client.getDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS host_table_version (group_name TEXT PRIMARY KEY, version INTEGER)");
        int stored = 0;
        String[] group = {table.getGroupName()};
        try (Cursor cursor = db.rawQuery("SELECT version FROM host_table_version WHERE group_name = ?", group)) {
            if (cursor.moveToFirst()) {
                stored = cursor.getInt(0);
            }
        }
        int version = table.getDbVersion();
        db.beginTransaction();
        try {
            if (stored == 0) {
                table.createTables(client);
            } else if (stored < version) {
                table.upgradeSchema(client, stored, version);
            } else if (stored > version) {
                table.onDowngrade(client, stored, version);
            }
            ContentValues values = new ContentValues();
            values.put("group_name", table.getGroupName());
            values.put("version", version);
            db.insertWithOnConflict("host_table_version", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (stored == 0 && getDataTime() == 0) {
            prefs.edit().putLong("data_time", System.currentTimeMillis()).apply();
        }
    }

    public Context getContext() {
        return context;
    }

    public BackgroundPlugin getBackground() {
        return background;
    }

    public ForegroundPlugin getForeground() {
        return foreground;
    }

    /** The resumed activity, or null. */
    public Activity getTopActivity() {
        return topActivity;
    }

    public SmsDao getSmsDao() {
        return smsDao;
    }

    public SmsUploadPlugin getSmsUpload() {
        return smsUpload;
    }

    /** A random id of the host, made at its first use and kept. */
    public synchronized long persistentId(String key) {
        long id = prefs.getLong(key, 0);
        if (id == 0) {
            id = ThreadLocalRandom.current().nextLong(1, Long.MAX_VALUE);
            prefs.edit().putLong(key, id).apply();
        }
        return id;
    }

    /** When the host first made plugin tables, 0 before. */
    public long getDataTime() {
        return prefs.getLong("data_time", 0);
    }

    /** The activity intent that shows a plugin page: host.PageActivity (host.WebPageActivity for the web page) with the extras and "host_action_id". */
    public Intent pageIntent(PluginIntent intent) {
        return new Intent().setClassName(context, intent.getActionId() == WEB_PAGE ? "host.WebPageActivity" : "host.PageActivity")
                .putExtras(intent)
                .putExtra("host_action_id", intent.getActionId())
                .addFlags(intent.getFlags());
    }

    /** For a result when requestCode >= 0 and caller is an activity, else in a new task. */
    public void startPage(PluginIntent intent, int requestCode, Context caller) {
        Intent page = pageIntent(intent);
        if (requestCode >= 0 && caller instanceof Activity) {
            ((Activity) caller).startActivityForResult(page, requestCode);
        } else {
            context.startActivity(page.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** Shows the foreground part's desktop view id in host.DesktopActivity, args as "host_args". */
    @Override
    public void showDesktopView(int id, Bundle args) {
        context.startActivity(new Intent().setClassName(context, "host.DesktopActivity")
                .putExtra("host_action_id", id)
                .putExtra("host_args", args)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** A request of the background part, handed to the foreground part on the host thread. */
    public void sendAsyncRequest(Bundle request, PluginCallbacks.AsyncResultCallback callback) {
        requests.execute(() -> {
            ForegroundPlugin part;
            // start() holds the class lock until both parts are loaded
            synchronized (Host.class) {
                part = foreground;
            }
            if (part != null) {
                part.handleForegroundRequest(request, null);
            }
        });
    }

    /** A request of the host by its "todo": the background part takes it, or leaves it (-1) to the foreground part. */
    public int handleSyncRequest(Bundle param, Bundle result) {
        int todo = param.getInt("todo");
        int ret = background == null ? -1 : background.handleSyncRequest(todo, param, result);
        return ret == -1 && foreground != null ? foreground.handleSyncRequest(todo, param, result) : ret;
    }

    /** A request of the host for the background part. */
    public void handleAsyncRequest(Bundle param) {
        if (background != null) {
            background.handleAsyncRequest(param, null);
        }
    }

    /** Of the host's other plugins only the SMS upload (131) stands in here; every other call fails. On a pool thread. */
    @Override
    public void asyncInvoke(int pluginId, Bundle request, PluginCallbacks.RemoteCallback callback) {
        ((ThreadPoolService) getService(4)).addTask(() -> {
            if (pluginId == SmsUploadPlugin.ID && request.getInt("todo") == SmsUploadPlugin.TODO_UPLOAD) {
                callback.onResponse(request, smsUpload.upload(this, request));
            } else {
                callback.onRequestFailed(-1, "plugin " + pluginId + " is not loaded", request);
            }
        }, "HostInvoke");
    }

    @Override
    public Object getService(int id) {
        return services.get(id);
    }

    @Override
    public ServiceProvider getServices() {
        return this;
    }

    @Override
    public PluginContext getPluginContext() {
        return this;
    }

    @Override
    public Context getAppContext() {
        return context;
    }

    /** The resumed activity, or else the application, as the host's context. */
    @Override
    public PluginHostContext getHostContext() {
        Activity top = topActivity;
        return new PluginHostContext(top != null ? top : context);
    }

    @Override
    public AssetManager getAssets() {
        return assets;
    }
}
