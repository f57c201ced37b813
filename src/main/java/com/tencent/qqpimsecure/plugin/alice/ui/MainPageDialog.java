/*
 * Builds a dialog from a plugin layout holding a confirm image and a cancel view, and the
 * constructor inflates and wires them at once. Every click the dialog receives closes it. Only the
 * confirm image first opens the email page and sends a statistics report.
 */
package com.tencent.qqpimsecure.plugin.alice.ui;

import alice.EmailManager;
import alice.PluginInstance;

import android.content.Context;
import android.view.View;

import com.tencent.qqpimsecure.plugin.alice.R;

import tcs.StatReporter;

import uilib.components.BaseDialog;
import uilib.components.QImageView;
import uilib.components.QView;

public class MainPageDialog extends BaseDialog implements View.OnClickListener {

    private String TAG = "MainPageWidgetDialog";

    private Context mContext;

    private View contentView;
    private QImageView confirmImageView;
    private QView cancelView;

    public MainPageDialog(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public void initView() {
        contentView = PluginInstance.getInstance().inflate(mContext, R.layout.z, null);
        // The dialog also listens on the content root, so a tap anywhere outside the two controls
        // reaches the last else branch in onClick and still dismisses.
        contentView.setOnClickListener(this);

        confirmImageView = (QImageView) PluginInstance.findView(contentView, R.id.ch);
        confirmImageView.setOnClickListener(this);

        cancelView = (QView) PluginInstance.findView(contentView, R.id.ci);
        cancelView.setOnClickListener(this);

        setContentView(contentView);
    }

    @Override
    public void onClick(View v) {
        if (v == confirmImageView) {
            // The page is opened before the report and the dismissal run, with mContext as its
            // context and null as the second argument.
            EmailManager.getInstance().openEmailPage(mContext, null);

            StatReporter.report(PluginInstance.getInstance().getPluginContext(), 264499, 4);

            dismiss();
        } else if (v == cancelView) {
            dismiss();
        } else {
            dismiss();
        }
    }
}
