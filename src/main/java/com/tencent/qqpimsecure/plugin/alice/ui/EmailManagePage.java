/*
 * Lists the stored email addresses in either a normal mode or an edit mode with checkboxes; the
 * title bar's right button switches between them, and the back key leaves edit mode. refreshList
 * is the single place that rebuilds rows, button state, right-button icon and footer for the
 * current editMode, and it closes the activity when the list is null or empty. In normal mode the
 * bottom button, and rows in state -2, open EmailManager's email page and set pendingRefresh so
 * onResume reloads once on return. In edit mode the button shows the checked count and leads to
 * confirmDelete.
 */
package com.tencent.qqpimsecure.plugin.alice.ui;

import alice.EmailManager;
import alice.PluginInstance;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.tencent.qqpimsecure.plugin.alice.R;
import com.tencent.qqpimsecure.plugin.alice.model.EmailInfo;

import java.util.ArrayList;
import java.util.List;

import tcs.BaseItemData;
import tcs.CheckableItemData;
import tcs.IconTextItemData;
import tcs.ItemWidget;
import tcs.StatReporter;
import tcs.TextItemWidget;

import uilib.components.QDialog;
import uilib.components.QButton;
import uilib.components.QImageView;
import uilib.components.QTextView;
import uilib.components.item.OnItemClickListener;
import uilib.components.list.QListView;
import uilib.frame.BasePage;
import uilib.frame.BaseTemplate;

/**
 * Listens to the action button and to every row, so both handlers branch on editMode or on the
 * item's type.
 */
