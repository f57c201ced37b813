package com.tencent.qqpimsecure.plugin.alice.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Account-level data for a bill. Limits, balances and dates are kept as strings and are never
 * parsed here.
 */
public class BillAccountInfo implements Parcelable {
    public String accountId;
    public BillType billType;
    public String creditLimit;
    public String cardNo;
    public String outstanding;
    public String dueDate;
    public String statementDay;
    public String bankBranch;
    public String alias;

    public BillAccountInfo() {
        reset(this);
    }

    public BillAccountInfo(BillType bt) {
        resetWithType(this, bt);
    }

    @Override
    public String toString () {
        StringBuilder sb = new StringBuilder();
        sb.append("BillAccountInfo[");
        sb.append(accountId).append(" ");
        sb.append(billType).append(" ");
        sb.append(creditLimit).append(" ");
        sb.append(cardNo).append(" ");
        sb.append(outstanding).append(" ");
        sb.append(dueDate).append(" ");
        sb.append(statementDay).append(" ");
        sb.append(bankBranch).append(" ");
        sb.append(alias).append("]");
        return sb.toString();
    }

    public static void reset(BillAccountInfo bInfo) {
        bInfo.accountId = null;
        bInfo.billType = BillType.NONE;
        bInfo.creditLimit = null;
        bInfo.cardNo = null;
        bInfo.outstanding = null;
        bInfo.dueDate = null;
        bInfo.statementDay = null;
        bInfo.bankBranch = null;
        bInfo.alias = null;
    }

    /**
     * Unlike reset, creditLimit and outstanding start at "0" rather than null. They are therefore
     * written with a present flag.
     */
    public static void resetWithType(BillAccountInfo bInfo, BillType t) {
        bInfo.accountId = null;
        bInfo.billType = t;
        bInfo.creditLimit = "0";
        bInfo.cardNo = null;
        bInfo.outstanding = "0";
        bInfo.dueDate = null;
        bInfo.statementDay = null;
        bInfo.bankBranch = null;
        bInfo.alias = null;
    }

    /**
     * Takes the reminder's description as accountId and copies its bill type. creditLimit and
     * outstanding keep whatever this object already held.
     */
    public static void resetFromReminder(BillAccountInfo bInfo, ReminderInfo rInfo) {
        bInfo.accountId = rInfo.description;
        bInfo.billType = rInfo.billType;
        bInfo.cardNo = null;
        bInfo.dueDate = null;
        bInfo.statementDay = null;
        bInfo.bankBranch = null;
        bInfo.alias = null;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Flag-then-value layout, read back by BillAccountInfo(Parcel) in the same order. This layout
     * is embedded inline in BalanceRecord, BillPayOffInfo and ReminderInfo parcels. Changing it
     * shifts every field those classes read after it.
     */
    public void writeToParcel(Parcel dest, int flags) {
        if(this.accountId != null) {
            dest.writeInt(1);
            dest.writeString(this.accountId);
        } else {
            dest.writeInt(0);
        }

        dest.writeInt(this.billType.ordinal());

        if(this.creditLimit != null) {
            dest.writeInt(1);
            dest.writeString(this.creditLimit);
        } else {
            dest.writeInt(0);
        }

        if(this.cardNo != null) {
            dest.writeInt(1);
            dest.writeString(this.cardNo);
        } else {
            dest.writeInt(0);
        }

        if(this.outstanding != null) {
            dest.writeInt(1);
            dest.writeString(this.outstanding);
        } else {
            dest.writeInt(0);
        }

        if(this.dueDate != null) {
            dest.writeInt(1);
            dest.writeString(this.dueDate);
        } else {
            dest.writeInt(0);
        }

        if(this.statementDay != null) {
            dest.writeInt(1);
            dest.writeString(this.statementDay);
        } else {
            dest.writeInt(0);
        }

        if(this.bankBranch != null) {
            dest.writeInt(1);
            dest.writeString(this.bankBranch);
        } else {
            dest.writeInt(0);
        }

        if(this.alias != null) {
            dest.writeInt(1);
            dest.writeString(this.alias);
        } else {
            dest.writeInt(0);
        }
    }

    public static final Creator<BillAccountInfo> CREATOR = new Creator() {
        public BillAccountInfo createFromParcel(Parcel source) {
            return new BillAccountInfo(source);
        }

        public BillAccountInfo[] newArray(int size) {
            return new BillAccountInfo[size];
        }
    };

    /**
     * Package-private so the enclosing parcels can read a nested account inline without going
     * through CREATOR.
     */
    BillAccountInfo(Parcel source) {
        if(source.readInt() == 1) {
            this.accountId = source.readString();
        }

        this.billType = BillType.values()[source.readInt()];

        if(source.readInt() == 1) {
            this.creditLimit = source.readString();
        }

        if(source.readInt() == 1) {
            this.cardNo = source.readString();
        }

        if(source.readInt() == 1) {
            this.outstanding = source.readString();
        }

        if(source.readInt() == 1) {
            this.dueDate = source.readString();
        }

        if(source.readInt() == 1) {
            this.statementDay = source.readString();
        }

        if(source.readInt() == 1) {
            this.bankBranch = source.readString();
        }

        if(source.readInt() == 1) {
            this.alias = source.readString();
        }
    }
}
