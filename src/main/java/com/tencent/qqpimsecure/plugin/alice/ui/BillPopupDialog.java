/*
 * Shows a desktop popup for a bill reminder of any type, with an amount row, a type-specific date
 * row and, for credit cards only, a bank row. The constructor reads is_new and reminder_info from
 * the bundle and inflates the layout; onCreate binds the views, fills them and reports statistics.
 * populateViews stores an action code from 1 to 4 as each button's tag, and onClick dispatches on
 * that tag, so both methods must agree on the codes. Each handled code, and the close icon, ends
 * by finishing the host activity.
 */
package com.tencent.qqpimsecure.plugin.alice.ui;

import alice.BillService;
import alice.CreditRepayManager;
import alice.BankRegistry;
import alice.BillUtils;
import alice.PluginInstance;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.qqpimsecure.plugin.alice.R;
import com.tencent.qqpimsecure.plugin.alice.fg.PiAlice;
import com.tencent.qqpimsecure.plugin.alice.model.BillDetailInfo;
import com.tencent.qqpimsecure.plugin.alice.model.BillType;
import com.tencent.qqpimsecure.plugin.alice.model.ReminderInfo;

import meri.pluginsdk.PluginIntent;

import tcs.ScreenInfo;
import tcs.StatReporter;

import uilib.components.DesktopBaseView;
import uilib.components.QButton;
import uilib.components.QImageView;
import uilib.components.QTextView;
import uilib.components.ToastHelper;

public class BillPopupDialog extends DesktopBaseView {

    /**
     * Each row holds a label with id ao and a value with id b9. populateViews reaches them by
     * searching within the row.
     */
    private View cardRow;
    private View firstRow;
    private View secondRow;
    private QTextView titleView;
    private QImageView closeButton;
    private QButton primaryButton;
    private QButton secondaryButton;
    private ReminderInfo reminderInfo;
    /**
     * True for a newly found bill, false for one coming due; it picks the primary button's code
     * and the statistic ids.
     */
    private boolean isNew;
    private PluginInstance pluginHelper = PluginInstance.getInstance();

    public BillPopupDialog(Bundle args, Activity activity) {
        super(args, activity);

        if (args != null) {
            isNew = args.getBoolean("is_new", false);
            reminderInfo = args.getParcelable("reminder_info");
        }

        // A missing reminder ends the popup before inflation, and onCreate repeats the check so no
        // view is bound.
        if (reminderInfo == null) {
            finish();
            return;
        }

        View view = pluginHelper.inflate(mContext, R.layout.i, null);
        ScreenInfo.refresh();
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ScreenInfo.screenWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        addView(view, param);
    }

    private void initViews() {
        titleView = (QTextView) PluginInstance.findView(this, R.id.ao);
        closeButton = (QImageView) PluginInstance.findView(this, R.id.ap);
        closeButton.setOnClickListener(this);
        cardRow = PluginInstance.findView(this, R.id.b8);
        firstRow = PluginInstance.findView(this, R.id.b3);
        secondRow = PluginInstance.findView(this, R.id.b_);
        primaryButton = (QButton) PluginInstance.findView(this, R.id.b0);
        secondaryButton = (QButton) PluginInstance.findView(this, R.id.b2);
        primaryButton.setBackgroundDrawable(pluginHelper.getDrawable(R.drawable.d));
        secondaryButton.setBackgroundDrawable(pluginHelper.getDrawable(R.drawable.g));
        primaryButton.setOnClickListener(this);
        secondaryButton.setOnClickListener(this);
    }

    private void populateViews() {
        // Lookups are scoped to the row, so the shared ids ao and b9 resolve to that row's own
        // label and value.
        QTextView amountLabel = (QTextView) PluginInstance.findView(firstRow, R.id.ao);
        QTextView amountValue = (QTextView) PluginInstance.findView(firstRow, R.id.b9);
        amountLabel.setText(R.string.bp);
        amountValue.setText(BillUtils.getAmountText(reminderInfo));
        QTextView dateLabel = (QTextView) PluginInstance.findView(secondRow, R.id.ao);
        QTextView dateValue = (QTextView) PluginInstance.findView(secondRow, R.id.b9);
        dateLabel.setText(BillUtils.getTypeTitle(reminderInfo));
        dateValue.setText(BillUtils.formatDateWithOffset(reminderInfo, true));

        // Electricity, water, gas and mortgage bills each get their own title; every other type,
        // credit card included, gets the default one.
        String title;
        switch (reminderInfo.billType) {
            case ELECTRICITYSERVICE:
                title = pluginHelper.getString(R.string.dl);
                break;
            case WATERSERVICE:
                title = pluginHelper.getString(R.string.dm);
                break;
            case GASSERVICE:
                title = pluginHelper.getString(R.string.dn);
                break;
            case MORTGAGE:
                title = pluginHelper.getString(R.string.do_);
                break;
            default:
                title = pluginHelper.getString(R.string.dk);
                break;
        }
        titleView.setText(title);

        if (reminderInfo.billType == BillType.CREDITCARD) {
            cardRow.setVisibility(View.VISIBLE);
            QTextView cardLabel = (QTextView) PluginInstance.findView(cardRow, R.id.ao);
            QTextView cardValue = (QTextView) PluginInstance.findView(cardRow, R.id.b9);
            cardLabel.setText(R.string.dj);
            cardValue.setText(reminderInfo.account.bankName);

            // The primary button gets code 1 for a new bill and code 3 for a due one. The same
            // choice is made for non-card bills below, where only the due-bill text differs.
            if (isNew) {
                primaryButton.setText(R.string.dg);
                primaryButton.setTag(Integer.valueOf(1));
            } else {
                primaryButton.setText(R.string.bs);
                primaryButton.setTag(Integer.valueOf(3));
            }

            // The bank is looked up by id and its short name is tested. Only a popular bank gets
            // code 2, which leads to submitPayment; others get code 4, which opens the plugin
            // page.
            String bankCode = BankRegistry.getInstance().findById(reminderInfo.account.bankId).shortName;

            if (BankRegistry.getInstance().isPopularBank(bankCode)) {
                secondaryButton.setText(R.string.dh);
                secondaryButton.setTag(Integer.valueOf(2));
            } else {
                secondaryButton.setText(R.string.di);
                secondaryButton.setTag(Integer.valueOf(4));
            }
        } else {
            // Non-card bills never get code 2, so their secondary button always opens the plugin
            // page.
            cardRow.setVisibility(View.GONE);

            if (isNew) {
                primaryButton.setText(R.string.dg);
                primaryButton.setTag(Integer.valueOf(1));
            } else {
                primaryButton.setText(R.string.bu);
                primaryButton.setTag(Integer.valueOf(3));
            }

            secondaryButton.setText(R.string.di);
            secondaryButton.setTag(Integer.valueOf(4));
        }
    }

