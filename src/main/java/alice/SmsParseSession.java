/*
 * Fetches bill items parsed by the server and turns each into an SmsParseResult. A query either
 * makes a remote call with the ids (queryByIds) or sends a 4071 request carrying the stored
 * sequence number (queryAll), then blocks in waitForResult. Replies come back through onResponse,
 * onFinish and onRequestFailed, or as 14070 pushes in handleRequest. handleResponse decodes each
 * batch, saves its sequence number, and either completes the waiting query or, by way of
 * onResponse, more batches are requested. filterIds, expectedCount and querying describe the query
 * in progress and are reset when it ends.
 */
package alice;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.tencent.qqpimsecure.plugin.alice.fg.PiAlice;
import com.tencent.qqpimsecure.plugin.alice.model.BillType;
import com.tencent.qqpimsecure.plugin.alice.model.SmsParseResult;

import java.util.ArrayList;
import java.util.List;

import meri.pluginsdk.PluginCallbacks;
import meri.pluginsdk.PluginContext;

import tcs.NetErrors;
import tcs.StructCodec;
import tcs.NetworkCallback;
import tcs.PushListener;
import tcs.NetworkService;
import tcs.Triple;
import tcs.gu;

/**
 * Runs one bill query at a time and routes the items that arrive. Items matching the current
 * filter are collected for the blocked caller, and all others go to the controller. Shared fields
 * are guarded by the netManager monitor, while LOCK guards only the woken flag and is used to wait
 * and to wake.
 */
public class SmsParseSession implements PluginCallbacks.RemoteCallback, NetworkCallback, PushListener
{
    private final SmsParsePrefs prefs;
    private final PluginContext pluginContext;
    private final NetworkService netManager;
    private final SyncController controller;
    /**
     * Ids the caller asked for. It is null outside a query, and an empty list accepts every id
     * (see matchesFilter).
     */
    private List<String> filterIds;
    /**
     * Count of matched items that completes a query. It is -1 outside a query, so handleResponse
     * completes nothing, and 0 for queryAll, the only case where error paths wake the waiter.
     */
    private int expectedCount;
    /**
     * True only during queryByIds; it selects mapSecondaryCode over mapPrimaryCode in onResponse
     * and stops the reply's count from replacing expectedCount.
     */
    private boolean querying;
    private List<SmsParseResult> matched;
    private List<SmsParseResult> unmatched;
    /**
     * Code handed back to the caller: 0 success, 1 remote call failure, others from the mapping
     * helpers. It is reset to 255 at query start, so a query that times out without any reply
     * returns 255.
     */
    private int resultCode;
    private List<SmsParseResult> resultList;
    /**
     * Static, so waits and wakes are shared by every instance of this class.
     */
    private static final Object LOCK;
    /**
     * Set by wakeWaiter and cleared when a query starts, so a wake that comes before the wait is
     * not lost.
     */
    private static boolean woken;
    
    public SmsParseSession(final PluginContext pluginContext, final SmsParsePrefs prefs, final SyncController controller) {
        this.filterIds = null;
        this.expectedCount = -1;
        this.querying = false;
        this.matched = null;
        this.unmatched = null;
        this.resultCode = 255;
        this.resultList = null;
        this.pluginContext = pluginContext;
        this.netManager = (NetworkService)pluginContext.getServices().getService(5);
        this.prefs = prefs;
        this.controller = controller;
        // Only a PiAlice context registers for 14070 pushes here; with any other context this
        // object receives no pushes through startInit.
        if (pluginContext instanceof PiAlice) {
            this.startInit();
        }
    }
    
