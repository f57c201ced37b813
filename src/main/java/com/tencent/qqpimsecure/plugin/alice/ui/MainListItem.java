/*
 * Renders one row of the bill list and turns a tap on it into a plugin launch. The owning list's
 * adapter calls updateModel on every bind, and the row keeps that ItemModel. onClick later reads
 * the same model to pick the page to open, passes its reminder along and clears the row's NEW
 * badge. Rows with no reminder lead instead to an entry page or an agreement flow, chosen by
 * whether isEulaAccepted holds.
 */
package com.tencent.qqpimsecure.plugin.alice.ui;

import alice.AlicePreferences;
import alice.PluginInstance;
import alice.BillService;
import alice.BillUtils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.qqpimsecure.plugin.alice.R;
import com.tencent.qqpimsecure.plugin.alice.fg.PiAlice;
import com.tencent.qqpimsecure.plugin.alice.model.BillType;
import com.tencent.qqpimsecure.plugin.alice.model.ReminderTag;

import meri.pluginsdk.PluginIntent;

import tcs.StatReporter;

import uilib.components.QImageView;
import uilib.components.QLinearLayout;
import uilib.components.QTextView;

public class MainListItem extends QLinearLayout implements View.OnClickListener {
    /**
     * Set only by updateModel. onClick reads it, so the row must be bound before it can be tapped.
     */
    private MainListView.ItemModel model;
    private QImageView iconView;
    private QTextView amountView;
    private QTextView descView;
    private View clickArea;
    private View newBadge;
    private QTextView labelView;
    private QTextView valueView;
    private QTextView actionView;

    private PluginInstance resManager;

    public MainListItem(Context context) {
        super(context);
        initViews();
    }

    public MainListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Orientation is set before the layout is inflated with this view as its root, so the inflated
     * children stack vertically. Only clickArea gets the click listener.
     */
    private void initViews() {
        setOrientation(VERTICAL);
        resManager = PluginInstance.getInstance();
        resManager.inflate(mContext, R.layout.y, this);

        iconView = (QImageView) PluginInstance.findView(this, R.id.bw);
        amountView = (QTextView) PluginInstance.findView(this, R.id.ao);
        descView = (QTextView) PluginInstance.findView(this, R.id.bh);
        clickArea = PluginInstance.findView(this, R.id.cd);
        newBadge = PluginInstance.findView(this, R.id.bx);
        labelView = (QTextView) PluginInstance.findView(this, R.id.cf);
        valueView = (QTextView) PluginInstance.findView(this, R.id.cg);
        clickArea.setOnClickListener(this);
        actionView = (QTextView) PluginInstance.findView(this, R.id.ce);
    }

    /**
     * Rebinds only when given a non-null model that is a different object. A repeat call with the
     * same instance leaves the views untouched.
     */
    public void updateModel(MainListView.ItemModel newModel) {
        if (newModel != null && newModel != model) {
            model = newModel;
            // Label and value are shown and hidden together, so valueText is ignored whenever
            // labelText is null or empty.
            if (TextUtils.isEmpty(model.labelText)) {
                labelView.setVisibility(View.GONE);
                valueView.setVisibility(View.GONE);
            } else {
                labelView.setVisibility(View.VISIBLE);
                valueView.setVisibility(View.VISIBLE);
                labelView.setText(model.labelText);
                valueView.setText(model.valueText);
                labelView.setTextColor(model.labelColor);
            }
            iconView.setImageResource(model.icon);
            // With no amount, the title moves into the large amount slot and the description line
            // is hidden. For example, amountText null and titleText T shows only T. With an
            // amount, the amount goes on top and the title below it.
            if(android.text.TextUtils.isEmpty(model.amountText)){
                amountView.setVisibility(View.VISIBLE);
                amountView.setText(model.titleText);
                descView.setVisibility(View.GONE);
            }else{
                amountView.setVisibility(View.VISIBLE);
                amountView.setText(model.amountText);
                descView.setVisibility(View.VISIBLE);
                descView.setText(model.titleText);
            }

            // Every branch sets the badge visibility explicitly because the row may be recycled
            // from one that showed it. Type and placeholder rows have no reminder and so never
            // show it.
            if (model.reminder != null) {
                if (model.reminder.reminderTag == ReminderTag.NEW) {
                    newBadge.setVisibility(View.VISIBLE);
                } else {
                    newBadge.setVisibility(View.GONE);
                }
            } else {
                newBadge.setVisibility(View.GONE);
            }
            // The action view is visible only while BillUtils.isPending holds for this plan record
            // and reminder.
            if(!BillUtils.isPending(model.planRecord , model.reminder)){
                actionView.setVisibility(View.GONE);
            }else{
                actionView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == clickArea) {
            // Reminder rows open that reminder's detail page. Credit and debit cards each have
            // their own plugin id, and every other bill type shares the third.
            if (model.reminder != null) {
                PluginIntent intent;
                if (model.cardType == BillType.CREDITCARD) {
                    intent = new PluginIntent(19202051);
                } else if (model.cardType == BillType.DEBITCARD) {
                    intent = new PluginIntent(19202063);
                } else {
                    intent = new PluginIntent(19202050);
                }
                intent.putExtra("reminder_info", model.reminder);
                PiAlice.getInstance().startPlugin(intent, false);
                // Any tag other than NORMAL or NONE, such as NEW, is lowered to NORMAL on the
                // first open. The badge is hidden at once, and the reminder is saved through
                // BillService.
                if (model.reminder.reminderTag != ReminderTag.NORMAL && model.reminder.reminderTag != ReminderTag.NONE) {
                    model.reminder.reminderTag = ReminderTag.NORMAL;
                    newBadge.setVisibility(View.GONE);
                    BillService.getInstance().saveReminder(model.reminder, true , false);
                }
                StatReporter.report(PluginInstance.getInstance().getPluginContext(), 263168, 4);
                StatReporter.reportWithParam(PluginInstance.getInstance().getPluginContext(), 263187, model.reminder.billType.name() , 4);
            }else{
                // Rows without a reminder are the type or placeholder rows built by MainListView.
                // Before the agreement is accepted, the flag tells the next page whether the
                // tapped row stood for a bill type (cardType not NONE) or the empty placeholder.
                if (AlicePreferences.getInstance().isEulaAccepted()) {
                    PluginIntent intent = new PluginIntent(19202056);
                    PiAlice.getInstance().startPlugin(intent, false);
                } else {
                    PluginIntent intent = new PluginIntent(19202057);
                    intent.putExtra("thstl" , 1);
                    if(model.cardType != BillType.NONE){
                        intent.putExtra("has_reminder_data" , true);
                    }else{
                        intent.putExtra("has_reminder_data" , false);
                    }
                    PiAlice.getInstance().startPlugin(intent, false);
                    StatReporter.report(PluginInstance.getInstance().getPluginContext(), 263162, 4);
                }
            }
        }
    }
}
