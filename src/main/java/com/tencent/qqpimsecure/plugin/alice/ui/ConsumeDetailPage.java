/*
 * Shows one month's balance records for a single reminder account. The constructor reads the
 * reminder, year, month and debit total from the launching intent and closes the activity when the
 * reminder, year or month is missing; onCreate builds the page only when all three are present.
 * initViews fills the header texts and reports a statistic. loadRecords queries BillService on a
 * pool thread and posts the built rows to a main-looper handler, which either fills listView or
 * shows emptyView. loadRecords runs in onCreate and again in every onResume, so the rows are
 * rebuilt whenever the page returns to the front.
 */
package com.tencent.qqpimsecure.plugin.alice.ui;

import alice.BillService;
import alice.BillUtils;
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
import com.tencent.qqpimsecure.plugin.alice.model.BalanceRecord;
import com.tencent.qqpimsecure.plugin.alice.model.ReminderInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import meri.pluginsdk.PluginContext;
import meri.pluginsdk.PluginIntent;

import tcs.BaseItemData;
import tcs.IconTextItemData;
import tcs.LooperHandler;
import tcs.StatReporter;
import tcs.ThreadPoolService;

import uilib.components.QTextView;
import uilib.components.item.OnItemClickListener;
import uilib.components.list.QListView;
import uilib.frame.BasePage;
import uilib.frame.BaseTemplate;
import uilib.templates.TitleBarTemplate;

/**
 * startTime and endTime are set by initViews and read by the background task in loadRecords, so
 * initViews must run before the first load.
 */