    /**
     * The method lock allows one query at a time on this instance. The ids are copied, so
     * later changes to the caller's list do not alter the filter. An empty list sets expectedCount
     * 0 and an empty filter, so every item matches. On timeout the code is 255, but resultList may
     * already point at a partial matched list; matched is dropped when the query ends, so that list
     * stays as it was and the next query starts empty.
     */
    public synchronized Pair<Integer, List<SmsParseResult>> queryByIds(final List<String> list, final long timeout) {
        synchronized (this.netManager) {
            (this.filterIds = new ArrayList<String>()).addAll(list);
            // For ids [a, b, c], expectedCount is 3, so the wait ends once three matching items
            // have arrived, on an error code from onResponse or onRequestFailed, or at the
            // timeout.
            this.expectedCount = list.size();
            this.resultCode = 255;
            this.resultList = null;
            this.querying = true;
            // Cleared under the monitor before the request goes out, so a wake left from an
            // earlier query cannot end this wait, while a reply arriving before waitForResult
            // still sets the flag and is not lost.
            clearWake();
        }
        for (final String id : list) {}
        final Bundle bundle = new Bundle();
        bundle.putInt("todo", 8585246);
        bundle.putInt("bLK09g", 1);
        final String[] array = new String[list.size()];
        list.toArray(array);
        bundle.putStringArray("IyX0", array);
        // This object is passed as the remote callback, so the outcome reaches onResponse or
        // onRequestFailed.
        this.pluginContext.asyncInvoke(131, bundle, this);
        // Returns on a wake or after the timeout. Either way the state below is reset under the
        // monitor before the result is read.
        waitForResult(timeout);
        synchronized (this.netManager) {
            this.filterIds = null;
            this.expectedCount = -1;
            this.querying = false;
            this.matched = null;
            return new Pair<Integer, List<SmsParseResult>>(this.resultCode, this.resultList);
        }
    }
    
    /**
     * Clears querying, so onResponse would use mapPrimaryCode and take expectedCount from a
     * reply's count. With expectedCount 0 and an empty filter, the first non-empty batch reaching
     * handleResponse satisfies matched.size() >= 0 and completes the query with every item in that
     * batch.
     */
    public synchronized Pair<Integer, List<SmsParseResult>> queryAll(final long timeout) {
        synchronized (this.netManager) {
            this.filterIds = new ArrayList<String>();
            this.expectedCount = 0;
            this.resultCode = 255;
            this.resultList = null;
            this.querying = false;
            clearWake();
        }
        // The reply to this request arrives in onFinish, so handleResponse is what completes
        // queryAll.
        this.sendQuery(this.prefs.getSeqno());
        waitForResult(timeout);
        synchronized (this.netManager) {
            this.filterIds = null;
            this.expectedCount = -1;
            this.querying = false;
            this.matched = null;
            return new Pair<Integer, List<SmsParseResult>>(this.resultCode, this.resultList);
        }
    }
    
    private void sendQuery(final int seqno) {
        final StatusRequest body = new StatusRequest();
        body.seqno = seqno;
        final Batch batch = new Batch();
        // The Batch is the response template. Its reply arrives in onFinish with cmdId 4071.
        this.netManager.sendRequest(4071, body, batch, 0, this);
    }
    
    private void startInit() {
        final MessageList body = new MessageList();
        // Pushes for 14070 are delivered through handleRequest.
        this.netManager.registerPush(14070, body, 0, this);
    }
    
    /**
     * Any failure of the remote call ends the waiting query with code 1 and no list; the failure
     * code and message are not kept.
     */
    public void onRequestFailed(final int code, final String message, final Bundle bundle) {
        synchronized (this.netManager) {
            this.resultCode = 1;
            this.resultList = null;
            wakeWaiter();
        }
    }
    
    /**
     * A non-zero mapped code ends the query at once with no list. Otherwise the query completes if
     * matched already holds enough items, or else the reply's timestamp is saved and a 4071
     * request asks for the next batch, whose reply lands in onFinish.
     */
    public void onResponse(final Bundle request, final Bundle result) {
        final int code = result.getInt("j+C8HQ");
        final long timestamp = result.getLong("YOrNnA");
        final int count = result.getInt("v07BHg");
        int mapped;
        // The mapping depends on the query kind: status 2 means success during an id query but
        // maps to 3 otherwise, and status 3 maps to 3 during an id query but to 4 otherwise.
        if (this.querying) {
            mapped = mapSecondaryCode(code);
        }
        else {
            mapped = mapPrimaryCode(code);
        }
        if (mapped != 0) {
            synchronized (this.netManager) {
                this.resultCode = mapped;
                this.resultList = null;
                wakeWaiter();
            }
            return;
        }
        synchronized (this.netManager) {
            // Outside an id query the reply's count replaces the expected count.
            if (!this.querying) {
                this.expectedCount = count;
            }
            // With matched still null or short, another batch is requested. For example, 3 ids
            // asked and 2 matched sends a new query.
            if (this.matched != null && this.matched.size() >= this.expectedCount) {
                this.resultCode = 0;
                this.resultList = this.matched;
                this.matched = null;
                wakeWaiter();
            }
            else {
                this.prefs.saveTimestamp(timestamp);
                // The next batch is requested with the stored sequence number, which
                // handleResponse updates as batches arrive.
                this.sendQuery(this.prefs.getSeqno());
            }
        }
    }
    
