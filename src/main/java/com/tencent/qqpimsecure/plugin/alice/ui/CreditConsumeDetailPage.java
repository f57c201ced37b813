/*
 * Shows one account's spending for a given bill month: the bill amount, the billing period, the
 * balance records inside that period, and the link status of the account's email address. The
 * launching Intent must carry a reminder plus a non-zero year and month; otherwise the activity is
 * closed and onCreate does nothing. bindViews computes the period's start and end times from the
 * bank's cycle day. refreshRecords reads records for that span on a pool thread, builds list items
 * and posts them to the main looper, where either the list or an empty view is shown. onResume
 * reruns the record load and email status, and the page stays a BillService listener from onCreate
 * until onDestroy.
 */
package com.tencent.qqpimsecure.plugin.alice.ui;

import alice.BillService;
import alice.BillUtils;
import alice.DataChangeListener;
import alice.EmailManager;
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
import com.tencent.qqpimsecure.plugin.alice.model.BillDetailInfo;
import com.tencent.qqpimsecure.plugin.alice.model.EmailInfo;
import com.tencent.qqpimsecure.plugin.alice.model.ReminderInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import meri.pluginsdk.PluginContext;
import meri.pluginsdk.PluginIntent;

import tcs.BaseItemData;
import tcs.IconTextItemData;
import tcs.StatReporter;
import tcs.ThreadPoolService;
import tcs.LooperHandler;

import uilib.components.QTextView;
import uilib.components.item.OnItemClickListener;
import uilib.components.list.BaseListAdapter;
import uilib.components.list.QListView;
import uilib.frame.BasePage;
import uilib.frame.BaseTemplate;
import uilib.templates.TitleTemplate;

public class CreditConsumeDetailPage extends BasePage implements DataChangeListener {
  private Activity mActivity;
  private PluginInstance resourceHelper;
  private PluginContext pluginInterface;
  /**
   * Replaced by onDataChange with the latest copy from BillService, so methods run afterwards read
   * the fresh reminder.
   */
  private ReminderInfo reminder;
  private BillDetailInfo billDetail;
  /**
   * Zero means the extra was missing; a zero year or month closes the page.
   */
  private int billYear;
  private int billMonth;
  /**
   * Period bounds in milliseconds, set by bindViews and read by the background query in
   * refreshRecords, so bindViews must run first.
   */
  private long startTime;
  private long endTime;
  /**
   * Bound to the main looper; it carries list results from the worker thread back to the UI.
   */
  private LooperHandler handler;
  private QTextView titleText;
  private QTextView amountText;
  private QTextView periodText;
  private QTextView emailStatusText;
  private QTextView emailActionText;
  private QListView listView;
  private View emptyView;

  public CreditConsumeDetailPage(Activity activity) {
    super(activity, R.layout.l);
    this.resourceHelper = PluginInstance.getInstance();
    this.handler = new LooperHandler(Looper.getMainLooper());
    this.mActivity = activity;
    this.pluginInterface = PiAlice.getInstance().getPluginContext();
    Intent intent = activity.getIntent();
    if(intent != null) {
      this.reminder = intent.getParcelableExtra("reminder_info");
      this.billDetail = intent.getParcelableExtra("bill_detail_info");
      this.billYear = intent.getIntExtra("bill_year", 0);
      this.billMonth = intent.getIntExtra("bill_month", 0);
    }

    // onCreate repeats this test, so no view work happens when the page is being closed.
    if(this.reminder == null || this.billYear == 0 || this.billMonth == 0) {
      this.finish();
    }
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    if(this.reminder != null && this.billYear != 0 && this.billMonth != 0) {
      BillService billService = BillService.getInstance();
      // Removed again in onDestroy; while registered, onDataChange refreshes the stored reminder.
      billService.addListener(this);
      this.bindViews();
      // refreshRecords reads startTime and endTime, which bindViews sets just before.
      this.refreshRecords();
      this.bindEmailStatus();
    }

  }

