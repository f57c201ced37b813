/*
 * Tracks credit card repayments launched through WeChat. openRepayment builds a signed URL, hands
 * it to the app and stores a PAYING record. Status updates arrive either as the reply to
 * requestRepayData or as a server push, and both paths go through refreshRecords. That method
 * first times out stale pending records, then saves the returned items and keeps the highest
 * sequence number, which the next request sends. The instance is a singleton that init must create
 * before getInstance, and mNetwork serves as the lock for the in-flight flag and for record
 * refreshes.
 */
package alice;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.qqpimsecure.dao.DeviceInfoDao;
import com.tencent.qqpimsecure.plugin.alice.R;
import com.tencent.qqpimsecure.plugin.alice.fg.PiAlice;
import com.tencent.qqpimsecure.plugin.alice.model.WxRepayInfo;
import com.tencent.qqpimsecure.plugin.alice.model.RepayStatus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import meri.pluginsdk.PluginHostContext;
import meri.pluginsdk.PluginIntent;
import meri.pluginsdk.PluginContext;

import tcs.WxWebPage;
import tcs.NetErrors;
import tcs.NetworkCallback;
import tcs.PushListener;
import tcs.BroadcastDispatcher;
import tcs.NetworkService;
import tcs.Triple;
import tcs.gu;
import tcs.NotificationService;
import tcs.StatReporter;

import uilib.components.ToastHelper;

public class CreditRepayManager  implements NetworkCallback,PushListener,BroadcastDispatcher.BroadcastListener {

    /**
     * Set by init and cleared by destroy; getInstance throws while it is null.
     */
    private static CreditRepayManager sInstance;

    //数据库服务
    private RepayDao mRepayRepo;

    //首选项服务
    private final RepayPrefs mCounterStore;

    //网络服务
    private final NetworkService mNetwork;

    //插件上下文
    private PluginContext mPluginContext;

    //是否正在请求数据
    private boolean mRequesting = false;

    /**
     * Collects the partner id of each repayment opened by this instance.
     */
    private ArrayList<String> mOrderIds = new ArrayList<String>();

    /**
     * 构造方法
     * @param  pluginContext 上下文对象，
     */
    public CreditRepayManager(PluginContext pluginContext) {
        this.mPluginContext = pluginContext;
        mCounterStore = new RepayPrefs(pluginContext);
        mRepayRepo = new RepayDao(pluginContext);
        mNetwork = (NetworkService)pluginContext.getServices().getService(5);
        // Push registration happens at construction, while the broadcast listener is added only by
        // init after the instance exists.
        registerPush();
    }

    /**
     * Repeated calls are ignored once an instance exists, so the listener is registered once.
     */
    public static synchronized void init(PluginContext context) {
        if (sInstance == null) {
            sInstance = new CreditRepayManager(context);
            sInstance.registerListener();
        }
    }

    public static synchronized void destroy() {
        if (sInstance != null) {
            sInstance.unregisterListener();
        }
        // Cleared even when already null, so a later init builds a fresh instance.
        sInstance = null;
    }

    private void registerListener() {
        BroadcastDispatcher bd = (BroadcastDispatcher)
                mPluginContext.getServices().getService(8);
        // Broadcast 1054 starts a pull of repayment data through onRefreshEvent.
        bd.addListener(1054, this);
    }

    private void unregisterListener() {
        BroadcastDispatcher bd = (BroadcastDispatcher)
                mPluginContext.getServices().getService(8);
        bd.removeListener(this);
    }

    @Override
    public void onReceive(int id, Intent intent) {
        switch (id) {
            case 1054:
                onRefreshEvent();
                break;
        }
    }

    public static synchronized CreditRepayManager getInstance() {
        if (sInstance == null) {
            throw new RuntimeException("You should call init first!!!");
        }
        return sInstance;
    }

    private void onRefreshEvent() {
        requestRepayData();
    }


    /**
     * 通知数据更改的接口，当有还款数据时，
     */
    public void notifyDataChanged(){
        BillService.getInstance().notifyDataChanged();
    }

    /**
     * 请求还款数据，
     */
    public void requestRepayData() {
        // onFinish clears mRequesting under this same lock. A call made while a request is
        // outstanding is dropped, not queued.
        synchronized(mNetwork) {
            if (!mRequesting) {
                mRequesting = true;
                CodeRequest request = new CodeRequest();
                // The stored sequence number comes from refreshRecords, which only ever stores
                // positive values.
                request.lastSeqno = mCounterStore.getLastRepaySeqno();

                // The reply object decides how refreshRecords reads the result: a Folder carries
                // its own return code.
                Folder result = new Folder();
                mNetwork.sendRequest(4074,
                        request, result, 0, this);
            }
        }
    }