    private boolean matchesFilter(final String id) {
        // A null filter, as outside any query, rejects every id, so pushes arriving then all go to
        // unmatched and on to the controller.
        return this.filterIds != null && (this.filterIds.isEmpty() || this.filterIds.contains(id));
    }
    
    /**
     * Called under the netManager monitor from both onFinish and handleRequest. Error paths record
     * the code but only wake a waiter when expectedCount is 0 (a queryAll). An id query instead
     * sees the code on timeout or on a later wake.
     */
    private void handleResponse(final int retCode, final gu response) {
        // Pushes from handleRequest always pass 0 here; replies from onFinish pass the network
        // return code.
        final int resultCode = toResultCode(retCode);
        if (resultCode != 0) {
            this.resultCode = resultCode;
            if (this.expectedCount == 0) {
                wakeWaiter();
            }
            return;
        }
        int status = 0;
        int seqno = 0;
        ArrayList<BillMessage> list = null;
        // A Batch reply gives the status from id and the sequence number from count. A MessageList
        // push always has status 0. Any other type gets status 1, which mapTypeCode turns into 5.
        if (response instanceof Batch) {
            final Batch batch = (Batch)response;
            status = batch.id;
            seqno = batch.count;
            list = batch.headers;
        }
        else if (response instanceof MessageList) {
            final MessageList messageList = (MessageList)response;
            seqno = messageList.seqno;
            list = messageList.messages;
            status = 0;
        }
        else {
            status = 1;
        }
        final int mapTypeCode = mapTypeCode(status);
        if (mapTypeCode != 0) {
            this.resultCode = mapTypeCode;
            if (this.expectedCount == 0) {
                wakeWaiter();
            }
            return;
        }
        // Only positive sequence numbers are saved, so a batch reporting 0 keeps the previous
        // value for the next request and for push replies.
        if (seqno > 0) {
            this.prefs.saveSeqno(seqno);
        }
        // A null or empty list records code 5; only a queryAll waiter is woken for it.
        if (CommonUtils.isEmpty(list)) {
            this.resultCode = 5;
            if (this.expectedCount == 0) {
                wakeWaiter();
            }
            return;
        }
        // matched builds up across batches until the expected count is reached, and is reset to
        // null on completion and when the query ends. unmatched is flushed after every batch.
        if (this.matched == null) {
            this.matched = new ArrayList<SmsParseResult>();
        }
        if (this.unmatched == null) {
            this.unmatched = new ArrayList<SmsParseResult>();
        }
        // Items are routed by chatId. For example, with filter [a, b], items a and c give matched
        // [a] and unmatched [c].
        for (final BillMessage message : list) {
            if (this.matchesFilter(message.chatId)) {
                this.matched.add(toPluginItem(message));
            }
            else {
                this.unmatched.add(toPluginItem(message));
            }
        }
        this.resultList = this.matched;
        // For example, with expectedCount 3, a first batch matching 2 leaves matched open, and a
        // second matching 1 reaches 3 and wakes the caller. Clearing matched makes the next batch
        // start a new list, while resultList keeps the finished one.
        if (this.expectedCount != -1 && this.matched.size() >= this.expectedCount) {
            this.resultCode = 0;
            this.matched = null;
            wakeWaiter();
        }
        // results that were not asked for go to the controller
        if (this.unmatched.size() > 0) {
            // The field is nulled after the handoff, so the session keeps no reference to the list
            // given to the controller and the next batch starts a new one.
            this.controller.onSyncResult(0, this.unmatched);
            this.unmatched = null;
        }
    }
    
