/*
 * Shows a full-width popup telling the user that a planned repayment failed, built from the
 * BillPayOffInfo passed under "repay_failed_info". The constructor finishes the host activity at
 * once when that info is missing and otherwise inflates the layout. onCreate binds the views only
 * when the info is present, so both steps rely on the same null check. The repay button opens a
 * help page and closes the activity; the close icon only closes it.
 */
package com.tencent.qqpimsecure.plugin.alice.ui;

import alice.PluginInstance;
import alice.BillUtils;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.qqpimsecure.plugin.alice.R;
import com.tencent.qqpimsecure.plugin.alice.fg.PiAlice;
import com.tencent.qqpimsecure.plugin.alice.model.BillPayOffInfo;

import meri.pluginsdk.PluginIntent;

import tcs.ScreenInfo;
import tcs.StatReporter;

import uilib.components.DesktopBaseView;
import uilib.components.QButton;
import uilib.components.QImageView;
import uilib.components.QTextView;

public class PlanRepayFailedDialog extends DesktopBaseView{

    private PluginInstance resManager;

    private QImageView iconView;

    private QImageView closeButton;

    private QTextView infoText;

    private QButton repayButton;

    private BillPayOffInfo payOffInfo;

    public PlanRepayFailedDialog(Bundle data, Activity activity) {
        super(data, activity);
        resManager = PluginInstance.getInstance();
        // A null bundle is treated the same as a bundle without the info.
        if(data != null){
            payOffInfo = data.getParcelable("repay_failed_info");
        }
        // Without payOffInfo no layout is added, and onCreate skips binding, so the finishing
        // activity never touches the missing views.
        if(payOffInfo == null){
            finish();
        }else{
            View view = resManager.inflate(mContext, R.layout.p, null);
            // The screen size is refreshed just before its width is used for the popup's layout
            // params.
            ScreenInfo.refresh();
            addView(view, new LinearLayout.LayoutParams(ScreenInfo.screenWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void onCreate(){
        if(payOffInfo != null){
            bindViews();
        }
    }

    private void bindViews(){
        iconView = (QImageView)PluginInstance.findView(this, R.id.ay);
        closeButton = (QImageView)PluginInstance.findView(this ,R.id.bv);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        infoText = (QTextView)PluginInstance.findView(this, R.id.b7);
        // The label is built from the failed bill's type and account alone, with no reminder
        // passed.
        infoText.setText(BillUtils.buildFullLabel(null ,payOffInfo.detail.billType , payOffInfo.account));
        repayButton = (QButton)PluginInstance.findView(this, R.id.bu);
        repayButton.setText(resManager.getString(R.string.bn));
        repayButton.setTextStyleByName("c_green");
        repayButton.setBackgroundDrawable(resManager.getDrawable(R.drawable.j));
        // Starts the help page first and then finishes the host activity.
        repayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHelpPage();
                mActivity.finish();
            }
        });
        // The icon is chosen from the same bill type and account as the label.
        int iconRes = BillUtils.getTypeIcon(payOffInfo.detail.billType ,payOffInfo.account);
        iconView.setImageDrawable(resManager.getDrawable(iconRes));
    }

    private void finish(){
        mActivity.finish();
    }

    /**
     * Reports a stat event, then starts a plugin with a help page address, a flag for a left close
     * button and start type 1.
     */
    private void openHelpPage() {
        StatReporter.report(PluginInstance.getInstance().getPluginContext(), 264860, 4);
        PluginIntent pluginIntent = new PluginIntent(7799298);
        pluginIntent.putExtra("lxKcgA", "http://help.example/licaihelp.html");
        pluginIntent.putExtra("extra_is_left_close_btn", true);
        pluginIntent.setStartType(1);
        PiAlice.getInstance().startPlugin(pluginIntent, false);
    }
}
