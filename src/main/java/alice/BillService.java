/*
 * Turns parsed bill messages from SMS and email into stored accounts, bills, reminders and balance
 * records, and serves lookups and edits over those stores. Load, parse-result and sync requests
 * are wrapped as Messages with what codes 100 to 105. They are handed to postDelayed under a fresh
 * requestCounter key, and onMessage(Object) carries each one out; every parse path ends in
 * processParsedBills. Callback results and change notifications go through a Handler on the main
 * looper. init creates the single instance and then registers the broadcast and message listeners
 * and sets up sync, destroy undoes this in reverse order, and getInstance throws until init has
 * run.
 */
package alice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.tencent.qqpimsecure.plugin.alice.model.BalanceRecord;
import com.tencent.qqpimsecure.plugin.alice.model.BillAccountInfo;
import com.tencent.qqpimsecure.plugin.alice.model.BillDetailInfo;
import com.tencent.qqpimsecure.plugin.alice.model.BillPayOffInfo;
import com.tencent.qqpimsecure.plugin.alice.model.BillStatus;
import com.tencent.qqpimsecure.plugin.alice.model.BillType;
import com.tencent.qqpimsecure.plugin.alice.model.EmailInfo;
import com.tencent.qqpimsecure.plugin.alice.model.ExpenseCategory;
import com.tencent.qqpimsecure.plugin.alice.model.ReminderInfo;
import com.tencent.qqpimsecure.plugin.alice.model.ReminderStatus;
import com.tencent.qqpimsecure.plugin.alice.model.RepeatType;
import com.tencent.qqpimsecure.plugin.alice.model.SmsParseResult;
import com.tencent.qqpimsecure.plugin.alice.model.TransactionType;
import com.tencent.qqpimsecure.plugin.alice.model.WxRepayInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import meri.pluginsdk.PluginContext;
import meri.service.aresengine.model.SmsEntity;

import tcs.BroadcastDispatcher;
import tcs.LoginStateProvider;
import tcs.LooperHandler;
import tcs.StatReporter;

/**
 * Central service for bills, balance records and reminders. Load and sync requests are queued as
 * Messages and run in onMessage; results and change notifications are posted to the main
 * looper.
 */
public class BillService extends LooperWorker implements SmsParseListener, BroadcastDispatcher.BroadcastListener, BroadcastDispatcher.MessageListener {
    /**
     * Listeners are held weakly, so registering does not keep a listener alive. Entries whose
     * referent has been collected are skipped when notifying, and no code here removes them from
     * the list.
     */
    private ArrayList<WeakReference<DataChangeListener>> listeners = new ArrayList();
    private final BalanceRecordStore balanceStore;
    private final BillAccountStore accountStore;
    /**
     * Set up by init through setupSync, shut down by destroy, and handed a Bundle for every sync
     * request in case 104.
     */
    private final SyncDispatcher aliceSyncManager;
    private final BillDetailDao billStore;
    private final ReminderDao reminderStore;
    /**
     * Bound to the main looper, so BillCallback results and onDataChange calls run on the main
     * thread whichever thread queued the work.
     */
    private final Handler mHandler;
    private final EmailDao messageStore;
    private final PluginContext context;

    /**
     * Receives the three result lists of a load request on the main looper. requestId is the first
     * element of the Pair returned by syncController, not the requestCounter key used to queue the
     * message.
     */
    public interface BillCallback {

        void onQueryResult(int requestId, List<BillDetailInfo> billDetailInfo, List<BalanceRecord> balanceRecordList, List<BillPayOffInfo> billPayOffInfo);
    }

    /**
     * Read and written only inside the synchronized static methods init, destroy and getInstance.
     */
    private static BillService instance = null;
    /**
     * Gives each posted message its own key through getAndIncrement: the first post uses 0, the
     * next 1, and so on.
     */
    private final AtomicInteger requestCounter;
    /**
     * Source of the parsed SMS results for every load case. This service registers as its
     * listener, so parse results that it pushes arrive through onResult.
     */
    private final SyncController syncController;



    /**
     * The store objects are built before the version check because the migration below queues a
     * load that onMessage later runs against them.
     */
    private BillService(PluginContext context) {
        super(context, "AliceService");
        this.context = context;
        this.mHandler = new LooperHandler(Looper.getMainLooper());
        this.requestCounter = new AtomicInteger(0);
        this.syncController = new SyncController(context);
        this.syncController.addListener(this);
        this.aliceSyncManager = new SyncDispatcher(context);
        this.accountStore = new BillAccountStore(context);
        this.billStore = new BillDetailDao(context);
        this.reminderStore = new ReminderDao(context);
        this.balanceStore = new BalanceRecordStore(context);
        this.messageStore = new EmailDao(context);
        // One-time migration for a stored version below 1. When the EULA is accepted it clears the
        // sync state and queues a full load. The version is raised to 1 either way, so the check
        // never passes again for that stored version.
        if (AlicePreferences.getInstance().getAliceVersion() < 1) {
            if (AlicePreferences.getInstance().isEulaAccepted()) {
                this.syncController.clearSyncState();
                // No callback is passed, so this load only stores data and notifies listeners.
                loadAllBills(null);
            }
            AlicePreferences.getInstance().setAliceVersion(1);
        }
    }

    /**
     * Idempotent: a second call keeps the existing instance and ignores the new context.
     */
    public static synchronized void init(PluginContext context) {
        if (instance == null) {
            instance = new BillService(context);
            // The listeners are registered only after the constructor has finished, so no
            // broadcast or message can reach a half-built service.
            instance.registerBroadcastListener();
            instance.registerMessageListener();
            instance.setupSync();
        }
    }

