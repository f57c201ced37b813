/*
 * Shows a one-button desktop popup confirming that a bill has been paid off, built from a
 * BillPayOffInfo in the launch bundle. The constructor finishes the activity when that info is
 * missing. Otherwise it inflates the layout at screen width and reports a shown statistic.
 * onCreate then fills the label and icon from the info's bill type and account, and the confirm
 * button just finishes the activity.
 */
package com.tencent.qqpimsecure.plugin.alice.ui;

import alice.BillUtils;
import alice.PluginInstance;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.qqpimsecure.plugin.alice.R;
import com.tencent.qqpimsecure.plugin.alice.model.BillPayOffInfo;

import tcs.ScreenInfo;
import tcs.StatReporter;

import uilib.components.DesktopBaseView;
import uilib.components.QButton;
import uilib.components.QImageView;
import uilib.components.QTextView;

public class BillPayOffDialog extends DesktopBaseView {

    private QImageView iconView;
    private QButton confirmButton;
    private BillPayOffInfo payOffInfo;
    private QTextView messageView;
    private PluginInstance pluginHelper = PluginInstance.getInstance();

    public BillPayOffDialog(Bundle args, Activity activity) {
        super(args, activity);

        // A null bundle leaves payOffInfo null and ends the popup below.
        if (args != null) {
            payOffInfo = args.getParcelable("bill_pay_off_info");
        }

        if (payOffInfo == null) {
            finish();
            return;
        }

        View view = pluginHelper.inflate(mContext, R.layout.o, null);
        ScreenInfo.refresh();
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ScreenInfo.screenWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        addView(view, param);
        StatReporter.report(pluginHelper.getPluginContext(), 264766, 4);
    }

    @Override
    public void onCreate() {
        // Skipped when the constructor already finished for lack of info, since the layout was
        // never inflated then.
        if (payOffInfo != null) {
            initViews();
        }
    }

    private void initViews() {
        iconView = (QImageView) PluginInstance.findView(this, R.id.ay);
        messageView = (QTextView) PluginInstance.findView(this, R.id.b7);
        // Label and icon both depend on the bill type in payOffInfo.detail together with the
        // account. The label call passes null as its first argument.
        String content = BillUtils.buildFullLabel(null, payOffInfo.detail.billType, payOffInfo.account);
        messageView.setText(content);
        confirmButton = (QButton) PluginInstance.findView(this, R.id.bu);
        confirmButton.setText(pluginHelper.getString(R.string.bm));
        confirmButton.setTextStyleByName("c_green");
        confirmButton.setBackgroundDrawable(pluginHelper.getDrawable(R.drawable.j));
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mActivity.finish();
            }
        });

        int iconId = BillUtils.getTypeIcon(payOffInfo.detail.billType, payOffInfo.account);
        iconView.setImageDrawable(pluginHelper.getDrawable(iconId));
    }

    private void finish() {
        mActivity.finish();
    }
}
