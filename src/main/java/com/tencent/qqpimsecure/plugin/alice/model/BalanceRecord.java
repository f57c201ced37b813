package com.tencent.qqpimsecure.plugin.alice.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A single transaction that can travel in a Parcel. Unknown values hold sentinels: null for
 * strings, NONE for enums, Long.MIN_VALUE for the timestamp and NaN for the amount.
 */
public class BalanceRecord implements Parcelable {
    public String accountId;
    public BillType billType;
    public String bankName;
    public TransactionType status;
    public ExpenseCategory category;
    public PaymentChannel channel;
    public long timestamp;
    public float amount;
    public String memo;
    public Currency currency;
    public String remark;
    public String tradeNo;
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
        sb.append(accountId).append(" ");
        sb.append(billType).append(" ");
        sb.append(bankName).append(" ");
        sb.append(status).append(" ");
        sb.append(category).append(" ");
        sb.append(channel).append(" ");
        sb.append(timestamp).append(" ");
        sb.append(amount).append(" ");
        sb.append(currency).append(" ");
        sb.append(remark).append(" ");
        sb.append(tradeNo).append(" ");
        sb.append(memo).append("]");
        return sb.toString();
    }

    /**
     * Sets every listed field back to its unset sentinel and clears the bill type to NONE.
     */
    public static void reset(BalanceRecord record) {
        record.accountId = null;
        record.billType = BillType.NONE;
        record.bankName = null;
        record.status = TransactionType.NONE;
        record.category = ExpenseCategory.NONE;
        record.channel = PaymentChannel.NONE;
        record.timestamp = Long.MIN_VALUE;
        // NaN marks a missing amount. Test it with Float.isNaN, because amount == Float.NaN is
        // always false.
        record.amount = Float.NaN;
        record.currency = Currency.NONE;
        record.remark = null;
        record.tradeNo = null;
        record.memo = null;
    }

    /**
     * Same sentinels as reset, but the bill type is the given one.
     */
    public static void resetWithType(BalanceRecord record, BillType t) {
        record.accountId = null;
        record.billType = t;
        record.bankName = null;
        record.status = TransactionType.NONE;
        record.category = ExpenseCategory.NONE;
        record.channel = PaymentChannel.NONE;
        record.timestamp = Long.MIN_VALUE;
        record.amount = Float.NaN;
        record.currency = Currency.NONE;
        record.remark = null;
        record.tradeNo = null;
        record.memo = null;
    }




    public int describeContents() {
        return 0;
    }

    /**
     * Each nullable field is preceded by a 1 or 0 presence flag, and enums are written as
     * ordinals. BalanceRecord(Parcel) reads in exactly this order, so any change here must be
     * mirrored there.
     */
    public void writeToParcel(Parcel dest, int flags) {
        if(this.accountId != null) {
            dest.writeInt(1);
            dest.writeString(this.accountId);
        } else {
            dest.writeInt(0);
        }

        // This is an ordinal, not a name. Reordering or inserting BillType constants changes what
        // existing parcels decode to.
        dest.writeInt(this.billType.ordinal());

        if(this.bankName != null) {
            dest.writeInt(1);
            dest.writeString(this.bankName);
        } else {
            dest.writeInt(0);
        }

        dest.writeInt(this.status.ordinal());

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

        // The nested account writes its fields inline at this point. BalanceRecord(Parcel) reads
        // them back from the same position.
        if(this.account != null) {
            dest.writeInt(1);
            this.account.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }

        if(this.tradeNo != null) {
            dest.writeInt(1);
            dest.writeString(this.tradeNo);
        } else {
            dest.writeInt(0);
        }

        if(this.memo != null) {
            dest.writeInt(1);
            dest.writeString(this.memo);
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
     * Reads fields in the order writeToParcel wrote them. A string flagged absent stays null. An
     * ordinal outside the enum's range throws ArrayIndexOutOfBoundsException.
     */
    BalanceRecord(Parcel source) {
        if(source.readInt() == 1) {
            this.accountId = source.readString();
        }

        this.billType = BillType.values()[source.readInt()];

        if(source.readInt() == 1) {
            this.bankName = source.readString();
        }

        this.status = TransactionType.values()[source.readInt()];

        this.category = ExpenseCategory.values()[source.readInt()];

        this.channel = PaymentChannel.values()[source.readInt()];

        this.timestamp = source.readLong();

        this.amount = source.readFloat();

        this.currency = Currency.values()[source.readInt()];

        if(source.readInt() == 1) {
            this.remark = source.readString();
        }

        if(source.readInt() == 1) {
            this.account = new BillAccountInfo(source);
        }

        if(source.readInt() == 1) {
            this.tradeNo = source.readString();
        }

        if(source.readInt() == 1) {
            this.memo = source.readString();
        }
    }
}
