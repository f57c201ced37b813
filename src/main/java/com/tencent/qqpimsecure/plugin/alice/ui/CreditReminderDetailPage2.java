/*
 * Shows one reminder's card header above a list of monthly debit totals, and offers edit and
 * delete actions. The constructor takes the reminder from the intent's parcelable, falls back to a
 * lookup by alarm_popup_id, and closes the activity if neither yields one. onCreate then adds the
 * header to the list built by createContentView, fills it in bindHeader, and starts loadBills,
 * which sums each month on a pool thread and posts an adapter to the main looper. The title bar's
 * more button opens a two-item popup and the header's edit button opens the edit page; a result
 * with request code 100 redraws the header.
 */
package com.tencent.qqpimsecure.plugin.alice.ui;

import alice.AlicePreferences;
import alice.BankRegistry;
import alice.BillService;
import alice.BillUtils;
import alice.ListPopupController;
import alice.PluginInstance;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewParent;

import com.tencent.qqpimsecure.plugin.alice.R;
import com.tencent.qqpimsecure.plugin.alice.fg.PiAlice;
import com.tencent.qqpimsecure.plugin.alice.model.BillType;
import com.tencent.qqpimsecure.plugin.alice.model.ReminderInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import meri.pluginsdk.PluginContext;
import meri.pluginsdk.PluginIntent;

import tcs.BaseItemData;
import tcs.DimenUtils;
import tcs.IconTextItemData;
import tcs.ItemViewFactory;
import tcs.LooperHandler;
import tcs.StatReporter;
import tcs.ThreadPoolService;

import uilib.components.QDialog;
import uilib.components.QImageView;
import uilib.components.QTextView;
import uilib.components.item.OnItemClickListener;
import uilib.components.list.QListView;
import uilib.frame.BasePage;
import uilib.frame.BaseTemplate;
import uilib.templates.TitleBarTemplate;

/**
 * This page is the popup's item listener and the click listener for two views, so onClick
 * dispatches on which view arrived and onItemSelected on which index.
 */
