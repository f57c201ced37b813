// Stand-in for the host app's SDK: the base of a plugin; it is the plugin's context and its resource helper.
package meri.pluginsdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import uilib.frame.BasePage;

/**
 * The PluginContext methods go to the context the host gave in onCreate (or setPluginContext).
 * The plugin's resources are the host context's resources.
 */
public abstract class BasePlugin implements PluginContext {

    private volatile PluginContext pluginContext;

    public BasePlugin() {
    }

    /** The host calls this first, with its context. */
    public void onCreate(PluginContext master) {
        pluginContext = master;
    }

    /** The host calls this before onCreate. */
    public void onAttached(PluginContext host) {
        pluginContext = host;
    }

    /** The host calls this last. */
    public void onDestroy() throws Exception {
    }

    /** The tables the host creates before onCreate. */
    public List<DatabaseTable> getDatabaseTables() {
        return new ArrayList<>();
    }

    /** 0 when handled; this base handles nothing and returns -1. */
    public int handleSyncRequest(int method, Bundle param, Bundle result) {
        return -1;
    }

    public void setPluginContext(PluginContext context) {
        pluginContext = context;
    }

    @Override
    public PluginContext getPluginContext() {
        return pluginContext;
    }

    @Override
    public Object getService(int id) {
        return pluginContext.getService(id);
    }

    @Override
    public ServiceProvider getServices() {
        return pluginContext.getServices();
    }

    @Override
    public Context getAppContext() {
        return pluginContext.getAppContext();
    }

    @Override
    public PluginHostContext getHostContext() {
        return pluginContext.getHostContext();
    }

    @Override
    public AssetManager getAssets() {
        return pluginContext.getAssets();
    }

    @Override
    public void asyncInvoke(int pluginId, Bundle request, PluginCallbacks.RemoteCallback callback) {
        pluginContext.asyncInvoke(pluginId, request, callback);
    }

    @Override
    public void showDesktopView(int id, Bundle args) {
        pluginContext.showDesktopView(id, args);
    }

    public Resources getResources() {
        return getAppContext().getResources();
    }

    public String getString(int id) {
        return getResources().getString(id);
    }

    public Drawable getDrawable(int id) {
        return getAppContext().getDrawable(id);
    }

    public int getColor(int id) {
        return getAppContext().getColor(id);
    }

    public View inflate(Context context, int layout, ViewGroup root) {
        return LayoutInflater.from(context).inflate(layout, root);
    }

    public View inflate(Context context, int layout, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(context).inflate(layout, root, attachToRoot);
    }

    public static View findView(View view, int id) {
        return view.findViewById(id);
    }

    public static View findView(BasePage page, int id) {
        return page.getContentView().findViewById(id);
    }

    /** A development build of the host. */
    public static boolean isDebugBuild() {
        return PluginContext.isReady();
    }
}
