package com.tencent.qqpimsecure.plugin.alice.ui;

import static com.tencent.qqpimsecure.plugin.alice.ui.MainPageSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import alice.AlicePreferences;
import alice.BillService;
import alice.BillUtils;
import alice.EmailDao;
import alice.TestHost;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.tencent.qqpimsecure.plugin.alice.R;
import com.tencent.qqpimsecure.plugin.alice.fg.PiAlice;
import com.tencent.qqpimsecure.plugin.alice.model.EmailInfo;
import com.tencent.qqpimsecure.plugin.alice.model.ReminderInfo;
import com.tencent.qqpimsecure.plugin.alice.model.ReminderTag;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.PageActivity;

/** The jobs of the main page, the agreement and the permission page, as a user taps through them. */
@RunWith(RobolectricTestRunner.class)
public class MainPageJobsTest {

    @Before
    public void setUp() throws Exception {
        startHost();
    }

    @After
    public void tearDown() throws Exception {
        stopHost();
    }

    /** The permission page asks the host for READ_SMS; the user grants it. */
    private static void grantReadSms(Activity permission) {
        String[] readSms = {"android.permission.READ_SMS"};
        Intent ask = shadowOf(permission).getNextStartedActivityForResult().intent;
        assertEquals("host.PermissionActivity", ask.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(readSms);
        shadowOf(permission).receiveResult(ask, 1, new Intent().putExtra("permissions", readSms).putExtra("grants_rsts", new int[] {1}));
    }

    /** Agreement → READ_SMS → scan: the main page lists the card bill of a test SMS. */
    @Test
    public void agreementThenScanListsTheSmsBill() throws Exception {
        long due = cardBillSms(10);
        ActivityController<PageActivity> main = show(page(19202049));
        // Without the agreement the main page leads to it, once.
        Intent agreementIntent = next(19202057);
        assertEquals(string(R.string.c0), text(rows(main.get()).get(0), R.id.ao));
        main.pause();

        Activity agreement = show(agreementIntent).get();
        agreement.findViewById(R.id.bu).performClick();
        assertTrue(AlicePreferences.getInstance().isEulaAccepted());
        Intent permissionIntent = next(19202069);

        Activity permission = show(permissionIntent).get();
        grantReadSms(permission);
        assertTrue(permission.isFinishing());

        // Back on the agreement page the bills are loaded; it toasts and closes.
        shadowOf(agreement).receiveResult(permissionIntent, 0, null);
        TestHost.await(agreement::isFinishing);
        assertEquals(String.format(string(R.string.d5), 2), ShadowToast.getTextOfLatestToast());

        main.resume();
        List<View> rows = rows(main.get());
        assertEquals(1, rows.size());
        assertEquals("浦发银行信用卡(7957)", text(rows.get(0), R.id.bh));
        assertEquals("待还 4801.80元", text(rows.get(0), R.id.ao));
        assertEquals(String.valueOf(BillUtils.daysUntilDate(due)), text(rows.get(0), R.id.cf));
        assertEquals(string(R.string.c6), text(rows.get(0), R.id.cg));
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.circle_menu).getVisibility());
        assertEquals(View.GONE, main.get().findViewById(R.id.permission_button).getVisibility());
    }

    /** The start button, enabled by its checkbox, stores the agreement and scans; with no bill it opens the bill types. */
    @Test
    public void startButtonWithNoBillOpensTheBillTypes() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_SMS");
        Activity main = show(page(19202049)).get();
        next(19202057);
        View start = main.findViewById(R.id.permission_button);
        main.findViewById(R.id.auto_parse_check).performClick();
        assertFalse(start.isEnabled());
        main.findViewById(R.id.auto_parse_check).performClick();
        assertTrue(start.isEnabled());

        start.performClick();
        assertTrue(AlicePreferences.getInstance().isEulaAccepted());
        idle();
        next(19202056);
        assertEquals(View.VISIBLE, main.findViewById(R.id.circle_menu).getVisibility());
    }

    /** With no card to repay, the repay bonus popup neither shows nor counts. */
    @Test
    public void noRepayBonusPopupWithoutACard() throws Exception {
        AlicePreferences.getInstance().setEulaAccepted(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_SMS");
        show(page(19202049));
        assertFalse(ShadowDialog.getLatestDialog() instanceof MainPageBonusPopupDialog);
        assertEquals(0, AlicePreferences.getInstance().getBonusDialogCount());
    }

    /** A row opens its reminder's page and clears the reminder's "new" tag. */
    @Test
    public void rowOpensTheReminderAndClearsItsNewTag() throws Exception {
        AlicePreferences.getInstance().setEulaAccepted(true);
        cardBillSms(10);
        BillService.getInstance().loadAllBills(null);
        Activity main = show(page(19202049)).get();
        View row = rows(main).get(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.bx).getVisibility());

        row.findViewById(R.id.cd).performClick();
        Intent opened = next(19202051);
        assertEquals("7957", ((ReminderInfo) opened.getParcelableExtra("reminder_info")).account.cardNumber);
        assertEquals(View.GONE, row.findViewById(R.id.bx).getVisibility());
        idle();
        assertEquals(1, TestHost.count("reminder_table", "tip_type = ?", String.valueOf(ReminderTag.NORMAL.ordinal())));
    }

    /** The circle menu opens and closes; the back key closes an open menu before it closes the page. */
    @Test
    public void circleMenuOpensAndBackClosesItFirst() throws Exception {
        AlicePreferences.getInstance().setEulaAccepted(true);
        Activity main = show(page(19202049)).get();
        ViewGroup menu = main.findViewById(R.id.circle_menu);
        View overlay = main.findViewById(R.id.circle_menu_overlay);
        menu.getChildAt(0).performClick();
        assertEquals(0x99000000, ((ColorDrawable) overlay.getBackground()).getColor());

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        assertEquals(0, ((ColorDrawable) overlay.getBackground()).getAlpha());

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    /** Help leads to the settings: the balance-popup switch stores its value; the email row with a bound email leads to the email list. */
    @Test
    public void settingsSwitchAndEmailRow() throws Exception {
        AlicePreferences.getInstance().setEulaAccepted(true);
        Activity main = show(page(19202049)).get();
        main.findViewById(R.id.help_button).performClick();
        ActivityController<PageActivity> settings = show(next(19202065));
        ListView list = list(settings.get().getWindow().getDecorView());
        assertTrue(AlicePreferences.getInstance().isBalancePopupOn());
        clickRow(list, 3);
        assertFalse(AlicePreferences.getInstance().isBalancePopupOn());
        assertEquals(-1, AlicePreferences.getInstance().getBalanceCloseTimes());
        assertFalse(find(list.getChildAt(3), CheckBox.class).isChecked());

        EmailInfo email = new EmailInfo();
        email.emailAddress = "user@mail.example";
        email.state = 0;
        new EmailDao(PiAlice.getInstance()).save(email, false);
        settings.pause().resume();
        clickRow(list, 1);
        next(19202067);
    }

    /** Agreement given but READ_SMS not: a later opening asks for it, and once granted the bills are scanned. */
    @Test
    public void laterOpeningAsksForReadSmsAndScans() throws Exception {
        AlicePreferences.getInstance().setEulaAccepted(true);
        AlicePreferences.getInstance().setAutoShowEula(true);
        cardBillSms(10);
        Activity main = show(page(19202049)).get();
        Intent permissionIntent = next(19202069);
        assertTrue(permissionIntent.getBooleanExtra("need_auto_parse", false));

        Activity permission = show(permissionIntent).get();
        grantReadSms(permission);
        assertTrue(permission.isFinishing());
        TestHost.await(() -> TestHost.count("reminder_table", null) == 1);
        assertEquals("浦发银行信用卡(7957)", text(rows(main).get(0), R.id.bh));
    }
}