public class EmailManagePage
        extends BasePage
        implements View.OnClickListener, OnItemClickListener
{
    private PluginInstance resources = PluginInstance.getInstance();
    private QListView listView;
    private QButton actionButton;

    private View footerView;
    private QTextView hintText;
    private QImageView hintIcon;

    private uilib.templates.TitleBarTemplate template;
    private List<BaseItemData> items;
    /**
     * Changed by the title bar button, the back key and both delete-dialog buttons, and each
     * change is followed by refreshList so the rows match the mode.
     */
    private boolean editMode = false;
    /**
     * Set whenever another page is opened and cleared in onResume just before the reload, so one
     * return triggers one refresh.
     */
    private boolean pendingRefresh;

    private Activity mActivity;

    public EmailManagePage(Activity activity)
    {
        super(activity, R.layout.s);
        this.mActivity = activity;
    }

    public BaseTemplate createTemplate()
    {
        String titleStr = this.resources.getString(R.string.fd);
        this.template = new uilib.templates.TitleBarTemplate(mContext, titleStr);
        this.template.setRightButtonClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                editMode = !editMode;
                refreshList();
                if (editMode)
                {
                    StatReporter.report(PluginInstance.getInstance().getPluginContext(), 264506, 4);
                }
            }
        });
        return template;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.listView = ((QListView) PluginInstance.findView(this, R.id.bk));
        this.actionButton = ((QButton) PluginInstance.findView(this, R.id.bu));
        this.actionButton.setOnClickListener(this);
        // The footer is inflated once and reused across refreshes; refreshList uses template, so
        // createTemplate must have run before the call below.
        this.footerView = resources.inflate(mContext, R.layout.r, null);
        this.hintIcon = ((QImageView) PluginInstance.findView(this.footerView, R.id.bw));
        this.hintText = ((QTextView) PluginInstance.findView(this.footerView, R.id.bx));
        refreshList();
    }

    public void onResume()
    {
        super.onResume();
        if (pendingRefresh)
        {
            this.pendingRefresh = false;
            refreshList();
        }
    }

    private void refreshList()
    {
        List<EmailInfo> emailList = EmailManager.getInstance().getEmailList();
        // A null or empty list closes the activity instead of showing an empty page, including
        // when the last address is gone after returning from another page.
        if ((emailList != null) && (emailList.size() != 0))
        {
            this.items = new ArrayList();
            String statusStr;
            ItemWidget renderer;
            if (this.editMode)
            {
                CheckableItemData addressItem;
                for (EmailInfo email : emailList)
                {
                    statusStr = email.state == -2 ? this.resources.getString(R.string.fe) : this.resources.getString(R.string.ff);
                    // Rows start unchecked on every rebuild, so entering edit mode always begins
                    // with no selection and updateSelection disables the button.
                    addressItem = new CheckableItemData((Bitmap) null, email.emailAddress, statusStr, null, false);
                    addressItem.setTag(email);
                    addressItem.setOnItemClickListener(this);
                    this.items.add(addressItem);

                    // Widget index 3, when it is a TextItemWidget, gets the red style for state -2
                    // and gray otherwise, matching the status string chosen above.
                    renderer = addressItem.getWidgets()[3];
                    if ((renderer != null) && ((renderer instanceof TextItemWidget)))
                    {
                        if (email.state == -2)
                        {
                            ((TextItemWidget) renderer).getTextView().setTextStyleByName("e_red");
                        }
                        else
                        {
                            ((TextItemWidget) renderer).getTextView().setTextStyleByName("e_gray");
                        }
                    }
                }

                this.template.setRightButtonDrawable(this.resources.getDrawable(R.drawable.fe));
                this.actionButton.setButtonByType(21);
                this.actionButton.setText(this.resources.getString(R.string.fb));
                updateSelection();
                // The footer is removed before being added again so repeated refreshes don't stack
                // copies; the hint icon is shown only in edit mode.
                this.listView.removeFooterView(this.footerView);
                this.hintIcon.setVisibility(View.VISIBLE);
                this.hintText.setText(R.string.fk);
                this.listView.addFooterView(this.footerView);
            }
            else
            {
                for (EmailInfo email : emailList)
                {
                    statusStr = email.state == -2 ? this.resources.getString(R.string.fe) : this.resources.getString(R.string.ff);
                    IconTextItemData addressItem = new IconTextItemData((Bitmap) null, email.emailAddress, statusStr, null);
                    addressItem.setTag(email);
                    addressItem.setOnItemClickListener(this);
                    this.items.add(addressItem);

                    renderer = addressItem.getWidgets()[3];
                    if ((renderer != null) && ((renderer instanceof TextItemWidget)))
                    {
                        if (email.state == -2)
                        {
                            ((TextItemWidget) renderer).getTextView().setTextStyleByName("e_red");
                        }
                        else
                        {
                            ((TextItemWidget) renderer).getTextView().setTextStyleByName("e_gray");
                        }
                    }
                }

                this.template.setRightButtonDrawable(this.resources.getDrawable(R.drawable.ff));
                this.actionButton.setButtonByType(19);
                this.actionButton.setText(this.resources.getString(R.string.fa));
                // Enabled explicitly because updateSelection may have disabled the button while in
                // edit mode.
                this.actionButton.setEnabled(true);
                this.listView.removeFooterView(this.footerView);
                this.hintIcon.setVisibility(View.GONE);
                this.hintText.setText(R.string.fj);
                this.listView.addFooterView(this.footerView);
            }

            // A fresh adapter over the new items replaces the old one, so check states from a
            // previous pass are dropped.
            uilib.components.list.BaseListAdapter listAdapter = new uilib.components.list.BaseListAdapter(mContext, this.items, null);
            this.listView.setAdapter(listAdapter);
            this.template.setRightButtonVisible(true);
        }
        else
        {
            this.mActivity.finish();
        }
    }

    /**
     * Counts checked rows and does nothing outside edit mode. With 0 the button is disabled with
     * the plain label; otherwise it is enabled and its label is the fc string with the count, for
     * example 2 for two checked rows.
     */
    private void updateSelection()
    {
        if (this.editMode)
        {
            int selectedCount = 0;
            for (BaseItemData data : items)
            {
                if ((data instanceof CheckableItemData) && (((CheckableItemData) data).isChecked()))
                {
                    selectedCount++;
                }
            }

            if (selectedCount > 0)
            {
                this.actionButton.setEnabled(true);
                this.actionButton.setText(String.format(this.resources.getString(R.string.fc), new Object[]{Integer.valueOf(selectedCount)}));
            }
            else
            {
                this.actionButton.setEnabled(false);
                this.actionButton.setText(this.resources.getString(R.string.fb));
            }
        }
    }

    public void onItemClick(BaseItemData item, int widgetMask)
    {
        // widgetMask 1 on a checkable row is treated as a checkbox toggle and only recounts the
        // selection; other rows open the email page only when their state is -2.
        if ((item instanceof CheckableItemData) && (widgetMask == 1))
        {
            updateSelection();
        }
        else if ((item instanceof IconTextItemData))
        {
            EmailInfo email = (EmailInfo) item.getTag();
            if (email.state == -2)
            {
                EmailManager.getInstance().openEmailPage(mContext, null);
                this.pendingRefresh = true;
            }
        }
    }

    public void onClick(View view)
    {
        if (!this.editMode)
        {
            // The email page is opened with null here, as it is for state -2 rows, and
            // pendingRefresh makes onResume rebuild the list on return.
            EmailManager.getInstance().openEmailPage(mContext, null);
            this.pendingRefresh = true;
            StatReporter.report(PluginInstance.getInstance().getPluginContext(), 264508, 4);
        }
        else
        {
            confirmDelete();
        }
    }

    @Override
    public boolean onBackKeyPressed()
    {
        // In edit mode the back key only leaves edit mode and reports itself handled; otherwise
        // BasePage decides.
        boolean result = true;
        if (this.editMode)
        {
            this.editMode = !this.editMode;
            refreshList();
        }
        else
        {
            result = super.onBackKeyPressed();
        }

        return result;
    }

    private void confirmDelete()
    {
        final QDialog alertDialog = new QDialog(mContext);
        alertDialog.setTitle(R.string.fg);
        alertDialog.setMessage(R.string.fh);
        // The delete runs from the negative-slot button, and cancel sits on the positive slot.
        alertDialog.setNegativeButton(R.string.fi, new View.OnClickListener()
        {
            public void onClick(View v)
            {
                List toBeDelete = new ArrayList();
                for (BaseItemData data : items)
                {
                    if ((data instanceof CheckableItemData) && (((CheckableItemData) data).isChecked()))
                    {
                        EmailInfo email = (EmailInfo) data.getTag();
                        toBeDelete.add(email.emailAddress);
                    }
                }
                EmailManager.getInstance().deleteEmails(toBeDelete);
                // Deleting every row closes the page directly: with 3 rows and 3 checked the page
                // finishes, while 2 checked leaves edit mode and shows the remaining row. The
                // dialog is cancelled only on the second path.
                if (toBeDelete.size() == items.size())
                {
                    mActivity.finish();
                }
                else
                {
                    editMode = false;
                    refreshList();
                    alertDialog.cancel();
                }
                StatReporter.report(PluginInstance.getInstance().getPluginContext(), 264507, 4);
            }
        });
        // Cancel also leaves edit mode, so the checked rows are discarded on the rebuild.
        alertDialog.setPositiveButton(R.string.f, new View.OnClickListener()
        {
            public void onClick(View v)
            {
                alertDialog.cancel();
                editMode = false;
                refreshList();
            }
        });
        alertDialog.setButtonType(21);
        alertDialog.show();
    }
}
