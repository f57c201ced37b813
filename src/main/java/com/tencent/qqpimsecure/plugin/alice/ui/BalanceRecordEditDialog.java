/*
 * Builds the popup's frame in the constructor and binds the record into it in onCreate, so
 * onCreate relies on the constructor having kept a record. The constructor stacks a title, the
 * inflated form body and a two-button bar; onCreate fills in amount, time, the selected category
 * tab and the note. onClick turns tab taps, save and cancel into record changes and preference
 * updates. The record is edited in place and stored only on save.
 */
package com.tencent.qqpimsecure.plugin.alice.ui;

import alice.AlicePreferences;
import alice.BalancePopupConfigStore;
import alice.BillService;
import alice.BillUtils;
import alice.PluginInstance;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.qqpimsecure.plugin.alice.R;
import com.tencent.qqpimsecure.plugin.alice.model.BalanceRecord;
import com.tencent.qqpimsecure.plugin.alice.model.ExpenseCategory;

import tcs.ScreenInfo;

import uilib.components.DesktopBaseView;
import uilib.components.QButton;
import uilib.components.QEditText;
import uilib.components.QTextView;

/**
 * Popup form of BalanceRecordEditPage for the record passed as "balance_record_info": the same
 * category tabs and note, saved through BillService.saveBalance. Without a record the activity is
 * finished at once, and onCreate binds nothing.
 */
public class BalanceRecordEditDialog extends DesktopBaseView {
    // Tab ids and the category each one selects, in the same order.
    private static final int[] TAB_IDS = { R.id.at, R.id.aw, R.id.av, R.id.au, R.id.ax };
    /**
     * Index i of TAB_IDS pairs with index i here; a record whose category is not in this list,
     * such as NONE, starts with no tab selected.
     */
    private static final ExpenseCategory[] TAB_CATEGORIES = { ExpenseCategory.CLOTHING, ExpenseCategory.FOOD,
            ExpenseCategory.HOUSING, ExpenseCategory.TRANSPORTATION, ExpenseCategory.OTHER };

    private PluginInstance resourceHelper = PluginInstance.getInstance();
    private BalanceRecord balanceRecord;
    private View[] tabs = new View[TAB_IDS.length];
    private QEditText noteEdit;
    private QButton cancelButton;
    private QButton saveButton;

    public BalanceRecordEditDialog(Bundle args, Activity activity) {
        super(args, activity);
        if (args != null) {
            balanceRecord = args.getParcelable("balance_record_info");
        }
        // Returning before any view is built leaves the buttons null; onCreate checks the same
        // null record and binds nothing, so no listener can fire.
        if (balanceRecord == null) {
            finish();
            return;
        }

        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        QTextView titleView = new QTextView(mContext, "b_black");
        titleView.setText(resourceHelper.getString(R.string.dr));
        layout.addView(titleView);
        // Height 0 with weight 1 gives the form body all the height that the title and the button
        // bar leave.
        layout.addView(resourceHelper.inflate(mContext, R.layout.g, null),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout buttonBar = new LinearLayout(mContext);
        cancelButton = new QButton(mContext, 17);
        cancelButton.setText(resourceHelper.getString(R.string.f));
        // Both buttons take width 0 and weight 1, so they split the bar evenly.
        buttonBar.addView(cancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        saveButton = new QButton(mContext, 19);
        saveButton.setText(resourceHelper.getString(R.string.g));
        buttonBar.addView(saveButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        layout.addView(buttonBar);
        // The width is read after refresh, so the popup spans the current screen width.
        ScreenInfo.refresh();
        addView(layout, new LinearLayout.LayoutParams(ScreenInfo.screenWidth, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onCreate() {
        if (balanceRecord == null) {
            return;
        }
        // Recorded on every bind, whether the user later saves or cancels.
        AlicePreferences.getInstance().markBalancePopupShown();
        ((QTextView) PluginInstance.findView(this, R.id.b3)).setText(BillUtils.formatAmount(balanceRecord.amount));
        ((QTextView) PluginInstance.findView(this, R.id.b4)).setText(BillUtils.formatDateTime(balanceRecord.timestamp));
        // Listeners are set only here, after the record check, so onClick always has a record to
        // edit.
        for (int i = 0; i < TAB_IDS.length; i++) {
            tabs[i] = PluginInstance.findView(this, TAB_IDS[i]);
            tabs[i].setOnClickListener(this);
            tabs[i].setSelected(TAB_CATEGORIES[i] == balanceRecord.category);
        }
        noteEdit = (QEditText) PluginInstance.findView(this, R.id.b5);
        noteEdit.setText(balanceRecord.remark);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    /**
     * A tab only changes the record in memory; save stores it and stops the close counting, cancel
     * counts as a close of the popup. Closed unused as often as the pushed config's second value,
     * the popup switches itself off.
     */
    @Override
    public void onClick(View view) {
        AlicePreferences prefs = AlicePreferences.getInstance();
        if (view == saveButton) {
            balanceRecord.remark = noteEdit.getText().toString();
            BillService.getInstance().saveBalance(balanceRecord);
            prefs.resetBalanceCloseTimes();
            finish();
        } else if (view == cancelButton) {
            prefs.incrementBalanceCloseTimes();
            // Example: with the config's value 7, the seventh cancel with no save in between turns
            // the popup off; a save resets the count to zero.
            if (prefs.getBalanceCloseTimes() >= BalancePopupConfigStore.getInstance().loadConfig().showIntervalDays) {
                prefs.setBalancePopupOn(false);
            }
            finish();
        } else {
            // Any other clicked view is a tab: the tapped tab alone becomes selected and its
            // category replaces the record's, unsaved until save.
            for (int i = 0; i < tabs.length; i++) {
                tabs[i].setSelected(tabs[i] == view);
                if (tabs[i] == view) {
                    balanceRecord.category = TAB_CATEGORIES[i];
                }
            }
        }
    }

    private void finish() {
        mActivity.finish();
    }
}
