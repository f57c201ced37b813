/*
 * Holds one balance record: a single transaction tied to a bill type and an account, with its
 * category, channel, time, amount, currency and source ids. It moves across Android Parcels. Both
 * constructors set every field except account to an unset marker through reset or resetWithType:
 * null for strings, NONE for enums, Long.MIN_VALUE for the timestamp and NaN for the amount.
 * writeToParcel and the Parcel constructor must stay in lockstep. Each nullable field is preceded
 * by a 1/0 presence int, enums travel as ordinals, and the optional account is nested in
 * BillAccountInfo's own parcel format.
 */
package com.tencent.qqpimsecure.plugin.alice.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BalanceRecord implements Parcelable {
    public String uuid;
    public BillType billType;
    public String accountUuid;
    public TransactionType txnType;
    public ExpenseCategory category;
    public PaymentChannel channel;
    /**
     * Long.MIN_VALUE marks an unset timestamp after either reset method.
     */
    public long timestamp;
    /**
     * NaN marks an unset amount; because NaN never equals itself, test it with Float.isNaN rather
     * than ==.
     */
    public float amount;
    public String emailDataId;
    public Currency currency;
    public String remark;
    public String smsDataId;
    /**
     * Neither reset method touches this field, so a new record has null here and a reused record
     * keeps its old account; it is parcelled but not printed by toString.
     */
    public BillAccountInfo account;

    public BalanceRecord() {
        reset(this);
    }

    public BalanceRecord(BillType bt) {
        resetWithType(this, bt);
    }

    @Override
    public String toString () {
        StringBuilder sb = new StringBuilder();
        sb.append("BalanceRecord[");
        sb.append(uuid).append(" ");
        sb.append(billType).append(" ");
        sb.append(accountUuid).append(" ");
        sb.append(txnType).append(" ");
        sb.append(category).append(" ");
        sb.append(channel).append(" ");
        sb.append(timestamp).append(" ");
        sb.append(amount).append(" ");
        sb.append(currency).append(" ");
        sb.append(remark).append(" ");
        sb.append(smsDataId).append(" ");
        sb.append(emailDataId).append("]");
        return sb.toString();
    }

    /**
     * Puts every field except account back to its unset marker; record must be non-null.
     */
    public static void reset(BalanceRecord record) {
        record.uuid = null;
        record.billType = BillType.NONE;
        record.accountUuid = null;
        record.txnType = TransactionType.NONE;
        record.category = ExpenseCategory.NONE;
        record.channel = PaymentChannel.NONE;
        record.timestamp = Long.MIN_VALUE;
        record.amount = Float.NaN;
        record.currency = Currency.NONE;
        record.remark = null;
        record.smsDataId = null;
        record.emailDataId = null;
    }

    /**
     * Identical to reset except that billType becomes t, so the record can be parcelled with a
     * real type from the start.
     */
    public static void resetWithType(BalanceRecord record, BillType t) {
        record.uuid = null;
        record.billType = t;
        record.accountUuid = null;
        record.txnType = TransactionType.NONE;
        record.category = ExpenseCategory.NONE;
        record.channel = PaymentChannel.NONE;
        record.timestamp = Long.MIN_VALUE;
        record.amount = Float.NaN;
        record.currency = Currency.NONE;
        record.remark = null;
        record.smsDataId = null;
        record.emailDataId = null;
    }




    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        if(this.uuid != null) {
            dest.writeInt(1);
            dest.writeString(this.uuid);
        } else {
            dest.writeInt(0);
        }

        // Enums are written by ordinal, so the reading side must have the same constant order;
        // values()[n] in the Parcel constructor maps the number back.
        dest.writeInt(this.billType.ordinal());

        if(this.accountUuid != null) {
            dest.writeInt(1);
            dest.writeString(this.accountUuid);
        } else {
            dest.writeInt(0);
        }

        dest.writeInt(this.txnType.ordinal());

        dest.writeInt(this.category.ordinal());

        dest.writeInt(this.channel.ordinal());

        dest.writeLong(this.timestamp);

        dest.writeFloat(this.amount);

        dest.writeInt(this.currency.ordinal());

        if(this.remark != null) {
            dest.writeInt(1);
            dest.writeString(this.remark);
        } else {
            dest.writeInt(0);
        }

        // The nested account writes its own fields inline right after this flag, so the reader
        // must consume all of them before it reaches the smsDataId flag.
        if(this.account != null) {
            dest.writeInt(1);
            this.account.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }

        if(this.smsDataId != null) {
            dest.writeInt(1);
            dest.writeString(this.smsDataId);
        } else {
            dest.writeInt(0);
        }

        if(this.emailDataId != null) {
            dest.writeInt(1);
            dest.writeString(this.emailDataId);
        } else {
            dest.writeInt(0);
        }
    }

    public static final Creator<BalanceRecord> CREATOR = new Creator() {
        public BalanceRecord createFromParcel(Parcel source) {
            return new BalanceRecord(source);
        }

        public BalanceRecord[] newArray(int size) {
            return new BalanceRecord[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel wrote them, so any added or moved field must
     * change both methods; strings whose flag is 0 stay null.
     */
    BalanceRecord(Parcel source) {
        if(source.readInt() == 1) {
            this.uuid = source.readString();
        }

        // An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException here, and the
        // same holds for the other values() lookups below.
        this.billType = BillType.values()[source.readInt()];

        if(source.readInt() == 1) {
            this.accountUuid = source.readString();
        }

        this.txnType = TransactionType.values()[source.readInt()];

        this.category = ExpenseCategory.values()[source.readInt()];

        this.channel = PaymentChannel.values()[source.readInt()];

        this.timestamp = source.readLong();

        this.amount = source.readFloat();

        this.currency = Currency.values()[source.readInt()];

        if(source.readInt() == 1) {
            this.remark = source.readString();
        }

        if(source.readInt() == 1) {
            // BillAccountInfo's package-private Parcel constructor consumes exactly the fields its
            // writeToParcel produced, leaving the parcel positioned at the smsDataId flag.
            this.account = new BillAccountInfo(source);
        }

        if(source.readInt() == 1) {
            this.smsDataId = source.readString();
        }

        if(source.readInt() == 1) {
            this.emailDataId = source.readString();
        }
    }
}