    /**
     * 注册推送
     */
    private void registerPush() {
        ListReply reply = new ListReply();
        // Pushed updates for command 14073 are decoded into a ListReply and delivered to
        // handleRequest.
        mNetwork.registerPush(14073, reply, 0, this);
    }

    /**
     * 打开微信发起还款
     * @param  cardNumber 卡号
     * @param  bankType 银行简称
     * @param  amount 还款金额
     */
    public void openRepayment(String cardNumber, String bankType, float amount) {
        // Unsupported banks and a missing app both stop with a toast, before the id counter
        // advances or any record is saved.
        if (!BankRegistry.getInstance().isPopularBank(bankType)) {
            ToastHelper.show(mPluginContext.getHostContext(),
                    PluginInstance.getInstance().getString(R.string.d2));
            return;
        }

        String bankLastNo = BillUtils.getLastFourChars(cardNumber);
        PluginHostContext context = mPluginContext.getHostContext();
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context,
                getWxAppId(context));
        if (!wxApi.isWXAppInstalled()) {
            ToastHelper.show(context, PluginInstance.getInstance().getString(R.string.cz));
            return;
        }

        WxWebPage.Req req = new WxWebPage.Req();
        // The amount is converted to whole cents. For example, 123.456f becomes 12345.6, which
        // rounds to 12346 and gives "12346".
        String amountStr = String.valueOf(Math.round(amount * 100));
        long time_stamp = System.currentTimeMillis();
        long md5DeviceId = DeviceInfoDao.getInstance().getDeviceId();
        String guid = ((NetworkService) PiAlice.getInstance().getServices().getService(5)).getGuid();
        // The counter is saved before the launch, so every call that gets this far uses a new id,
        // even if the launch later fails.
        int id_no = mCounterStore.getCreditPaymentsId() + 1;
        mCounterStore.setCreditPaymentsId(id_no);
        // Partner id is deviceId_guid_counter, for example "42_abc_7".
        // showRepaySuccessNotification parses the third part back out of it.
        String partnerId = new StringBuilder().append(md5DeviceId).append("_").append(guid).append("_")
                .append(id_no).toString();
        // The signature below is computed over this exact string. Any change to key order, values
        // or the empty card_name changes the sign.
        StringBuilder result = new StringBuilder()
                .append("amount=")
                .append(amountStr)
                .append("&bank_alias=")
                .append(bankType)
                .append("&card_name=")
                .append("")
                .append("&card_tail=")
                .append(bankLastNo)
                .append("&channel_id=")
                .append(11)
                .append("&time_stamp=")
                .append(time_stamp);
        String md5Key = CommonUtils.md5("YOUR_SIGN_KEY");
        String signStr = result + "&key=" + md5Key;
        // sign is the upper-case MD5 of the query string followed by "&key=" and the MD5 of the
        // key.
        String signResult = CommonUtils.md5(signStr).toUpperCase();
        // sign, partner_id and ADTAG are appended after signing, so they are not part of the
        // signed string.
        req.url = "https://wx-credit-repay.tenpay.com/v2/hybrid/www/weixin/creditcard/card.shtml?"
                + result
                + "&sign=" + signResult
                + "&partner_id=" + partnerId
                + "&ADTAG=normal.weixin.hk.by_shouguan";
        mOrderIds.add(partnerId);

