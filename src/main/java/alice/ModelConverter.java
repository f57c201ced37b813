/*
 * Converts between the cache models and the wire structs used by the sync sources, in both
 * directions, and turns a struct into a UTF-8 byte array. Most enum fields travel as small ints
 * through hand-written switch tables, where unmatched values fall back to a default. The balance
 * record uses enum ordinals instead. The id helpers give the string key a sync source reports for
 * each struct.
 */
package alice;

import com.tencent.qqpimsecure.plugin.alice.model.BalanceRecord;
import com.tencent.qqpimsecure.plugin.alice.model.BillAccountInfo;
import com.tencent.qqpimsecure.plugin.alice.model.BillDetailInfo;
import com.tencent.qqpimsecure.plugin.alice.model.BillStatus;
import com.tencent.qqpimsecure.plugin.alice.model.BillType;
import com.tencent.qqpimsecure.plugin.alice.model.Currency;
import com.tencent.qqpimsecure.plugin.alice.model.EmailInfo;
import com.tencent.qqpimsecure.plugin.alice.model.ExpenseCategory;
import com.tencent.qqpimsecure.plugin.alice.model.PaymentChannel;
import com.tencent.qqpimsecure.plugin.alice.model.ReminderInfo;
import com.tencent.qqpimsecure.plugin.alice.model.ReminderStatus;
import com.tencent.qqpimsecure.plugin.alice.model.ReminderTag;
import com.tencent.qqpimsecure.plugin.alice.model.RepeatType;
import com.tencent.qqpimsecure.plugin.alice.model.TransactionType;

import tcs.gu;

/**
 * Static mappings between cache models and wire structs.
 */
public class ModelConverter {
    /**
     * Values outside 0..6 map to NONE.
     */
    public static BillType intToBillType(int value) {
        // Decoding 0 gives CREDITCARD, and billTypeToInt writes both CREDITCARD and NONE as 0, so
        // NONE comes back as CREDITCARD after a round trip.
        BillType kind = BillType.NONE;
        switch (value) {
            case 0: kind = BillType.CREDITCARD; break;
            case 1: kind = BillType.MORTGAGE; break;
            case 2: kind = BillType.WATERSERVICE; break;
            case 3: kind = BillType.ELECTRICITYSERVICE; break;
            case 4: kind = BillType.GASSERVICE; break;
            case 5: kind = BillType.CUSTOM; break;
            case 6: kind = BillType.DEBITCARD; break;
        }
        return kind;
    }

    public static int billTypeToInt(BillType billType) {
        // CREDITCARD, NONE and any unlisted constant keep the default 0. A null billType throws
        // NullPointerException from the switch.
        int result = 0;
        switch (billType) {
            case ELECTRICITYSERVICE: result = 3; break;
            case GASSERVICE: result = 4; break;
            case WATERSERVICE: result = 2; break;
            case MORTGAGE: result = 1; break;
            case CUSTOM: result = 5; break;
            case DEBITCARD: result = 6; break;
        }
        return result;
    }

    public static BillStatus intToBillStatus(int value) {
        // This is the inverse of billStatusToInt, except that NONE, which is written as 0, reads
        // back as UNPAID.
        BillStatus result = BillStatus.NONE;
        switch (value) {
            case 0: result = BillStatus.UNPAID; break;
            case 1: result = BillStatus.PAID; break;
        }
        return result;
    }

    public static int billStatusToInt(BillStatus status) {
        int result = 0;
        switch (status) {
            case PAID: result = 1; break;
        }
        return result;
    }

    public static int repeatTypeToInt(RepeatType type) {
        // REPEAT_NONE and unlisted constants are written as 0, which intToRepeatType maps back to
        // REPEAT_NONE, so every value round-trips.
        int result = 0;
        switch (type) {
            case REPEAT_EVERY_SINGLE_MONTH: result = 1; break;
            case REPEAT_EVERY_ODD_MONTH: result = 2; break;
            case REPEAT_EVERY_EVEN_MONTH: result = 3; break;
        }
        return result;
    }

    public static RepeatType intToRepeatType(int value) {
        RepeatType result = RepeatType.REPEAT_NONE;
        switch (value) {
            case 1: result = RepeatType.REPEAT_EVERY_SINGLE_MONTH; break;
            case 2: result = RepeatType.REPEAT_EVERY_ODD_MONTH; break;
            case 3: result = RepeatType.REPEAT_EVERY_EVEN_MONTH; break;
        }
        return result;
    }

    public static int kindToInt(ReminderTag tag) {
        // NONE is written as 0, and intToKind maps 0 back to NONE, so the three tags survive a
        // round trip.
        int result = 0;
        switch (tag) {
            case NEW: result = 2; break;
            case NORMAL: result = 1; break;
        }
        return result;
    }

