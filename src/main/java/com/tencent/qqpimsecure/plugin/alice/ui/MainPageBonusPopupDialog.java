/*
 * Shows a popup built from main_page_bonus_popup and hands a confirm tap to the callback given by
 * its creator. The confirm, close and content-view clicks each dismiss it.
 */
package com.tencent.qqpimsecure.plugin.alice.ui;

import alice.PluginInstance;

import android.content.Context;
import android.view.View;

import com.tencent.qqpimsecure.plugin.alice.R;

import tcs.StatReporter;

import uilib.components.BaseDialog;
import uilib.components.QImageView;
import uilib.components.QView;

public class MainPageBonusPopupDialog extends BaseDialog implements View.OnClickListener
{
    private View contentView;
    private BonusPopupCallback callback;
    private QImageView confirmButton;
    private Context mContext;
    private QView closeButton;
    private String TAG = "MainPageBonusPopupDialog";

    public MainPageBonusPopupDialog(Context context, BonusPopupCallback bonusCallback)
    {
        super(context);
        mContext = context;
        callback = bonusCallback;
        // The view is built in the constructor, so show can be called right after construction.
        initView();
    }

    public void initView()
    {
        contentView = PluginInstance.getInstance().inflate(mContext, R.layout.main_page_bonus_popup, null);
        // A tap on the content view itself reaches onClick and closes the dialog.
        contentView.setOnClickListener(this);
        confirmButton = (QImageView) PluginInstance.findView(contentView, R.id.bonus_auth_ok);
        confirmButton.setOnClickListener(this);
        closeButton = (QView) PluginInstance.findView(contentView, R.id.bonus_close);
        closeButton.setOnClickListener(this);
        setContentView(contentView);
    }

    @Override
    public void onClick(View v)
    {
        if (v == confirmButton)
        {
            StatReporter.report(PluginInstance.getInstance().getPluginContext(), 264916, 4);
            // The callback runs before the dismiss and without a null check, so the constructor
            // needs a non-null callback.
            callback.onBonusConfirmed();
            dismiss();
        } else if (v == closeButton)
        {
            dismiss();
        } else
        {
            dismiss();
        }
    }

    public interface BonusPopupCallback
    {
        void onBonusConfirmed();
    }

}
