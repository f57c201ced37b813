import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import alice.TestHost;
import host.Host;
import meri.pluginsdk.PluginIntent;
import meri.service.aresengine.model.SmsEntity;
import tcs.SmsService;

/**
 * The start: does the host's part and no more. It starts PiAliceUD and PiAlice in the stand-in
 * host (with the tests' rule lines), delivers the SMS -Dsms.from / -Dsms.text, opens the page or
 * desktop dialog -Dpage (default the main page) with -Dextras=key=value,..., writes a PNG of the
 * screen to -Dpng and prints the texts shown. Run by the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Example {

    /** The ids PiAlice.createDialog makes desktop views for; every other id is a page. */
    private static final List<Integer> DIALOGS = Arrays.asList(19202054, 19202055, 19202060, 19202070, 19202071, 19202072, 19202073);

    @Test
    public void run() throws Exception {
        Host host = TestHost.start();
        try {
            String from = System.getProperty("sms.from");
            String text = System.getProperty("sms.text");
            if (from != null && text != null) {
                // PiAliceUD takes SMS half a second after its start.
                settle(1000);
                SmsEntity sms = new SmsEntity();
                sms.type = 1;
                sms.phoneNumber = from;
                sms.body = text;
                sms.date = System.currentTimeMillis();
                ((SmsService) host.getService(29)).deliver(sms);
                settle(2000);
            }

            // What the plugin opened by itself (a bill popup, say) is passed over.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            int id = Integer.parseInt(System.getProperty("page", "19202049"));
            Bundle extras = extras(System.getProperty("extras", ""));
            if (DIALOGS.contains(id)) {
                host.showDesktopView(id, extras);
            } else {
                PluginIntent intent = new PluginIntent(id);
                intent.putExtras(extras);
                host.startPage(intent, -1, host.getContext());
            }
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The activity the host started for it.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
            settle(2000);
            if (activity.isFinishing()) {
                System.out.println("The page finished.");
            }

            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File(System.getProperty("png", "target/screen.png"));
            png.getAbsoluteFile().getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen of " + id + ": " + png.getAbsolutePath());
            printTexts(screen);
        } finally {
            Host.stop();
        }
    }

    /** key=value pairs split at commas; whole numbers become ints, true/false booleans, the rest strings. */
    private static Bundle extras(String list) {
        Bundle extras = new Bundle();
        for (String pair : list.split(",")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            if (value.matches("-?\\d{1,9}")) {
                extras.putInt(key, Integer.parseInt(value));
            } else if (value.equals("true") || value.equals("false")) {
                extras.putBoolean(key, Boolean.parseBoolean(value));
            } else {
                extras.putString(key, value);
            }
        }
        return extras;
    }

    /** Runs the main looper for about ms milliseconds while the plugin's threads work. */
    private static void settle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