  private void bindViews() {
    this.titleText = (QTextView)PluginInstance.findView(this, R.id.bf);
    this.amountText = (QTextView)PluginInstance.findView(this, R.id.bg);
    this.periodText = (QTextView)PluginInstance.findView(this, R.id.bh);
    this.listView = (QListView)PluginInstance.findView(this, R.id.bk);
    this.emailActionText = (QTextView)PluginInstance.findView(this, R.id.bj);
    this.emailStatusText = (QTextView)PluginInstance.findView(this, R.id.bi);
    this.titleText.setText(this.resourceHelper.getString(R.string.e8));
    String amountLabel = null;
    // amount stays 0 and hasAmount stays false when there is no bill detail or its amount is NaN;
    // both feed the statistic below.
    float amount = 0.0f;
    boolean hasAmount = false;
    if(this.billDetail != null) {
        amountLabel = BillUtils.formatAmount(this.billDetail.amount);
      // false when the amount is NaN
      if(this.billDetail.amount == this.billDetail.amount) {
        amount = this.billDetail.amount;
        hasAmount = true;
      }
      if(BillUtils.isDetailPaid(this.billDetail)) {
      }
    }
    else {
      // Without bill detail, a resource string takes the place of the amount.
      amountLabel = this.resourceHelper.getString(R.string.a9);
    }

    this.amountText.setText(amountLabel);
    // The cycle day, together with the bank, year and month, fixes the millisecond range used for
    // the record query and the period text.
    int cycleDay = this.resolveBillPeriod();
    Pair<Long, Long> monthRange = BillUtils.getMonthRange(this.reminder.account.bankId, this.billYear, this.billMonth, cycleDay);
    this.startTime = monthRange.first.longValue();
    this.endTime = monthRange.second.longValue();
    Pair dateRange = BillUtils.formatDateRange(this.startTime, this.endTime);
    String periodFormat = this.resourceHelper.getString(R.string.e9);
    this.periodText.setText(String.format(periodFormat, dateRange.first, dateRange.second));
    this.emptyView = PluginInstance.findView(this, R.id.bl);
    ArrayList statData = new ArrayList();
    // Statistic fields: an amount-present flag (1 or 0), a constant 0, year and month concatenated
    // with no separator or padding, and the amount.
    String amountFlag = String.valueOf(!hasAmount ? 0 : 1);
    statData.add(amountFlag);
    statData.add(String.valueOf(0));
    StringBuilder period = new StringBuilder();
    period.append(String.valueOf(this.billYear)).append(String.valueOf(this.billMonth));
    statData.add(period.toString());
    statData.add(String.valueOf(amount));
    PluginContext pluginContext = PiAlice.getInstance().getPluginContext();
    StatReporter.reportData(pluginContext, 264340, statData, 4);
  }

