/*
 * Keeps credit-card repayment plans in step with the server and starts repayments in the WeChat
 * app. A single instance, created by init and fetched by getInstance, sends request 4077 on
 * broadcast 1054 or when asked, and also receives pushes 14078; both kinds of reply go through
 * handleResponse under a lock on the network service. Each attachment is decoded by type, matched
 * by partnerId to a plan saved on this device, and linked to a bill account, with a new account,
 * bill and reminder when none fits. It is then saved, and its state may show a toast or open a
 * pay-off or failure page. launchWeChatRepay writes the plans that later replies are matched
 * against.
 */
package alice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.qqpimsecure.dao.AccountDao;
import com.tencent.qqpimsecure.plugin.alice.R;
import com.tencent.qqpimsecure.plugin.alice.fg.PiAlice;
import com.tencent.qqpimsecure.plugin.alice.model.BillAccountInfo;
import com.tencent.qqpimsecure.plugin.alice.model.BillDetailInfo;
import com.tencent.qqpimsecure.plugin.alice.model.BillPayOffInfo;
import com.tencent.qqpimsecure.plugin.alice.model.BillStatus;
import com.tencent.qqpimsecure.plugin.alice.model.BillType;
import com.tencent.qqpimsecure.plugin.alice.model.ReminderInfo;
import com.tencent.qqpimsecure.plugin.alice.model.ReminderTag;
import com.tencent.qqpimsecure.plugin.alice.model.WxPlanRepayInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import meri.pluginsdk.PluginContext;
import meri.pluginsdk.PluginHostContext;
import tcs.BroadcastDispatcher;
import tcs.StructCodec;
import tcs.NetErrors;
import tcs.NetworkCallback;
import tcs.NetworkService;
import tcs.gu;
import tcs.PushListener;
import tcs.StatReporter;
import tcs.Triple;
import tcs.WxWebPage;
import uilib.components.ToastHelper;

/**
 * Implements the network callback for list replies, the push listener for server-sent changes and
 * the broadcast listener for sync events; all three paths lead to handleResponse.
 */
public class RepayReminderManager implements NetworkCallback, PushListener, BroadcastDispatcher.BroadcastListener {

    /**
     * Set by init and cleared by destroy; getInstance throws while it is null.
     */
    private static RepayReminderManager instance = null;

    private final NetworkService requestSender;
    private boolean requesting = false;
    private final RepayPlanDao repayPlanDao;
    private final RepayPrefs repayPrefs;
    private PluginContext pluginContext;

    /**
     * Construction registers the 14078 push handler and may start a profit-rate request, so the
     * network service must already be reachable through service slot 5. The broadcast listener is
     * added separately by init.
     */
    public RepayReminderManager(PluginContext context) {
        pluginContext = context;
        repayPrefs = new RepayPrefs(context);
        repayPlanDao = new RepayPlanDao(context);
        requestSender = (NetworkService) context.getServices().getService(5);
        requestPendingSync();
        checkProfitRate();
    }

    /**
     * Creates the instance only once; later calls keep the existing one even with a different
     * context. The listener is registered after the constructor returns, so no broadcast reaches
     * the object during construction.
     */
    public static synchronized void init(PluginContext context) {
        if (instance == null) {
            instance = new RepayReminderManager(context);
            instance.registerListener();
        }
    }

    /**
     * Removes the broadcast listener before dropping the instance; the push registration made in
     * the constructor is left as it is.
     */
    public static synchronized void destroy() {
        if (instance != null) {
            instance.unregisterListener();
        }
        instance = null;
    }

    /**
     * Subscribes to broadcast type 1054 through the dispatcher in service slot 8; onReceive turns
     * that broadcast into a repay-list request.
     */
    private void registerListener() {
        BroadcastDispatcher broadcastDispatcher =
                (BroadcastDispatcher) pluginContext.getServices().getService(8);
        broadcastDispatcher.addListener(1054, this);
    }

