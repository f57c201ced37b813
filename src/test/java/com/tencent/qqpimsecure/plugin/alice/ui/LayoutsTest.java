/*
 * Checks under Robolectric that every layout of the plugin inflates and that the views the UI code
 * finds in it exist with the types it expects. It also checks that a few layouts keep the nesting
 * and parent types the code depends on. One root is inflated per field of R.layout, then the
 * LAYOUTS table is walked against those roots. Every mismatch is collected and reported in a
 * single assertion. Each test needs the host started and an activity built first, and the host is
 * stopped afterwards.
 */
package com.tencent.qqpimsecure.plugin.alice.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpimsecure.plugin.alice.R;
import com.tencent.qqpimsecure.plugin.alice.ui.widget.circlemenu.CircleMenuView;
import com.tencent.qqpimsecure.plugin.alice.ui.widget.timepicker.TimePickerView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;
import uilib.components.QButton;
import uilib.components.QCheckBox;
import uilib.components.QEditText;
import uilib.components.QImageView;
import uilib.components.QProgressBar;
import uilib.components.QTextView;
import uilib.components.QView;
import uilib.components.list.QListView;

/** Every layout inflates and holds each id the code looks up in it, of the type the code casts it to. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /**
     * Short aliases that keep the table rows readable; the check uses isInstance, so a view of a
     * subclass of these types also passes.
     */
    private static final Class<?> TV = QTextView.class;
    private static final Class<?> IV = QImageView.class;

    /** layout, then pairs of an id (or a path of ids, container first) and the type the code uses. */
    private static final Object[][] LAYOUTS = {
        {R.layout.alice_main_page, R.id.overlay_status_bar, QView.class, R.id.bill_list, MainListView.class,
            R.id.alice_entry, View.class, R.id.circle_menu_overlay, QView.class, R.id.circle_menu, CircleMenuView.class,
            R.id.title_back_button, IV, R.id.help_button, IV, R.id.bottom_bar, View.class,
            R.id.permission_button, QButton.class, R.id.secondary_entry, View.class, R.id.auto_parse_check, QCheckBox.class,
            R.id.bonus_entry, IV, R.id.main_active_status, View.class, R.id.bottom_bar_container, RelativeLayout.class},
        {R.layout.main_page_guide_tip, R.id.bonus_tips_image, ImageView.class},
        {R.layout.main_page_bonus_popup, R.id.bonus_auth_ok, IV, R.id.bonus_close, QView.class},
        {R.layout.z, R.id.ch, IV, R.id.ci, QView.class},
        {R.layout.y, R.id.bw, IV, R.id.ao, TV, R.id.bh, TV, R.id.cd, View.class, R.id.bx, View.class,
            R.id.cf, TV, R.id.cg, TV, R.id.ce, TV},
        {R.layout.m, R.id.an, View.class, R.id.u, IV, R.id.bo, TV, R.id.bp, TV, R.id.bc, TV,
            new int[] {R.id.bd, R.id.ao}, TV, new int[] {R.id.bd, R.id.b9}, TV,
            new int[] {R.id.be, R.id.ao}, TV, new int[] {R.id.be, R.id.b9}, TV},
        {R.layout.q, R.id.an, View.class, R.id.u, IV, R.id.bo, TV, R.id.bp, TV, R.id.bc, TV},
        {R.layout.n, R.id.bs, TV, R.id.bt, TV},
        {R.layout.a0, R.id.cj, ImageView.class},
        {R.layout.l, R.id.bf, TV, R.id.bg, TV, R.id.bh, TV, R.id.bk, QListView.class, R.id.bl, View.class,
            R.id.bi, TV, R.id.bj, TV},
        {R.layout.a5, R.id.bw, IV, R.id.j, TextView.class, R.id.d4, TV},
        {R.layout.a6, R.id.bw, IV, R.id.j, TextView.class, R.id.d4, TV},
        {R.layout.a3, R.id.cx, TV, R.id.cz, TV, R.id.d1, TV, R.id.d2, TV},
        {R.layout.a4, R.id.d3, RepayRecordListView.class},
        {R.layout.v, R.id.c_, TextView.class},
        {R.layout.a7, R.id.aq, View.class, R.id.d7, View.class},
        {R.layout.u, R.id.aq, View.class, R.id.c8, View.class, R.id.c4, TV, R.id.c5, TV, R.id.c6, TV, R.id.c7, TV},
        {R.layout.p, R.id.ay, IV, R.id.bv, IV, R.id.b7, TV, R.id.bu, QButton.class},
        {R.layout.o, R.id.ay, IV, R.id.b7, TV, R.id.bu, QButton.class},
        {R.layout.h, R.id.an, View.class, R.id.ap, View.class, R.id.ao, TV, R.id.aq, IV, R.id.ar, TV, R.id.j, View.class,
            R.id.ay, IV, R.id.b6, TV, R.id.b7, TV, R.id.b0, QButton.class, R.id.b1, View.class, R.id.b2, QButton.class},
        {R.layout.i, R.id.ao, TV, R.id.ap, IV, R.id.b0, QButton.class, R.id.b2, QButton.class,
            new int[] {R.id.b8, R.id.ao}, TV, new int[] {R.id.b8, R.id.b9}, TV, new int[] {R.id.b3, R.id.ao}, TV,
            new int[] {R.id.b3, R.id.b9}, TV, new int[] {R.id.b_, R.id.ao}, TV, new int[] {R.id.b_, R.id.b9}, TV},
        {R.layout.k, R.id.u, IV, R.id.bc, TV, R.id.b5, TV, new int[] {R.id.bd, R.id.ao}, TV,
            new int[] {R.id.bd, R.id.b9}, TV, new int[] {R.id.be, R.id.ao}, TV, new int[] {R.id.be, R.id.b9}, TV},
        {R.layout.g, R.id.b3, TV, R.id.b4, TV, R.id.at, TV, R.id.au, TV, R.id.av, TV, R.id.aw, TV, R.id.ax, TV,
            R.id.b5, QEditText.class},
        {R.layout.t, R.id.bu, QButton.class, R.id.a0, QCheckBox.class, R.id.c3, QProgressBar.class, R.id.q, IV,
            R.id.u, IV, R.id.c0, TV, R.id.c1, TV},
        {R.layout.s, R.id.bk, QListView.class, R.id.bu, QButton.class},
        {R.layout.r, R.id.bw, IV, R.id.bx, TV},
        {R.layout.a, R.id.i, EditText.class, R.id.j, EditText.class, R.id.k, EditText.class, R.id.l, QButton.class},
        {R.layout.c, R.id.a1, QButton.class, R.id.a2, QButton.class, R.id.a3, QButton.class, R.id.a4, QButton.class,
            R.id.a5, QButton.class, R.id.a6, QButton.class, R.id.a7, QButton.class, R.id.a8, QButton.class,
            R.id.a9, QButton.class, R.id.a_, QButton.class, R.id.aa, QButton.class, R.id.ab, QButton.class,
            R.id.ac, QButton.class, R.id.ad, QButton.class, R.id.ae, QButton.class, R.id.af, QButton.class,
            R.id.ag, QButton.class},
        {R.layout.d, R.id.ai, TimePickerView.class, R.id.aj, TimePickerView.class, R.id.ak, TimePickerView.class,
            R.id.am, Button.class, R.id.al, View.class},
        {R.layout.a1, R.id.ck, RelativeLayout.class, new int[] {R.id.ck, R.id.cl}, IV, new int[] {R.id.ck, R.id.cm}, TV,
            new int[] {R.id.ck, R.id.cn}, TV, new int[] {R.id.ck, R.id.co}, TV, new int[] {R.id.ck, R.id.cp}, IV,
            R.id.cr, RelativeLayout.class, new int[] {R.id.cr, R.id.cs}, IV, new int[] {R.id.cr, R.id.ct}, TV,
            R.id.cw, IV},
        {R.layout.a2, R.id.ao, TV},
    };

    /**
     * Gathers every inflation error and id mismatch, so one run reports all of them together
     * rather than stopping at the first; JUnit builds a new instance per test, so the list starts
     * empty each time.
     */
    private final List<String> failures = new ArrayList<>();
    /**
     * Built in setUp and used both as the inflater's context and to read resource entry names for
     * the failure messages.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // MainListView and the other own views reach the plugin when they are made.
        Host.start(RuntimeEnvironment.getApplication());
        // TimePickerView needs an activity as its context.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Pairs with Host.start in setUp, so each test leaves the host stopped.
        Host.stop();
    }

    /**
     * Passing a FrameLayout parent with attachToRoot false lets the root's layout attributes
     * become layout params, while the root is returned on its own rather than added to that
     * parent.
     */
    private View inflate(int layout) {
        return LayoutInflater.from(activity).inflate(layout, new FrameLayout(activity), false);
    }

    /**
     * Inflates every field of R.layout, not only the layouts listed in the table, so a layout
     * missing from the table still fails here if it cannot be inflated.
     */
    @Test
    public void everyLayoutInflatesWithTheIdsTheCodeLooksUp() throws Exception {
        Map<Integer, View> roots = new HashMap<>();
        for (Field f : R.layout.class.getFields()) {
            try {
                // The fields are static ints, hence getInt(null); an exception while inflating is
                // recorded under the field name and the loop goes on to the next layout.
                roots.put(f.getInt(null), inflate(f.getInt(null)));
            } catch (Exception e) {
                failures.add(f.getName() + ": " + e);
            }
        }
        for (Object[] row : LAYOUTS) {
            String name = activity.getResources().getResourceEntryName((Integer) row[0]);
            for (int i = 1; i < row.length; i += 2) {
                // A lone Integer becomes a one-step path; an int[] is searched step by step, e.g.
                // {bd, ao} first finds bd in the root and then the ao inside bd, so a layout with
                // several ao views is checked in each container.
                int[] path = row[i] instanceof int[] ? (int[]) row[i] : new int[] {(Integer) row[i]};
                // A layout that failed to inflate has no root here, so each of its ids is then
                // reported as missing too.
                View v = roots.get(row[0]);
                for (int id : path) {
                    // Once a step finds nothing, v stays null for the remaining steps instead of
                    // throwing.
                    v = v == null ? null : v.findViewById(id);
                }
                // isInstance is false for null, so a missing view fails just as a view of the
                // wrong type does.
                if (!((Class<?>) row[i + 1]).isInstance(v)) {
                    // The message names the layout and the last id of the path, then either
                    // missing or the class actually found.
                    failures.add(name + "/" + activity.getResources().getResourceEntryName(path[path.length - 1]) + ": "
                            + (v == null ? "missing" : v.getClass().getName()));
                }
            }
        }
        // All collected lines become the assertion message, so the test passes only when neither
        // loop recorded anything.
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }

    /** The places where the code relies on how a layout is built, not just on its ids. */
    @Test
    public void layoutsHaveTheShapeTheCodeNeeds() {
        // CreditReminderDetailPage puts its list BELOW bq, the root of n.
        assertTrue("n's root is bq", inflate(R.layout.n).getId() == R.id.bq);
        // AliceMainPage sets the bottom bar's bottomMargin through RelativeLayout.LayoutParams.
        assertTrue("bottom_bar in a RelativeLayout", inflate(R.layout.alice_main_page).findViewById(R.id.bottom_bar)
                .getLayoutParams() instanceof RelativeLayout.LayoutParams);
        // TimePickerPanel casts the root, TimePickerView its own layout params, to LinearLayout's.
        View d = inflate(R.layout.d);
        // instanceof mirrors the cast described above: a LinearLayout subclass passes, any other
        // root fails.
        assertTrue("d's root is a LinearLayout", d instanceof LinearLayout);
        // Only the direct parent of each of the three pickers is checked, not any further
        // ancestor.
        for (int id : new int[] {R.id.ai, R.id.aj, R.id.ak}) {
            assertTrue("picker in a LinearLayout", d.findViewById(id).getParent() instanceof LinearLayout);
        }
        // BillPopupDialog finds its title ao from the root, before the rows' own ao.
        View i = inflate(R.layout.i);
        // findViewById returns the first ao in its depth-first search, and this walks from it up
        // to the root, checking every ancestor on the way; if i had no ao the loop would not run,
        // but the first test already requires one.
        for (View p = i.findViewById(R.id.ao); p != null && p != i; p = (View) p.getParent()) {
            // The first ao must not lie inside any of the rows b8, b3 or b_, each of which holds
            // its own ao.
            assertTrue("i's first ao is in a row", p.getId() != R.id.b8 && p.getId() != R.id.b3 && p.getId() != R.id.b_);
        }
    }
}
