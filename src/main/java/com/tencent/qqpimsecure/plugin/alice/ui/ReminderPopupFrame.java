/*
 * Shows a single bill reminder as a full page and lets the user act on it. The reminder comes from
 * the launching intent, either as a parcel or looked up by id through BillService, and its fields
 * are bound into an icon, a title, a note and four detail texts. createTemplate builds the title
 * bar, a one-button bottom bar and a two-entry overflow menu, and stores the template that
 * refreshActionButton later needs. The bottom button toggles the paid state after a confirmation
 * dialog. The menu either opens the bill detail plugin for a result, which is bound again when it
 * returns, or deletes the reminder and closes the page after a second dialog.
 */
package com.tencent.qqpimsecure.plugin.alice.ui;

import alice.BillService;
import alice.BillUtils;
import alice.ListPopupController;
import alice.PluginInstance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;

import com.tencent.qqpimsecure.plugin.alice.R;
import com.tencent.qqpimsecure.plugin.alice.fg.PiAlice;
import com.tencent.qqpimsecure.plugin.alice.model.BillDetailInfo;
import com.tencent.qqpimsecure.plugin.alice.model.ReminderInfo;

import java.util.ArrayList;
import java.util.List;

import meri.pluginsdk.PluginIntent;

import tcs.MenuItem;
import tcs.StatReporter;

import uilib.components.QDialog;
import uilib.components.QButton;
import uilib.components.QImageView;
import uilib.components.QTextView;
import uilib.frame.BasePage;
import uilib.frame.BaseTemplate;
import uilib.templates.TitleBarTemplate;

public class ReminderPopupFrame extends BasePage implements ListPopupController.ItemSelectListener, View.OnClickListener {

    private PluginInstance resources = PluginInstance.getInstance();
    private TitleBarTemplate frameTemplate;
    private View moreMenuAnchorView;
    private ListPopupController moreMenu;
    /**
     * Stays null when neither intent extra resolves a reminder, and every view and action method
     * reads it without a null check, so onCreate skips all setup in that case.
     */
    private ReminderInfo reminderInfo;
    /**
     * Replaced on every refreshActionButton call, and onClick compares clicks against whichever
     * instance was stored last.
     */
    private QButton actionButton;
    private Activity mActivity;
    private QImageView iconView;
    private QTextView titleView;
    private QTextView firstDetailView;
    private QTextView secondDetailView;
    private QTextView thirdDetailView;
    private QTextView fourthDetailView;
    private QTextView messageView;

    public ReminderPopupFrame(Activity activity) {
        super(activity, R.layout.k);
        mActivity = activity;
        Intent intent = activity.getIntent();
        // The parcel extra wins, and the id extra is only looked up through BillService when no
        // parcel was passed.
        if (intent != null) {
            reminderInfo = intent.getParcelableExtra("reminder_info");
            String reminderId = intent.getStringExtra("alarm_popup_id");
            if (reminderInfo == null) {
                reminderInfo = BillService.getInstance().getReminder(reminderId);
            }
        }
        // Finishes the host activity when no reminder was found, and onCreate repeats the null
        // check so that no views are bound on this path.
        if (reminderInfo == null) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (reminderInfo != null) {
            initViews();
            bindData();
        }
    }

    private void initViews() {
        iconView = (QImageView) PluginInstance.findView(this, R.id.u);
        titleView = (QTextView) PluginInstance.findView(this, R.id.bc);
        messageView = (QTextView) PluginInstance.findView(this, R.id.b5);
        // Both detail rows share one row layout, so the same two child ids are looked up inside
        // each row container rather than on the whole page.
        View firstLayout = PluginInstance.findView(this, R.id.bd);
        firstDetailView = (QTextView) PluginInstance.findView(firstLayout, R.id.ao);
        secondDetailView = (QTextView) PluginInstance.findView(firstLayout, R.id.b9);
        View secondLayout = PluginInstance.findView(this, R.id.be);
        thirdDetailView = (QTextView) PluginInstance.findView(secondLayout, R.id.ao);
        fourthDetailView = (QTextView) PluginInstance.findView(secondLayout, R.id.b9);
    }

    /**
     * Writes every view from the current reminder and rebuilds the bottom button last, so calling
     * it again after the detail page returns overwrites all shown data.
     */
    private void bindData() {
        iconView.setImageResource(BillUtils.getSmallIcon(reminderInfo));
        titleView.setText(BillUtils.getReminderTitle(reminderInfo));
        messageView.setText(reminderInfo.note);
        firstDetailView.setText(BillUtils.getAmountText(reminderInfo));
        secondDetailView.setText(BillUtils.getEmptyHint(reminderInfo));
        thirdDetailView.setText(BillUtils.getRepeatDescription(reminderInfo));
        fourthDetailView.setText(BillUtils.getTypeTitle(reminderInfo));
        refreshActionButton();
    }

