/*
 * Shows the detail screen for one card repayment reminder: a card header with amounts and an
 * email-binding banner, a month-by-month bill list below it, a title-bar button bar and an
 * overflow menu of actions. The constructor takes the reminder from the launching intent, or looks
 * it up by alarm popup id. onCreate then registers for BillService changes, builds the header,
 * fills it through refreshView and starts loadBillList, which builds rows on a worker thread and
 * posts the adapter back to the main looper. Each data change or edit result re-reads the reminder
 * and runs refreshView and loadBillList again. initHeaderViews needs billList and emailBindLayout
 * from createContentView, and updateButtons needs titleBar from createTemplate, so those must have
 * run before onCreate's setup.
 */
package com.tencent.qqpimsecure.plugin.alice.ui;

import alice.BillService;
import alice.DataChangeListener;
import alice.RepayReminderManager;
import alice.CreditRepayManager;
import alice.BankRegistry;
import alice.AlicePreferences;
import alice.RepayPlanDao;
import alice.EmailManager;
import alice.ReminderDialog;
import alice.ListPopupController;
import alice.BillUtils;
import alice.CommonUtils;
import alice.PluginInstance;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.qqpimsecure.plugin.alice.R;
import com.tencent.qqpimsecure.plugin.alice.fg.PiAlice;
import com.tencent.qqpimsecure.plugin.alice.model.BillDetailInfo;
import com.tencent.qqpimsecure.plugin.alice.model.BillType;
import com.tencent.qqpimsecure.plugin.alice.model.EmailInfo;
import com.tencent.qqpimsecure.plugin.alice.model.ReminderInfo;
import com.tencent.qqpimsecure.plugin.alice.model.WxPlanRepayInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import meri.pluginsdk.PluginContext;
import meri.pluginsdk.PluginIntent;

import tcs.ThreadPoolService;
import tcs.LooperHandler;
import tcs.BaseItemData;
import tcs.MenuItem;
import tcs.IconTextItemData;
import tcs.DimenUtils;
import tcs.ItemViewFactory;
import tcs.StatReporter;

import uilib.components.QButton;
import uilib.components.QDialog;
import uilib.components.QEditText;
import uilib.components.QImageView;
import uilib.components.QLinearLayout;
import uilib.components.QRelativeLayout;
import uilib.components.QTextView;
import uilib.components.ToastHelper;
import uilib.components.item.OnItemClickListener;
import uilib.components.list.ItemViewProvider;
import uilib.components.list.BaseListAdapter;
import uilib.components.list.QListView;
import uilib.frame.BasePage;
import uilib.frame.BaseTemplate;
import uilib.templates.TitleBarTemplate;

public class CreditReminderDetailPage extends BasePage implements DataChangeListener, ListPopupController.ItemSelectListener, View.OnClickListener {

    /**
     * Plugin context captured in the constructor; loadBillList asks it for the thread pool
     * service.
     */
    private PluginContext pluginContext;
    private View cardHeaderView;
    private TitleBarTemplate titleBar;

    /**
     * Overflow popup anchored to the title bar's right button; its entry order fixes the indices
     * handled in onItemSelected.
     */
    private ListPopupController moreMenu;
    private View titleRightButton;
    private QImageView bankLogoImage;
    private QTextView cardTypeText;
    private QTextView cardTailText;
    private QTextView editButton;
    private QTextView totalAmountText;
    private QTextView repaymentDayText;
    private QTextView minimumPaymentText;
    private QTextView dueDateText;
    /**
     * Button references are re-read from the button bar every time updateButtons rebuilds it,
     * because onClick identifies them by reference equality.
     */
    private QButton primaryButton;
    private QButton secondaryButton;
    private QListView billList;
    private ReminderInfo reminder;
    private View emailBindLayout;
    private QTextView emailBindTitleText;
    private QTextView emailBindActionText;
    /**
     * Banner state set by refreshView: 0 when no email is known, 1 when the stored email's state
     * is -2, 2 when bound (banner hidden). onClick only acts on 0 and 1.
     */
    private int emailBindState;
    private QRelativeLayout rootLayout;
    /**
     * Non-null only while the guide overlay is attached; showGuideAnimation adds it once and
     * hideGuide removes it on the next touch.
     */
    private View guideView;
    private PluginInstance resourceHelper = PluginInstance.getInstance();
    /**
     * Main-thread handler, used to hand the finished bill rows from the worker thread to the list
     * and to delay the guide by one second.
     */
    private LooperHandler uiHandler = new LooperHandler(Looper.getMainLooper());

