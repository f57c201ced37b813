/*
 * Shows the repayment history of one card, merging repayment records with repayment plan entries.
 * createTemplate turns loading on, and initViews sets up the list, pinned header and adapter, asks
 * the managers for fresh data and registers for BillService changes. loadRecords runs on a thread
 * pool: it reads the card from the activity's intent, queries both DAOs, merges the two lists by
 * time, labels each record with a month header, then posts to the main looper. The posted code
 * either shows the list or swaps in an empty view. Each onDataChange repeats the whole load, and
 * onDestroy unregisters the listener.
 */
package com.tencent.qqpimsecure.plugin.alice.ui;

import alice.BankRegistry;
import alice.BillService;
import alice.BillUtils;
import alice.CommonUtils;
import alice.CreditRepayManager;
import alice.DataChangeListener;
import alice.PluginInstance;
import alice.RepayDao;
import alice.RepayPlanDao;
import alice.RepayReminderManager;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.tencent.qqpimsecure.plugin.alice.R;
import com.tencent.qqpimsecure.plugin.alice.fg.PiAlice;
import com.tencent.qqpimsecure.plugin.alice.model.WxPlanRepayInfo;
import com.tencent.qqpimsecure.plugin.alice.model.WxRepayInfo;

import java.util.ArrayList;
import java.util.List;

import tcs.LooperHandler;
import tcs.ThreadPoolService;

import uilib.components.BackgroundView;
import uilib.frame.BasePage;
import uilib.frame.BaseTemplate;

public class RepayRecordPage extends BasePage implements DataChangeListener{

    /**
     * Both DAOs are read only inside the background task of loadRecords.
     */
    private RepayDao repayDao;
    private RepayPlanDao planDao;
    /**
     * Bound to the main looper so the posted result can touch views and the adapter.
     */
    private  LooperHandler uiHandler;
    private RepayRecordListView recordList;
    private RepayRecordAdapter recordAdapter;
    private View pinnedHeader;
    private BackgroundView emptyView;
    private PluginInstance helper = PluginInstance.getInstance();
    private uilib.templates.TitleBarTemplate templatePage;

    public RepayRecordPage(Context context) {
        super(context, R.layout.a4);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        recordList = (RepayRecordListView) PluginInstance.findView(this, R.id.d3);
        recordList.setDividerHeight(0);

        repayDao = new RepayDao(PiAlice.getInstance());
        planDao = new RepayPlanDao(PiAlice.getInstance());
        uiHandler = new LooperHandler(Looper.getMainLooper());
        // The result is posted to the main looper. As long as this method runs on the main thread,
        // the adapter below is assigned before the posted update can use it.
        loadRecords();

        // Starts with no items, so the list is empty until the first load posts its merged
        // records.
        recordAdapter = new RepayRecordAdapter(mContext, null);
        recordList.setAdapter(recordAdapter);
        pinnedHeader = helper.inflate(mContext, R.layout.v, recordList, false);
        recordList.setPinnedHeader(pinnedHeader);
        recordList.setOnScrollListener(recordAdapter);

        // These requests refresh the stored data. When BillService notifies this page,
        // onDataChange reloads the list.
        CreditRepayManager.getInstance().requestRepayData();
        RepayReminderManager.getInstance().requestRepayList();
        BillService.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering here stops later data changes from starting loads for a destroyed page.
        BillService.getInstance().removeListener( this );
        super.onDestroy();
    }