        wxApi.a(req);
        WxRepayInfo ct = new WxRepayInfo();
        ct.partnerId = partnerId;
        // The stored amount is rebuilt from the rounded cents, so 123.456 is stored as 123.46.
        ct.amount = Float.parseFloat(amountStr) / 100;
        ct.bankType = bankType;
        ct.cardTail = bankLastNo;
        ct.time = time_stamp;
        // The record starts as PAYING with the launch time. refreshRecords marks it as timed out
        // once more than a day passes without a newer state.
        ct.state = RepayStatus.PAYING;
        ct.sign = signResult;
        mRepayRepo.saveRepay(ct);
        StatReporter.report(PluginInstance.getInstance().getServices(), 263176, 4);

    }

    public static String getWxAppId(Context context) {
        // The context argument is not read; the app id depends only on the build type.
        return PiAlice.isDebugBuild() ? "YOUR_WX_APP_ID_1" : "YOUR_WX_APP_ID_2";
    }

    /**
     * Only push 14073 is handled. Any other command returns null.
     */
    @Override
    public Triple<Long, Integer, gu> handleRequest(int seqNo, long pushId, int cmdId, gu push) {
        switch (cmdId) {
            case 14073: {
                synchronized(mNetwork) {
                    // A push that arrived is treated as a successful network result, so mainCode
                    // is 0.
                    refreshRecords(0, push);
                    // Read after refreshRecords, so the acknowledgement carries any sequence
                    // number the push just stored.
                    int seqno = mCounterStore.getLastRepaySeqno();
                    Level reply = new Level();
                    reply.id = 0;
                    reply.seqno = seqno;
                    reply.depth = 0;
                    Triple<Long, Integer, gu> result =
                            new Triple<Long, Integer, gu>(
                                    pushId, 4073, reply);
                    // The acknowledgement is sent here and also returned as the same Triple.
                    mNetwork.sendPushResponse(seqNo, pushId, 4073, reply);
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * 更新本地数据
     * @param  mainCode 主状态码
     * @param  reply 返回的数据
     */
    private void refreshRecords(int mainCode, gu reply) {
        // 1.将超过1天的单子设置为超时
        boolean changed = false;
        // All records are queried on every reply or push, including failed ones, so the timeout
        // sweep always runs.
        List<WxRepayInfo> creditCardRepays = mRepayRepo.queryRepays(null, null);
        for (WxRepayInfo creditCardRepay : creditCardRepays) {
            // Only pending states are checked. A PAYING record created 25 hours ago becomes
            // PAY_TIME_OUT, while final states are left alone.
            if (creditCardRepay.state != RepayStatus.PAYING
                    && creditCardRepay.state != RepayStatus.PAY_SUCCESS
                    && creditCardRepay.state != RepayStatus.REPAY_REPAYING) {
                continue;
            }

            long timeOut = System.currentTimeMillis() - creditCardRepay.time;
            if (timeOut > DateUtils.DAY_IN_MILLIS) {
                creditCardRepay.state = RepayStatus.PAY_TIME_OUT;
                mRepayRepo.saveRepay(creditCardRepay);
                changed = true;
            }
        }
        // Listeners are notified here only when something timed out. applyRepayResults notifies
        // separately.
        if (changed) {
            notifyDataChanged();
        }

        // 2.更新字段
        int resultCode = toResultCode(mainCode);
        // ~0 is -1. A reply of any other type keeps this value, maps to 5 and is ignored.
        int statusCode = ~0;
        ArrayList<Item> infos = null;
        int seqno = 0;
        if (resultCode == 0x0) {
            // Push replies carry no return code and count as success. Pull replies use retCode.
            if (reply instanceof ListReply) {
                ListReply rsp = (ListReply) reply;
                infos = rsp.repayInfos;
                seqno = rsp.seqno;
                // 遍历返回的记录（空循环）
                for (Item info : infos) {
                }
                statusCode = 0;
            } else if (reply instanceof Folder) {
                Folder rsp = (Folder) reply;
                infos = rsp.repayInfos;
                seqno = rsp.seqno;
                statusCode = rsp.retCode;
                // 遍历返回的记录（空循环）
                for (Item info : infos) {
                }
            }
            statusCode = toStatusCode(statusCode);
            if (statusCode == 0x0) {
                // A zero sequence number leaves the stored one unchanged.
                if (seqno > 0) {
                    mCounterStore.setLastRepaySeqno(seqno);
                }
                // Items are applied only when both the network result and the status code map to
                // 0.
                if (infos != null) {
                    applyRepayResults(infos);
                }
            }
        }
    }

    /**
     * 将拿到的数据拿到数据库中
     * @param infos 返回的数据，包含在更改
     */
    private void applyRepayResults(List<Item> infos) {
        for (Item rawInfo : infos) {
            WxRepayInfo ct = toRecord(rawInfo);
            mRepayRepo.saveRepay(ct);
            // The record is read back by partner id, and the stat and notification checks below
            // use the state of that read-back record.
            ct = mRepayRepo.getByPartnerId(ct.partnerId);
            if (ct.state == RepayStatus.REPAY_SUCCESS) {
                StatReporter.report(PluginInstance.getInstance().getServices(), 263177, 4);
            } else if (ct.state == RepayStatus.REPAY_FAILED) {
                StatReporter.report(PluginInstance.getInstance().getServices(), 263178, 4);
            }

            // Only REPAY_SUCCESS shows a notification and updates the card bill; failures are only
            // counted.
            if (ct.state == RepayStatus.REPAY_SUCCESS) {
                showRepaySuccessNotification(ct);
                BillService.getInstance().applyCardBillUpdate(ct);
            }
        }
        // Runs once after the loop, even when the list is empty.
        notifyDataChanged();
    }

    private void showRepaySuccessNotification(WxRepayInfo ct) {
        NotificationService notifyService = (NotificationService) mPluginContext.getServices().getService(
                14);
        NotificationService.NotifyData data = new NotificationService.NotifyData();
        data.notification = new Notification();
        // The id is the third underscore part of the partner id plus a fixed offset. For example,
        // "42_abc_7" gives 7 + 19204048 = 19204055, so each repayment gets its own notification
        // slot.
        data.notifyId = (Integer.parseInt(ct.partnerId.split("_")[2]) + 19204048);

        final PluginInstance services = PluginInstance.getInstance();
        data.title = services.getString(R.string.d0);
        data.content = "您尾号为" + ct.cardTail + "的信用卡成功还款" + ct.amount + "元";
        data.notification.tickerText = services.getString(R.string.d0);
        data.tag = "a.a";
        PluginIntent contentIntent = new PluginIntent(19202053);
        contentIntent.setStartType(1);
        data.contentIntent = contentIntent;
        // The notification dismisses itself when tapped.
        data.notification.flags = Notification.FLAG_AUTO_CANCEL;
        data.showType = 24;
        notifyService.show(data);
    }

    /**
     * Item信息转换为WxRepayInfo
     * @param rawInfo 传过来的Item对象
     * @return WxRepayInfo 转换过后的记录对象
     */
    private static WxRepayInfo toRecord(Item rawInfo) {
        WxRepayInfo ct = new WxRepayInfo();
        ct.partnerId = rawInfo.orderId;
        // The server amount is in cents: "12346" becomes 123.46.
        ct.amount = Float.parseFloat(rawInfo.amount) / 100;
        ct.cardTail = rawInfo.cardTail;
        // If createTime does not parse, the exception is printed and ct.time keeps its constructed
        // value.
        try {
            ct.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .parse(rawInfo.createTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Type 1 means paid. Type 2 maps repayStatus 1, 2 and 3 to repaying, success and failed,
        // and any other number to PAYING. Other types leave state as constructed. Every branch
        // copies cardName into wxRepayNo along with sign.
        switch (rawInfo.type) {
            case 1: {
                ct.state = RepayStatus.PAY_SUCCESS;
                ct.wxRepayNo = rawInfo.cardName;
                ct.sign = rawInfo.sign;
                break;
            }

            case 2: {
                // A non-numeric repayStatus throws NumberFormatException, which passes up through
                // applyRepayResults.
                switch (Integer.parseInt(rawInfo.repayStatus)) {
                    case 1:
                        ct.state = RepayStatus.REPAY_REPAYING;
                        ct.wxRepayNo = rawInfo.cardName;
                        ct.sign = rawInfo.sign;
                        break;
                    case 2:
                        ct.state = RepayStatus.REPAY_SUCCESS;
                        ct.wxRepayNo = rawInfo.cardName;
                        ct.sign = rawInfo.sign;
                        break;
                    case 3:
                        ct.state = RepayStatus.REPAY_FAILED;
                        ct.wxRepayNo = rawInfo.cardName;
                        ct.sign = rawInfo.sign;
                        break;
                    default:
                        ct.state = RepayStatus.PAYING;
                        ct.wxRepayNo = rawInfo.cardName;
                        ct.sign = rawInfo.sign;
                }
                break;
            }

            default:
                ct.wxRepayNo = rawInfo.cardName;
                ct.sign = rawInfo.sign;
        }
        return ct;
    }

    /**
     * The raw network code is reduced through NetErrors.classify. 0 stays 0, the four listed
     * classes give 255 and everything else gives 254. refreshRecords applies data only for 0.
     */
    private static int toResultCode(int rawCode) {
        switch (NetErrors.classify(rawCode)) {
            case 0:
                return 0;
            case -17:
            case -4:
            case -18:
            case -20:
                return 255;
            default:
                return 254;
        }
    }

    /**
     * Return codes 0 and 2 both count as success (0). Any other code, including -1 from an
     * unrecognized reply, gives 5.
     */
    private static int toStatusCode(int rawCode) {
        switch (rawCode) {
            case 0:
            case 2:
                return 0;
            default:
                return 5;
        }
    }

    @Override
    public void onFinish(int seqNo, int cmdId, int retCode,
                           int dataRetCode, gu response) {
        switch (cmdId) {
            case 14074:
            // Both command ids are handled as the pull reply. The flag is cleared under the same
            // lock after refreshRecords returns, which lets the next requestRepayData go out.
            case 4074: {
                synchronized(mNetwork) {
                    refreshRecords(retCode, response);
                    mRequesting = false;
                }
                break;
            }
        }
    }
}