    private void unregisterListener() {
        BroadcastDispatcher broadcastDispatcher =
                (BroadcastDispatcher) pluginContext.getServices().getService(8);
        broadcastDispatcher.removeListener(this);
    }

    @Override
    public void onReceive(int broadcastType, Intent intent) {
        switch (broadcastType) {
            case 1054:
                handleSyncEvent();
                break;
            default:
                break;
        }
    }

    /**
     * Throws instead of creating an instance, so init must run first, and again after destroy.
     */
    public synchronized static RepayReminderManager getInstance() {
        if (instance == null) {
            throw new RuntimeException("You should call init first!!!");
        }
        return instance;
    }

    private void handleSyncEvent() {
        requestRepayList();
    }

    /**
     * The flag is cleared only in onFinish for 14077 or 4077. Until that response arrives, later
     * calls return without sending anything.
     */
    public void requestRepayList() {
        if (requesting) {
            return;
        }
        requesting = true;
        SequenceRequest request = new SequenceRequest();
        // Sends the last version saved by handleResponse; each accepted reply with a positive
        // version moves it forward.
        request.sequence = repayPrefs.getLastServationRepaySeqno();
        // An empty Group is passed as the reply type; onFinish accepts replies for both 4077 and
        // 14077.
        Group group = new Group();
        requestSender.sendRequest(4077, request,
                group, 0, this);
    }

    private void requestPendingSync() {
        // Registers this object for push command 14078; pushes arrive in handleRequest, which
        // acknowledges them with command 4078.
        Sync request = new Sync();
        requestSender.registerPush(14078, request, 0, this);
    }

    /**
     * Collects the bill and card data for launchWeChatRepay. With a null reminder every value
     * keeps its default: empty strings, a NaN amount and day -1, so amount and repay_date are left
     * blank in the URL.
     */
    public void openRepayPage(ReminderInfo reminder, int type, String extinfo) {
        String billUUID = "";
        String accountUUID = "";
        String last4No = "";
        String bankCode = "";
        float amount = Float.NaN;
        int billDay = -1;
        if (reminder != null) {
            BillAccountInfo billAccount = reminder.account;
            if (billAccount != null) {
                accountUUID = billAccount.accountId;
                last4No = BillUtils.getLastFourChars(billAccount.cardNumber);
                // The card's bank id is looked up in BankRegistry and replaced by its numeric
                // code, which launchWeChatRepay checks again.
                bankCode = BankRegistry.getInstance().findById(billAccount.bankId).numericCode;
            }
            // Must run before the detail is read, since uuid and dueTime come from
            // reminder.detail.
            BillService.getInstance().ensureBillDetail(reminder);
            billUUID = reminder.detail.uuid;
            amount = BillUtils.getBillAmount(reminder);
            billDay = BillUtils.getDayOfMonth(reminder.detail.dueTime);
        }
        // Goes through getInstance, so this throws once destroy has run, even when called on an
        // object that still exists.
        RepayReminderManager.getInstance().launchWeChatRepay(billUUID, accountUUID,
                last4No, bankCode, amount, billDay, type, extinfo);
    }

