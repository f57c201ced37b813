/*
 * Checks that two resource ids the code refers to by fixed short names still resolve: the icon
 * chosen for a credit card account with bankId 11226 must be R.drawable.do_ and must load as a
 * drawable, and the desktop view 19202054, shown with a mortgage reminder, must title itself with
 * R.string.do_. Each test starts the host itself and tearDown stops it.
 */
package com.tencent.qqpimsecure.plugin.alice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import alice.BillUtils;
import alice.PluginInstance;
import alice.TestHost;

import com.tencent.qqpimsecure.plugin.alice.R;
import com.tencent.qqpimsecure.plugin.alice.model.BillAccountInfo;
import com.tencent.qqpimsecure.plugin.alice.model.BillType;
import com.tencent.qqpimsecure.plugin.alice.model.ReminderInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.DesktopActivity;
import host.Host;

/** The pinned resource ids resolve where the code uses them. */
@RunWith(RobolectricTestRunner.class)
public class PinnedIdsTest {

    @After
    public void tearDown() {
        // Runs even after a failed assertion, so the next test never finds the host still running.
        Host.stop();
    }

    @Test
    public void bank11226IconAndMortgageTitleResolve() throws Exception {
        TestHost.start();
        BillAccountInfo card = new BillAccountInfo(BillType.CREDITCARD);
        card.bankId = "11226";
        int icon = BillUtils.getTypeIcon(BillType.CREDITCARD, card);
        assertEquals(R.drawable.do_, icon);
        assertNotNull(PluginInstance.getInstance().getDrawable(icon));

        Bundle args = new Bundle();
        args.putParcelable("reminder_info", new ReminderInfo(BillType.MORTGAGE));
        Host.get().showDesktopView(19202054, args);
        // showDesktopView leaves its request as the application's next started activity; that
        // intent is then built into a DesktopActivity and set up so its title view exists.
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        DesktopActivity popup = Robolectric.buildActivity(DesktopActivity.class, shown).setup().get();
        TextView title = popup.findViewById(R.id.ao);
        assertEquals(popup.getString(R.string.do_), title.getText().toString());
    }
}
