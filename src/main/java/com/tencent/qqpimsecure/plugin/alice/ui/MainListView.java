/*
 * Hosts the bill list: it builds row models on a pool thread and hands them to the adapter on the
 * main looper. On construction it registers as a BillService data listener, builds the rows once
 * at once and again when loadRecentBills calls back. Each later onDataChange runs the same
 * refreshData path. Before the agreement is accepted, rows come from buildTypeItems, one per bill
 * category; afterwards they come from buildReminderItems, one per reminder, grouped credit card
 * first, then debit card, then the rest. An empty result becomes a single placeholder row, and
 * onDestroy unregisters the listener.
 */
package com.tencent.qqpimsecure.plugin.alice.ui;

import alice.AlicePreferences;
import alice.PluginInstance;
import alice.BillService;
import alice.BillUtils;
import alice.DataChangeListener;
import alice.RepayReminderManager;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.tencent.qqpimsecure.plugin.alice.R;
import com.tencent.qqpimsecure.plugin.alice.fg.PiAlice;
import com.tencent.qqpimsecure.plugin.alice.model.BalanceRecord;
import com.tencent.qqpimsecure.plugin.alice.model.BillDetailInfo;
import com.tencent.qqpimsecure.plugin.alice.model.BillPayOffInfo;
import com.tencent.qqpimsecure.plugin.alice.model.BillType;
import com.tencent.qqpimsecure.plugin.alice.model.ReminderInfo;
import com.tencent.qqpimsecure.plugin.alice.model.ReminderTag;
import com.tencent.qqpimsecure.plugin.alice.model.WxPlanRepayInfo;

import java.util.ArrayList;
import java.util.List;

import tcs.BaseItemData;
import tcs.DimenUtils;
import tcs.LooperHandler;
import tcs.StatReporter;
import tcs.ThreadPoolService;

import uilib.components.list.BaseListAdapter;
import uilib.components.list.ItemViewProvider;
import uilib.components.list.QListView;

public class MainListView extends QListView implements DataChangeListener {
    private PluginInstance resManager;
    private meri.pluginsdk.PluginContext pluginContext;
    private LooperHandler uiHandler;

    /**
     * Filled only from the main thread, via uiHandler, once a background build finishes.
     */
    ItemAdapter adapter;

    /**
     * Written by the worker in refreshData and read through getHasData. It stays false before the
     * first build completes and while the placeholder row is shown.
     */
    private boolean hasData = false;

    private Context mContext;

    public MainListView(Context context) {
        super(context);
        mContext = context;
        initViews();
    }

