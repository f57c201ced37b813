// Stand-in for the host app's SDK: a plugin context that can open pages.
package meri.pluginsdk;

public interface PagePluginContext extends PluginContext {

    /** Opens the page the intent names. flag is always false in the plugin. */
    void startPlugin(PluginIntent intent, boolean flag);
}