    /**
     * Checks the bank code and the WeChat install, builds the query string and repay URL, saves a
     * local plan record under a new id, then hands the request to the WeChat API. If either check
     * fails, a toast is shown and nothing is saved.
     */
    private void launchWeChatRepay(String billUUID, String accountUUID,
                                   String last4No, String bankCode, float amount,
                                   int billDay, int type, String extinfo) {

        // A non-empty code that BankRegistry does not know stops here with a toast; an empty code
        // is let through and sent as an empty bank_type.
        if (!(BankRegistry.getInstance().isKnownNumericCode(bankCode))
                && bankCode != null && bankCode.length() > 0) {
            PluginHostContext hostContext = pluginContext.getHostContext();
            ToastHelper.show(hostContext, PluginInstance.getInstance().getString(R.string.d2));
        } else {
            PluginHostContext hostContext = pluginContext.getHostContext();
            IWXAPI wxApi = WXAPIFactory
                    .createWXAPI(hostContext, getWxAppId(hostContext));
            if (!wxApi.isWXAppInstalled()) {
                ToastHelper.show(hostContext, PluginInstance.getInstance().getString(R.string.cz));
            } else {
                WxWebPage.Req req = new WxWebPage.Req();
                // Scales the amount to hundredths, the same scale the converters divide by, and
                // rounds it to the nearest cent. For example, 12.5 becomes 1250.
                float amountInCents = amount * 100;
                long uid = AccountDao.getInstance().getUserId();
                String guid = ((NetworkService) PiAlice.getInstance().getServices()
                        .getService(5)).getGuid();
                // The counter is incremented and stored before use, so each launch gets a fresh
                // id; with a stored value of 6 this launch uses 7.
                int seqno = repayPrefs.getPlanRepayId() + 1;
                repayPrefs.setPlanRepayId(seqno);
                StringBuilder uidBuilder = new StringBuilder();
                // The record id has the form uid_guid_seqno_2, for example "1001_abc_7_2". Server
                // attachments update a local record only when their partnerId equals this id,
                // because processRepayRecords looks records up by it.
                uidBuilder.append(uid).append("_").append(guid).append("_")
                        .append(seqno).append("_").append(2);
                StringBuilder reqBuilder = new StringBuilder();
                String url = "";
                reqBuilder.append("from=guanjia").append("&uid=")
                        .append(uidBuilder)
                        .append("&bank_type=")
                        .append(bankCode)
                        .append("&card_tail=")
                        .append(last4No)
                        .append("&amount=");
                // amountInCents == amountInCents is false only for NaN, and the 0.001 bound drops
                // zero and negatives, so in those cases the amount parameter stays empty. For
                // example, 0.129 becomes 12.9 and is sent as 13.
                if (amountInCents == amountInCents && amountInCents > 0.001f) {
                    reqBuilder.append(Math.round(amountInCents));
                }
                reqBuilder.append("&repay_date=");
                // Day -1 means no due date and leaves repay_date empty.
                if (billDay != -1) {
                    reqBuilder.append(billDay);
                }
                // Type 1 and type 0 choose between two pages; any other type leaves url empty, and
                // the record is saved and the request sent either way.
                switch (type) {
                    case 1:
                        url = "https://qian.tenpay.com/weixin/action/apt_crd_tmp_new/index.shtml?"
                                + reqBuilder + "&" + extinfo;
                        break;
                    case 0:
                        url = "https://qian.tenpay.com/weixin/v4/creditcard/redirect.shtml?"
                                + reqBuilder + "&" + extinfo;
                        break;
                }
                req.url = url;
                // The saved record holds only the id, the bill, the account and the time; amount,
                // state and the other fields come from server attachments in processRepayRecords.
                WxPlanRepayInfo record = new WxPlanRepayInfo();
                record.partnerId = uidBuilder.toString();
                record.billUuid = billUUID;
                record.accountUuid = accountUUID;
                record.createTime = System.currentTimeMillis();
                // Marks records started on this device. Converted server records are stored with
                // isNewUser false.
                record.isNewUser = true;
                // The record is saved before the request goes to WeChat, so a server reply that
                // arrives later can find it by partnerId.
                repayPlanDao.save(record, false);
                wxApi.a(req);
            }
        }
    }

    public static String getWxAppId(Context context) {
        // Chooses one of two app ids, depending on whether the plugin is a debug build.
        return PiAlice.isDebugBuild() ? "wx_app_id_placeholder_1" : "wx_app_id_placeholder_2";
    }

