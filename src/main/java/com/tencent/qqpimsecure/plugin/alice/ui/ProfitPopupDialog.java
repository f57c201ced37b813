/*
 * Popup that shows an interest amount together with the card, repayment amount and due day of one
 * reminder, and can send the user to a repayment page. The reminder comes from the "reminder_info"
 * parcelable read in the constructor. onCreate finds the views and only then fills them, so the
 * public setters need initViews to have run. Both clickable views finish the host activity; the
 * second first reports a stat and opens the repayment page through RepayReminderManager.
 */
package com.tencent.qqpimsecure.plugin.alice.ui;

import alice.PluginInstance;
import alice.BankRegistry;
import alice.BillUtils;
import alice.RepayReminderManager;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.qqpimsecure.plugin.alice.R;
import com.tencent.qqpimsecure.plugin.alice.model.ReminderInfo;

import tcs.ScreenInfo;
import tcs.StatReporter;

import uilib.components.DesktopBaseView;
import uilib.components.QTextView;

public class ProfitPopupDialog extends DesktopBaseView{

    private ReminderInfo reminder;

    private QTextView profitText;
    private QTextView cardInfoText;
    private QTextView repayAmountText;
    private QTextView repayDayText;

    public ProfitPopupDialog(Bundle data, Activity activity) {
        super(data, activity);
        // Callers must pass a bundle holding a reminder with an account, since fillData
        // dereferences both.
        reminder = data.getParcelable("reminder_info");
        View root = PluginInstance.getInstance().inflate(mContext, R.layout.u, null);
        ScreenInfo.refresh();
        addView(root, new LinearLayout.LayoutParams(ScreenInfo.screenWidth, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initViews();
        fillData();
    }

    private void initViews() {
        // This view listens to both the close and confirm views, and onClick tells them apart by
        // id.
        PluginInstance.findView(this, R.id.aq).setOnClickListener(this);
        PluginInstance.findView(this, R.id.c8).setOnClickListener(this);
        profitText = (QTextView) PluginInstance.findView(this, R.id.c4);
        cardInfoText = (QTextView) PluginInstance.findView(this, R.id.c5);
        repayAmountText = (QTextView) PluginInstance.findView(this, R.id.c6);
        repayDayText = (QTextView) PluginInstance.findView(this, R.id.c7);
    }

    private void fillData() {
        String profitAmount = BillUtils.getInterestText(reminder);
        String cardType = BillUtils.buildTypeLabel(reminder, reminder.billType, reminder.account);
        String maskedCardNumber = BillUtils.maskCardNumber(reminder.account.cardNumber);
        String repayAmount = BillUtils.getAmountTextWithPrefix(reminder);
        String repayDay = BillUtils.getDueDayLabel(reminder);

        setProfitAmount(profitAmount);
        // The card line is the type label followed by the masked number in parentheses, so label L
        // and masked number M give "L(M)".
        setCardInfo(cardType + "(" + maskedCardNumber + ")");
        setRepayAmount(repayAmount);
        setRepayDay(repayDay);
    }

    public void setProfitAmount(String profitAmount) {
        profitText.setText(profitAmount);
    }

    public void setCardInfo(String cardInfo) {
        cardInfoText.setText(cardInfo);
    }

    public void setRepayAmount(String repayAmount) {
        repayAmountText.setText(repayAmount);
    }

    public void setRepayDay(String repayDay) {
        repayDayText.setText(repayDay);
    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first, then the ids below are checked.
        super.onClick(view);
        int id = view.getId();
        if(id == R.id.aq){
            finish();
        }else if(id == R.id.c8){
            StatReporter.report(PluginInstance.getInstance().getPluginContext(), 264854, 4);
            openRepayPage();
            finish();
        }
    }

    private void openRepayPage(){
        String cardNumber = "";
        String bankName = "";
        if (reminder.account != null) {
            cardNumber = reminder.account.cardNumber;
            bankName = BankRegistry.getInstance().findById(reminder.account.bankId).shortName;
        }
        BillUtils.getBillAmount(reminder);
        // The reminder, an int of 0 and a fixed query string go to RepayReminderManager, which
        // opens the page.
        RepayReminderManager.getInstance().openRepayPage(reminder ,0,  "stat_data=FMlctW039000001&ADTAG=ACT.SJGJ.YYHK.SGSYWBTC");
    }

    private void finish(){
        mActivity.finish();
    }
}