    /**
     * Derives one of three states. State 0 is used when no address is stored or EmailManager has
     * no entry for it. State 1 is used when the entry's state is -2, and state 2 for any other
     * entry. States 0 and 1 show the action link with a matching prompt, while state 2 hides it.
     * The final local is captured by the click listener, so a tap opens the email page only in
     * states 0 and 1, and each of those reports its own statistic.
     */
    private void bindEmailStatus() {
        final int currentStatus;
        String statusText = null;
        if (TextUtils.isEmpty(this.reminder.account.email)) {
            statusText = this.resourceHelper.getString(R.string.em);
            this.emailStatusText.setText(R.string.ed);
            currentStatus = 0;
        } else {
            EmailInfo emailInfo = EmailManager.getInstance().getEmail(this.reminder.account.email);
            if (emailInfo != null) {
                if (emailInfo.state == -2) {
                    statusText = this.resourceHelper.getString(R.string.en);
                    currentStatus = 1;
                } else {
                    currentStatus = 2;
                }
                this.emailStatusText.setText(R.string.ee);
            } else {
                statusText = this.resourceHelper.getString(R.string.em);
                this.emailStatusText.setText(R.string.ed);
                currentStatus = 0;
            }
        }
        if (currentStatus == 2) {
            // The action link is hidden only when bound.
            this.emailActionText.setVisibility(View.GONE);
        } else {
            this.emailActionText.setVisibility(View.VISIBLE);
            this.emailActionText.setText(statusText);
        }
        // The listener is replaced on every call, so after onResume it follows the newest state.
        this.emailActionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentStatus == 0) {
                    StatReporter.report(PluginInstance.getInstance().getPluginContext(), 264501, 4);
                    EmailManager.getInstance().openEmailPage(CreditConsumeDetailPage.this.mContext, CreditConsumeDetailPage.this.reminder.accountUuid);
                } else if (currentStatus == 1) {
                    StatReporter.report(PluginInstance.getInstance().getPluginContext(), 264504, 4);
                    EmailManager.getInstance().openEmailPage(CreditConsumeDetailPage.this.mContext, CreditConsumeDetailPage.this.reminder.accountUuid);
                }
            }
        });
    }
    /**
     * Runs the query for the reminder's bill type and account between startTime and endTime off
     * the UI thread. A new adapter is built on each call, so repeated calls from onResume replace
     * the list instead of appending to it.
     */
    private void refreshRecords() {
    ((ThreadPoolService)this.pluginInterface.getService(4)).addTask(new Runnable() {
      @Override
      public void run() {
        ArrayList items = new ArrayList();
        BillService billService = BillService.getInstance();
        List<BalanceRecord> records=billService.getBalanceRecords(reminder.billType, reminder.accountUuid, startTime, endTime);
        // Walks from last to first, so the list shows records in reverse of the order BillService
        // returns them.
        for(int index = records.size()-1;index >=0;--index) {
          BalanceRecord record = records.get(index);
          StringBuilder description = new StringBuilder();
          String categoryName = BillUtils.getCategoryName(record.category);
          // The pattern ends in a space; for a time of exactly midnight, removing "00:00" leaves
          // just the month-day part followed by two spaces.
          String dateText = new SimpleDateFormat("M-d HH:mm ").format(Long.valueOf(record.timestamp));
          if(dateText.endsWith("00:00 ")) {
            dateText = dateText.replace("00:00", "");
          }

          description.append(dateText);
          // A non-empty remark becomes the description; otherwise the channel and trade type names
          // are joined in its place.
          if(!TextUtils.isEmpty(record.remark)) {
            description.append(record.remark);
          }
          else {
            description.append(BillUtils.getChannelName(record.channel));
            description.append(BillUtils.getTradeTypeName(record.txnType));
          }

          Drawable icon = resourceHelper.getDrawable(BillUtils.getCategoryIcon(record.category));
          IconTextItemData item = new IconTextItemData(icon, categoryName, description, BillUtils.formatAmount(record.amount));
          item.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseItemData baseItemData, int position) {
              PluginIntent intent = new PluginIntent(19202061);
              // Each listener captures its own record and passes it under "balance_record_info",
              // the key BalanceRecordEditPage reads.
              intent.putExtra("balance_record_info", record);
              PiAlice.getInstance().startPlugin(intent, false);
            }
          });
          items.add(item);
        }

        // Views are touched only inside this posted runnable, which runs on the main looper.
        handler.post(new Runnable() {
          @Override
          public void run() {
            // An empty result hides the list and shows the empty view; a non-empty one does the
            // reverse.
            if(items.size() <= 0) {
              listView.setVisibility(View.GONE);
              emptyView.setVisibility(View.VISIBLE);
            }
            else {
              listView.setVisibility(View.VISIBLE);
              emptyView.setVisibility(View.GONE);
              BaseListAdapter adapter = new BaseListAdapter(mContext, items,  null);
              listView.setAdapter(adapter);
            }

          }
        });
      }
    }, "CreditConsumeDetailPage-RefreshData");
  }

  private int resolveBillPeriod() {
    long billTime;
    // Computed in every case, but used only when there is no bill detail; otherwise the detail's
    // own due time picks the cycle day.
    long dueTime = BillUtils.getDueTimeMillis(this.reminder);
    if(this.billDetail != null) {
      billTime = this.billDetail.dueTime;
    }
    else {
      billTime = dueTime;
    }

    return BillUtils.getCycleDay(this.reminder.account.bankId, billTime);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reloads records and email status each time the page resumes, so edits made on the record
    // page, or a newly linked address, appear on return.
    this.refreshRecords();
    this.bindEmailStatus();
  }

  public BaseTemplate createTemplate() {
    // The bill month is formatted into the title string; the default title background is turned
    // off and the title's parent view gets a resource color instead.
    String title = String.format(this.resourceHelper.getString(R.string.e7), Integer.valueOf(this.billMonth));
    TitleTemplate template = new TitleTemplate(this.mContext, title);
    template.setDefaultBackground(false);
    View titleView = template.getTitleView();
    ViewParent parent = titleView.getParent();
    if(parent != null && parent instanceof View) {
      ((View)parent).setBackgroundColor(this.resourceHelper.getColor(R.color.d));
    }

    return template;
  }

  @Override
  public void onDataChange() {
    if(this.reminder != null) {
      BillService billService = BillService.getInstance();
      this.reminder = billService.getReminder(this.reminder.uuid);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    BillService billService = BillService.getInstance();
    billService.removeListener(this);
  }

  private void finish() {
    this.mActivity.finish();
  }
}
