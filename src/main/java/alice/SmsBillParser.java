/*
 * Matches SMS messages stored on the device against RuleEngine rules and turns each match into an
 * SmsParseResult. parseEntity handles one message, and parseSince reads every stored message dated
 * after a given time and before now. Both pass the device guid, a key from
 * SyncController.buildKey, the sender, the body and the date to RuleEngine.match, then hand the
 * MatchResult list to convertBills. Each handled message's date goes to
 * SmsParsePrefs.saveTimestamp, which keeps the latest date seen. Both return a pair of a status
 * code and the list: 0 on success, 5 otherwise.
 */
package alice;

import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.tencent.qqpimsecure.dao.DaoFactory;
import com.tencent.qqpimsecure.plugin.alice.model.BillType;
import com.tencent.qqpimsecure.plugin.alice.model.SmsParseResult;

import meri.pluginsdk.PluginContext;
import meri.service.aresengine.model.SmsEntity;

import tcs.NetworkService;

/**
 * Parses SMS on the device through RuleEngine. Its results carry isLocal true, unlike the server
 * items built in SmsParseSession.
 */
public class SmsBillParser
{
    /**
     * Stays null when the RuleEngine constructor throws; both parse methods then skip parsing and
     * return code 5 with a null list.
     */
    private RuleEngine parser;
    private final SmsParsePrefs prefs;
    private final NetworkService netManager;
    
    public SmsBillParser(final PluginContext pluginContext, final SmsParsePrefs prefs, final SyncController controller) {
        try {
            // Any Throwable from RuleEngine construction, errors included, is swallowed so the
            // parser object can still be built; the failure only shows later as code 5 results.
            this.parser = new RuleEngine(pluginContext);
        }
        catch (Throwable t) {}
        this.netManager = (NetworkService)pluginContext.getServices().getService(5);
        this.prefs = prefs;
    }
    