    /**
     * Ignores every command but 14070 by returning null. Under the monitor, the push is processed
     * as a success, then answered with command 4070 carrying code 0 and the stored sequence
     * number, which already includes any positive seqno saved from this push. The same answer is
     * also returned.
     */
    public Triple<Long, Integer, gu> handleRequest(final int seqNo, final long pushId, final int cmdId, final gu push) {
        if (cmdId != 14070) {
            return null;
        }
        synchronized (this.netManager) {
            this.handleResponse(0, push);
            final int seqno = this.prefs.getSeqno();
            final ChargeEffect body = new ChargeEffect();
            body.code = 0;
            body.seqno = seqno;
            final Triple<Long, Integer, gu> response = new Triple<Long, Integer, gu>(pushId, 4070, body);
            this.netManager.sendPushResponse(seqNo, pushId, 4070, body);
            return response;
        }
    }
    
    public void onFinish(final int seqNo, final int cmdId, final int retCode, final int extra, final gu response) {
        // Replies for both 4071 and 14071 are handled and all others ignored; the monitor keeps
        // them from interleaving with pushes and query setup.
        if (cmdId != 14071 && cmdId != 4071) {
            return;
        }
        synchronized (this.netManager) {
            this.handleResponse(retCode, response);
        }
    }
    