    /**
     * Replaces the bottom bar with a single centred item. A paid reminder gets a disabled button
     * labelled from the type detail, and an unpaid one gets an enabled button labelled from the
     * type subtitle. It reads frameTemplate, which only createTemplate assigns, so the template
     * must already exist.
     */
    private void refreshActionButton() {
        if (BillUtils.isPaid(reminderInfo)) {
            List<MenuItem> items = new ArrayList<MenuItem>();
            String text = BillUtils.getTypeDetail(reminderInfo);
            items.add(new MenuItem(text, Gravity.CENTER, this));
            frameTemplate.getButtonBar().setDataModel(items);
            // actionButton is fetched again from the bar after each setDataModel, because onClick
            // only reacts to this stored reference.
            actionButton = frameTemplate.getButtonBar().getButton(0);
            actionButton.setEnabled(false);
        } else {
            List<MenuItem> items = new ArrayList<MenuItem>();
            String text = BillUtils.getTypeSubtitle(reminderInfo);
            items.add(new MenuItem(text, Gravity.CENTER, this));
            frameTemplate.getButtonBar().setDataModel(items);
            actionButton = frameTemplate.getButtonBar().getButton(0);
            actionButton.setEnabled(true);
        }
    }

    /**
     * The right title button is both the anchor of the overflow menu and a click target of this
     * page. The menu's two string entries become positions 0 and 1 in onItemSelected.
     */
    public BaseTemplate createTemplate() {
        String title = resources.getString(R.string.a3);
        TitleBarTemplate template = new TitleBarTemplate(mContext, title, null);
        template.setRightButtonVisible(true);
        template.setButtonBarEnabled(true);
        template.setRightButtonImage(R.drawable.z);
        template.setRightButtonClickListener(this);
        moreMenuAnchorView = template.getRightButton();
        ViewParent parent = template.getTitleView().getParent();
        // Only a parent that is a View can take the background colour; otherwise the title area
        // keeps its default look.
        if (parent != null && parent instanceof View) {
            ((View)parent).setBackgroundColor(resources.getColor(R.color.a));
        }
        View rightView = template.getRightButton();
        List<String> menuItems = new ArrayList<String>();
        menuItems.add(resources.getString(R.string.a6));
        menuItems.add(resources.getString(R.string.a7));
        moreMenu = new ListPopupController(mContext, rightView, menuItems);
        moreMenu.setItemListener(this);
        // Kept so that refreshActionButton can reach the button bar after the template is built.
        frameTemplate = template;
        return template;
    }

    /**
     * Flips the paid flag through BillService. A paid reminder is marked unpaid, and an unpaid one
     * is marked paid after two statistics reports, the second of which is tagged with the bill
     * type's enum name.
     */
    private void performReminderAction() {
        BillService billService = BillService.getInstance();
        if (BillUtils.isPaid(reminderInfo)) {
            if (reminderInfo.detail == null) {
                new BillDetailInfo(reminderInfo.billType, reminderInfo.accountUuid);
            }
            billService.setReminderPaid(reminderInfo, false);
        } else {
            StatReporter.report(resources.getPluginContext(), 263171, 4);
            StatReporter.reportWithParam(resources.getPluginContext(), 263189, reminderInfo.billType.name(), 4);
            billService.setReminderPaid(reminderInfo, true);
        }
    }

    /**
     * Starts the detail plugin with request code 100, which onActivityResult matches in order to
     * pick up an edited reminder. The bill type is sent as its enum ordinal and the reminder as a
     * parcel.
     */
    private void openBillDetail() {
        PluginIntent pluginIntent = new PluginIntent(19202052);
        pluginIntent.putExtra("bill_type", reminderInfo.billType.ordinal());
        pluginIntent.putExtra("reminder_info", reminderInfo);
        PiAlice.getInstance().startPlugin(pluginIntent, 100, false);
    }

    /**
     * Reports first, then deletes through BillService; the caller closes the page afterwards.
     */
    private void ignoreReminder() {
        StatReporter.report(resources.getPluginContext(), 263174, 4);
        BillService.getInstance().deleteReminder(reminderInfo);
    }

    @Override
    public void onClick(View v) {
        // Clicks from the right title button open the menu and clicks from the current action
        // button ask for confirmation; any other view is ignored.
        if (v == moreMenuAnchorView) {
            moreMenu.show();
        } else if (v == actionButton) {
            showConfirmDialog();
        }
    }

    private void showConfirmDialog() {
        final QDialog dialog = new QDialog(mContext);
        dialog.setTitle(R.string.al);
        dialog.setMessage(R.string.am);
        dialog.setPositiveButton(R.string.g, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The paid state changes before the bar is rebuilt, so refreshActionButton reads
                // the new state and swaps both the label and the enabled flag.
                performReminderAction();
                refreshActionButton();
                dialog.cancel();
            }
        });
        dialog.setNegativeButton(R.string.f, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    @Override
    public boolean onItemSelected(int position) {
        // Position 0 opens the detail page and position 1 asks before ignoring; every position
        // returns true.
        switch (position) {
            case 0:
                openBillDetail();
                break;
            case 1:
                showIgnoreDialog();
            default:
                break;
        }
        return true;
    }

    private void showIgnoreDialog() {
        final QDialog dialog = new QDialog(mContext);
        dialog.setTitle(R.string.aj);
        dialog.setMessage(R.string.ak);
        dialog.setPositiveButton(R.string.g, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ignoreReminder();
                // After the reminder is deleted, the whole host activity is finished instead of
                // only the dialog being cancelled.
                finish();
            }
        });
        dialog.setNegativeButton(R.string.f, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 from openBillDetail is handled. A RESULT_OK reply replaces the
        // shown reminder with the returned parcel and binds every view again.
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    reminderInfo = data.getParcelableExtra("reminder_info");
                    bindData();
                }
                break;
        }
    }

    /**
     * Closes the activity that was passed to the constructor, which ends this page with it.
     */
    private void finish() {
        mActivity.finish();
    }
}