    /**
     * Read from the intent extra; when true, onCreate opens the card number dialog straight away.
     */
    private boolean needAddAccount = false;
    /**
     * Guards against stacking ReminderDialogs; set after show and cleared by the dialog's dismiss
     * listener.
     */
    private boolean popupShowing = false;
    /**
     * Row provider for the bill list adapter; it reports two view types and delegates view
     * creation to ItemViewFactory.
     */
    private ItemViewProvider itemViewProvider = new ItemViewProvider() {
        public int getViewTypeCount() {
            return 2;
        }

        public View createItemView(BaseItemData baseItemData) {
            return ItemViewFactory.createView(mContext, baseItemData);
        }
    };
    private Activity mActivity;
    /**
     * Repayment-plan record chosen by RepayReminderManager from the records of the reminder's
     * detail; it may be null, which onItemSelected checks before changing its state.
     */
    private WxPlanRepayInfo planRecord;

    public CreditReminderDetailPage(Activity activity) {
        super(activity);
        mActivity = activity;
        pluginContext = PiAlice.getInstance().getPluginContext();
        // The parcelable extra takes priority; the popup id is only used to look the reminder up
        // when that extra is missing.
        Intent intent = activity.getIntent();
        if (intent != null) {
            reminder = intent.getParcelableExtra("reminder_info");
            String popupId = intent.getStringExtra("alarm_popup_id");
            if (reminder == null) {
                reminder = BillService.getInstance().getReminder(popupId);
            }
            needAddAccount = intent.getBooleanExtra("need_add_account", false);
        }
        // With no reminder the activity is finished at once, and onCreate's null check then skips
        // every setup step.
        if (reminder == null) {
            finish();
        } else {
            // planRecord is chosen here as well as in refreshView because createContentView's
            // guide check reads it before refreshView first runs.
            List<WxPlanRepayInfo> records = RepayReminderManager.getInstance().getRecordsForDetail(reminder.detail);
            planRecord = RepayReminderManager.getInstance().selectBestRecord(records);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (reminder != null) {
            // Listener registration is undone in both onDestroy and finish.
            BillService.getInstance().addListener(this);
            initHeaderViews();
            refreshView();
            loadBillList();
            // Runs after refreshView so the dialog opens over a filled header.
            if (needAddAccount)
                showCardNumberDialog();
        }
    }

    private void initHeaderViews() {
        // The header is added as a list header view, so the card summary scrolls together with the
        // bill rows.
        View headerView = PluginInstance.getInstance().inflate(mContext, R.layout.m, null);
        billList.addHeaderView(headerView);
        cardHeaderView = PluginInstance.findView(headerView, R.id.an);
        bankLogoImage = (QImageView) PluginInstance.findView(headerView, R.id.u);
        cardTypeText = (QTextView) PluginInstance.findView(headerView, R.id.bo);
        cardTailText = (QTextView) PluginInstance.findView(headerView, R.id.bp);
        editButton = (QTextView) PluginInstance.findView(headerView, R.id.bc);
        editButton.setOnClickListener(this);

        // Both amount blocks reuse the child ids ao and b9, so each lookup is scoped to its own
        // block rather than to the whole header.
        View oweBillLayout = PluginInstance.findView(headerView, R.id.bd);
        totalAmountText = (QTextView) PluginInstance.findView(oweBillLayout, R.id.ao);
        repaymentDayText = (QTextView) PluginInstance.findView(oweBillLayout, R.id.b9);

        View minPayLayout = PluginInstance.findView(headerView, R.id.be);
        minimumPaymentText = (QTextView) PluginInstance.findView(minPayLayout, R.id.ao);
        dueDateText = (QTextView) PluginInstance.findView(minPayLayout, R.id.b9);


        // The banner itself was created in createContentView; only its click handler and text
        // views are wired here.
        emailBindLayout.setOnClickListener(this);
        emailBindTitleText = (QTextView) PluginInstance.findView(emailBindLayout, R.id.bs);
        emailBindActionText = (QTextView) PluginInstance.findView(emailBindLayout, R.id.bt);
    }

    // 异步加载账单列表
    private void loadBillList() {
        // Service 4 is cast to the thread pool; all bill lookups below run off the main thread and
        // touch the list only through uiHandler.
        ThreadPoolService taskExecutor = (ThreadPoolService) pluginContext.getService(4);
        taskExecutor.addTask(new Runnable() {
            @Override
            public void run() {
                int currentYear = BillUtils.getYear(System.currentTimeMillis());
                int currentMonth = BillUtils.getMonth(System.currentTimeMillis());
                final int currentDay = BillUtils.getDayOfMonth(System.currentTimeMillis());

                int startMonth;
                int year;
                int month;
                boolean loaded;
                boolean pay;
                final List<BaseItemData> items = new ArrayList<BaseItemData>();
                // 查找当前账单月份
                long dueTime = BillUtils.getDueTimeMillis(reminder);
                String bankId = reminder.account != null ? reminder.account.bankId : null;
                // Bill-cycle day for the card, used to decide whether the current month's bill has
                // already been cut and to compute month ranges.
                int currentBillDay = BillUtils.getCycleDay(bankId, dueTime);
                // Once today is past the cycle day, the open bill belongs to next month. Example:
                // cycle day 10, today the 15th of December, gives month 1 of the next year.
                if (currentBillDay > 0 &&
                        currentDay > currentBillDay) {
                    currentMonth++;
                    if (currentMonth > 12) {
                        currentYear += 1;
                        currentMonth = 1;
                    }
                }

                // 查找起始查询年月
                long firstTime = AlicePreferences.getInstance().getFirstLoadTime();
                final Calendar date = Calendar.getInstance();
                date.setTimeInMillis(firstTime);
                // Start bound is the first-load month (1-based) minus 2, wrapped into the previous
                // year when it drops below 1. Month 1 gives -1, which wraps to 11 of the year
                // before.
                startMonth = date.get(Calendar.MONTH) + 1;
                startMonth = startMonth - 2;
                int startYear = date.get(Calendar.YEAR);
                if (startMonth < 1) {
                    startMonth = 12 + startMonth;
                    startYear -= 1;
                }
                // 为每个月创建一个标题
                int i = 0;
                // Rows start at the open bill month and walk backwards one month per pass.
                year = currentYear;
                month = currentMonth;
                do {
                    String title;
                    String subTitle = null;
                    float amount = 0;
                    CharSequence amountString = "";
                    final BillDetailInfo billInfo;
                    Pair<Long, Long> beginEndTime;
                    BaseItemData itemData;

                    loaded = false;
                    pay = false;
                    // The first row is the open, not yet issued bill, so it never looks up a bill
                    // detail and always falls through to the balance-sum branch.
                    if (i == 0) {
                        title = String.format(resourceHelper.getString(R.string.eg), month);
                        billInfo = null;
                    } else {
                        title = String.format(resourceHelper.getString(R.string.dy), month);
                        subTitle = String.format(resourceHelper.getString(R.string.dz), year);
                        // The lookup key joins year and month with a dot and no zero padding, so
                        // month 5 produces a key ending in ".5".
                        billInfo = BillService.getInstance().findBillDetail(reminder.billType, reminder.accountUuid, year + "." + month);
                    }
                    // the self-comparison skips NaN amounts
                    if (billInfo != null && billInfo.amount == billInfo.amount) {
                        amount = billInfo.amount;
                        loaded = true;
                        if (BillUtils.isDetailPaid(billInfo))
                            pay = true;
                    }

                    if (loaded) {
                        // The red "still to pay" text is used only for the most recent issued
                        // month (i == 1) when it is unpaid, above 0.001 and not yet due; an
                        // overdue plan replaces it with the plain amount.
                        if (!pay && amount > 0.001f && i == 1 && billInfo.dueTime > System.currentTimeMillis()) {
                            String morePay = String.format(resourceHelper.getString(R.string.eh), BillUtils.formatAmount(amount));
                            SpannableString spannable = new SpannableString(morePay);
                            amountString = spannable;
                            spannable.setSpan(new ForegroundColorSpan(Color.RED), 0, morePay.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            if (BillUtils.isOverdue(planRecord, reminder))
                                amountString = BillUtils.formatAmount(amount);
                        } else {
                            amountString = BillUtils.formatAmount(amount);
                        }
                    } else {
                        // Months without a loaded bill show one of two texts, chosen by whether
                        // the balance summed over that month's range is positive.
                        beginEndTime = BillUtils.getMonthRange(bankId, year, month, currentBillDay);
                        float uncollectedBalance = BillService.getInstance().sumBalance(reminder.billType, reminder.accountUuid,
                                beginEndTime.first, beginEndTime.second);
                        if (uncollectedBalance > 0) {
                            amountString = resourceHelper.getString(R.string.ef);
                        } else {
                            amountString = resourceHelper.getString(R.string.a9);
                        }
                    }

                    if (i == 0) {
                        itemData = new IconTextItemData((Drawable) null, title, null, amountString);
                    } else {
                        itemData = new IconTextItemData((Drawable) null, title, subTitle, amountString);
                    }

                    // Copies the loop variables into finals so each row's click listener keeps its
                    // own year and month.
                    final int billYear = year;
                    final int billMonth = month;

                    itemData.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseItemData baseItemData, int position) {
                            // The detail page receives the reminder, the bill detail (null for the
                            // open month or a month with no detail) and the row's year and month.
                            PluginIntent intent = new PluginIntent(19202062);
                            intent.putExtra("reminder_info", reminder);
                            intent.putExtra("bill_detail_info", billInfo);
                            intent.putExtra("bill_year", billYear);
                            intent.putExtra("bill_month", billMonth);
                            PiAlice.getInstance().startPlugin(intent, false);
                        }
                    });

                    items.add(itemData);

                    i++;
                    // Steps back one month, wrapping January to December of the previous year.
                    month--;
                    if (month < 1) {
                        month = 12;
                        year--;
                    }

                    // The bound is checked after a row is added, so the first row is always
                    // present. Example: open month 3, start bound month 1 of the same year: rows
                    // for 3, 2 and 1 are added, then month 12 of the prior year breaks the loop.
                    if (year < startYear || (year == startYear && month < startMonth)) {
                        break;
                    }
                } while (i < 11);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A fresh adapter is built on each load, replacing the previous rows
                        // entirely.
                        BaseListAdapter adapter = new BaseListAdapter(mContext, items, itemViewProvider);
                        billList.setAdapter(adapter);
                    }
                });
            }
        }, "CreditReminderDetailPage-RefreshData");
    }

    private void refreshView() {
        String title = null;
        String actionText = null;
        // 设置卡片标题背景
        List<WxPlanRepayInfo> records = RepayReminderManager.getInstance().getRecordsForDetail(reminder.detail);
        // Re-selected on every refresh because the plan records may have changed since the
        // constructor ran.
        planRecord = RepayReminderManager.getInstance().selectBestRecord(records);
        int left = DimenUtils.dpToPx(mContext, 52.5f);
        int right = DimenUtils.dpToPx(mContext, 13f);
        int top = DimenUtils.dpToPx(mContext, 22f);
        int bottom = DimenUtils.dpToPx(mContext, 22f);
        String bankId = null;
        String cardTail = null;
        if (reminder.account != null) {
            bankId = reminder.account.bankId;
            cardTail = reminder.account.cardNumber;
        }
        // Bank entry supplies both the card background and the logo; its padding is applied
        // afterwards.
        BankRegistry.BankEntry defaultBank = BankRegistry.getInstance().findById(bankId);
        cardHeaderView.setBackgroundResource(defaultBank.logoRes);
        bankLogoImage.setImageResource(defaultBank.bannerRes);
        // Padding is set after the background because applying a background drawable can replace
        // the view's padding with the drawable's own.
        cardHeaderView.setPadding(left, top, right, bottom);

        // Credit and debit cards get a type label; any other type hides the label with INVISIBLE,
        // which keeps its space in the layout.
        if (reminder.billType == BillType.CREDITCARD) {
            cardTypeText.setText(R.string.be);
        } else if (reminder.billType == BillType.DEBITCARD) {
            cardTypeText.setText(R.string.bf);
        } else {
            cardTypeText.setVisibility(View.INVISIBLE);
        }
        // An empty or zero card number shows a placeholder tail; otherwise only the trailing group
        // of the number is shown.
        if (BillUtils.isEmptyOrZero(cardTail)) {
            cardTailText.setText(R.string.ah);
        } else {
            cardTailText.setText(BillUtils.getTrailingGroup(cardTail));
        }
        // The edit button shows the masked card number with one background when a number exists,
        // or a prompt with another background when it does not.
        if (reminder.account != null && !TextUtils.isEmpty(reminder.account.cardNumber)) {
            editButton.setText(BillUtils.maskCardNumber(reminder.account.cardNumber));
            editButton.setBackgroundResource(R.drawable.a9);
        } else {
            editButton.setText(R.string.ai);
            editButton.setBackgroundResource(R.drawable.a_);
        }

        // 账户信息
        totalAmountText.setText(BillUtils.getAmountText(reminder));
        repaymentDayText.setText(BillUtils.getEmptyHint(reminder));

        // 最小还款与到期还款
        minimumPaymentText.setText(BillUtils.getRepeatDescription(reminder));
        dueDateText.setText(BillUtils.getTypeTitle(reminder));
        // For a pending plan, the minimum-payment slot shows the plan's bill-day label, or the
        // reminder's due-day label if that is empty; with both empty the texts set just above
        // stay.
        if (BillUtils.isPending(planRecord, reminder)) {
            if (BillUtils.getBillDayLabel(planRecord).length() != 0) {
                minimumPaymentText.setText(BillUtils.getBillDayLabel(planRecord));
                dueDateText.setText(PluginInstance.getInstance().getString(R.string.n));
            } else if (BillUtils.getDueDayLabel(reminder).length() != 0) {
                minimumPaymentText.setText(BillUtils.getDueDayLabel(reminder));
                dueDateText.setText(PluginInstance.getInstance().getString(R.string.n));
            }
        }

        // 邮箱账号绑定
        if (reminder.account == null || TextUtils.isEmpty(reminder.account.email)) {
            // No account or no email: the banner invites binding (state 0).
            title = resourceHelper.getString(R.string.ei);
            actionText = resourceHelper.getString(R.string.ej);
            emailBindState = 0;
        } else {
            EmailInfo emailInfo = EmailManager.getInstance().getEmail(reminder.account.email);
            if (emailInfo != null) {
                // A known email with state -2 shows the second banner text (state 1); any other
                // state counts as bound and hides the banner.
                if (emailInfo.state == -2) {
                    title = resourceHelper.getString(R.string.ek);
                    actionText = resourceHelper.getString(R.string.el);
                    emailBindState = 1;
                } else {
                    emailBindState = 2;
                }
            } else {
                // An email with no stored EmailInfo is treated like no email at all.
                title = resourceHelper.getString(R.string.ei);
                actionText = resourceHelper.getString(R.string.ej);
                emailBindState = 0;
            }
        }
        if (emailBindState == 2) {
            emailBindLayout.setVisibility(View.GONE);
        } else {
            emailBindTitleText.setText(title);
            emailBindActionText.setText(actionText);
            emailBindLayout.setVisibility(View.VISIBLE);
        }
        // 按钮状态
        updateButtons();
    }

    private void updateButtons() {
        // A paid or overdue reminder gets a single disabled button, titled from the reminder type
        // or with a fixed title when the plan is pending.
        if (BillUtils.isPaid(reminder) || BillUtils.isOverdue(planRecord, reminder)) {
            List<MenuItem> itemData = new ArrayList<MenuItem>();
            String title = BillUtils.getTypeDetail(reminder);
            if (BillUtils.isPending(planRecord, reminder))
                title = resourceHelper.getString(R.string.v);
            // Items pass this page as their click listener, so presses arrive in onClick and are
            // matched against primaryButton and secondaryButton.
            itemData.add(new MenuItem(title, 17, this));
            titleBar.getButtonBar().setDataModel(itemData);
            primaryButton = titleBar.getButtonBar().getButton(0);
            primaryButton.setEnabled(false);
        } else {
            // Otherwise two buttons are shown: an enabled status button that opens the confirm
            // dialog, and a repay button handled by the secondary branch of onClick.
            List<MenuItem> itemData = new ArrayList<MenuItem>();
            String title = BillUtils.getTypeSubtitle(reminder);
            itemData.add(new MenuItem(title, 17, this));
            String repay = resourceHelper.getString(R.string.u);
            itemData.add(new MenuItem(repay, 19, this));
            titleBar.getButtonBar().setDataModel(itemData);
            primaryButton = titleBar.getButtonBar().getButton(0);
            secondaryButton = titleBar.getButtonBar().getButton(1);
            primaryButton.setEnabled(true);
        }
    }

    @Override
    protected View createContentView() {
        rootLayout = new QRelativeLayout(mContext);
        // The banner is created here rather than in the header so it stays fixed above the
        // scrolling list at a height of 25dp.
        emailBindLayout = PluginInstance.getInstance().inflate(mContext, R.layout.n, null);
        rootLayout.addView(emailBindLayout, new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(mContext, 25f)));
        billList = new QListView(mContext);
        billList.setEnableElasticityScroll(false);
        RelativeLayout.LayoutParams listLayoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The list is positioned below the view with id bq inside the relative root.
        listLayoutParam.addRule(RelativeLayout.BELOW, R.id.bq);
        rootLayout.addView(billList, listLayoutParam);

        // Days formatted as yyyyMMdd compare lexicographically in calendar order, so compareTo >=
        // 1 means today is a later day than the last guide.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        long lastGuideTime = AlicePreferences.getInstance().getPayGuideLastTime();
        String lastDayStr = sdf.format(new Date(lastGuideTime));
        long nowTime = System.currentTimeMillis();
        String todayStr = sdf.format(new Date(nowTime));
        long dueTime = BillUtils.getDueTimeMillis(reminder);
        long days = BillUtils.daysSinceBillDay(reminder.account != null ? reminder.account.bankId : null, dueTime, nowTime);
        // The guide shows only if it has been shown fewer than 5 times, not yet today, within 0 to
        // 14 days of the bill day, and the reminder is neither paid nor overdue.
        if (AlicePreferences.getInstance().getPayGuideCount() < 5 && todayStr.compareTo(lastDayStr) >= 1 && days >= 0 && days <= 14
                && !BillUtils.isPaid(reminder) && !BillUtils.isOverdue(planRecord, reminder)) {
            int count = AlicePreferences.getInstance().getPayGuideCount();
            // Count and timestamp are stored before the delayed show, so reopening the page the
            // same day will not schedule it again.
            AlicePreferences.getInstance().setPayGuideCount(count + 1);
            AlicePreferences.getInstance().setPayGuideLastTime(Long.valueOf(nowTime));
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showGuideAnimation();
                }
            }, 1000);
        }
        return rootLayout;
    }

    public BaseTemplate createTemplate() {
        String title = resourceHelper.getString(R.string.a4);
        TitleBarTemplate template = new TitleBarTemplate(mContext, title, null);
        // The right button is this page's click target; onClick opens moreMenu when it is pressed.
        template.setRightButtonVisible(true);
        template.setButtonBarEnabled(true);
        template.setRightButtonImage(R.drawable.z);
        template.setRightButtonClickListener(this);
        titleRightButton = template.getRightButton();
        // Colours the title view's parent so the bar background matches the page.
        ViewParent rootView = template.getTitleView().getParent();
        if (rootView != null && rootView instanceof View) {
            ((View) rootView).setBackgroundColor(resourceHelper.getColor(R.color.d));
        }
        List<String> items = new ArrayList<String>();
        items.add(resourceHelper.getString(R.string.a6));
        items.add(resourceHelper.getString(R.string.a8));
        items.add(resourceHelper.getString(R.string.a7));
        // The fourth entry, index 3 in onItemSelected, exists only when the plugin check passes.
        if (CommonUtils.isPluginReady()) {
            items.add("切换还款状态");
        }
        moreMenu = new ListPopupController(mContext, titleRightButton, items);
        moreMenu.setItemListener(this);
        // Kept so updateButtons can rebuild the button bar later.
        titleBar = template;
        return template;
    }

    private void toggleRepayStatus() {
        BillService billService = BillService.getInstance();
        // Flips the paid flag through BillService; stats are reported only when marking as paid.
        if (BillUtils.isPaid(reminder)) {
            if (reminder.detail == null)
                new BillDetailInfo(reminder.billType, reminder.accountUuid);
            billService.setReminderPaid(reminder, false);
        } else {
            StatReporter.report(resourceHelper.getPluginContext(), 263171, 4);
            StatReporter.reportWithParam(resourceHelper.getPluginContext(), 263189, reminder.billType.name(), 4);
            billService.setReminderPaid(reminder, true);
        }
    }

    /**
     * Opens the repayment flow with the card number, bank short name and bill amount; without an
     * account both strings stay empty.
     */
    private void startRepayment() {
        StatReporter.report(resourceHelper.getPluginContext(), 263173, 4);
        String tail = "";
        String bankShortName = "";
        if (reminder.account != null) {
            tail = reminder.account.cardNumber;
            bankShortName = BankRegistry.getInstance().findById(reminder.account.bankId).shortName;
        }
        float amount = BillUtils.getBillAmount(reminder);
        CreditRepayManager.getInstance().openRepayment(tail, bankShortName, amount);
    }

    /**
     * Handles the ReminderDialog result: 1 opens the repayment flow like startRepayment, 2 opens
     * the repay page with a tracking query string, other values do nothing.
     */
    private void onPopupItemClick(int action) {
        String tail = "";
        String bankShortName = "";
        if (reminder.account != null) {
            tail = reminder.account.cardNumber;
            bankShortName = BankRegistry.getInstance().findById(reminder.account.bankId).shortName;
        }
        float money = BillUtils.getBillAmount(reminder);
        switch (action) {
            case 1:
                StatReporter.report(resourceHelper.getPluginContext(), 264857, 4);
                CreditRepayManager.getInstance().openRepayment(tail, bankShortName, money);
                break;
            case 2:
                StatReporter.report(resourceHelper.getPluginContext(), 264856, 4);
                RepayReminderManager.getInstance().openRepayPage(reminder, 0, "stat_data=FMlctW039000004" + "&ADTAG=ACT.SJGJ.YYHK.SGXQHKAN");
                break;
        }
    }

    private void openEditReminder() {
        StatReporter.report(resourceHelper.getPluginContext(), 263172, 4);
        // Request code 100 brings the edited reminder back through onActivityResult; the bill type
        // is passed as its ordinal.
        PluginIntent intent = new PluginIntent(19202052);
        intent.putExtra("bill_type", reminder.billType.ordinal());
        intent.putExtra("reminder_info", reminder);
        PiAlice.getInstance().startPlugin(intent, 100, false);
    }

    /**
     * Deletion goes through BillService; showDeleteDialog finishes the page right after.
     */
    private void deleteReminder() {
        StatReporter.report(resourceHelper.getPluginContext(), 263174, 4);
        BillService.getInstance().deleteReminder(reminder);
    }

    /**
     * Opens the card detail page keyed by account uuid, passing card number and bank id, which are
     * null when there is no account.
     */
    private void openCardDetail() {
        StatReporter.report(resourceHelper.getPluginContext(), 263175, 4);
        String accountUuid = reminder.accountUuid;
        String bankId = null;
        String cardTail = null;
        if (reminder.account != null) {
            bankId = reminder.account.bankId;
            cardTail = reminder.account.cardNumber;
        }
        PluginIntent intent = new PluginIntent(19202053);
        intent.putExtra("key_account_uuid", accountUuid);
        intent.putExtra("key_card_tail", cardTail);
        intent.putExtra("key_bank_id", bankId);
        PiAlice.getInstance().startPlugin(intent, false);
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view identity: title right button, email banner, edit button,
        // then the button bar buttons.
        if (v == titleRightButton) {
            moreMenu.show();
        } else if (v == emailBindLayout) {
            // Both banner states open the email page for the account; a bound email (state 2) has
            // a hidden banner and no action.
            if (emailBindState == 0) {
                StatReporter.report(PluginInstance.getInstance().getPluginContext(), 264500, 4);
                EmailManager.getInstance().openEmailPage(mContext, reminder.accountUuid);
            } else if (emailBindState == 1) {
                StatReporter.report(PluginInstance.getInstance().getPluginContext(), 264503, 4);
                EmailManager.getInstance().openEmailPage(mContext, reminder.accountUuid);
            }
        } else {
            if (v == editButton)
                openEditReminder();
            if (v == primaryButton) {
                showConfirmRepayDialog();
            } else if (v == secondaryButton) {
                StatReporter.report(PluginInstance.getInstance().getPluginContext(), 264855, 4);
                // The repay button stops if the account check fails; a null account skips the card
                // number dialog and goes straight to the popup menu.
                if (!BillUtils.checkAccountValid(mContext, reminder.account))
                    return;
                boolean needShowNumberDialog = reminder.account != null && BillUtils.isEmptyOrZero(reminder.account.cardNumber);
                if (needShowNumberDialog) {
                    // The number dialog is shown only when the card number is empty or zero and
                    // the account passes the configuration check.
                    if (BillUtils.checkAccountConfigured(mContext, reminder.account)) {
                        showCardNumberDialog();
                    }
                } else {
                    showPopupMenu();
                }
            }
        }
    }

    /**
     * Asks for a card number, saves it to the account and then starts repayment; also opened from
     * onCreate when the intent requested it.
     */
    private void showCardNumberDialog() {
        final QDialog dialog = new QDialog(mContext);
        dialog.setTitle(resourceHelper.getString(R.string.ap));
        QLinearLayout content = new QLinearLayout(mContext);
        int padding = DimenUtils.dpToPx(mContext, 10f);
        content.setPadding(padding, 0, padding, 0);
        content.setOrientation(LinearLayout.VERTICAL);

        QTextView hintText = new QTextView(mContext, "F_Pop_Up_Detail");
        hintText.setText(resourceHelper.getString(R.string.aq));
        content.addView(hintText);

        final QEditText cardNumberText = new QEditText(mContext);
        cardNumberText.setInputType(InputType.TYPE_CLASS_NUMBER);
        cardNumberText.setHint(resourceHelper.getString(R.string.ar));
        cardNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.dpToPx(mContext, 16));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DimenUtils.dpToPx(mContext, 13f);
        content.addView(cardNumberText, layoutParams);

        final QButton confirmButton = new QButton(mContext, 19);
        confirmButton.setText(resourceHelper.getString(R.string.as));
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DimenUtils.dpToPx(mContext, 13f);
        content.addView(confirmButton, layoutParams);
        confirmButton.setEnabled(false);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = cardNumberText.getText().toString();
                // Spaces and dashes are stripped before validation, while the enable rule below
                // counts the raw text.
                number = number.replace(" ", "");
                number = number.replace("-", "");
                // Only numbers longer than 4 digits are validated. Example: "1234" skips
                // isValidCardNumber and is saved as is, while a longer number that fails it keeps
                // the dialog open and shows a toast.
                if (!TextUtils.isEmpty(number) && number.length() > 4 && !CommonUtils.isValidCardNumber(number)) {
                    resourceHelper.getString(R.string.b_);
                    ToastHelper.show(mContext, resourceHelper.getString(R.string.at));
                } else {
                    reminder.account.cardNumber = number;
                    // The account is saved before starting repayment so the flow sees the new
                    // number; the dialog closes afterwards.
                    BillService.getInstance().saveAccount(reminder.account, true);
                    StatReporter.report(resourceHelper.getPluginContext(), 264765, 4);
                    startRepayment();
                    dialog.cancel();
                }
            }
        });

        dialog.setContentView(content);
        cardNumberText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Confirm is enabled once the raw text reaches 4 characters, counting any spaces
                // or dashes.
                if (s.length() >= 4) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        dialog.show();
    }

    private void showConfirmRepayDialog() {
        final QDialog dialog = new QDialog(mContext);
        dialog.setTitle(R.string.an);
        dialog.setMessage(R.string.ao);
        // Confirming flips the paid flag first, so updateButtons and loadBillList run against the
        // new state.
        dialog.setPositiveButton(R.string.g, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleRepayStatus();
                updateButtons();
                loadBillList();
                StatReporter.report(resourceHelper.getPluginContext(), 264764, 4);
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
    public boolean onItemSelected(int index) {
        // Indices follow the menu entry order built in createTemplate.
        switch (index) {
            case 0:
                openEditReminder();
                break;
            case 1:
                openCardDetail();
                break;
            case 2:
                showDeleteDialog();
                break;
            case 3:
                // Index 3 toggles the plan state: any state other than 5 becomes 5, and 5 becomes
                // 6; nothing happens without a plan record.
                if (CommonUtils.isPluginReady()) {
                    if (planRecord != null) {
                        if (planRecord.state != 5) {
                            setPlanState(planRecord, 5);
                        } else {
                            setPlanState(planRecord, 6);
                        }
                    }
                }
                break;
            default:
                break;
        }
        // Always reports the selection as handled, including unknown indices.
        return true;
    }

    private void showDeleteDialog() {
        final QDialog dialog = new QDialog(mContext);
        dialog.setTitle(R.string.aj);
        dialog.setMessage(R.string.ak);
        dialog.setPositiveButton(R.string.g, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteReminder();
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
        switch (requestCode) {
            case 100:
                // Only a successful edit replaces the reminder with the returned one and rebuilds
                // the header and bill list.
                if (resultCode == Activity.RESULT_OK) {
                    reminder = data.getParcelableExtra("reminder_info");
                    refreshView();
                    loadBillList();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDataChange() {
        // Re-reads the reminder by uuid so the page shows the stored copy, then rebuilds header
        // and list.
        if (reminder != null) {
            reminder = BillService.getInstance().getReminder(reminder.uuid);
            refreshView();
            loadBillList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BillService.getInstance().removeListener(this);
    }

    /**
     * Removes the listener before finishing, since finishing may happen from the constructor or
     * after deletion.
     */
    private void finish() {
        BillService.getInstance().removeListener(this);
        mActivity.finish();
    }

    private void showGuideAnimation() {
        // Builds the overlay at most once while it is attached, placed bottom-right with a 20dp
        // bottom margin.
        if (guideView == null) {
            guideView = PluginInstance.getInstance().inflate(mContext, R.layout.a0, null);
            RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layout.bottomMargin = DimenUtils.dpToPx(mContext, 20f);
            rootLayout.addView(guideView, layout);

            final ImageView iconView = guideView.findViewById(R.id.cj);
            if (iconView != null) {
                // The icon slides in from one own width to the right over 500 ms.
                TranslateAnimation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
                slideIn.setDuration(500);
                slideIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The follow-up bounce drops from 5dp above into place in 250 ms; a repeat
                        // count of 1 plays it twice.
                        TranslateAnimation bounce = new TranslateAnimation(0.0f, 0.0f,
                                -DimenUtils.dpToPx(mContext, 5), 0.0f);
                        bounce.setDuration(250);
                        bounce.setRepeatCount(1);
                        iconView.startAnimation(bounce);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                iconView.startAnimation(slideIn);
            }
        }
    }

    /**
     * Detaches the overlay and clears the field so a later showGuideAnimation could build it
     * again.
     */
    private void hideGuide() {
        if (guideView != null) {
            rootLayout.removeView(guideView);
            guideView = null;
        }
    }

    private void showPopupMenu() {
        if(!popupShowing) {
            ReminderDialog dialog = new ReminderDialog(mContext, reminder,
                    new ReminderDialog.OnResultListener() {
                        @Override
                        public void onResult(int result) {
                            // The dialog's result code is passed to onPopupItemClick.
                            onPopupItemClick(result);
                        }
                    });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    popupShowing = false;
                }
            });
            dialog.show();
            // Set after show; the dismiss listener clears it, allowing the popup to open again.
            popupShowing = true;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch removes the guide, and the event is still passed on to the page.
        hideGuide();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Mutates the record in place, saves it through RepayPlanDao, then lets RepayReminderManager
     * react to the update.
     */
    private void setPlanState(WxPlanRepayInfo info, int state) {

        RepayPlanDao repayPlanDao = new RepayPlanDao(PiAlice.getInstance());
        info.state = state;
        repayPlanDao.save(info, false);
        RepayReminderManager.getInstance().handleRepayUpdate(info);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
