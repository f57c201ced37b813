/*
 * Boots the host for Robolectric tests. It clears the AlicePreferences singleton and writes the
 * test rule resources, hex-encoded, into the assets of a temporary APK. It then points a fresh
 * AssetManager at that APK and hands it to Host.start. The helpers serve tests once the host is
 * up: await pumps the main looper while polling a condition, db reaches the plugin's database
 * through the provider factory that getService(9) returns, and count runs a COUNT(*) on it. db and
 * count go through Host.get(), so start must run before either of them.
 */
package alice;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.RuntimeEnvironment;

import host.Host;
import tcs.ProviderFactory;

/**
 * Starts the stand-in host with the tests' own rule lines (src/test/resources/rules) as the
 * plugin's c_config and c_template, hex text as RuleEngine reads it, and waits for the plugin's
 * threads.
 */
public final class TestHost {

    private TestHost() {
    }

    public static Host start() throws Exception {
        // AlicePreferences keeps its store across host starts in one test JVM; each test starts clean
        Field prefs = AlicePreferences.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);
        // The temp file is a plain zip whose entries sit under assets/, the layout addAssetPath
        // reads from an APK; deleteOnExit removes it only when the JVM ends, not after each test.
        File apk = File.createTempFile("rules", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String name : new String[] {"c_config", "c_template"}) {
                zip.putNextEntry(new ZipEntry("assets/" + name));
                // Hex digits and newlines are all ASCII, so writing the text as US_ASCII loses
                // nothing.
                zip.write(hexLines("/rules/" + name).getBytes(StandardCharsets.US_ASCII));
                zip.closeEntry();
            }
        }
        // The no-argument constructor and addAssetPath are called by reflection, so the new
        // manager sees only this temp APK's assets.
        AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        return Host.start(RuntimeEnvironment.getApplication(), assets);
    }

    /**
     * Writes each UTF-8 byte of every line as two lowercase hex digits, then one newline; e.g. the
     * line "ab" becomes "6162\n". A \r\n or \n in the source both end up as a single \n, and a
     * last line without a break still gets one.
     */
    private static String hexLines(String resource) throws Exception {
        StringBuilder out = new StringBuilder();
        try (InputStream in = TestHost.class.getResourceAsStream(resource)) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                for (byte b : line.getBytes(StandardCharsets.UTF_8)) {
                    out.append(String.format("%02x", b));
                }
                out.append('\n');
            }
        }
        return out.toString();
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds with a 20 ms sleep give the 10 s limit; the looper is idled before each
        // check, so work posted to the main thread has run when the condition is read.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** The plugin's database. */
    public static SQLiteDatabase db() {
        return ((ProviderFactory) Host.get().getService(9)).getProvider(BillDbPlugin.secureProviderName).getDatabase();
    }

    public static int count(String table, String where, String... args) {
        // where is spliced in as raw SQL and only args are bound; a null where counts the whole
        // table.
        try (Cursor c = db().rawQuery("SELECT COUNT(*) FROM " + table + (where == null ? "" : " WHERE " + where), args)) {
            // COUNT(*) always yields exactly one row, so the cursor is not checked for emptiness.
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