    // Blocks the caller until a result is signalled or the timeout elapses.
    private static void waitForResult(final long timeout) {
        synchronized (SmsParseSession.LOCK) {
            try {
                // A timeout of 0 waits until notified, and a negative timeout throws
                // IllegalArgumentException. A wake that came first ends the wait at once.
                if (!SmsParseSession.woken) {
                    SmsParseSession.LOCK.wait(timeout);
                }
            }
            catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }
    
    private static void wakeWaiter() {
        synchronized (SmsParseSession.LOCK) {
            // Wakes at most one waiting thread. If none is waiting yet, the flag keeps the signal.
            SmsParseSession.woken = true;
            SmsParseSession.LOCK.notify();
        }
    }
    
    private static void clearWake() {
        synchronized (SmsParseSession.LOCK) {
            SmsParseSession.woken = false;
        }
    }
    
    /**
     * Outside an id query only status 1 is success; for example, 4 gives 2 and an unlisted 7 gives
     * 4.
     */
    private static int mapPrimaryCode(final int code) {
        switch (code) {
            case 1: {
                return 0;
            }
            case 2: {
                return 3;
            }
            case 4: {
                return 2;
            }
            default: {
                return 4;
            }
        }
    }
    
    /**
     * On the id-query path both 1 and 2 count as success.
     */
    private static int mapSecondaryCode(final int code) {
        switch (code) {
            case 1:
            case 2: {
                return 0;
            }
            case 3: {
                return 3;
            }
            default: {
                return 4;
            }
        }
    }
    
    /**
     * Batch statuses 0 and 2 pass; any other, including the 1 set for an unknown reply type, gives
     * 5.
     */
    private static int mapTypeCode(final int code) {
        switch (code) {
            case 0:
            case 2: {
                return 0;
            }
            default: {
                return 5;
            }
        }
    }
    
    private static int toResultCode(final int retCode) {
        // The four listed classes give 255, the same code a timed-out query returns, and any other
        // non-zero class gives 254.
        switch (NetErrors.classify(retCode)) {
            case 0: {
                return 0;
            }
            case -20:
            case -18:
            case -17:
            case -4: {
                return 255;
            }
            default: {
                return 254;
            }
        }
    }
    
    /**
     * Converts a server item. Source 1 is mail and keeps the receiver as the account, and any
     * unknown source is treated as sms. A non-zero kind marks the item empty and skips all
     * parsing. Whatever the type, an empty cardNumber marks it empty at the end.
     */
    private static SmsParseResult toPluginItem(final BillMessage message) {
        final SmsParseResult smsParseResult = new SmsParseResult();
        smsParseResult.dataId = message.chatId;
        switch (message.source) {
            case 0: {
                smsParseResult.dataSource = "sms";
                break;
            }
            case 1: {
                smsParseResult.dataSource = "email";
                smsParseResult.email = message.receiver;
                break;
            }
            default: {
                smsParseResult.dataSource = "sms";
                break;
            }
        }
        smsParseResult.isLocal = false;
        smsParseResult.isEmpty = (message.kind != 0);
        // The labelled block lets each handled type break out straight to the shared cardNumber
        // check at the end.
        fill: {
            if (!smsParseResult.isEmpty) {
                switch (message.type) {
                    case 0: {
                        smsParseResult.state = 1;
                        smsParseResult.accountType = BillType.CREDITCARD;
                        final ShareInfo shareInfo = (ShareInfo)StructCodec.decode(message.payload, new ShareInfo(), false);
                        // bankId is the message priority in decimal, e.g. priority 3 gives "3".
                        smsParseResult.bankId = Integer.toString(message.priority);
                        smsParseResult.bankName = shareInfo.bank;
                        if (TextUtils.isEmpty(smsParseResult.bankName)) {
                            smsParseResult.bankName = message.body;
                        }
                        smsParseResult.cardNumber = shareInfo.tail;
                        smsParseResult.accountName = shareInfo.username;
                        smsParseResult.amount = CommonUtils.parseFloat(shareInfo.amount);
                        smsParseResult.minPayment = CommonUtils.parseFloat(shareInfo.lowestAmount);
                        // message.time is scaled by 1000, treating it as seconds, e.g. 1700
                        // becomes 1700000.
                        smsParseResult.occurTime = message.time * 1000L;
                        smsParseResult.dueTime = BillUtils.parseDueDate(smsParseResult.occurTime, shareInfo.paymentDate);
                        smsParseResult.billMonth = BillUtils.buildYearMonth(smsParseResult.bankId, smsParseResult.dueTime, null);
                        break fill;
                    }
                    case 1: {
                        smsParseResult.state = 1;
                        smsParseResult.accountType = BillType.MORTGAGE;
                        final Contact contact = (Contact)StructCodec.decode(message.payload, new Contact(), false);
                        smsParseResult.bankId = Integer.toString(message.priority);
                        smsParseResult.bankName = contact.bankName;
                        if (TextUtils.isEmpty(smsParseResult.bankName)) {
                            smsParseResult.bankName = message.body;
                        }
                        smsParseResult.cardNumber = contact.cardNumber;
                        smsParseResult.accountName = contact.accountName;
                        smsParseResult.amount = CommonUtils.parseFloat(contact.amount);
                        smsParseResult.occurTime = message.time * 1000L;
                        smsParseResult.dueTime = BillUtils.parseDueDate(smsParseResult.occurTime, contact.dueDate);
                        smsParseResult.billMonth = BillUtils.buildYearMonth(smsParseResult.bankId, smsParseResult.dueTime, null);
                        break fill;
                    }
                    // utility bills fall through to the shared parsing below
                    case 2: {
                        // If accountType starts as NONE, the first case entered sets it and later
                        // cases keep it: entering at case 3 sets ELECTRICITYSERVICE, and case 4
                        // then leaves it unchanged.
                        if (smsParseResult.accountType == BillType.NONE) {
                            smsParseResult.accountType = BillType.WATERSERVICE;
                        }
                    }
                    case 3: {
                        if (smsParseResult.accountType == BillType.NONE) {
                            smsParseResult.accountType = BillType.ELECTRICITYSERVICE;
                        }
                    }
                    case 4: {
                        if (smsParseResult.accountType == BillType.NONE) {
                            smsParseResult.accountType = BillType.GASSERVICE;
                        }
                        smsParseResult.state = 1;
                        // Utility payloads reuse Address fields: province holds cardNumber, street
                        // the account name, city the address, country the amount, district the
                        // consumption, phone the due date, and postcode the extra input to
                        // buildYearMonth.
                        final Address address = (Address)StructCodec.decode(message.payload, new Address(), false);
                        smsParseResult.bankId = Integer.toString(message.priority);
                        smsParseResult.bankName = message.body;
                        smsParseResult.cardNumber = address.province;
                        smsParseResult.accountName = address.street;
                        smsParseResult.address = address.city;
                        smsParseResult.amount = CommonUtils.parseFloat(address.country);
                        smsParseResult.consumption = CommonUtils.parseFloat(address.district);
                        smsParseResult.occurTime = message.time * 1000L;
                        smsParseResult.dueTime = BillUtils.parseDueDate(smsParseResult.occurTime, address.phone);
                        smsParseResult.billMonth = BillUtils.buildYearMonth(smsParseResult.bankId, smsParseResult.dueTime, address.postcode);
                        break fill;
                    }
                    case 7: {
                        // Entering at 7 sets CREDITCARD and falls into case 8, which keeps it;
                        // entering at 8 sets DEBITCARD.
                        if (smsParseResult.accountType == BillType.NONE) {
                            smsParseResult.accountType = BillType.CREDITCARD;
                        }
                    }
                    case 8: {
                        if (smsParseResult.accountType == BillType.NONE) {
                            smsParseResult.accountType = BillType.DEBITCARD;
                        }
                        smsParseResult.state = 2;
                        // Transaction items get no dueTime or billMonth, and accountName is
                        // cleared.
                        final DetailInfo detailInfo = (DetailInfo)StructCodec.decode(message.payload, new DetailInfo(), false);
                        smsParseResult.bankId = Integer.toString(message.priority);
                        smsParseResult.bankName = message.body;
                        smsParseResult.cardNumber = detailInfo.tail;
                        smsParseResult.accountName = null;
                        smsParseResult.currency = BillUtils.parseCurrency(detailInfo.currencyType);
                        smsParseResult.amount = CommonUtils.parseFloat(detailInfo.amount);
                        smsParseResult.recordTime = CommonUtils.parseLong(detailInfo.consumeTime);
                        smsParseResult.transactionType = BillUtils.parseTradeType(detailInfo.transactionType);
                        smsParseResult.channel = BillUtils.parseChannel(detailInfo.channel);
                        smsParseResult.category = BillUtils.parseCategory(detailInfo.consumeType);
                        smsParseResult.note = detailInfo.note;
                        smsParseResult.occurTime = message.time * 1000L;
                        break fill;
                    }
                    case 9: {
                        smsParseResult.state = 3;
                        smsParseResult.accountType = BillType.CREDITCARD;
                        final AccountInfo accountInfo = (AccountInfo)StructCodec.decode(message.payload, new AccountInfo(), false);
                        smsParseResult.bankId = Integer.toString(message.priority);
                        smsParseResult.bankName = message.body;
                        smsParseResult.cardNumber = accountInfo.tail;
                        smsParseResult.accountName = null;
                        String bankName;
                        if (!TextUtils.isEmpty(accountInfo.bank)) {
                            bankName = accountInfo.bank;
                        }
                        else {
                            bankName = smsParseResult.bankName;
                        }
                        // The bank is resolved from the payload's bank name, falling back to the
                        // message body.
                        final BankRegistry.BankEntry bank = BankRegistry.getInstance().findByDisplayName(bankName);
                        // Only a known bank fills the balance fields; an unknown one marks the
                        // item empty and leaves those fields unset.
                        if (!bank.bankId.equals("u")) {
                            smsParseResult.bankId = bank.bankId;
                            smsParseResult.bankName = bank.displayName;
                            smsParseResult.outTail = accountInfo.outTail;
                            smsParseResult.timestamp = CommonUtils.parseLong(accountInfo.time);
                            smsParseResult.amount = CommonUtils.parseFloat(accountInfo.remainAmount);
                            smsParseResult.extraAmount = CommonUtils.parseFloat(accountInfo.extraAmount);
                            smsParseResult.currency = BillUtils.parseCurrency(accountInfo.currencyType);
                            smsParseResult.cardType = accountInfo.cardType;
                            if (!TextUtils.isEmpty(accountInfo.payMonth)) {
                                // Integer.parseInt throws on non-numeric payMonth text, and
                                // nothing on this path catches it.
                                smsParseResult.billMonth = BillUtils.getYearForMonth(Integer.parseInt(accountInfo.payMonth)) + "." + accountInfo.payMonth;
                            }
                            smsParseResult.note = accountInfo.tag;
                            break fill;
                        }
                        // unknown bank
                        smsParseResult.isEmpty = true;
                        break;
                    }
                    default: {
                        // Unlisted types such as 5 or 6 are marked empty without decoding the
                        // payload.
                        smsParseResult.isEmpty = true;
                        break fill;
                    }
                }
            }
        }
        if (TextUtils.isEmpty(smsParseResult.cardNumber)) {
            smsParseResult.isEmpty = true;
        }
        return smsParseResult;
    }
    
    static {
        LOCK = new Object();
    }
}
