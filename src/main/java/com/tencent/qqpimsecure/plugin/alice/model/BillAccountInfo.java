/*
 * Holds the account behind a bill and moves it across Android Parcels. It is parcelled on its own
 * through CREATOR, or nested inside BalanceRecord, BillPayOffInfo and ReminderInfo through the
 * package-private Parcel constructor. reset, resetWithType and resetFromReminder each prepare a
 * new or reused object with different defaults. Every string field travels behind a 1/0 presence
 * int and billType travels as its ordinal, so writeToParcel and the Parcel constructor must list
 * the fields in the same order.
 */
package com.tencent.qqpimsecure.plugin.alice.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Account-level data for a bill: bank, card or account number, holder and contact details, kept
 * as strings and never parsed here.
 */
public class BillAccountInfo implements Parcelable {
    /**
     * resetFromReminder fills this from the reminder's accountUuid.
     */
    public String accountId;
    /**
     * writeToParcel calls ordinal() on this field, so it must be non-null whenever the object is
     * parcelled.
     */
    public BillType billType;
    public String bankId;
    public String bankName;
    public String cardNumber;
    public String accountName;
    public String mobile;
    public String address;
    public String email;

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
        sb.append(bankId).append(" ");
        sb.append(bankName).append(" ");
        sb.append(cardNumber).append(" ");
        sb.append(accountName).append(" ");
        sb.append(mobile).append(" ");
        sb.append(address).append(" ");
        sb.append(email).append("]");
        return sb.toString();
    }

    /**
     * Sets every string to null and billType to NONE; the no-arg constructor uses it.
     */
    public static void reset(BillAccountInfo bInfo) {
        bInfo.accountId = null;
        bInfo.billType = BillType.NONE;
        bInfo.bankId = null;
        bInfo.bankName = null;
        bInfo.cardNumber = null;
        bInfo.accountName = null;
        bInfo.mobile = null;
        bInfo.address = null;
        bInfo.email = null;
    }

    /**
     * Unlike reset, bankId and cardNumber start at "0" rather than null. They are therefore
     * written with a present flag.
     */
    public static void resetWithType(BillAccountInfo bInfo, BillType t) {
        bInfo.accountId = null;
        bInfo.billType = t;
        bInfo.bankId = "0";
        bInfo.bankName = null;
        bInfo.cardNumber = "0";
        bInfo.accountName = null;
        bInfo.mobile = null;
        bInfo.address = null;
        bInfo.email = null;
    }

    /**
     * Takes the reminder's accountUuid as accountId and copies its bill type. bankId and
     * cardNumber keep whatever this object already held.
     */
    public static void resetFromReminder(BillAccountInfo bInfo, ReminderInfo rInfo) {
        // rInfo must be non-null; a null accountUuid there is parcelled later as an absent
        // accountId.
        bInfo.accountId = rInfo.accountUuid;
        bInfo.billType = rInfo.billType;
        bInfo.bankName = null;
        bInfo.accountName = null;
        bInfo.mobile = null;
        bInfo.address = null;
        bInfo.email = null;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        if(this.accountId != null) {
            dest.writeInt(1);
            dest.writeString(this.accountId);
        } else {
            dest.writeInt(0);
        }

        // Written by ordinal, so reordering BillType constants changes how parcelled accounts are
        // read back.
        dest.writeInt(this.billType.ordinal());

        // With the resetWithType defaults this writes flag 1 followed by "0"; after reset it
        // writes only flag 0.
        if(this.bankId != null) {
            dest.writeInt(1);
            dest.writeString(this.bankId);
        } else {
            dest.writeInt(0);
        }

        if(this.bankName != null) {
            dest.writeInt(1);
            dest.writeString(this.bankName);
        } else {
            dest.writeInt(0);
        }

        if(this.cardNumber != null) {
            dest.writeInt(1);
            dest.writeString(this.cardNumber);
        } else {
            dest.writeInt(0);
        }

        if(this.accountName != null) {
            dest.writeInt(1);
            dest.writeString(this.accountName);
        } else {
            dest.writeInt(0);
        }

        if(this.mobile != null) {
            dest.writeInt(1);
            dest.writeString(this.mobile);
        } else {
            dest.writeInt(0);
        }

        if(this.address != null) {
            dest.writeInt(1);
            dest.writeString(this.address);
        } else {
            dest.writeInt(0);
        }

        if(this.email != null) {
            dest.writeInt(1);
            dest.writeString(this.email);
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
     * Mirrors writeToParcel field by field; fields flagged 0 keep Java's default null instead of
     * going through a reset method.
     */
    BillAccountInfo(Parcel source) {
        if(source.readInt() == 1) {
            this.accountId = source.readString();
        }

        // An out-of-range ordinal throws ArrayIndexOutOfBoundsException here.
        this.billType = BillType.values()[source.readInt()];

        if(source.readInt() == 1) {
            this.bankId = source.readString();
        }

        if(source.readInt() == 1) {
            this.bankName = source.readString();
        }

        if(source.readInt() == 1) {
            this.cardNumber = source.readString();
        }

        if(source.readInt() == 1) {
            this.accountName = source.readString();
        }

        if(source.readInt() == 1) {
            this.mobile = source.readString();
        }

        if(source.readInt() == 1) {
            this.address = source.readString();
        }

        if(source.readInt() == 1) {
            this.email = source.readString();
        }
    }
}
