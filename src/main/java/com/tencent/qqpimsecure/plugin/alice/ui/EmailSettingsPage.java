/*
 * Builds the email settings screen as a two-group list: one row for the bound email account and
 * one on/off row for the balance popup preference. Each time the page resumes, loadItems reads the
 * email list and the preference again, rebuilds both rows with fresh click listeners and replaces
 * the page's groups. The email row's summary text, its colour and what a click does all depend on
 * whether any email exists and whether any entry has state -2. The popup row writes its checked
 * state to the shared preferences and reports it as 1 or 0.
 */
package com.tencent.qqpimsecure.plugin.alice.ui;

import alice.AlicePreferences;
import alice.EmailManager;
import alice.PluginInstance;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.tencent.qqpimsecure.plugin.alice.R;
import com.tencent.qqpimsecure.plugin.alice.fg.PiAlice;
import com.tencent.qqpimsecure.plugin.alice.model.EmailInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import meri.pluginsdk.PluginIntent;

import tcs.BaseItemData;
import tcs.ItemWidget;
import tcs.ListSettingsPage;
import tcs.StatReporter;
import tcs.CheckableItemData;
import tcs.IconTextItemData;
import tcs.TextItemWidget;

import uilib.components.item.OnItemClickListener;
import uilib.frame.BaseTemplate;

public class EmailSettingsPage extends ListSettingsPage
{
    /**
     * Rebuilt on every loadItems call, so these lists only hold the rows from the latest resume.
     */
    ArrayList<BaseItemData> emailItems;
    ArrayList<BaseItemData> settingItems;
    private IconTextItemData emailItem;
    private CheckableItemData balancePopupItem;

    public EmailSettingsPage(Context context)
    {
        super(context);
    }

    public BaseTemplate createTemplate()
    {
        return new uilib.templates.TitleBarTemplate(this.mContext, getString(R.string.ez), null, null);
    }

    /**
     * The context parameter is not read; strings come from getString below and the click handler
     * uses mContext.
     */
    private void loadItems(Context context)
    {
        boolean hasFlaggedEmail = false;
        // Stays true unless the email list is empty, so it only means "at least one email exists".
        boolean hasEmail = true;
        this.emailItems = new ArrayList<BaseItemData>(2);
        this.settingItems = new ArrayList<BaseItemData>(1);
        final AlicePreferences prefs = AlicePreferences.getInstance();
        List<EmailInfo> emailList = EmailManager.getInstance().getEmailList();
        String summary;
        if (emailList.size() > 0)
        {
            Iterator<EmailInfo> iterator = emailList.iterator();
            summary = null;
            // The summary is overwritten with the normal text on each pass, and the loop stops at
            // the first entry whose state is -2. For example, states 0, -2, 0 end with the flagged
            // text and hasFlaggedEmail true after the second entry.
            while (iterator.hasNext())
            {
                if (iterator.next().state == -2)
                {
                    summary = getString(R.string.f_);
                    hasFlaggedEmail = true;
                    break;
                }
                summary = getString(R.string.f9);
            }
        }
        else
        {
            summary = getString(R.string.f8);
            hasEmail = false;
        }
        this.emailItem = new IconTextItemData((Drawable) null, getString(R.string.f6), getString(R.string.f7), summary);
        // Styling is applied only when slot 6 of the item's widgets holds a TextItemWidget;
        // otherwise the summary keeps its default style.
        ItemWidget summaryView = this.emailItem.getWidgets()[6];
        if (summaryView != null && summaryView instanceof TextItemWidget)
        {
            // Grey only when emails exist and none is flagged. A flagged entry or an empty list
            // both give red.
            if (!hasFlaggedEmail && hasEmail)
            {
                ((TextItemWidget) summaryView).getTextView().setTextStyleByName("e_gray");
            }
            else
            {
                ((TextItemWidget) summaryView).getTextView().setTextStyleByName("e_red");
            }
        }
        // Final copies let the anonymous listener capture the flags as they were at load time.
        // They stay fixed until the next onResume rebuilds the row.
        final boolean emailBound = hasEmail;
        final boolean emailFlagged = hasFlaggedEmail;
        this.emailItem.setOnItemClickListener(new OnItemClickListener()
        {
            public void onItemClick(BaseItemData item, int widgetMask)
            {
                // With an email bound, the click opens another plugin page and reports a statistic
                // only if an entry was flagged. With no email, it opens the email page and always
                // reports a different statistic.
                if (emailBound)
                {
                    PiAlice.getInstance().startPlugin(new PluginIntent(19202067), false);
                    if (emailFlagged)
                        StatReporter.report(PluginInstance.getInstance().getPluginContext(), 264505, 4);
                    return;
                }
                EmailManager.getInstance().openEmailPage(EmailSettingsPage.this.mContext, null);
                StatReporter.report(PluginInstance.getInstance().getPluginContext(), 264502, 4);
            }
        });
        emailItems.add(this.emailItem);
        this.balancePopupItem = new CheckableItemData((Drawable) null, getString(R.string.f1), getString(R.string.f2), null, prefs.isBalancePopupOn());
        this.balancePopupItem.setOnItemClickListener(new OnItemClickListener()
        {
            public void onItemClick(BaseItemData item, int widgetMask)
            {
                // Stores whatever checked state the item holds when clicked, then reports the
                // stored value read back from the preferences.
                prefs.setBalancePopupOn(balancePopupItem.isChecked());
                StatReporter.reportValue(PluginInstance.getInstance().getPluginContext(), 264346, prefs.isBalancePopupOn() ? 1 : 0);
            }
        });
        settingItems.add(this.balancePopupItem);
        // Clears the old groups first, so repeated resumes replace the two groups instead of
        // adding more copies.
        resetItems();
        addItemGroup(getString(R.string.f0), this.emailItems);
        addItemGroup(getString(R.string.f3), this.settingItems);
    }

    /**
     * Strings come from the plugin instance's resources, not from the page's context.
     */
    private String getString(int resId)
    {
        return PluginInstance.getInstance().getString(resId);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs after the base resume so the list reflects email and preference changes made while
        // the page was hidden.
        loadItems(this.mContext);
    }
}