public class ConsumeDetailPage
        extends BasePage
{
    private QTextView titleText;
    private QTextView amountText;
    private QTextView rangeText;
    private QListView listView;
    private View emptyView;
    private QTextView balanceText;
    private QTextView countText;
    private ReminderInfo reminderInfo;
    private long startTime;
    private long endTime;
    private int billYear;
    private int billMonth;
    /**
     * Month total passed in by the caller, 0 when the extra is absent; it is only displayed and
     * reported here, never recomputed from the records.
     */
    private float debitMoney;
    private PluginInstance resources = PluginInstance.getInstance();
    /**
     * Bound to the main looper so the view updates posted from the pool thread in loadRecords run
     * on the UI thread.
     */
    private LooperHandler handler = new LooperHandler(Looper.getMainLooper());
    private PluginContext pluginContext;
    private Activity mActivity;

    public ConsumeDetailPage(Activity activity)
    {
        super(activity, R.layout.l);
        this.mActivity = activity;
        this.pluginContext = PiAlice.getInstance().getPluginContext();
        Intent intent = activity.getIntent();
        if (intent != null)
        {
            this.reminderInfo = intent.getParcelableExtra("reminder_info");
            this.billYear = intent.getIntExtra("bill_year", 0);
            this.billMonth = intent.getIntExtra("bill_month", 0);
            this.debitMoney = intent.getFloatExtra("debit_money", 0.0F);
        }

        // A year or month of 0 is the getIntExtra default, meaning the extra was absent, so no
        // month range can be built and the page closes; onCreate repeats this check so it skips
        // building views.
        if ((this.reminderInfo == null) || (this.billYear == 0) || (this.billMonth == 0))
        {
            finish();
        }
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if ((this.reminderInfo != null) && (this.billYear != 0) && (this.billMonth != 0))
        {
            initViews();
            loadRecords();
        }
    }

    private void initViews()
    {
        float reportMoney = 0.0F;
        this.titleText = ((QTextView) PluginInstance.findView(this, R.id.bf));
        this.amountText = ((QTextView) PluginInstance.findView(this, R.id.bg));
        this.rangeText = ((QTextView) PluginInstance.findView(this, R.id.bh));
        this.listView = ((QListView) PluginInstance.findView(this, R.id.bk));
        this.balanceText = ((QTextView) PluginInstance.findView(this, R.id.bi));
        this.titleText.setText(this.resources.getString(R.string.eb));
        this.countText = ((QTextView) PluginInstance.findView(this, R.id.bj));

        /* Display debit money amount */
        String amountTextStr;
        // debitMoney == debitMoney is false only for NaN, so NaN, zero and negative totals all
        // show the placeholder and report 0, while for example 12.5 is formatted and reported as
        // "12.5".
        if ((this.debitMoney == this.debitMoney) && (this.debitMoney > 0.0F))
        {
            amountTextStr = BillUtils.formatAmount(this.debitMoney);
            reportMoney = this.debitMoney;
        }
        else
        {
            amountTextStr = this.resources.getString(R.string.a9);
        }
        this.amountText.setText(amountTextStr);

        // loadRecords queries with these same bounds, so the range shown in the header and the
        // listed records cover the same period.
        Pair<Long, Long> timeRange = BillUtils.getMonthRangeByYearMonth(this.billYear, this.billMonth);
        this.startTime = timeRange.first.longValue();
        this.endTime = timeRange.second.longValue();
        Pair dateRange = BillUtils.formatDateRange(this.startTime, this.endTime);
        this.rangeText.setText(String.format(this.resources.getString(R.string.ec), new Object[]{dateRange.first, dateRange.second}));
        this.emptyView = PluginInstance.findView(this, R.id.bl);
        List extraInfoList = new ArrayList();
        // Year and month are joined without padding, so month 3 adds one digit and month 11 adds
        // two, and the key's length varies by month.
        extraInfoList.add(String.valueOf(this.billYear) + String.valueOf(this.billMonth));
        extraInfoList.add(String.valueOf(reportMoney));
        StatReporter.reportData(PiAlice.getInstance().getPluginContext(), 264343, extraInfoList, 4);
    }

    private void loadRecords()
    {
        ((ThreadPoolService) this.pluginContext.getService(4)).addTask(new Runnable()
        {
            // Builds every row on the pool thread before touching any view; the only UI work is
            // the single post at the end.
            public void run()
            {
                List itemList = new ArrayList();
                // The loop runs from the last element to the first, so rows appear in the reverse
                // of the order getBalanceRecords returns.
                List<BalanceRecord> records = BillService.getInstance().getBalanceRecords(reminderInfo.billType, reminderInfo.accountUuid, startTime, endTime);
                for (int i = records.size() - 1; i >= 0; i--)
                {
                    final BalanceRecord record = records.get(i);

                    StringBuilder sb = new StringBuilder();
                    final String topLeftText = BillUtils.getCategoryName(record.category);
                    // The pattern fields are unpadded and end with a space; month 3, day 7 at 9:05
                    // gives "3-7 9:5 ". The midnight check needs the leading space, so 10:00
                    // ("10:0 ") is not matched, while "3-7 0:0 " becomes "3-7  ".
                    String timeStr = new SimpleDateFormat("M-d H:m ").format(Long.valueOf(record.timestamp));
                    // Midnight records show the date only
                    if (timeStr.endsWith(" 0:0 "))
                    {
                        timeStr = timeStr.replace("0:0", "");
                    }
                    sb.append(timeStr);
                    // A remark replaces the channel and trade type names in the middle text; the
                    // top-left text is always the category name.
                    if (!TextUtils.isEmpty(record.remark))
                    {
                        sb.append(record.remark);
                    }
                    else
                    {
                        sb.append(BillUtils.getChannelName(record.channel));
                        sb.append(BillUtils.getTradeTypeName(record.txnType));
                    }
                    Drawable drawable = resources.getDrawable(BillUtils.getCategoryIcon(record.category));
                    String bottomText = BillUtils.formatAmount(record.amount);
                    IconTextItemData item = new IconTextItemData(drawable, topLeftText, sb, bottomText);
                    // Each listener captures its own final record, so a tap passes exactly that
                    // row's BalanceRecord to the started plugin.
                    item.setOnItemClickListener(new OnItemClickListener()
                    {
                        public void onItemClick(BaseItemData itemData, int action)
                        {
                            PluginIntent intent = new PluginIntent(19202061);
                            intent.putExtra("balance_record_info", record);
                            PiAlice.getInstance().startPlugin(intent, false);
                        }
                    });
                    itemList.add(item);
                }

                // The finished list is handed over whole, so the adapter never sees a partly
                // filled list.
                handler.post(new Runnable()
                {
                    public void run()
                    {
                        // An empty month hides the list and shows emptyView instead.
                        if (itemList.size() > 0)
                        {
                            listView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            uilib.components.list.BaseListAdapter adapter = new uilib.components.list.BaseListAdapter(mContext, itemList, null);
                            listView.setAdapter(adapter);
                        }
                        else
                        {
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }, "ConsumeDetailPage-RefreshData");
    }

    public void onResume()
    {
        super.onResume();
        loadRecords();
    }

    public BaseTemplate createTemplate()
    {
        String titleStr = String.format(this.resources.getString(R.string.ea), new Object[]{Integer.valueOf(this.billMonth)});
        TitleBarTemplate titleBar = new TitleBarTemplate(mContext, titleStr);
        titleBar.setShadowVisible(false);
        // getParent returns a ViewParent, so it is checked to be a View before its background
        // colour is set.
        ViewParent vp = titleBar.getTitleView().getParent();
        if ((vp != null) && ((vp instanceof View)))
            ((View) vp).setBackgroundColor(resources.getColor(R.color.d));
        return titleBar;
    }

    private void finish()
    {
        this.mActivity.finish();
    }
}