    private void loadRecords() {
        ThreadPoolService threadPool = (ThreadPoolService)PiAlice.getInstance().getPluginContext().getService(4);
        threadPool.addTask(new Runnable() {
            @Override
            public void run() {
                // The card tail, bank id and account uuid come from the launching intent.
                // Repayments are matched by tail and bank short name, and plans by account uuid.
                String tail = getActivity().getIntent().getStringExtra("key_card_tail");
                String bankID = getActivity().getIntent().getStringExtra("key_bank_id");
                String uid = getActivity().getIntent().getStringExtra("key_account_uuid");
                String bankName = BankRegistry.getInstance().findById(bankID).shortName;
                final List<WxRepayInfo> repays = repayDao.queryRepays(tail, bankName);
                final List<WxPlanRepayInfo> plans = planDao.queryByAccount(uid);

                // Merge both lists by time, later entries first
                final List<Object> merged = new ArrayList<Object>();
                // Both source lists must already be ordered newest first. On equal times the plan
                // entry goes first. For example, repay times 9, 5 and plan times 7, 5 merge to 9
                // (repay), 7 (plan), 5 (plan), 5 (repay).
                int x = 0, y = 0;
                while( x < repays.size() && y < plans.size()){
                    if( plans.get(y).payTime >= repays.get(x).time ){
                        merged.add(plans.get(y));
                        y++;
                    }else{
                        merged.add( repays.get(x));
                        x++;
                    }
                }

                // Only one of these two loops adds anything: the one for whichever list was not
                // used up by the merge.
                while( x < repays.size() ){
                    merged.add(repays.get(x++));
                }

                while( y < plans.size() ){
                    merged.add(plans.get(y++));
                }

                // Each record's label is computed from its own timestamp, so adjacent records with
                // equal labels form one group in the adapter.
                for(Object item : merged){
                    if( item instanceof WxRepayInfo ){
                        WxRepayInfo info = (WxRepayInfo)item;
                        info.monthHeader = formatRecordDate(info.time);
                    }else if(item instanceof WxPlanRepayInfo){
                        WxPlanRepayInfo info = (WxPlanRepayInfo)item;
                        info.monthHeader = formatRecordDate(info.payTime);
                    }
                }

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Loading was turned on in createTemplate and is cleared whatever the result.
                        templatePage.hideLoading();
                        if( merged.size() > 0 ){
                            recordAdapter.setItems(merged);
                            recordList.setVisibility(View.VISIBLE);
                            // Records after an empty load put the list back in place of the empty
                            // view.
                            if( null != emptyView ) {
                                // The list's parent container goes back in as the content view.
                                // Clearing emptyView lets a later empty load rebuild it.
                                templatePage.setContentView((View) recordList.getParent());
                                emptyView = null;
                            }
                        }else{
                            // The empty view is built and installed when a load finds no records,
                            // and later empty loads keep it.
                            if( null == emptyView ) {
                                emptyView = new BackgroundView(mContext, helper.getString(R.string.d1), null);
                                emptyView.setBackgroundDrawable(R.drawable.fl);
                                templatePage.setContentView(emptyView);
                            }
                        }
                    }
                });
            }
        }, "RepayRecordPage-refreshData");
    }

    @Override
    public BaseTemplate createTemplate() {
        templatePage = new uilib.templates.TitleBarTemplate(mContext, helper.getString(R.string.cu));
        // Loading stays visible until the first posted load result clears it.
        templatePage.showLoading(true);
        return templatePage;
    }

    /**
     * For a record from an earlier month or year, any leading "0" in the month text is dropped and
     * the month suffix string is appended. For example, month text 7 becomes "7" plus that suffix.
     * The current month of the current year gets the fixed label instead.
     */
    private String formatRecordDate(long time){
        String formatedDate = String.valueOf(CommonUtils.getMonthOfYear(time));
        // A record from the current month of this year gets the fixed label instead of a number.
        if( TextUtils.equals(formatedDate, String.valueOf(CommonUtils.getMonthOfYear(System.currentTimeMillis())))
                && BillUtils.getYear(time) == BillUtils.getYear(System.currentTimeMillis())){
            formatedDate = helper.getString(R.string.d3);
        }else{
            if(TextUtils.equals(formatedDate.substring(0, 1),"0"))
            {
                formatedDate = formatedDate.substring(1);
            }
            formatedDate = formatedDate + helper.getString(R.string.d4);
        }

        return  formatedDate;
    }

    @Override
    public void onDataChange() {
        // Every change starts a new background load, and each load posts its own result in the
        // order the loads finish.
        loadRecords();
    }
}