    public static ReminderTag intToKind(int value) {
        ReminderTag tag = ReminderTag.NONE;
        switch (value) {
            case 1: tag = ReminderTag.NORMAL; break;
            case 2: tag = ReminderTag.NEW; break;
        }
        return tag;
    }

    public static int recordStateToInt(ReminderStatus status) {
        // Pairs with intToRecordState as NONE 0, NORMAL 1 and DELETE 2, so each status survives a
        // round trip.
        int result = 0;
        switch (status) {
            case NORMAL: result = 1; break;
            case DELETE: result = 2; break;
        }
        return result;
    }

    public static ReminderStatus intToRecordState(int value) {
        ReminderStatus status = ReminderStatus.NONE;
        switch (value) {
            case 0: status = ReminderStatus.NONE; break;
            case 1: status = ReminderStatus.NORMAL; break;
            case 2: status = ReminderStatus.DELETE; break;
        }
        return status;
    }

    /**
     * SmsRequest.opType, which toAccountRecord writes, is not read back into
     * the model.
     */
    public static BillAccountInfo toBillAccountInfo(SmsRequest item) {
        BillAccountInfo model = new BillAccountInfo();
        model.accountId = item.accountId;
        model.billType = intToBillType(item.billType);
        model.bankId = item.bankId;
        model.bankName = item.bankName;
        model.cardNumber = item.cardNumber;
        model.accountName = item.accountName;
        model.mobile = item.mobile;
        model.address = item.address;
        model.email = item.email;
        return model;
    }

    /**
     * A null accountId becomes "", so callers never receive a null id. The same holds for the other
     * get*Id helpers.
     */
    public static String getBillAccountId(SmsRequest item) {
        return item.accountId == null ? "" : item.accountId;
    }

    public static SmsRequest toAccountRecord(int opType, BillAccountInfo model) {
        // This is the inverse of toBillAccountInfo apart from opType, which only the struct holds.
        SmsRequest item = new SmsRequest();
        item.accountId = model.accountId;
        item.billType = billTypeToInt(model.billType);
        item.opType = opType;
        item.cardNumber = model.cardNumber;
        item.accountName = model.accountName;
        item.bankId = model.bankId;
        item.bankName = model.bankName;
        item.mobile = model.mobile;
        item.address = model.address;
        item.email = model.email;
        return item;
    }

    public static BillDetailInfo toBillDetailInfo(ItemInfo item) {
        BillDetailInfo bill = new BillDetailInfo();
        bill.billType = intToBillType(item.billType);
        bill.status = intToBillStatus(item.status);
        bill.uuid = item.uuid;
        bill.accountUuid = item.accountUuid;
        // The struct amounts are narrowed to float here, so any precision beyond float is lost
        // when a bill is read in.
        bill.amount = (float) item.amount;
        bill.minPayment = (float) item.minPayment;
        bill.consumption = (float) item.consumption;
        // createTime travels as a decimal string like dueTime; without one it stays Long.MIN_VALUE.
        bill.createTime = CommonUtils.parseLong(item.createTime);
        // dueTime travels as a decimal string, for example "86400000" -> 86400000L. A null or
        // non-numeric string yields 0 instead of throwing.
        try {
            bill.dueTime = Long.parseLong(item.dueTime);
        } catch (Exception e) {
            bill.dueTime = 0L;
        }
        bill.billMonth = item.billMonth;
        bill.note = item.note;
        bill.settled = item.settled;
        return bill;
    }

    public static String getBillDetailId(ItemInfo item) {
        return item.uuid == null ? "" : item.uuid;
    }

    /**
     * opType is written here but not read back; settled is read back by toBillDetailInfo.
     * Neither goes over the wire.
     */
    public static ItemInfo toBillRecord(int opType, BillDetailInfo bill) {
        // A round trip through toBillDetailInfo keeps the time fields, because they are written
        // with Long.toString and parsed back. For example, 1500 becomes "1500" and then 1500
        // again.
        ItemInfo item = new ItemInfo();
        item.billType = billTypeToInt(bill.billType);
        item.status = billStatusToInt(bill.status);
        item.opType = opType;
        item.uuid = bill.uuid;
        item.accountUuid = bill.accountUuid;
        item.amount = bill.amount;
        item.minPayment = bill.minPayment;
        item.consumption = bill.consumption;
        // createTime does not fit the int category, so it goes out as a string.
        item.createTime = Long.toString(bill.createTime);
        item.dueTime = Long.toString(bill.dueTime);
        item.billMonth = bill.billMonth;
        item.note = bill.note;
        item.settled = bill.settled;
        return item;
    }