    public MainListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
    }

    private void initViews() {
        resManager = PluginInstance.getInstance();
        pluginContext = PiAlice.getInstance().getPluginContext();
        uiHandler = new LooperHandler(Looper.getMainLooper());
        // The 30dp blank footer is added as not selectable, so it only adds space below the last
        // row.
        View footerSpace = new View(mContext);
        footerSpace.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(mContext, 30.0F)));
        addFooterView(footerSpace, null, false);

        // The adapter starts empty, and rows appear once the first refreshData posts its result.
        List<BaseItemData> mocks = new ArrayList<>();
        adapter = new ItemAdapter(mContext, mocks, null);
        this.setAdapter(adapter);
        // Registering before the first refresh means a data change that arrives during startup
        // still triggers a rebuild.
        BillService.getInstance().addListener(this);
        refreshData();
        // The callback ignores its arguments and rebuilds the list from BillService's current
        // state.
        BillService.getInstance().loadRecentBills(new BillService.BillCallback() {
            @Override
            public void onQueryResult(int result, List<BillDetailInfo> details,
                                      List<BalanceRecord> balanceRecords, List<BillPayOffInfo> payOffInfos) {
                refreshData();
            }
        });
        StatReporter.report(resManager.getPluginContext(), 263159, 4);
    }

    /**
     * The build runs as a named task on the ThreadPoolService taken from the plugin context. Only
     * the final adapter update is posted to the main looper.
     */
    private void refreshData() {
        ((ThreadPoolService) pluginContext.getService(4)).addTask(new Runnable() {
            @Override
            public void run() {
                final List<BaseItemData> items;
                if(!AlicePreferences.getInstance().isEulaAccepted()){
                    items = buildTypeItems();
                }else {
                    items = buildReminderItems();
                }
                // Both builders return an ArrayList, so the placeholder can be appended in place.
                // The placeholder's cardType is NONE and it has no reminder, so tapping it sends
                // has_reminder_data false or opens the entry page.
                if (items.size() <= 0) {
                    ItemModel itemModel = new ItemModel();
                    itemModel.titleText = resManager.getString(R.string.c0);
                    itemModel.icon = R.drawable.cg;
                    itemModel.labelText = null;
                    itemModel.cardType = BillType.NONE;
                    items.add(itemModel);
                    hasData = false;
                }else{
                    hasData = true;
                }
                // The worker no longer touches items after posting, so the main thread receives a
                // list nothing else writes.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(items);
                    }
                });
                // Clears the tips flag after a refresh. The check avoids a preference write when
                // the flag is already off.
                if(AlicePreferences.getInstance().isMainHbTips()){
                    AlicePreferences.getInstance().setMainHbTips(false);
                }
            }
        }, "MainListView-RefreshData");
    }

    /**
     * Builds rows in the order getReminderTypes returns, with no reminder or label on any row.
     * Types other than those in the switch are skipped.
     */
    private ArrayList<BaseItemData> buildTypeItems() {
        List<BillType> types = BillService.getInstance().getReminderTypes();
        ArrayList<BaseItemData> items = new ArrayList<>();
        boolean hasFirst = false;
        for(BillType type : types){
            ItemModel itemModel = new ItemModel();
            itemModel.cardType = type;
            itemModel.time = 0;
            itemModel.labelText = null;
            // Water, electricity, gas and custom share one row, added for the first of them met.
            // Other types get no row.
            switch(type){
                case CREDITCARD:{
                    itemModel.titleText = resManager.getString(R.string.bx);
                    itemModel.icon = R.drawable.d0;
                    items.add(itemModel);
                }break;
                case MORTGAGE:{
                    itemModel.titleText = resManager.getString(R.string.bz);
                    itemModel.icon = R.drawable.d4;
                    items.add(itemModel);
                }break;
                case WATERSERVICE:
                case ELECTRICITYSERVICE:
                case GASSERVICE:
                case CUSTOM:{
                    // The shared row keeps the cardType of the first utility type met. For
                    // example, [GASSERVICE, CREDITCARD, WATERSERVICE] yields the utility row typed
                    // GASSERVICE, then the credit card row.
                    if(!hasFirst){
                        hasFirst = true;
                        itemModel.titleText = resManager.getString(R.string.by);
                        itemModel.icon = R.drawable.d5;
                        items.add(itemModel);
                    }
                }break;
            }
        }
        // The category stat is reported only when at least one type exists.
        if(types.size() > 0){
            StatReporter.report(PluginInstance.getInstance().getPluginContext(), 263243, 4);
        }
        return items;
    }

    /**
     * Walks the reminders from last to first, so before grouping the rows run in reverse of
     * getAllReminders' order. sortByCardType then keeps that order inside each group. Each row
     * carries the best plan record selected for its detail, which feeds the overdue check here and
     * the pending check in MainListItem.
     */
    private List<BaseItemData> buildReminderItems() {
        List<ReminderInfo> list = BillService.getInstance().getAllReminders();
        List<BaseItemData> items = new ArrayList<>();
        ArrayList<String> typeNames = new ArrayList<>();
        for (int i = list.size() - 1; i >= 0; i--) {
            ReminderInfo reminderInfo = list.get(i);
            List<WxPlanRepayInfo> planRecords = RepayReminderManager.getInstance().getRecordsForDetail(reminderInfo.detail);
            WxPlanRepayInfo planRecord = RepayReminderManager.getInstance().selectBestRecord(planRecords);
            ItemModel model = new ItemModel();
            model.planRecord = planRecord;
            model.reminder = reminderInfo;
            model.titleText = BillUtils.getFullTitle(reminderInfo);
            model.cardType = reminderInfo.billType;

            float amount = BillUtils.getBillAmount(reminderInfo);
            long date = BillUtils.getDueTimeMillis(reminderInfo);

            switch (reminderInfo.billType){
                case DEBITCARD:{
                    // Debit rows show the balance sum for the current calendar month, bounded by
                    // range.first and range.second. The sum is shown only when it is above zero,
                    // and no countdown label is set.
                    Pair<Long , Long> range = BillUtils.getMonthRangeByYearMonth(BillUtils.getYear(System.currentTimeMillis()) , BillUtils.getMonth(System.currentTimeMillis()));
                    float total = BillService.getInstance().sumBalance(reminderInfo.billType , reminderInfo.accountUuid , range.first , range.second);
                    // total == total skips NaN
                    if(total == total && total > 0){
                        model.amountText = resManager.getString(R.string.bw) + BillUtils.formatAmount(total);
                    }
                }break;
                default:{
                    // Paid or overdue bills show a status text and no countdown. The plan
                    // record feeds the overdue check.
                    if(BillUtils.isPaid(reminderInfo) || BillUtils.isOverdue(planRecord , reminderInfo)){
                        model.amountText = resManager.getString(R.string.bt);
                        model.labelText = null;
                    }else{
                        // Amounts of 0.001 or less count as no amount and leave amountText unset,
                        // so MainListItem shows the title alone.
                        if (amount == amount && amount > 0.001f) {
                            model.amountText = resManager.getString(R.string.bq) + BillUtils.formatAmount(amount);
                            // Days 0 and 1 get fixed words with one value string, and other counts
                            // show the number with another. For example, 5 days gives label "5" in
                            // grey. Both 2 days and 0 days are red, because the grey colour needs
                            // days above 2.
                            int days = BillUtils.daysUntilDate(date);
                            if (days == 0) {
                                model.labelText = resManager.getString(R.string.d7);
                                model.valueText = resManager.getString(R.string.c7);
                            } else if (days == 1) {
                                model.labelText = resManager.getString(R.string.d8);
                                model.valueText = resManager.getString(R.string.c7);
                            } else {
                                model.labelText = String.valueOf(days);
                                model.valueText = resManager.getString(R.string.c6);
                            }

                            if (days > 2) {
                                model.labelColor = Color.parseColor("#4D4D4D");
                            } else {
                                model.labelColor = Color.parseColor("#CC0000");
                            }
                        } else {
                            model.labelText = null;
                        }
                    }
                }break;
            }
            // time holds the due date for every row, including debit rows that show no date.
            model.time = date;
            model.icon = BillUtils.getReminderIcon(reminderInfo);
            items.add(model);
            typeNames.add(reminderInfo.billType.name());
        }

        // Reports the reminder count and the list of type names, one entry per reminder, before
        // grouping.
        StatReporter.reportValue(PluginInstance.getInstance().getPluginContext(), 263161, list.size(), 4);
        StatReporter.reportData(PluginInstance.getInstance().getPluginContext(), 263186, typeNames , 4);
        if(list.size() > 0){
            StatReporter.report(PluginInstance.getInstance().getPluginContext(), 263158, 4);
        }
        return sortByCardType(items);
    }

    /**
     * Performs a stable three-way grouping: credit card first, then debit card, then all others,
     * each group keeping its input order. For example, [MORTGAGE, DEBITCARD, CREDITCARD,
     * GASSERVICE] becomes [CREDITCARD, DEBITCARD, MORTGAGE, GASSERVICE]. The creditCard list is
     * reused as the result, and an empty input is returned as is.
     */
    private List<BaseItemData> sortByCardType(List<BaseItemData> datas){
        if(datas.size() > 0){
            ArrayList<BaseItemData> creditCard = new ArrayList<>();
            ArrayList<BaseItemData> debitCard = new ArrayList<>();
            ArrayList<BaseItemData> otherCard = new ArrayList<>();
            for(BaseItemData data : datas){
                ItemModel itemModel = (ItemModel)data;
                if(itemModel.cardType == BillType.CREDITCARD){
                    creditCard.add(data);
                }else if(itemModel.cardType == BillType.DEBITCARD){
                    debitCard.add(data);
                }else{
                    otherCard.add(data);
                }
            }
            creditCard.addAll(debitCard);
            creditCard.addAll(otherCard);
            return creditCard;
        }
        return datas;
    }

    @Override
    public void onDestroy() {
        boolean hasNew = false;
        for(BaseItemData data : adapter.getItems()) {
            ItemModel model = (ItemModel)data;
            if(model.reminder != null  && model.reminder.reminderTag == ReminderTag.NEW) {
                hasNew = true;
                break;
            }
        }
        if(hasNew) {
            BillService.getInstance().resetReminderTips();
        }
        BillService.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onDataChange() {
        refreshData();
    }

    public boolean getHasData(){
        return hasData;
    }

    /**
     * Holds the row data produced by both builders. Unset fields stay null or 0, and MainListItem
     * treats a null reminder as a type or placeholder row. The constructor passes a fixed item
     * type code to BaseItemData.
     */
    class ItemModel extends BaseItemData {
        public String titleText;
        public int icon;
        public String labelText;
        public String valueText;
        public String amountText;
        public int labelColor;
        public long time;
        public ReminderInfo reminder;
        public BillType cardType;
        public WxPlanRepayInfo planRecord;

        protected ItemModel() {
            super((short) 247);
        }
    }

    private class ItemAdapter extends BaseListAdapter {
        public ItemAdapter(Context context, List<BaseItemData> datas, ItemViewProvider dataGetter) {
            super(context, datas, dataGetter);
        }

        @Override
        public View getView(int position, View reuseView, ViewGroup parent) {
            if (reuseView == null) {
                reuseView = new MainListItem(mContext);
            }
            ((MainListItem) reuseView).updateModel((ItemModel) this.getItem(position));
            return reuseView;
        }
    }
}