    /**
     * code starts at 5 and becomes 0 only after convertBills returns, so an exception from match
     * yields (5, null). convertBills catches its own per-item errors, so it rarely fails as a
     * whole.
     */
    public Pair<Integer, List<SmsParseResult>> parseEntity(final SmsEntity smsEntity) {
        int code = 5;
        List<SmsParseResult> bills = null;
        if (this.parser != null) {
            try {
                bills = this.convertBills(this.parser.match(this.netManager.getGuid(), SyncController.buildKey(smsEntity), smsEntity.phoneNumber, smsEntity.body, smsEntity.date));
                code = 0;
                // Saved only after a successful match and conversion, so a message whose match
                // throws leaves the stored timestamp unchanged.
                this.prefs.saveTimestamp(smsEntity.date);
                final Iterator<SmsParseResult> iterator = bills.iterator();
                while (iterator.hasNext()) {
                    final boolean isEmpty = iterator.next().isEmpty;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return new Pair<Integer, List<SmsParseResult>>(code, bills);
    }
    
    /**
     * All matches are gathered before a single convertBills call. If any match throws, the whole
     * call returns (5, null), although timestamps already saved for earlier messages in the loop
     * stay saved.
     */
    public Pair<Integer, List<SmsParseResult>> parseSince(final long since, final int mode) {
        List<SmsParseResult> bills = null;
        int code = 5;
        if (this.parser != null) {
            try {
                // Both bounds are strict, so a message dated exactly since is excluded; for since
                // 1000 and a current time of 5000 the selection is (date>1000) and (date<5000).
                final List<SmsEntity> entities = DaoFactory.getSmsDao().query("(date>" + since + ") and (date<" + System.currentTimeMillis() + ")");
                final ArrayList<MatchResult> list = new ArrayList<MatchResult>();
                for (final SmsEntity smsEntity : entities) {
                    list.addAll(this.parser.match(this.netManager.getGuid(), SyncController.buildKey(smsEntity), smsEntity.phoneNumber, smsEntity.body, smsEntity.date));
                    // Saved per message in query order; since saveTimestamp only moves forward, a
                    // message with an older date cannot lower the stored value.
                    this.prefs.saveTimestamp(smsEntity.date);
                }
                bills = this.convertBills(list);
                code = 0;
                final Iterator<SmsParseResult> iterator = bills.iterator();
                while (iterator.hasNext()) {
                    final boolean isEmpty = iterator.next().isEmpty;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return new Pair<Integer, List<SmsParseResult>>(code, bills);
    }
    
    /**
     * Builds at most one result per MatchResult, in input order. A getRet of 1 gives an empty item
     * carrying only dataId, dataSource and isLocal. An exception while converting one item, such
     * as a NumberFormatException from Float.parseFloat on malformed amount text, drops that item
     * and moves on, so the output can be shorter than the input.
     */
    private ArrayList<SmsParseResult> convertBills(final List<MatchResult> list) {
        final ArrayList<SmsParseResult> results = new ArrayList<SmsParseResult>();
        for (final MatchResult matchResult : list) {
            try {
                final SmsParseResult smsParseResult = new SmsParseResult();
                smsParseResult.dataId = matchResult.getId();
                smsParseResult.dataSource = "sms";
                smsParseResult.isLocal = true;
                if (matchResult.getRet() == 1) {
                    smsParseResult.isEmpty = true;
                    results.add(smsParseResult);
                }
                else {
                    smsParseResult.occurTime = matchResult.getTime();
                    smsParseResult.isEmpty = false;
                    // bankId starts as the rule's keyword index in decimal, e.g. index 12 gives
                    // "12"; a type 9 match may later replace it from BankRegistry.
                    smsParseResult.bankId = String.valueOf(matchResult.getKeywordIndex());
                    smsParseResult.bankName = matchResult.getCompany();
                    // Types 0 to 4 set state 1, types 7 and 8 set state 2, type 9 sets state 3,
                    // and any other type gives BillType.NONE with state 0. For example, type 8
                    // gives DEBITCARD with state 2, and type 5 gives NONE with state 0.
                    switch (matchResult.getType()) {
                        default: {
                            smsParseResult.accountType = BillType.NONE;
                            smsParseResult.state = 0;
                            break;
                        }
                        case 0: {
                            smsParseResult.accountType = BillType.CREDITCARD;
                            smsParseResult.state = 1;
                            break;
                        }
                        case 1: {
                            smsParseResult.accountType = BillType.MORTGAGE;
                            smsParseResult.state = 1;
                            break;
                        }
                        case 7: {
                            smsParseResult.accountType = BillType.CREDITCARD;
                            smsParseResult.state = 2;
                            break;
                        }
                        case 8: {
                            smsParseResult.accountType = BillType.DEBITCARD;
                            smsParseResult.state = 2;
                            break;
                        }
                        case 9: {
                            smsParseResult.accountType = BillType.CREDITCARD;
                            smsParseResult.state = 3;
                            break;
                        }
                        case 2: {
                            smsParseResult.accountType = BillType.WATERSERVICE;
                            smsParseResult.state = 1;
                            break;
                        }
                        case 3: {
                            smsParseResult.accountType = BillType.ELECTRICITYSERVICE;
                            smsParseResult.state = 1;
                            break;
                        }
                        case 4: {
                            smsParseResult.accountType = BillType.GASSERVICE;
                            smsParseResult.state = 1;
                            break;
                        }
                    }
                    // Values are cast to String, so a value of another type throws
                    // ClassCastException and drops this item.
                    final Map<String, Object> fields = matchResult.getFields();
                    if (fields.containsKey("amount")) {
                        smsParseResult.amount = Float.parseFloat((String)fields.get("amount"));
                    }
                    if (fields.containsKey("paymentDate")) {
                        // dueTime is derived from occurTime, so occurTime must already hold
                        // getTime from above.
                        smsParseResult.dueTime = BillUtils.parseDueDate(smsParseResult.occurTime, (String)fields.get("paymentDate"));
                    }
                    if (fields.containsKey("username")) {
                        smsParseResult.accountName = (String)fields.get("username");
                    }
                    if (fields.containsKey("lowestAmount")) {
                        smsParseResult.minPayment = Float.parseFloat((String)fields.get("lowestAmount"));
                    }
                    if (fields.containsKey("tail")) {
                        smsParseResult.cardNumber = (String)fields.get("tail");
                    }
                    // When both tail and account are present, account wins because it is assigned
                    // last.
                    if (fields.containsKey("account")) {
                        smsParseResult.cardNumber = (String)fields.get("account");
                    }
                    // Without a cardNumber the item is kept as empty and the remaining fields are
                    // skipped.
                    if (TextUtils.isEmpty(smsParseResult.cardNumber)) {
                        smsParseResult.isEmpty = true;
                        results.add(smsParseResult);
                    }
                    else {
                        if (fields.containsKey("address")) {
                            smsParseResult.address = (String)fields.get("address");
                        }
                        if (fields.containsKey("consumption")) {
                            smsParseResult.consumption = Float.parseFloat((String)fields.get("consumption"));
                        }
                        // payMonth below may replace this bill month.
                        smsParseResult.billMonth = BillUtils.buildYearMonth(smsParseResult.bankId, smsParseResult.dueTime, null);
                        if (fields.containsKey("channel")) {
                            smsParseResult.channel = BillUtils.parseChannel((String)fields.get("channel"));
                        }
                        if (fields.containsKey("consumeCurrencyType")) {
                            smsParseResult.currency = BillUtils.parseCurrency((String)fields.get("consumeCurrencyType"));
                        }
                        if (fields.containsKey("consumeTime")) {
                            smsParseResult.recordTime = CommonUtils.parseLong((String)fields.get("consumeTime"));
                        }
                        if (fields.containsKey("consumeTypeFirst")) {
                            smsParseResult.category = BillUtils.parseCategory((String)fields.get("consumeTypeFirst"));
                        }
                        fields.containsKey("consumeTypeSecond");
                        if (fields.containsKey("note")) {
                            smsParseResult.note = (String)fields.get("note");
                        }
                        fields.containsKey("transactionContent");
                        if (fields.containsKey("transactionTypeFirst")) {
                            smsParseResult.transactionType = BillUtils.parseTradeType((String)fields.get("transactionTypeFirst"));
                        }
                        fields.containsKey("transactionTypeSecond");
                        if (fields.containsKey("outTail")) {
                            smsParseResult.outTail = (String)fields.get("outTail");
                        }
                        if (fields.containsKey("time")) {
                            smsParseResult.timestamp = CommonUtils.parseLong((String)fields.get("time"));
                        }
                        if (fields.containsKey("remainAmount")) {
                            // remainAmount overwrites any amount parsed earlier, so a match with
                            // amount 50 and remainAmount 20 ends with amount 20.
                            smsParseResult.amount = CommonUtils.parseFloat((String)fields.get("remainAmount"));
                        }
                        if (fields.containsKey("currencyType")) {
                            // currencyType, when present, overrides the currency taken from
                            // consumeCurrencyType above.
                            smsParseResult.currency = BillUtils.parseCurrency((String)fields.get("currencyType"));
                        }
                        if (fields.containsKey("cardType")) {
                            smsParseResult.cardType = (String)fields.get("cardType");
                        }
                        if (fields.containsKey("payMonth")) {
                            final String payMonth = (String)fields.get("payMonth");
                            if (!TextUtils.isEmpty(payMonth)) {
                                // An empty payMonth keeps the month from buildYearMonth. Otherwise
                                // billMonth becomes the year from getYearForMonth, a dot and the
                                // month text as written, so "03" passes 3 to getYearForMonth but
                                // keeps "03" in the string. Non-numeric text throws and drops the
                                // item.
                                smsParseResult.billMonth = BillUtils.getYearForMonth(Integer.parseInt(payMonth)) + "." + payMonth;
                            }
                        }
                        // For type 9 matches the bank is resolved by display name, preferring the
                        // bank field over the rule's company.
                        if (matchResult.getType() == 9) {
                            String bankName = smsParseResult.bankName;
                            if (fields.containsKey("bank")) {
                                bankName = (String)fields.get("bank");
                            }
                            final BankRegistry.BankEntry bank = BankRegistry.getInstance().findByDisplayName(bankName);
                            // unknown bank
                            if (bank.bankId.equals("u")) {
                                // An unresolved bank keeps the item but marks it empty with the
                                // rule's bankId and bankName; continue skips the final add, so the
                                // item is added only once.
                                smsParseResult.isEmpty = true;
                                results.add(smsParseResult);
                                continue;
                            }
                            // A resolved bank replaces the keyword index and the company name with
                            // the registry's id and display name.
                            smsParseResult.bankId = bank.bankId;
                            smsParseResult.bankName = bank.displayName;
                        }
                        results.add(smsParseResult);
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return results;
    }
}