    public static Record toReminderRecord(int opType, ReminderInfo model) {
        // Enum fields go through the switch tables, so a BillType of NONE is written as 0 and read
        // back by toReminderInfo as CREDITCARD.
        Record item = new Record();
        item.billType = billTypeToInt(model.billType);
        item.repeatType = repeatTypeToInt(model.repeatType);
        item.opType = opType;
        item.uuid = model.uuid;
        item.name = model.name;
        item.repeatDay = model.repeatDay;
        item.reminderStatus = recordStateToInt(model.reminderStatus);
        item.reminderTag = kindToInt(model.reminderTag);
        item.remindTime = model.remindTime;
        item.advanceDay = model.advanceDay;
        item.note = model.note;
        item.accountUuid = model.accountUuid;
        return item;
    }

    public static String getReminderId(Record item) {
        return item.uuid == null ? "" : item.uuid;
    }

    public static ReminderInfo toReminderInfo(Record item) {
        // Never returns null. Each unmatched int maps to the default of its enum, NONE or
        // REPEAT_NONE.
        ReminderInfo model = new ReminderInfo();
        model.billType = intToBillType(item.billType);
        model.repeatType = intToRepeatType(item.repeatType);
        model.uuid = item.uuid;
        model.name = item.name;
        model.repeatDay = item.repeatDay;
        model.reminderStatus = intToRecordState(item.reminderStatus);
        model.reminderTag = intToKind(item.reminderTag);
        model.remindTime = item.remindTime;
        model.advanceDay = item.advanceDay;
        model.note = item.note;
        model.accountUuid = item.accountUuid;
        return model;
    }

    public static String getRecordId(Value item) {
        return item.value == null ? "" : item.value;
    }

    public static RecordInfo toBalanceEntity(int opType, BalanceRecord model) {
        // Enums are stored by ordinal, so the numbers depend on each enum's declaration order.
        // Reordering constants changes what stored data decodes to.
        RecordInfo entity = new RecordInfo();
        entity.accountUuid = model.accountUuid;
        entity.billType = model.billType.ordinal();
        entity.timestamp = model.timestamp;
        entity.category = model.category.ordinal();
        // location and channel are always written as empty strings and have no field in
        // BalanceRecord, so toBalanceModel drops them.
        entity.location = "";
        entity.emailDataId = model.emailDataId;
        entity.amount = model.amount;
        entity.currency = model.currency.ordinal();
        entity.note = model.remark;
        entity.paymentChannel = model.channel.ordinal();
        entity.smsDataId = model.smsDataId;
        entity.channel = "";
        entity.txnType = model.txnType.ordinal();
        entity.uuid = model.uuid;
        return entity;
    }

    /**
     * Reverses toBalanceEntity; the five ordinal fields map back to their enums.
     */
    public static BalanceRecord toBalanceModel(RecordInfo entity) {
        BalanceRecord model = new BalanceRecord();
        model.accountUuid = entity.accountUuid;
        // An ordinal outside an enum's range, such as 7 for an enum of five constants, throws
        // ArrayIndexOutOfBoundsException instead of falling back to a default.
        model.billType = BillType.values()[entity.billType];
        model.category = ExpenseCategory.values()[entity.category];
        model.currency = Currency.values()[entity.currency];
        model.channel = PaymentChannel.values()[entity.paymentChannel];
        model.txnType = TransactionType.values()[entity.txnType];
        model.timestamp = entity.timestamp;
        model.emailDataId = entity.emailDataId;
        model.amount = entity.amount;
        model.remark = entity.note;
        model.smsDataId = entity.smsDataId;
        model.uuid = entity.uuid;
        return model;
    }

    public static byte[] serialize(gu item) {
        // Any exception from toByteArray is swallowed and null is returned, so callers must handle
        // a null array.
        byte[] result = null;
        try {
            result = item.toByteArray("UTF-8");
        } catch (Exception e) {
        }
        return result;
    }

    public static EmailInfo toEmailInfo(EventRecord item) {
        // Always returns a new model, never null.
        EmailInfo model = new EmailInfo();
        model.emailAddress = item.emailAddress;
        model.state = item.state;
        model.timestamp = item.timestamp;
        return model;
    }

    public static String getEmailId(EventRecord item) {
        return item.emailAddress == null ? "" : item.emailAddress;
    }

    /**
     * opType is not stored in the record.
     */
    public static EventRecord toEmailRecord(int opType, EmailInfo model) {
        // Only emailAddress, state and timestamp are copied, which are the same three fields
        // toEmailInfo reads back.
        EventRecord item = new EventRecord();
        item.emailAddress = model.emailAddress;
        item.state = model.state;
        item.timestamp = model.timestamp;
        return item;
    }
}