    /**
     * Teardown runs in reverse order of init. instance is cleared even when it was already null,
     * and getInstance throws again until the next init.
     */
    public static synchronized void destroy() {
        if (instance != null) {
            instance.shutdownSync();
            instance.unregisterMessageListener();
            instance.unregisterBroadcastListener();
        }
        instance = null;
    }

    /**
     * Throws RuntimeException before init and after destroy rather than returning null.
     */
    public static synchronized BillService getInstance() {
        if (instance == null) {
            throw new RuntimeException("You should call init first!!!");
        }
        return instance;
    }

    /**
     * Duplicates are found by identity among live references only, so adding the same listener
     * twice keeps a single entry.
     */
    public void addListener(DataChangeListener listener) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            WeakReference<DataChangeListener> ref = (WeakReference) it.next();
            DataChangeListener current = ref.get();
            if (current != null && current == listener) {
                return;
            }
        }
        this.listeners.add(new WeakReference(listener));
    }

    /**
     * Every live entry identical to listener is removed through the iterator, which avoids a
     * ConcurrentModificationException while walking the list.
     */
    public void removeListener(DataChangeListener listener) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            WeakReference<DataChangeListener> ref = (WeakReference) it.next();
            DataChangeListener current = ref.get();
            if (current != null && current == listener) {
                it.remove();
            }
        }
    }

    /**
     * May be called from any thread. The list is walked when the posted Runnable runs, so a
     * listener added or removed before then is seen in its state at that time.
     */
    public void notifyDataChanged() {
        this.mHandler.post(new Runnable() {
            public void run() {
                Iterator it = BillService.this.listeners.iterator();
                while (it.hasNext()) {
                    WeakReference<DataChangeListener> ref = (WeakReference) it.next();
                    DataChangeListener current = ref.get();
                    if (current != null) {
                        current.onDataChange();
                    }
                }
            }
        });
    }

    private void setupSync() {
        this.aliceSyncManager.setup();
    }

    private void shutdownSync() {
        this.aliceSyncManager.shutdown();
    }

    /**
     * Registers with dispatcher service 8 for event 1054, the only event that onReceive acts on.
     */
    private void registerBroadcastListener() {
        ((BroadcastDispatcher) this.context.getServices().getService(8)).addListener(1054, this);
    }

    private void unregisterBroadcastListener() {
        ((BroadcastDispatcher) this.context.getServices().getService(8)).removeListener(this);
    }

    /**
     * Every other event type is ignored.
     */
    public void onReceive(int eventType, Intent intent) {
        switch (eventType) {
            case 1054:
                handleBroadcast();
                return;
            default:
                return;
        }
    }

    /**
     * The two checks are independent, so one broadcast can queue both a sync with policy 1 and a
     * load delayed by 10 seconds.
     */
    private void handleBroadcast() {
        if (LoginStateProvider.isLoggedIn() && CommonUtils.isSyncTime()) {
            requestSync(1);
        }
        if (LoginStateProvider.isLoggedIn() && AlicePreferences.getInstance().isEulaAccepted() && AlicePreferences.getInstance().isReportSms()) {
            loadBillsDelayed(null);
        }
    }

    /**
     * The tag and what values must match those in unregisterMessageListener, or the listener stays
     * registered after destroy.
     */
    private void registerMessageListener() {
        ((BroadcastDispatcher) this.context.getServices().getService(8)).addMessageListener(267, 17498115, this);
    }

    private void unregisterMessageListener() {
        ((BroadcastDispatcher) this.context.getServices().getService(8)).removeMessageListener(267, 17498115, this);
    }

    /**
     * Public dispatcher callback, separate from the protected onMessage(Object) that carries out
     * queued work. Only what 17498115 acts, and tag and bundle are not read.
     */
    public void onMessage(int tag, int what, Bundle bundle) {
        switch (what) {
            case 17498115:
                scheduleSync();
                return;
            default:
                return;
        }
    }

    /**
     * Same login and sync-time gate as handleBroadcast, but it requests policy 0.
     */
    private void scheduleSync() {
        if (LoginStateProvider.isLoggedIn() && CommonUtils.isSyncTime()) {
            requestSync(0);
        }
    }

    /**
     * Moves parse results from the syncController callback onto the queued path as code 105, so
     * they are stored by processParsedBills through onMessage like every other load.
     */
    @Override
    public void onResult(int requestId, List<SmsParseResult> resultList) {
        Message msg = Message.obtain();
        msg.what = 105;
        msg.arg1 = requestId;
        msg.obj = resultList;
        postDelayed(this.requestCounter.getAndIncrement(), msg, 0);
    }

    public void loadAllBills(BillCallback callback) {
        Message msg = Message.obtain();
        msg.what = 100;
        msg.obj = callback;
        postDelayed(this.requestCounter.getAndIncrement(), msg, 0);
    }

    /**
     * Message.obj holds one object, so the SMS and the callback travel as a two-element array.
     * Case 101 unpacks them in this order.
     */
    public void loadBillFromSms(SmsEntity sms, BillCallback callback) {
        Message msg = Message.obtain();
        msg.what = 101;
        msg.obj = new Object[]{sms, callback};
        postDelayed(this.requestCounter.getAndIncrement(), msg, 0);
    }

    /**
     * Same queueing as the other loads but delayed 10000 ms, that is, 10 seconds.
     */
    public void loadBillsDelayed(BillCallback callback) {
        Message msg = Message.obtain();
        msg.what = 102;
        msg.obj = callback;
        postDelayed(this.requestCounter.getAndIncrement(), msg, 10000);
    }

    public void loadRecentBills(BillCallback callback) {
        Message msg = Message.obtain();
        msg.what = 103;
        msg.obj = callback;
        postDelayed(this.requestCounter.getAndIncrement(), msg, 0);
    }

    /**
     * syncPolicy is passed to the sync manager as "sync_up_policy". Callers here use 1 for
     * broadcasts and 0 for messages.
     */
    public void requestSync(int syncPolicy) {
        // arg1 carries the policy to case 104, which copies it into the sync Bundle.
        Message msg = Message.obtain();
        msg.what = 104;
        msg.arg1 = syncPolicy;
        postDelayed(this.requestCounter.getAndIncrement(), msg, 0);
    }

    /**
     * Nothing is posted when callback is null. The lists handed over are the same instances that
     * processParsedBills filled.
     */
    private void dispatchResult(int requestId, List<BillDetailInfo> billInfoList, List<BalanceRecord> balanceList, List<BillPayOffInfo> payOffList, BillCallback callback) {
        if (callback != null) {
            this.mHandler.post(new Runnable() {
                public void run() {
                    callback.onQueryResult(requestId, billInfoList, balanceList, payOffList);
                }
            });
        }
    }

    /**
     * Every load case (100, 101, 102, 103) builds three fresh lists, runs processParsedBills only
     * when the parse list is non-empty, then dispatches to the callback and notifies listeners
     * even when nothing was found. Case 104 only forwards a sync request and notifies no one.
     */
    @Override
    protected void onMessage(Object message) {
        Message msg = (Message) message;
        long now;
        Pair<Integer, List<SmsParseResult>> result = null;
        List<BillDetailInfo> billDetailList = null;
        List<BalanceRecord> balanceRecordList = null;
        List<BillPayOffInfo> billPayOffList = null;
        BillCallback callback;
        Bundle bundle;
        switch (msg.what) {
            case 100:
                // Start time for the elapsed-time stat reported below.
                now = System.currentTimeMillis();
                long startTime = this.syncController.getLatestTimestamp();
                // A zero latest timestamp means nothing has been loaded before; needsInitialLoad
                // uses the same test. The look-back below is 60 × 86,400,000 = 5,184,000,000 ms.
                if (startTime == 0) {
                    // look back 60 days on the first load
                    startTime = now - 5184000000L;
                }
                // result.first becomes the callback's requestId and result.second the parsed
                // messages. result.second may be null, which the emptiness and size checks below
                // allow for.
                result = this.syncController.querySmsPage(startTime, 600, 10000);
                billDetailList = new ArrayList();
                balanceRecordList = new ArrayList();
                billPayOffList = new ArrayList();
                if (!CommonUtils.isEmpty(result.second)) {
                    processParsedBills(result.second, billDetailList, balanceRecordList, billPayOffList);
                }
                StatReporter.report(this.context.getServices(), 263164, 4);
                // Counts null as zero messages.
                int messageCount = result.second == null ? 0 : result.second.size();
                StatReporter.reportValue(this.context.getServices(), 263166, messageCount, 4);
                // Counts bills plus balance records; payoffs are not included. For example, 3
                // bills and 5 balance records report 8.
                StatReporter.reportValue(this.context.getServices(), 263167, billDetailList.size() + balanceRecordList.size(), 4);
                // Elapsed milliseconds since now, cast to int for the stat value.
                StatReporter.reportValue(this.context.getServices(), 263165, (int) (System.currentTimeMillis() - now), 4);
                callback = (BillCallback) msg.obj;
                dispatchResult(result.first.intValue(), billDetailList, balanceRecordList, billPayOffList, callback);
                notifyDataChanged();
                break;
            case 101:
                // content[0] is the SmsEntity and content[1] the callback, the order that
                // loadBillFromSms packs them in.
                Object[] content = (Object[]) msg.obj;
                Pair<Integer, List<SmsParseResult>> smsRet = this.syncController.querySmsEntity((SmsEntity) content[0], 6000);
                ArrayList results = new ArrayList();
                ArrayList balances = new ArrayList();
                ArrayList payoffs = new ArrayList();
                if (!CommonUtils.isEmpty(smsRet.second)) {
                    processParsedBills(smsRet.second, results, balances, payoffs);
                }
                dispatchResult(smsRet.first.intValue(), results, balances, payoffs, (BillCallback) content[1]);
                notifyDataChanged();
                break;
            case 102:
                // Same pipeline as case 100, but the messages come from syncPendingSms with no
                // time window or stats.
                result = this.syncController.syncPendingSms(6000);
                billDetailList = new ArrayList();
                balanceRecordList = new ArrayList();
                billPayOffList = new ArrayList();
                if (!CommonUtils.isEmpty(result.second)) {
                    processParsedBills(result.second, billDetailList, balanceRecordList, billPayOffList);
                }
                callback = (BillCallback) msg.obj;
                dispatchResult(result.first.intValue(), billDetailList, balanceRecordList, billPayOffList, callback);
                notifyDataChanged();
                break;
            case 103:
                // Same pipeline again, with the messages coming from queryAfter.
                result = this.syncController.queryAfter(6000);
                billDetailList = new ArrayList();
                balanceRecordList = new ArrayList();
                billPayOffList = new ArrayList();
                if (!CommonUtils.isEmpty(result.second)) {
                    processParsedBills(result.second, billDetailList, balanceRecordList, billPayOffList);
                }
                callback = (BillCallback) msg.obj;
                dispatchResult(result.first.intValue(), billDetailList, balanceRecordList, billPayOffList, callback);
                notifyDataChanged();
                break;
            case 104:
                // A fresh Bundle for each request, holding only the policy from arg1.
                bundle = new Bundle();
                bundle.putInt("sync_up_policy", msg.arg1);
                this.aliceSyncManager.onSyncData(bundle);
                break;
            case 105:
                // Results pushed through onResult: the lists are filled only for the storage side
                // effects of processParsedBills, and no callback is called.
                List<SmsParseResult> resultList = (List) msg.obj;
                billDetailList = new ArrayList();
                balanceRecordList = new ArrayList();
                billPayOffList = new ArrayList();
                if (!CommonUtils.isEmpty(resultList)) {
                    processParsedBills(resultList, billDetailList, balanceRecordList, billPayOffList);
                }
                notifyDataChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Works in three phases. It filters the input, then stores an account, an optional email and
     * the state-specific bill or reminder changes for each kept result, and finally builds one
     * query to match state-2 balance records against stored ones. The caller's lists are appended
     * to, never cleared. State 1 adds to results, state 3 may add to payoffs, and state 2 adds to
     * balances.
     */
    public void processParsedBills(List<SmsParseResult> smsParseResults, List<BillDetailInfo> results, List<BalanceRecord> balances, List<BillPayOffInfo> payoffs) {
        // Kept results. accounts below receives exactly one entry per kept result before any
        // branch can skip ahead, so accounts.get(i) always belongs to smsParseResultList.get(i).
        List<SmsParseResult> smsParseResultList = new ArrayList();
        for (SmsParseResult smsParseResult : smsParseResults) {
            if (smsParseResult != null) {
                // Drops null results, empty results, and results without bankId or cardNumber. A
                // state-2 result whose transaction type is NONE is also dropped.
                if (!(smsParseResult.isEmpty || TextUtils.isEmpty(smsParseResult.bankId) || TextUtils.isEmpty(smsParseResult.cardNumber))) {
                    if (smsParseResult.state != 2 || smsParseResult.transactionType != TransactionType.NONE) {
                        smsParseResultList.add(smsParseResult);
                        // One stat is reported per kept result, tagged with its account type name.
                        StatReporter.reportWithParam(this.context.getServices(), 263188, smsParseResult.accountType.name(), 4);
                    }
                }
            }
        }
        // When every result is filtered out, nothing is stored and no timing stat is reported.
        if (smsParseResultList.size() > 0) {
            long startTime = SystemClock.uptimeMillis();
            List<BillAccountInfo> accounts = new ArrayList();
            for (SmsParseResult smsParseResult : smsParseResultList) {
                // The account is saved before its accountId is read for the bill, reminder and
                // balance record below.
                BillAccountInfo billAccountInfo = toAccountInfo(smsParseResult);
                this.accountStore.saveAccount(billAccountInfo, false);
                accounts.add(billAccountInfo);
                // A non-empty email is also stored as an email entry, timestamped with the
                // message's occur time.
                if (!TextUtils.isEmpty(billAccountInfo.email)) {
                    EmailInfo info = new EmailInfo();
                    info.emailAddress = billAccountInfo.email;
                    info.timestamp = smsParseResult.occurTime;
                    this.messageStore.save(info, false);
                }
                BillDetailInfo billDetailInfo;
                // State 1 carries a bill. The bill is saved and returned, and the account's
                // reminder, existing or new, takes the bill's due time and the message's note.
                if (smsParseResult.state == 1) {
                    billDetailInfo = toBillDetail(smsParseResult, billAccountInfo);
                    this.billStore.saveBillDetail(billDetailInfo, false);
                    results.add(billDetailInfo);
                    ReminderInfo reminderInfo = this.reminderStore.findReminder(smsParseResult.accountType, billAccountInfo.accountId, null);
                    if (reminderInfo == null) {
                        reminderInfo = new ReminderInfo(smsParseResult.accountType);
                    }
                    reminderInfo.accountUuid = billAccountInfo.accountId;
                    reminderInfo.remindTime = billDetailInfo.dueTime;
                    reminderInfo.note = smsParseResult.note;
                    this.reminderStore.saveReminder(reminderInfo, false);
                } else {
                    ReminderInfo reminderInfo;
                    // State 2 only makes sure a reminder exists and points at the account. Its
                    // balance record is built in the loop further down.
                    if (smsParseResult.state == 2) {
                        reminderInfo = this.reminderStore.findReminder(smsParseResult.accountType, billAccountInfo.accountId, null);
                        if (reminderInfo == null) {
                            reminderInfo = new ReminderInfo(smsParseResult.accountType);
                        }
                        reminderInfo.accountUuid = billAccountInfo.accountId;
                        this.reminderStore.saveReminder(reminderInfo, false);
                    } else if (smsParseResult.state == 3) {
                        ReminderInfo storedReminder = this.reminderStore.findReminder(smsParseResult.accountType, billAccountInfo.accountId, null);
                        if (storedReminder != null) {
                            long dueTimeMillis = BillUtils.getDueTimeMillis(storedReminder);
                            if (dueTimeMillis > 0) {
                                // The bill month and due time default to the month derived from
                                // the reminder's due time.
                                String yearMonthPayed = BillUtils.buildYearMonth(billAccountInfo.bankId, dueTimeMillis, null);
                                String billMonth = yearMonthPayed;
                                // A parsed bill month other than the literal "1970.1" shifts the
                                // due time by the month offset between the two year-month values.
                                // If that throws, the reminder-derived values are kept.
                                if (!TextUtils.isEmpty(smsParseResult.billMonth)) {
                                    if (!smsParseResult.billMonth.equals("1970.1")) {
                                        try {
                                            // Moves the reminder-based due time by the month gap
                                            // between parts 0 and 1 of each year-month string. The
                                            // parsed bill month replaces the derived one only when
                                            // this call returns normally.
                                            dueTimeMillis = BillUtils.computeMonthOffsetMillis(BillUtils.splitVersionPart(yearMonthPayed, 0), BillUtils.splitVersionPart(yearMonthPayed, 1), dueTimeMillis, BillUtils.splitVersionPart(smsParseResult.billMonth, 0), BillUtils.splitVersionPart(smsParseResult.billMonth, 1));
                                            billMonth = smsParseResult.billMonth;
                                        } catch (Throwable e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // Looks for the account's first bill due on or after the computed
                                // due time. When none exists, a new bill is built from this
                                // message.
                                billDetailInfo = this.billStore.findBillAfterDate(smsParseResult.accountType, billAccountInfo.accountId, dueTimeMillis);
                                if (billDetailInfo == null) {
                                    billDetailInfo = toBillDetail(smsParseResult, billAccountInfo);
                                }
                                boolean markedPaid = false;
                                // A bill that is already PAID is neither saved nor added to
                                // payoffs, so a repeated repayment message yields no second
                                // payoff.
                                if (billDetailInfo.status != BillStatus.PAID) {
                                    markedPaid = true;
                                    billDetailInfo.status = BillStatus.PAID;
                                    billDetailInfo.billMonth = billMonth;
                                    billDetailInfo.dueTime = dueTimeMillis;
                                    // A zero or negative parsed amount keeps the amount already on
                                    // the bill.
                                    if (smsParseResult.amount > 0.0f) {
                                        billDetailInfo.amount = smsParseResult.amount;
                                    }
                                    this.billStore.saveBillDetail(billDetailInfo, false);
                                }
                                if (markedPaid) {
                                    payoffs.add(toPayOffInfo(billDetailInfo, billAccountInfo));
                                }
                            }
                        } else {
                            continue;
                        }
                    } else {
                        // States other than 1, 2 and 3 get only the account and email saves above.
                        continue;
                    }
                }
            }
            // match existing balance records of the same account, day and amount
            StringBuilder stringBuilder = new StringBuilder();
            // Makes sure " OR " goes between clauses only, never before the first one.
            boolean first = true;
            int count = 0;
            // Walks by index so that accounts.get(count) is the account saved for this same
            // result.
            while (count < smsParseResultList.size()) {
                SmsParseResult smsParseResult = smsParseResultList.get(count);
                if (smsParseResult.state == 2) {
                    // balances gains the state-2 records in input order. The merge loop below
                    // relies on this order when it replaces entries in place.
                    BalanceRecord balanceRecord = toBalanceRecord(smsParseResult, accounts.get(count));
                    balances.add(balanceRecord);
                    if (first) {
                        first = false;
                    } else {
                        stringBuilder.append(" OR ");
                    }
                    stringBuilder.append("(");
                    // Each clause matches the same bill type and account within the record's
                    // calendar day. For example, an amount of 12.5 gives money>=12.499 AND
                    // money<=12.501.
                    stringBuilder.append("bill_type").append("=").append(balanceRecord.billType.ordinal());
                    stringBuilder.append(" AND ");
                    stringBuilder.append("account_uuid").append("='").append(balanceRecord.accountUuid).append("'");
                    stringBuilder.append(" AND ");
                    stringBuilder.append("csn_time").append(">=").append(BillUtils.startOfDay(balanceRecord.timestamp));
                    stringBuilder.append(" AND ");
                    stringBuilder.append("csn_time").append("<=").append(BillUtils.endOfDay(balanceRecord.timestamp));
                    stringBuilder.append(" AND ");
                    // The ±0.001 band absorbs the float-to-double difference between the stored
                    // money value and the record's amount.
                    stringBuilder.append("money").append(">=").append(((double) balanceRecord.amount) - 0.001d);
                    stringBuilder.append(" AND ");
                    stringBuilder.append("money").append("<=").append(((double) balanceRecord.amount) + 0.001d);
                    stringBuilder.append(")");
                }
                count++;
            }
            List<BalanceRecord> existBalances = this.balanceStore.listWhere(stringBuilder.toString());
            int i = 0;
            while (i < balances.size()) {
                // The merged record carries the uuid of any matched stored record, so the save
                // below writes it under that uuid.
                BalanceRecord record = mergeBalanceRecord(balances.get(i), existBalances);
                balances.set(i, record);
                this.balanceStore.save(record, false);
                i++;
            }
            // Average milliseconds per kept result, with integer division: 10 ms over 3 results
            // reports 3.
            int averageTime = (int) ((SystemClock.uptimeMillis() - startTime) / ((long) smsParseResultList.size()));
            StatReporter.reportValue(this.context.getServices(), 264647, averageTime, 4);
        }
    }

    /**
     * Returns r itself, changed in place when a stored record matches and unchanged otherwise.
     * Matched fields flow both ways: data ids go onto the stored object, and time, category,
     * remark and uuid come back onto r.
     */
    private BalanceRecord mergeBalanceRecord(BalanceRecord r, List<BalanceRecord> list) {
        for (BalanceRecord c : list) {
            // Records match on the same bill type, account uuid and exact float amount. The times
            // must be equal, or either side must be at the start of a day, which is taken as a
            // date-only time. SMS and email data ids must agree wherever both are set. Only the
            // first match is used.
            if (r.billType == c.billType && TextUtils.equals(r.accountUuid, c.accountUuid) && r.amount == c.amount && ((BillUtils.isStartOfDay(r.timestamp) || BillUtils.isStartOfDay(c.timestamp) || r.timestamp == c.timestamp) && ((TextUtils.isEmpty(r.smsDataId) || TextUtils.isEmpty(c.smsDataId) || r.smsDataId.equals(c.smsDataId)) && (TextUtils.isEmpty(r.emailDataId) || TextUtils.isEmpty(c.emailDataId) || r.emailDataId.equals(c.emailDataId))))) {
                // The incoming SMS data id, or failing that its email data id, is copied onto the
                // matched existing object. That object is not saved here.
                if (!TextUtils.isEmpty(r.smsDataId)) {
                    c.smsDataId = r.smsDataId;
                } else if (!TextUtils.isEmpty(r.emailDataId)) {
                    c.emailDataId = r.emailDataId;
                }
                // If the incoming record has an email data id and the match now has an SMS data id,
                // the incoming record takes the existing record's time.
                if (!TextUtils.isEmpty(r.emailDataId) && !TextUtils.isEmpty(c.smsDataId)) {
                    r.timestamp = c.timestamp;
                }
                // Only a specific stored category (neither OTHER nor NONE) replaces the incoming
                // one.
                if (!(c.category == ExpenseCategory.OTHER || c.category == ExpenseCategory.NONE)) {
                    r.category = c.category;
                }
                if (!TextUtils.isEmpty(c.remark)) {
                    r.remark = c.remark;
                }
                // r takes the stored record's identity, so saving r targets the existing record.
                r.uuid = c.uuid;
                break;
            }
        }
        return r;
    }

    /**
     * Fields are copied to those of the same name. cleanupDeleted looks accounts up by the
     * bankId and cardNumber pair.
     */
    private BillAccountInfo toAccountInfo(SmsParseResult smsParseResult) {
        // The account type is passed to the constructor and also set as billType.
        BillAccountInfo accountInfo = new BillAccountInfo(smsParseResult.accountType);
        accountInfo.billType = smsParseResult.accountType;
        accountInfo.bankId = smsParseResult.bankId;
        accountInfo.bankName = smsParseResult.bankName;
        accountInfo.cardNumber = smsParseResult.cardNumber;
        accountInfo.accountName = smsParseResult.accountName;
        accountInfo.mobile = smsParseResult.mobile;
        accountInfo.address = smsParseResult.address;
        accountInfo.email = smsParseResult.email;
        return accountInfo;
    }

    /**
     * New bills start with status NONE and settled set to true, with the account id as accountUuid.
     */
    private BillDetailInfo toBillDetail(SmsParseResult smsParseResult, BillAccountInfo accountInfo) {
        BillDetailInfo billDetail = new BillDetailInfo(smsParseResult.accountType);
        billDetail.billType = smsParseResult.accountType;
        billDetail.status = BillStatus.NONE;
        billDetail.accountUuid = accountInfo.accountId;
        billDetail.amount = smsParseResult.amount;
        billDetail.minPayment = smsParseResult.minPayment;
        billDetail.consumption = smsParseResult.consumption;
        billDetail.createTime = smsParseResult.occurTime;
        billDetail.dueTime = smsParseResult.dueTime;
        billDetail.billMonth = smsParseResult.billMonth;
        billDetail.note = smsParseResult.note;
        billDetail.settled = true;
        return billDetail;
    }

    /**
     * The balance time is the message's recordTime, not occurTime, and the message note becomes
     * the remark. The account object is attached as well as its id.
     */
    private BalanceRecord toBalanceRecord(SmsParseResult smsParseResult, BillAccountInfo accountInfo) {
        BalanceRecord balanceRecord = new BalanceRecord(smsParseResult.accountType);
        balanceRecord.accountUuid = accountInfo.accountId;
        balanceRecord.txnType = smsParseResult.transactionType;
        balanceRecord.category = smsParseResult.category;
        balanceRecord.channel = smsParseResult.channel;
        balanceRecord.timestamp = smsParseResult.recordTime;
        balanceRecord.amount = smsParseResult.amount;
        balanceRecord.currency = smsParseResult.currency;
        balanceRecord.remark = smsParseResult.note;
        balanceRecord.account = accountInfo;
        if (smsParseResult.dataSource == "sms") {
            balanceRecord.smsDataId = smsParseResult.dataId;
        } else if (smsParseResult.dataSource == "email") {
            balanceRecord.emailDataId = smsParseResult.dataId;
        }
        return balanceRecord;
    }

    /**
     * Pairs a bill that has just been marked paid with its account for the payoffs list.
     */
    private BillPayOffInfo toPayOffInfo(BillDetailInfo billDetailInfo, BillAccountInfo accountInfo) {
        BillPayOffInfo payOffInfo = new BillPayOffInfo();
        payOffInfo.detail = billDetailInfo;
        payOffInfo.account = accountInfo;
        return payOffInfo;
    }

    /**
     * Debit card reminders never get a bill. Other reminders get the first bill due on or after
     * timestamp. The account is looked up by the reminder's accountUuid.
     */
    private void fillReminder(ReminderInfo reminderInfo, long timestamp) {
        // For every other type, the bill looked up depends on the timestamp passed in, and callers
        // here pass the current time.
        if (reminderInfo.billType == BillType.DEBITCARD) {
            reminderInfo.detail = null;
        } else {
            reminderInfo.detail = billStore.findBillAfterDate(reminderInfo.billType, reminderInfo.accountUuid, timestamp);
        }
        reminderInfo.account = accountStore.loadByUuid(reminderInfo.accountUuid);
    }

    /**
     * Each reminder is filled against the same current time, so detail is the next bill due from
     * now.
     */
    public List<ReminderInfo> getAllReminders() {
        List<ReminderInfo> infos = reminderStore.getNormalReminders();
        long currentTime = System.currentTimeMillis();
        for (ReminderInfo item : infos) {
            fillReminder(item, currentTime);
        }
        return infos;
    }

    /**
     * All reminders are filled first, then credit card ones are kept.
     */
    public List<ReminderInfo> getCreditCardReminders() {
        List<ReminderInfo> infos = getAllReminders();
        List<ReminderInfo> cardInfos = new ArrayList();
        for (ReminderInfo item : infos) {
            if (item.billType == BillType.CREDITCARD) {
                cardInfos.add(item);
            }
        }
        return cardInfos;
    }

    /**
     * Returns null for an unknown uuid without filling anything.
     */
    public ReminderInfo getReminder(String uuid) {
        ReminderInfo item = reminderStore.getByUuid(uuid);
        long currentTime = System.currentTimeMillis();
        if (item != null) {
            fillReminder(item, currentTime);
        }
        return item;
    }

    /**
     * description is passed in the slot where processParsedBills passes an account id.
     */
    public ReminderInfo findReminder(BillType billType, String description, String uniqueName) {
        ReminderInfo item = reminderStore.findReminder(billType, description, uniqueName);
        long currentTime = System.currentTimeMillis();
        if (item != null) {
            fillReminder(item, currentTime);
        }
        return item;
    }

    public List<BillType> getReminderTypes() {
        return reminderStore.getBillTypesInUse();
    }

    /**
     * Returns true when an account was deleted. With no stored reminder, only the account goes;
     * with a reminder marked DELETE, both go. A live reminder, or no matching account, returns
     * false. A null reminder or account returns false at once.
     */
    public boolean cleanupDeleted(ReminderInfo reminderInfo) {
        if (reminderInfo == null || reminderInfo.account == null) {
            return false;
        }
        boolean deleted = false;
        // The account is found by billType plus the reminder account's bankId and cardNumber, not
        // by accountUuid.
        BillAccountInfo accountInfo = accountStore.findByAccount(reminderInfo.billType, reminderInfo.account.bankId, reminderInfo.account.cardNumber);
        if (accountInfo != null) {
            ReminderInfo storedReminder = reminderStore.findReminder(accountInfo.billType, accountInfo.accountId, null);
            if (storedReminder == null) {
                this.accountStore.deleteByUuid(accountInfo.accountId);
                deleted = true;
            } else if (storedReminder.reminderStatus != null && storedReminder.reminderStatus == ReminderStatus.DELETE) {
                this.reminderStore.deleteByUuid(storedReminder.uuid);
                this.accountStore.deleteByUuid(accountInfo.accountId);
                return true;
            }
        }
        return deleted;
    }

    /**
     * A null account returns false and notifies no one. Otherwise notify alone decides whether
     * listeners hear, whatever the save returned.
     */
    public boolean saveAccount(BillAccountInfo accountInfo, boolean notify) {
        boolean saved = false;
        if (accountInfo != null) {
            saved = this.accountStore.saveAccount(accountInfo, false) & true;
            if (notify) {
                notifyDataChanged();
            }
        }
        return saved;
    }

    /**
     * Same contract as saveAccount, applied to a bill.
     */
    public boolean saveBill(BillDetailInfo billDetailInfo, boolean notify) {
        boolean saved = false;
        if (billDetailInfo != null) {
            saved = this.billStore.saveBillDetail(billDetailInfo, false) & true;
            if (notify) {
                notifyDataChanged();
            }
        }
        return saved;
    }

    /**
     * With saveRelative, the account and bill are saved first, and the account id is copied to the
     * bill's and the reminder's accountUuid. The result is the AND of all saves. Each save is
     * still attempted after an earlier one fails.
     */
    public boolean saveReminder(ReminderInfo reminderInfo, boolean notify, boolean saveRelative) {
        String accountId = null;
        boolean saved = true;
        // accountId is set only when related objects are saved and an account is attached. Without
        // it, the reminder keeps its own accountUuid.
        if (saveRelative && reminderInfo.account != null) {
            saved = true & this.accountStore.saveAccount(reminderInfo.account, false);
            accountId = reminderInfo.account.accountId;
        }
        if (saveRelative && reminderInfo.detail != null) {
            if (!TextUtils.isEmpty(accountId)) {
                reminderInfo.detail.accountUuid = accountId;
            }
            saved &= this.billStore.saveBillDetail(reminderInfo.detail, false);
        }
        if (!TextUtils.isEmpty(accountId)) {
            reminderInfo.accountUuid = accountId;
        }
        saved &= this.reminderStore.saveReminder(reminderInfo, false);
        // With notify, listeners are told even when a save failed.
        if (!notify) {
            return saved;
        }
        notifyDataChanged();
        return saved;
    }

    /**
     * Builds a bill when the reminder has none. A non-positive due time falls back to day 1 of
     * next month. The bill month uses the account's bankId, or null without an account.
     */
    public boolean setReminderPaid(ReminderInfo reminderInfo, boolean paid) {
        BillDetailInfo billDetailInfo = reminderInfo.detail;
        if (billDetailInfo == null) {
            billDetailInfo = new BillDetailInfo(reminderInfo.billType, reminderInfo.accountUuid);
            billDetailInfo.dueTime = BillUtils.getDueTimeMillis(reminderInfo);
            String bankId = reminderInfo.account != null ? reminderInfo.account.bankId : null;
            if (billDetailInfo.dueTime <= 0) {
                // A due time of zero or less falls back to day 1 of next month.
                billDetailInfo.dueTime = BillUtils.getNextMonthDayMillis(1);
            }
            billDetailInfo.billMonth = BillUtils.buildYearMonth(bankId, billDetailInfo.dueTime, null);
        }
        // Stored back on the reminder, so later calls work on this same bill object.
        reminderInfo.detail = billDetailInfo;
        return setBillPaid(reminderInfo.detail, paid);
    }

    /**
     * paid picks PAID, otherwise UNPAID. Listeners are notified only when the save succeeds.
     */
    public boolean setBillPaid(BillDetailInfo billDetailInfo, boolean paid) {
        if (paid) {
            billDetailInfo.status = BillStatus.PAID;
        } else {
            billDetailInfo.status = BillStatus.UNPAID;
        }
        boolean saved = this.billStore.saveBillDetail(billDetailInfo, false);
        if (saved) {
            notifyDataChanged();
        }
        return saved;
    }

    /**
     * Soft delete: the reminder is saved with status DELETE and a notification, without saving its
     * account or bill. Its bill is removed through deleteModifiedBillDetail only when that save
     * succeeded, and the result is the AND of both. cleanupDeleted later removes reminders in that
     * state.
     */
    public boolean deleteReminder(ReminderInfo reminderInfo) {
        reminderInfo.reminderStatus = ReminderStatus.DELETE;
        boolean deleted = saveReminder(reminderInfo, true, false);
        if (deleted && reminderInfo.detail != null) {
            deleted &= this.billStore.deleteModifiedBillDetail(reminderInfo.detail);
        }
        return deleted;
    }

    public void resetReminderTips() {
        this.reminderStore.resetTipTypes();
    }

    /**
     * The repaid card is found by the bank's short name and cardTail, used as the card number. The
     * next bill due from now, or a fresh one, is marked paid when its amount is at most the repaid
     * amount: a bill of 500 with a repayment of 500 is paid, while 499.99 leaves it unchanged.
     */
    public void applyCardBillUpdate(WxRepayInfo wxRepayResult) {
        BankRegistry.BankEntry bankEntry = BankRegistry.getInstance().findByShortName(wxRepayResult.bankType);
        BillType billType = BillType.CREDITCARD;
        BillAccountInfo accountInfo = this.accountStore.findByAccount(billType, bankEntry.bankId, wxRepayResult.cardTail);
        if (accountInfo != null) {
            BillDetailInfo billDetailInfo = this.billStore.findBillAfterDate(billType, accountInfo.accountId, System.currentTimeMillis());
            if (billDetailInfo == null) {
                billDetailInfo = new BillDetailInfo(billType, accountInfo.accountId);
            }
            if (billDetailInfo.amount <= wxRepayResult.amount) {
                setBillPaid(billDetailInfo, true);
            }
        }
    }

    /**
     * The bill is looked up by the id passed as accountId. Returns true only when an unpaid bill
     * is found and settled; an empty id, a missing bill, an already PAID bill or too small a
     * maxAmount all return false.
     */
    public boolean payBillIfDue(String accountId, float maxAmount) {
        boolean settled = false;
        if (!TextUtils.isEmpty(accountId)) {
            BillDetailInfo billDetailInfo = this.billStore.getBillDetailByUuid(accountId);
            // a NaN amount is settled by any positive payment
            if (billDetailInfo != null && (((billDetailInfo.amount == billDetailInfo.amount && billDetailInfo.amount <= maxAmount) || (billDetailInfo.amount != billDetailInfo.amount && maxAmount > 0.0f)) && billDetailInfo.status != BillStatus.PAID)) {
                setBillPaid(billDetailInfo, true);
                settled = true;
            }
        }
        return settled;
    }

    /**
     * The sum is computed by the balance store over the given type, account and time window.
     */
    public float sumBalance(BillType billType, String accountUuid, long minTimeMillis, long maxTimeMillis) {
        return this.balanceStore.sumMoney(billType, accountUuid, minTimeMillis, maxTimeMillis);
    }

    public BillDetailInfo getBillDetail(String uuid) {
        return this.billStore.getBillDetailByUuid(uuid);
    }

    public BillDetailInfo findBillDetail(BillType billType, String accountUuid, String billMonth) {
        return this.billStore.findBillByMonth(billType, accountUuid, billMonth);
    }

    public BillAccountInfo getAccount(String uuid) {
        return this.accountStore.loadByUuid(uuid);
    }

    /**
     * The listing is done by the balance store for the given type, account and time window.
     */
    public List<BalanceRecord> getBalanceRecords(BillType billType, String accountUuid, long fromTimeMillis, long toTimeMillis) {
        return this.balanceStore.listRecords(billType, accountUuid, fromTimeMillis, toTimeMillis);
    }

    public void saveBalance(BalanceRecord record) {
        this.balanceStore.save(record, false);
    }

    /**
     * Uses the same zero-timestamp test as case 100, which then loads with the 60-day look-back.
     */
    public boolean needsInitialLoad() {
        return this.syncController.getLatestTimestamp() == 0;
    }

    /**
     * Builds the bill without saving it. It reads reminderInfo.account.bankId, so the reminder
     * must have an account. With no positive due time, it falls back to computeDueDateOfDay(0,
     * monthly repeat, 1).
     */
    public BillDetailInfo createBillFromReminder(ReminderInfo reminderInfo) {
        BillDetailInfo billDetailInfo = new BillDetailInfo();
        BillDetailInfo.resetFromReminder(billDetailInfo, reminderInfo);
        long dueTime = BillUtils.getDueTimeMillis(reminderInfo);
        if (dueTime > 0) {
            billDetailInfo.dueTime = dueTime;
            billDetailInfo.billMonth = BillUtils.buildYearMonth(reminderInfo.account.bankId, dueTime, null);
        } else {
            long defaultDueTime = BillUtils.computeDueDateOfDay(0, RepeatType.REPEAT_EVERY_SINGLE_MONTH, 1);
            billDetailInfo.dueTime = defaultDueTime;
            billDetailInfo.billMonth = BillUtils.buildYearMonth(reminderInfo.account.bankId, defaultDueTime, null);
        }
        return billDetailInfo;
    }

    /**
     * Acts only when the reminder has no bill. The bill it creates is saved with a notification
     * and then stays attached to the reminder.
     */
    public void ensureBillDetail(ReminderInfo reminderInfo) {
        if (reminderInfo.detail == null) {
            reminderInfo.detail = getInstance().createBillFromReminder(reminderInfo);
            saveBill(reminderInfo.detail, true);
        }
    }

}