    @Override
    public void onFinish(int seqNo, int cmd, int mobileCode, int connType,
                           gu message) {
        if (cmd == 14077 || cmd == 4077) {
            // Locks the same object as handleRequest, so a response and a push are never handled at the
            // same time. Exceptions are caught, so requesting is always reset.
            synchronized (requestSender) {
                try {
                    handleResponse(mobileCode, message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                requesting = false;
            }
        }
    }

    @Override
    public Triple<Long, Integer, gu> handleRequest(int seqNo, long timestamp, int cmd, gu message) {
        switch (cmd) {
            case 14078:
                synchronized (requestSender) {
                    try {
                        // A push is passed as a successful transport result, so only its content
                        // decides whether it is applied.
                        handleResponse(0, message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Read after handleResponse so the acknowledgement carries any version this
                    // push has just saved; a push with version 0 leaves the earlier value.
                    int seqno = repayPrefs.getLastServationRepaySeqno();
                    Level level = new Level();
                    level.id = 0;
                    level.seqno = seqno;
                    level.depth = 1;
                    Triple<Long, Integer, gu> rsp = new Triple<Long, Integer, gu>(timestamp, 4078, level);
                    requestSender
                            .sendPushResponse(seqNo, timestamp, 4078,
                                    level);
                    return rsp;
                }
            default:
                break;
        }
        return null;
    }

    /**
     * Only a mapped result of 0 is processed. A Sync message leaves status at 0, so it always
     * passes mapSyncStatus. A Group passes only when its retCode is 0 or 2.
     */
    private void handleResponse(int mobileCode, gu message) {
        int retCode = mapResultCode(mobileCode);
        switch (retCode) {
            case 0:
                if (message != null) {
                    List<Attachment> parts = null;
                    int status = 0;
                    int version = 0;
                    // A Group carries a retCode, its parts and a seqno; a Sync carries changes and
                    // a version but no status.
                    if (message instanceof Group) {
                        Group group = (Group) message;
                        status = group.retCode;
                        parts = group.parts;
                        version = group.seqno;
                        // walks the list, so a missing part list fails here
                        for (Attachment part : parts) {
                        }
                    } else if (message instanceof Sync) {
                        Sync sync = (Sync) message;
                        parts = sync.changes;
                        // walks the list, so a missing part list fails here
                        for (Attachment part : parts) {
                        }

                        version = sync.version;
                    }
                    retCode = mapSyncStatus(status);
                    if (retCode == 0) {
                        // A version of 0 or below keeps the stored sequence, so the next list
                        // request sends the earlier one again.
                        if (version > 0) {
                            repayPrefs.setLastServationRepaySeqno(version);
                        }
                        // A message of any other type leaves parts null, so nothing is processed
                        // and BillService is not notified.
                        if (parts != null) {
                            processRepayRecords(parts);
                            // BillService is notified once per batch, after every record in it has
                            // been handled.
                            BillService.getInstance().notifyDataChanged();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Decodes each attachment by type: 0 Profile, 1 Account, 2 Device. Unknown types and null
     * attachments are skipped. The partnerId becomes the record id.
     */
    private void processRepayRecords(List<Attachment> list) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        long currentTime = System.currentTimeMillis();
        String strCurrentTime = dateFormat.format(new Date(currentTime));
        for (Attachment attachment : list) {
            if (attachment == null) {
                continue;
            }
            WxPlanRepayInfo payRecord = null;
            switch (attachment.type) {
                case 0:
                    Profile profile = (Profile) StructCodec.decode(attachment.data,
                            new Profile(), false);
                    payRecord = convertPayRecord(attachment.partnerId, profile);
                    break;
                case 1:
                    Account acctData = (Account) StructCodec.decode(attachment.data,
                            new Account(), false);
                    payRecord = convertBillRecord(attachment.partnerId, acctData);
                    break;
                case 2:
                    Device refundData = (Device) StructCodec.decode(
                            attachment.data, new Device(), false);
                    String refundLog = "LctRePayData result:\nCurrentTime:"
                            + strCurrentTime + "\ntrackno: " + refundData.trackNo
                            + " | usr_name:" + refundData.userName + " | bank："
                            + refundData.bankType + " | card：" + refundData.cardTail
                            + " | amount：" + refundData.amount + " | code："
                            + refundData.code + " | profit："
                            + refundData.profit + " | time："
                            + refundData.time + " | state："
                            + refundData.state + " | desc："
                            + refundData.desc + "\n";
                    payRecord = convertRefundRecord(attachment.partnerId,
                            refundData);
                    break;
                default:
                    continue;
            }
            if (payRecord == null) {
                continue;
            }
            // A reply for a plan this device never saved is dropped here, so no bill or account is
            // created for it.
            WxPlanRepayInfo record = repayPlanDao.queryPlan(payRecord.partnerId, false);
            if (record == null) {
                continue;
            }
            // 查询对应账单是否存在
            BillAccountInfo account = BillService.getInstance()
                    .getAccount(
                            record.accountUuid);
            // The plan's account counts as a match only if it exists and the last four characters
            // of its card number equal the reply's cardTail; a card ending 1234 with cardTail 5678
            // leads to a new account.
            if (account == null || !BillUtils.getLastFourChars(account.cardNumber).equals(payRecord.cardTail)) {
                // Given null, buildAccountInfo always creates a new credit-card account.
                account = buildAccountInfo(payRecord, null);
                BillDetailInfo detail = buildDetailInfo(payRecord, account.bankId);
                // No due date, no bill: skip this record and keep the rest of the batch.
                if (detail == null) {
                    continue;
                }
                // The new account, bill and reminder are stored together through saveReminder.
                ReminderInfo reminder = buildReminderInfo(account, detail);
                BillService.getInstance().saveReminder(reminder, true,
                        true);
                // The plan is relinked to the new bill and account instead of the ones it was
                // created with.
                payRecord.billUuid = detail.uuid;
                payRecord.accountUuid = account.accountId;
            } else {
                // A matching account is passed in, returned unchanged and saved again; the plan
                // keeps the bill and account ids of the local record.
                account = buildAccountInfo(payRecord, account);
                BillService.getInstance().saveAccount(account, false);
                payRecord.billUuid = record.billUuid;
                payRecord.accountUuid = record.accountUuid;
            }

            // Saved after the ids are set; then its state may show a toast or open a page, so a
            // batch with several such records can open several pages.
            repayPlanDao.save(payRecord, false);
            handleRepayState(payRecord);
        }
    }

    /**
     * Maps a Group retCode: 0 and 2 are accepted as 0, every other value becomes 5 and the batch
     * is ignored.
     */
    private int mapSyncStatus(int status) {
        switch (status) {
            case 0:
            case 2:
                return 0;
            default:
                return 5;
        }
    }

    /**
     * Same mapping as in ProfitRateTask: the four listed classes give 255, class 0 gives 0 and any
     * other class 254; handleResponse acts only on 0.
     */
    private int mapResultCode(int resultCode) {
        switch (NetErrors.classify(resultCode)) {
            case -20:
            case -18:
            case -17:
            case -4:
                return 255;
            case 0:
                return 0;
            default:
                return 254;
        }
    }

    /**
     * Builds a plan from a Profile attachment. time is in seconds and stored in milliseconds, so
     * "60" becomes 60000; an unparsable time falls back to now, and an empty one leaves payTime at
     * its default. payCode is stored in isEmpty.
     */
    private WxPlanRepayInfo convertPayRecord(
            String partnerId, Profile data) {
        if (data == null) {
            return null;
        }
        WxPlanRepayInfo record = new WxPlanRepayInfo();
        record.partnerId = partnerId;
        record.trackNo = data.trackNo;
        record.userName = data.userName;
        record.bank = data.bankType;
        record.cardTail = data.cardTail;
        // payAmount is copied unscaled into mobile, unlike amount in the other converters.
        record.mobile = data.payAmount;
        record.isEmpty = data.payCode;
        if (!TextUtils.isEmpty(data.time)) {
            try {
                record.payTime =
                        Long.parseLong(data.time) * 1000;
            } catch (Exception e) {
                e.printStackTrace();
                record.payTime = System.currentTimeMillis();
            }
        }
        record.state = data.state;
        record.desc = data.desc;
        record.isNewUser = false;
        return record;
    }

    /**
     * Builds a plan from an Account attachment. amount and fee arrive as strings in hundredths and
     * are divided by 100, so "1250" becomes 12.5; a value that does not parse becomes 0, and an
     * empty one keeps the default. repayDate is stored in date, which buildDetailInfo later parses
     * as yyyyMMdd.
     */
    private WxPlanRepayInfo convertBillRecord(String partnerId,
                                              Account data) {
        if (data == null) {
            return null;
        }
        WxPlanRepayInfo record = new WxPlanRepayInfo();
        record.partnerId = partnerId;
        record.trackNo = data.trackNo;
        record.userName = data.userName;
        record.bank = data.bankType;
        record.cardTail = data.cardTail;
        if (!TextUtils.isEmpty(data.amount)) {
            try {
                record.amount = Float.parseFloat(data.amount) / 100.0f;
            } catch (Exception e) {
                e.printStackTrace();
                record.amount = 0.0f;
            }
        }
        record.date = data.repayDate;
        record.code = data.code;
        record.type = data.type;
        if (!TextUtils.isEmpty(data.fee)) {
            try {
                record.fee = Float.parseFloat(data.fee) / 100.0f;
            } catch (Exception e) {
                e.printStackTrace();
                record.fee = 0.0f;
            }
        }
        if (!TextUtils.isEmpty(data.time)) {
            try {
                record.payTime = Long.parseLong(data.time) * 1000;
            } catch (Exception e) {
                e.printStackTrace();
                record.payTime = System.currentTimeMillis();
            }
        }
        record.state = data.state;
        record.desc = data.desc;
        record.isNewUser = false;
        return record;
    }

    /**
     * Builds a plan from a Device attachment. amount is divided by 100 as in the Account form, but
     * profit is stored as parsed, so "1250" gives 12.5 for amount and 1250.0 for profit. time goes
     * into refundTime, not payTime.
     */
    private WxPlanRepayInfo convertRefundRecord(
            String partnerId, Device data) {
        if (data == null) {
            return null;
        }
        WxPlanRepayInfo record = new WxPlanRepayInfo();
        record.partnerId = partnerId;
        record.trackNo = data.trackNo;
        record.userName = data.userName;
        record.bank = data.bankType;
        record.cardTail = data.cardTail;
        if (!TextUtils.isEmpty(data.amount)) {
            try {
                record.amount = Float.parseFloat(data.amount) / 100.0f;
            } catch (Exception e) {
                e.printStackTrace();
                record.amount = 0.0f;
            }
        }
        record.code = data.code;
        if (!TextUtils.isEmpty(data.profit)) {
            try {
                record.profit = Float.parseFloat(data.profit);
            } catch (Exception e) {
                e.printStackTrace();
                record.profit = 0.0f;
            }
        }
        if (!TextUtils.isEmpty(data.time)) {
            try {
                record.refundTime =
                        Long.parseLong(data.time) * 1000;
            } catch (Exception e) {
                e.printStackTrace();
                record.refundTime = System.currentTimeMillis();
            }
        }

        record.state = data.state;
        record.desc = data.desc;
        record.isNewUser = false;
        return record;
    }

    private BillAccountInfo buildAccountInfo(WxPlanRepayInfo planRepayInfo,
                                             BillAccountInfo account) {
        // processRepayRecords never passes null here, since it skips null plans before this call.
        if (planRepayInfo == null) {
            return null;
        }
        // A given account is returned unchanged. A new account gets bank details only when
        // bank is non-empty, and cardNumber then holds just the tail.
        if (account == null) {
            account = new BillAccountInfo(BillType.CREDITCARD);
            if (!TextUtils.isEmpty(planRepayInfo.bank)) {
                BankRegistry.BankEntry entry = BankRegistry.getInstance().findByNumericCode(
                        planRepayInfo.bank);
                account.bankId = entry.bankId;
                account.bankName = entry.displayName;
                account.cardNumber = planRepayInfo.cardTail;
            }
        }
        return account;
    }

    /**
     * Builds a credit-card bill with status NONE, the plan's scaled amount and a creation time of
     * now.
     */
    private BillDetailInfo buildDetailInfo(WxPlanRepayInfo planRepayInfo,
                                           String bankId) {
        BillDetailInfo detailInfo = new BillDetailInfo(BillType.CREDITCARD);
        detailInfo.billType = BillType.CREDITCARD;
        detailInfo.status = BillStatus.NONE;
        detailInfo.accountUuid = planRepayInfo.accountUuid;
        detailInfo.amount = planRepayInfo.amount;
        detailInfo.createTime = System.currentTimeMillis();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        try {
            // date uses the "yyyyMMdd" form. The due time is the last millisecond of that day
            // in the device time zone. If the date cannot be parsed, the method returns null.
            Date billDate = dateFormat.parse(planRepayInfo.date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(billDate);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 999);
            long duetime = calendar.getTimeInMillis();
            detailInfo.dueTime = duetime;
        } catch (Exception e) {
            return null;
        }
        detailInfo.billMonth = BillUtils.buildYearMonth(bankId, detailInfo.dueTime, null);
        return detailInfo;
    }

    private ReminderInfo buildReminderInfo(BillAccountInfo account,
                                           BillDetailInfo detailInfo) {
        // Links the new account and bill in one reminder so saveReminder can store them together;
        // its remind time is the due time, the last millisecond of the due day.
        ReminderInfo reminder = new ReminderInfo(BillType.CREDITCARD);
        reminder.billType = BillType.CREDITCARD;
        reminder.accountUuid = account.accountId;
        reminder.remindTime = detailInfo.dueTime;
        reminder.detail = detailInfo;
        reminder.account = account;
        reminder.reminderTag = ReminderTag.NONE;
        return reminder;
    }

    /**
     * Reacts to a newly applied server record. State 2 reports a stat and shows a toast, and state
     * 6 opens the failure page. State 5 opens the pay-off page only if payBillIfDue returns true,
     * and reports its stat either way; other states do nothing.
     */
    private void handleRepayState(WxPlanRepayInfo record) {
        switch (record.state) {
            case 2: {
                StatReporter.report(PluginInstance.getInstance().getServices(), 264864, 4);
                ToastHelper.show(PiAlice.getInstance()
                        .getHostContext(), PluginInstance.getInstance().getString(
                        R.string.gj));
            }
            break;
            case 6: {
                // 跳转
                BillDetailInfo billDetailInfo = BillService.getInstance()
                        .getBillDetail(record.billUuid);
                BillAccountInfo billAccountInfo = BillService.getInstance().getAccount(
                        record.accountUuid);
                BillPayOffInfo billPayOffInfo = new BillPayOffInfo();
                billPayOffInfo.detail = billDetailInfo;
                billPayOffInfo.account = billAccountInfo;
                openRepayFailedPage(billPayOffInfo);
            }
            break;
            case 5: {
                // 跳转
                if (BillService.getInstance().payBillIfDue(record.billUuid,
                        record.amount)) {
                    BillDetailInfo billDetailInfo = BillService.getInstance()
                            .getBillDetail(record.billUuid);
                    BillAccountInfo billAccountInfo = BillService.getInstance().getAccount(
                            record.accountUuid);
                    BillPayOffInfo billPayOffInfo = new BillPayOffInfo();
                    billPayOffInfo.detail = billDetailInfo;
                    billPayOffInfo.account = billAccountInfo;
                    openPayOffPage(billPayOffInfo);
                }
                StatReporter.report(PluginInstance.getInstance().getServices(), 264865, 4);
            }
            break;
        }
    }

    /**
     * Public entry to the same pages: states 1 and 6 open the failure page, and state 5 opens the
     * pay-off page when payBillIfDue returns true. Unlike handleRepayState it reports no stats,
     * shows no toast and ignores state 2.
     */
    public void handleRepayUpdate(WxPlanRepayInfo record) {
        switch (record.state) {
            case 1:
            case 6:
                // 跳转
                BillDetailInfo billDetailInfo = BillService.getInstance()
                        .getBillDetail(record.billUuid);
                BillAccountInfo billAccountInfo = BillService.getInstance().getAccount(
                        record.accountUuid);
                BillPayOffInfo billPayOffInfo = new BillPayOffInfo();
                billPayOffInfo.detail = billDetailInfo;
                billPayOffInfo.account = billAccountInfo;
                openRepayFailedPage(billPayOffInfo);
                break;
            case 5:
                // 跳转
                if (BillService.getInstance().payBillIfDue(record.billUuid,
                        record.amount)) {
                    // Reuses the variables declared in the case above, which Java allows because
                    // all cases of a switch share one scope.
                    billDetailInfo = BillService.getInstance().getBillDetail(record.billUuid);
                    billAccountInfo = BillService.getInstance().getAccount(
                            record.accountUuid);
                    billPayOffInfo = new BillPayOffInfo();
                    billPayOffInfo.detail = billDetailInfo;
                    billPayOffInfo.account = billAccountInfo;
                    openPayOffPage(billPayOffInfo);
                }
                break;
        }
    }

    public List<WxPlanRepayInfo> getRecordsForDetail(
            BillDetailInfo billDetail) {
        // Returns null for a null bill, otherwise the plans the DAO finds for its uuid.
        if (billDetail == null) {
            return null;
        }
        return repayPlanDao.queryByBill(billDetail.uuid);
    }

    /**
     * Picks the record in state 2 or 5 with the largest amount. NaN amounts fail the
     * self-comparison and are skipped, maxAmount starts at 0 so amounts of 0 or less are never
     * chosen, and ties keep the first. For amounts 10 (state 5), 30 (state 2) and 50 (state 1) the
     * result is the 30 record; with no match it returns null.
     */
    public WxPlanRepayInfo selectBestRecord(List<WxPlanRepayInfo> records) {
        WxPlanRepayInfo best = null;
        if (records != null && records.size() > 0) {
            float maxAmount = 0.0f;
            for (WxPlanRepayInfo record : records) {
                if (record == null || record.amount != record.amount) {
                    continue;
                }
                if ((record.state == 2 || record.state == 5)
                        && record.amount > maxAmount) {
                    maxAmount = record.amount;
                    best = record;
                }
            }
        }
        return best;
    }

    /**
     * Asks for the profit rate when daysSinceDate reports at least one day since the last request.
     * The time is saved when the request is sent, not when it succeeds, so after a failed request
     * the next try waits another day. Each call makes a new ProfitRateTask, so that task's
     * requesting flag does not guard across calls.
     */
    public void checkProfitRate() {
        AlicePreferences prefs = AlicePreferences
                .getInstance();
        long requestTime = prefs.getProfitRateRequestTime();
        long currentTime = System.currentTimeMillis();
        int days = BillUtils.daysSinceDate(requestTime);
        if (days >= 1) {
            ProfitRateTask task = new ProfitRateTask(pluginContext);
            task.requestProfitRate();
            prefs.setProfitRateRequestTime(currentTime);
        }
    }

    /**
     * Only the pay-off page reports a stat; openRepayFailedPage opens its view without one.
     */
    private void openPayOffPage(BillPayOffInfo info) {
        StatReporter.report(pluginContext.getServices(), 264859, 4);
        Bundle extras = new Bundle();
        extras.putParcelable("bill_pay_off_info", info);
        PiAlice.getInstance().showDesktopView(
                19202070, extras);
    }

    private void openRepayFailedPage(BillPayOffInfo billPayOffInfo) {
        Bundle extras = new Bundle();
        extras.putParcelable("repay_failed_info", billPayOffInfo);
        PiAlice.getInstance().showDesktopView(
                19202073, extras);
    }
}