public class CreditReminderDetailPage2
        extends BasePage
        implements ListPopupController.ItemSelectListener, View.OnClickListener
{
    private QListView listView;
    private View headerView;
    private QImageView iconView;
    private QTextView typeText;
    private QTextView cardNumberText;
    private QTextView editButton;
    private ReminderInfo reminderInfo;
    private ListPopupController optionsDialog;
    private View moreButton;
    private PluginInstance resources = PluginInstance.getInstance();
    private LooperHandler handler = new LooperHandler(Looper.getMainLooper());
    private PluginContext pluginContext;
    private Activity mActivity;
    /**
     * Given to the adapter in loadBills; it declares two view types and lets ItemViewFactory build
     * the view for each item, whereas ConsumeDetailPage passes a null provider.
     */
    private uilib.components.list.ItemViewProvider itemViewProvider = new uilib.components.list.ItemViewProvider()
    {
        public int getViewTypeCount()
        {
            return 2;
        }

        public View createItemView(BaseItemData item)
        {
            return ItemViewFactory.createView(mContext, item);
        }
    };

    public CreditReminderDetailPage2(Activity activity)
    {
        super(activity);
        this.mActivity = activity;
        this.pluginContext = PiAlice.getInstance().getPluginContext();
        Intent intent = activity.getIntent();
        if (intent != null)
        {
            this.reminderInfo = intent.getParcelableExtra("reminder_info");
            // The id is read even when the parcelable is present, but only the fallback uses it;
            // that getReminder lookup runs synchronously on the thread building the page.
            String reminderId = intent.getStringExtra("alarm_popup_id");
            if (this.reminderInfo == null)
            {
                this.reminderInfo = BillService.getInstance().getReminder(reminderId);
            }
        }

        if (this.reminderInfo == null)
        {
            finish();
        }
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (this.reminderInfo != null)
        {
            initViews();
            bindHeader();
            loadBills();
        }
    }

    private void initViews()
    {
        // listView here is the one createContentView created, so this relies on it having run
        // first. The field headerView is then pointed at the inner R.id.an view, not at the
        // inflated root held by the local of the same name.
        View headerView = PluginInstance.getInstance().inflate(mContext, R.layout.q, null);
        listView.addHeaderView(headerView);
        this.headerView = PluginInstance.findView(headerView, R.id.an);
        iconView = ((QImageView) PluginInstance.findView(headerView, R.id.u));
        typeText = ((QTextView) PluginInstance.findView(headerView, R.id.bo));
        cardNumberText = ((QTextView) PluginInstance.findView(headerView, R.id.bp));
        editButton = ((QTextView) PluginInstance.findView(headerView, R.id.bc));
        editButton.setOnClickListener(this);
    }

    private void bindHeader()
    {
        // Paddings are converted from dp so the header spacing stays the same across screen
        // densities.
        int paddingL = DimenUtils.dpToPx(mContext, 52.5F);
        int paddingR = DimenUtils.dpToPx(mContext, 13.0F);
        int paddingT = DimenUtils.dpToPx(mContext, 22.0F);
        int paddingB = DimenUtils.dpToPx(mContext, 22.0F);
        String bankId = null;
        String cardNumber = null;
        // With no account, bankId and cardNumber stay null, so the card number falls through to
        // the placeholder string below.
        if (reminderInfo.account != null)
        {
            bankId = reminderInfo.account.bankId;
            cardNumber = reminderInfo.account.cardNumber;
        }
        BankRegistry.BankEntry bank = BankRegistry.getInstance().findById(bankId);
        headerView.setBackgroundResource(bank.logoRes);
        iconView.setImageResource(bank.bannerRes);
        // Padding is applied after the background because setting a background drawable that has
        // its own padding can replace the view's padding.
        headerView.setPadding(paddingL, paddingT, paddingR, paddingB);
        if (reminderInfo.billType == BillType.CREDITCARD)
        {
            typeText.setText(R.string.be);
        }
        else if (reminderInfo.billType == BillType.DEBITCARD)
        {
            typeText.setText(R.string.bf);
        }
        else
        {
            // Other reminder types hide the label but keep its space in the layout.
            typeText.setVisibility(View.INVISIBLE);
        }
        // The account's card number drives cardNumberText. Null, empty or zero shows a placeholder
        // string; anything else is shown through maskCardNumber.
        if (BillUtils.isEmptyOrZero(cardNumber))
        {
            cardNumberText.setText(R.string.ah);
        }
        else
        {
            cardNumberText.setText(BillUtils.maskCardNumber(cardNumber));
        }
        // A missing account or blank name shows a fixed prompt on one background, and a name is
        // shown through maskLastChar on the other; since onActivityResult reruns bindHeader, both
        // text and background must be set on each path.
        if ((reminderInfo.account == null) || (TextUtils.isEmpty(reminderInfo.account.accountName)))
        {
            editButton.setText(R.string.ai);
            editButton.setBackgroundResource(R.drawable.a_);
        }
        else
        {
            editButton.setText(BillUtils.maskLastChar(reminderInfo.account.accountName));
            editButton.setBackgroundResource(R.drawable.a9);
        }
    }

    private void loadBills()
    {
        ((ThreadPoolService) this.pluginContext.getService(4)).addTask(new Runnable()
        {
            public void run()
            {
                List itemList = new ArrayList();
                // The walk starts at the current month and steps backwards; the stop point comes
                // from the first-load time saved in AlicePreferences.
                int year = BillUtils.getYear(System.currentTimeMillis());
                int month = BillUtils.getMonth(System.currentTimeMillis());
                long firstLoadTime = AlicePreferences.getInstance().getFirstLoadTime();
                Calendar firstLoadCal = Calendar.getInstance();
                firstLoadCal.setTimeInMillis(firstLoadTime);
                // MONTH is zero-based (January = 0). The limit is that month made 1-based, minus 2,
                // moved into the previous year when it falls under 1. For example, month 1 gives -1,
                // which becomes limitMonth 11 of the year before.
                int limitMonth = firstLoadCal.get(Calendar.MONTH) + 1 - 2;
                int limitYear = firstLoadCal.get(Calendar.YEAR);
                if (limitMonth < 1)
                {
                    limitYear--;
                    limitMonth += 12;
                }
                // The limit month itself still gets a row, because the break test follows the add.
                // If the limit is month 11 of the year before and the current month is 2, rows 2,
                // 1, 12 and 11 are added, then stepping to 10 falls under the limit and breaks,
                // giving 4 rows. A current month already before the limit still gets one row.
                int billCount = 0;

                // One row per month, newest first, at most 11 rows and not past the limit month
                do
                {
                    String leftText = String.format(resources.getString(R.string.e0), new Object[]{Integer.valueOf(month)});
                    String topText = String.format(resources.getString(R.string.dz), new Object[]{Integer.valueOf(year)});
                    Pair<Long, Long> timeRange = BillUtils.getMonthRangeByYearMonth(year, month);
                    // The row total is the debit sum for this reminder's type and accountUuid over
                    // the month's time range. Zero or less shows a placeholder instead of an
                    // amount.
                    float debitMoney = BillService.getInstance().sumBalance(reminderInfo.billType, reminderInfo.accountUuid, timeRange.first.longValue(), timeRange.second.longValue());
                    String rightText = debitMoney > 0.0F ? BillUtils.formatAmount(debitMoney) : resources.getString(R.string.a9);

                    BaseItemData item = new IconTextItemData((Drawable) null, leftText, topText, rightText);
                    // Copies are needed because year and month change on every pass and the
                    // anonymous listener can capture only effectively final locals; debitMoney is
                    // already a fresh local on each pass.
                    int rowYear = year, rowMonth = month;
                    item.setOnItemClickListener(new OnItemClickListener()
                    {
                        public void onItemClick(BaseItemData itemData, int widgetMask)
                        {
                            // Sends reminder_info, debit_money, bill_year and bill_month, the same
                            // extra names ConsumeDetailPage reads, so the row's total reaches that
                            // page without being summed again.
                            PluginIntent intent = new PluginIntent(19202064);
                            intent.putExtra("reminder_info", reminderInfo);
                            intent.putExtra("debit_money", debitMoney);
                            intent.putExtra("bill_year", rowYear);
                            intent.putExtra("bill_month", rowMonth);
                            PiAlice.getInstance().startPlugin(intent, false);
                        }
                    });
                    itemList.add(item);

                    month--;
                    if (month < 1)
                    {
                        month = 12;
                        year--;
                    }

                    if ((year < limitYear) || (year == limitYear && month < limitMonth))
                        break;

                    billCount++;
                }
                while (billCount < 11);

                // Only the finished list crosses to the main thread; the pool thread, which also
                // runs up to 11 sumBalance queries, never touches listView.
                handler.post(new Runnable()
                {
                    public void run()
                    {
                        uilib.components.list.BaseListAdapter adapter = new uilib.components.list.BaseListAdapter(mContext, itemList, itemViewProvider);
                        listView.setAdapter(adapter);
                    }
                });
            }
        }, "CreditReminderDetailPage-RefreshData");
    }

    protected View createContentView()
    {
        // This list is the page's whole content, so initViews depends on it having been created
        // here.
        this.listView = new QListView(mContext);
        this.listView.setEnableElasticityScroll(false);
        return this.listView;
    }

    public BaseTemplate createTemplate()
    {
        String titleStr = this.resources.getString(R.string.a5);
        TitleBarTemplate titleBar = new TitleBarTemplate(mContext, titleStr);
        titleBar.setShadowVisible(true);
        titleBar.setRightButtonVisible(true);
        titleBar.setRightButtonImage(R.drawable.z);
        titleBar.setRightButtonClickListener(this);
        // Kept so onClick can tell this button from editButton, since both use this page as
        // their click listener.
        this.moreButton = titleBar.getRightButton();
        ViewParent vp = titleBar.getTitleView().getParent();
        if ((vp != null) && ((vp instanceof View)))
            ((View) vp).setBackgroundColor(resources.getColor(R.color.d));
        // The popup is anchored to the same right button whose clicks open it through onClick.
        View anchorView = titleBar.getRightButton();
        List<String> items = new ArrayList();
        items.add(this.resources.getString(R.string.a6));
        items.add(this.resources.getString(R.string.a7));
        this.optionsDialog = new ListPopupController(mContext, anchorView, items);
        this.optionsDialog.setItemListener(this);
        mTemplate = titleBar;
        return titleBar;
    }

    private void openEditPage()
    {
        StatReporter.report(this.resources.getPluginContext(), 263172, 4);
        PluginIntent intent = new PluginIntent(19202052);
        // bill_type is sent as the enum ordinal, so the receiver depends on BillType's declaration
        // order.
        intent.putExtra("bill_type", this.reminderInfo.billType.ordinal());
        intent.putExtra("reminder_info", this.reminderInfo);
        // Started with request code 100, which onActivityResult matches to take back the edited
        // reminder.
        PiAlice.getInstance().startPlugin(intent, 100, false);
    }

    private void deleteReminder()
    {
        StatReporter.report(this.resources.getPluginContext(), 263174, 4);
        // Reached only from the delete dialog's positive button, which finishes the page right
        // after.
        BillService.getInstance().deleteReminder(this.reminderInfo);
    }

    public void onClick(View view)
    {
        // Identity checks against the stored views; a click from any other view does nothing.
        if (view == this.moreButton)
        {
            this.optionsDialog.show();
        }
        else if (view == this.editButton)
        {
            openEditPage();
        }
    }

    public boolean onItemSelected(int which)
    {
        // 0 and 1 follow the order of items added in createTemplate. Any other index is ignored
        // but still reported as handled.
        switch (which)
        {
            case 0:
                openEditPage(); break;
            case 1:
                showDeleteDialog();
        }

        return true;
    }

    private void showDeleteDialog()
    {
        QDialog alertDialog = new QDialog(mContext);
        alertDialog.setTitle(R.string.aj);
        alertDialog.setMessage(R.string.ak);
        // The positive button deletes and closes the page; the negative button only dismisses the
        // dialog.
        alertDialog.setPositiveButton(R.string.g, new View.OnClickListener()
        {
            public void onClick(View v)
            {
                deleteReminder();
                finish();
            }
        });
        alertDialog.setNegativeButton(R.string.f, new View.OnClickListener()
        {
            public void onClick(View v)
            {
                alertDialog.cancel();
            }
        });
        alertDialog.show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case 100:
                // Only the header is redrawn from the returned reminder;
                // the monthly rows built in loadBills stay as they were.
                if (resultCode == Activity.RESULT_OK)
                {
                    // The returned reminder replaces the field, so later edits and deletes act on
                    // the edited copy.
                    this.reminderInfo = data.getParcelableExtra("reminder_info");
                    bindHeader();
                }
                break;
        }
    }

    private void finish()
    {
        this.mActivity.finish();
    }
}
