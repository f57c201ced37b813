// Stand-in for the host app's SDK: the host's build configuration.
package app.message;

public class AppConfig {

    /** The host's release channel; a channel containing "test" marks a test build. */
    public static String channel = "";
}
