/*
 * Popup offering to repay one reminder's bill. The constructor reads the reminder from
 * "reminder_info" and inflates a full-width layout, and onCreate wires the close and repay views
 * to onClick. Repay gathers the card number, the bank short name and the bill amount and hands
 * them to CreditRepayManager.openRepayment.
 */
package com.tencent.qqpimsecure.plugin.alice.ui;

import alice.PluginInstance;
import alice.BankRegistry;
import alice.BillUtils;
import alice.CreditRepayManager;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.qqpimsecure.plugin.alice.R;
import com.tencent.qqpimsecure.plugin.alice.model.ReminderInfo;

import tcs.ScreenInfo;

import uilib.components.DesktopBaseView;

public class RepayPopupDialog extends DesktopBaseView {

    private PluginInstance resManager;

    private ReminderInfo reminder;

    public RepayPopupDialog(Bundle data, Activity activity) {
        super(data, activity);
        resManager = PluginInstance.getInstance();
        // The bundle must be non-null and hold the reminder, since submitRepay reads it without
        // checks.
        reminder = data.getParcelable("reminder_info");
        View view = resManager.inflate(mContext, R.layout.a7, null);
        ScreenInfo.refresh();
        addView(view, new LinearLayout.LayoutParams(ScreenInfo.screenWidth, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bindClickListeners();
    }

    private void bindClickListeners() {
        PluginInstance.findView(this, R.id.aq).setOnClickListener(this);
        PluginInstance.findView(this, R.id.d7).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.aq) {
            finish();
        } else if (id == R.id.d7) {
            // Starts the repayment; unlike the close view, this path does not finish the activity.
            submitRepay();
        }
    }


    private void finish() {
        mActivity.finish();
    }

    private void submitRepay() {
        String cardNumber = "";
        String bankName = "";
        // Without an account, card number and bank name stay empty strings. With one, the bank is
        // looked up by bankId in BankRegistry.
        if (reminder.account != null) {
            cardNumber = reminder.account.cardNumber;
            bankName = BankRegistry.getInstance().findById(reminder.account.bankId).shortName;
        }
        float repayAmount =   BillUtils.getBillAmount(reminder);
        CreditRepayManager.getInstance().openRepayment(cardNumber , bankName ,repayAmount);
    }
}