    @Override
    public void onCreate() {
        if (reminderInfo != null) {
            initViews();
            populateViews();
            // Reports the shown statistic for the popup kind, one tagged with the bill type name,
            // and one shared by both kinds.
            if (isNew) {
                StatReporter.report(pluginHelper.getPluginContext(), 263181, 4);
                StatReporter.reportWithParam(pluginHelper.getPluginContext(), 263192, reminderInfo.billType.name(), 4);
            } else {
                StatReporter.report(pluginHelper.getPluginContext(), 263180, 4);
                StatReporter.reportWithParam(pluginHelper.getPluginContext(), 263191, reminderInfo.billType.name(), 4);
            }
            StatReporter.report(pluginHelper.getPluginContext(), 263159, 4);
        }
    }

    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Consuming the back key keeps the popup open, so only the close icon, a tagged button or
        // the home key dismisses it.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        return false;
    }

    public void onCancelByHomeKey() {
        cancel();
    }

    public boolean isFinishOnHide() {
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view == closeButton) {
            cancel();
        } else {
            // Views without an Integer tag are ignored and the popup stays open.
            if (view.getTag() == null || !(view.getTag() instanceof Integer))
                return;

            switch ((Integer) view.getTag()) {
                // Code 3 toggles the paid state and shows the same toast whichever way it went.
                case 3:
                    handleBillAction();
                    ToastHelper.show(mContext, R.string.dq);
                    finish();
                    break;
                case 4:
                    openPluginPage();
                    finish();
                    break;
                // Code 1 only reports and shows a toast; the bill's state is left unchanged.
                case 1:
                    reportPayClick();
                    ToastHelper.show(mContext, R.string.dp);
                    finish();
                    break;
                case 2:
                    submitPayment();
                    finish();
                    break;
            }
        }
    }

    private void reportPayClick() {
        StatReporter.report(pluginHelper.getPluginContext(), 263998, 4);
    }

    /**
     * Toggles the reminder. A paid one is set back to unpaid; an unpaid one is reported and set to
     * paid. Example: pressing the button for a bill already marked paid clears the mark.
     */
    private void handleBillAction() {
        BillService service = BillService.getInstance();
        if (BillUtils.isPaid(reminderInfo)) {
            BillDetailInfo detail = reminderInfo.detail;
            if (detail == null) {
                detail = new BillDetailInfo(reminderInfo.billType, reminderInfo.accountUuid);
            }
            service.setReminderPaid(reminderInfo, false);
        } else {
            StatReporter.report(pluginHelper.getPluginContext(), 263183, 4);
            StatReporter.reportWithParam(pluginHelper.getPluginContext(), 263190, reminderInfo.billType.name(), 4);
            service.setReminderPaid(reminderInfo, true);
        }
    }

    private void submitPayment() {
        if (isNew) {
            StatReporter.report(pluginHelper.getPluginContext(), 263996, 4);
        } else {
            StatReporter.report(pluginHelper.getPluginContext(), 263997, 4);
        }

        // Without an account, both strings are passed to openRepayment as empty strings.
        String accountNum = "";
        String bankCode = "";
        if (reminderInfo.account != null) {
            accountNum = reminderInfo.account.cardNumber;
            bankCode = BankRegistry.getInstance().findById(reminderInfo.account.bankId).shortName;
        }
        float amount = BillUtils.getBillAmount(reminderInfo);
        CreditRepayManager.getInstance().openRepayment(accountNum, bankCode, amount);
    }

    /**
     * Opens plugin page 19202049 without extras, so the target gets no reminder or is_new flag.
     */
    private void openPluginPage() {
        PluginIntent intent = new PluginIntent(19202049);
        PiAlice.getInstance().startPlugin(intent, false);
    }

    /**
     * Used by the close icon and the home key. It reports a dismissal statistic for the popup
     * kind, then finishes.
     */
    private void cancel() {
        if (isNew) {
            StatReporter.report(pluginHelper.getPluginContext(), 263999, 4);
        } else {
            StatReporter.report(pluginHelper.getPluginContext(), 264000, 4);
        }
        finish();
    }

    private void finish() {
        mActivity.finish();
    }
}
