/*
 * Holds one bill's figures (amount, minimum payment, consumption, creation and due times, bill
 * month, note, status and settled flag) and carries them across Android Parcels, alone or nested
 * in BillPayOffInfo and ReminderInfo. reset gives a blank, settled record with NONE type and
 * status. resetWithType and resetFromReminder give an unpaid, unsettled bill stamped with the
 * current time, with a billMonth that BillUtils.buildYearMonth derives from that time. Unset
 * floats are NaN and unset times Long.MIN_VALUE, and writeToParcel and the Parcel constructor must
 * keep the same field order.
 */
package com.tencent.qqpimsecure.plugin.alice.model;

import alice.BillUtils;
import alice.CommonUtils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One bill instance with its amounts, times, bill month and settled flag.
 */
public class BillDetailInfo implements Parcelable {
    public String uuid;
    public BillType billType;
    public BillStatus status;
    public String accountUuid;
    /**
     * NaN until set, like minPayment and consumption; the three floats are parcelled raw, so NaN
     * comes back unchanged.
     */
    public float amount;
    public float minPayment;
    public float consumption;
    public long createTime;
    /**
     * Long.MIN_VALUE after every reset method, so a bill has no due time until one is assigned.
     */
    public long dueTime;
    public String billMonth;
    public String note;
    /**
     * true after reset but false after resetWithType or resetFromReminder; parcelled as int 1 or
     * 0.
     */
    public boolean settled;

    public BillDetailInfo() {
        reset(this);
    }

    public BillDetailInfo(BillType type) {
        resetWithType(this, type);
    }

    /**
     * Runs the type-only setup, then replaces the null accountUuid that resetWithType left.
     */
    public BillDetailInfo(BillType type, String accountUuid) {
        resetWithType(this, type);
        this.accountUuid = accountUuid;
    }

    @Override
    public String toString () {
        StringBuilder sb = new StringBuilder();
        sb.append("BillDetailInfo[");
        sb.append(uuid).append(" ");
        sb.append(billType).append(" ");
        sb.append(status).append(" ");
        sb.append(accountUuid).append(" ");
        sb.append(amount).append(" ");
        sb.append(minPayment).append(" ");
        sb.append(consumption).append(" ");
        sb.append(CommonUtils.formatDateTime(createTime))
                .append(" ");
        sb.append(CommonUtils.formatDateTime(dueTime))
                .append(" ");
        sb.append(billMonth).append(" ");
        sb.append(note).append("]");
        return sb.toString();
    }

    /**
     * Blank state: NONE type and status, NaN amounts, Long.MIN_VALUE times, null billMonth and
     * settled true.
     */
    public static void reset(BillDetailInfo info) {
        info.uuid = null;
        info.billType = BillType.NONE;
        info.status = BillStatus.NONE;
        info.accountUuid = null;
        info.amount = Float.NaN;
        info.minPayment = Float.NaN;
        info.consumption = Float.NaN;
        info.createTime = Long.MIN_VALUE;
        info.dueTime = Long.MIN_VALUE;
        info.billMonth = null;
        info.note = null;
        info.settled = true;
    }

    public static void resetWithType(BillDetailInfo info, BillType type) {
        info.uuid = null;
        info.billType = type;
        info.status = BillStatus.UNPAID;
        info.accountUuid = null;
        info.amount = Float.NaN;
        info.minPayment = Float.NaN;
        info.consumption = Float.NaN;
        // This must be set before billMonth, which BillUtils.buildYearMonth derives from it.
        info.createTime = System.currentTimeMillis();
        info.dueTime = Long.MIN_VALUE;
        // The two null arguments are passed straight to BillUtils.buildYearMonth along with the
        // createTime stamped just above.
        info.billMonth = BillUtils.buildYearMonth(null, info.createTime,
                null);
        info.note = null;
        info.settled = false;
    }

    /**
     * Same as resetWithType, except the bill type and the accountUuid come from the reminder.
     */
    public static void resetFromReminder(BillDetailInfo info,
                                         ReminderInfo reminder) {
        info.uuid = null;
        // reminder must be non-null; its billType is copied unchanged, so a null there makes
        // writeToParcel fail on ordinal().
        info.billType = reminder.billType;
        info.status = BillStatus.UNPAID;
        info.accountUuid = reminder.accountUuid;
        info.amount = Float.NaN;
        info.minPayment = Float.NaN;
        info.consumption = Float.NaN;
        info.createTime = System.currentTimeMillis();
        info.dueTime = Long.MIN_VALUE;
        info.billMonth = BillUtils.buildYearMonth(null, info.createTime,
                null);
        info.note = null;
        info.settled = false;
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

        // Type and status both travel as ordinals, so their enum orders must match on the reading
        // side.
        dest.writeInt(this.billType.ordinal());

        dest.writeInt(this.status.ordinal());

        if(this.accountUuid != null) {
            dest.writeInt(1);
            dest.writeString(this.accountUuid);
        } else {
            dest.writeInt(0);
        }

        dest.writeFloat(this.amount);

        dest.writeFloat(this.minPayment);

        dest.writeFloat(this.consumption);

        dest.writeLong(this.createTime);

        dest.writeLong(this.dueTime);

        if(this.billMonth != null) {
            dest.writeInt(1);
            dest.writeString(this.billMonth);
        } else {
            dest.writeInt(0);
        }

        if(this.note != null) {
            dest.writeInt(1);
            dest.writeString(this.note);
        } else {
            dest.writeInt(0);
        }

        // settled becomes an int, and the Parcel constructor treats only 1 as true.
        dest.writeInt(this.settled ? 1 : 0);
    }

    public static final Creator<BillDetailInfo> CREATOR = new Creator() {
        public BillDetailInfo createFromParcel(Parcel source) {
            return new BillDetailInfo(source);
        }

        public BillDetailInfo[] newArray(int size) {
            return new BillDetailInfo[size];
        }
    };

    /**
     * Reads fields back in writeToParcel's order; strings flagged 0 stay null.
     */
    BillDetailInfo(Parcel source) {
        if(source.readInt() == 1) {
            this.uuid = source.readString();
        }

        this.billType = BillType.values()[source.readInt()];

        this.status = BillStatus.values()[source.readInt()];

        if(source.readInt() == 1) {
            this.accountUuid = source.readString();
        }

        this.amount = source.readFloat();

        this.minPayment = source.readFloat();

        this.consumption = source.readFloat();

        this.createTime = source.readLong();

        this.dueTime = source.readLong();

        if(source.readInt() == 1) {
            this.billMonth = source.readString();
        }

        if(source.readInt() == 1) {
            this.note = source.readString();
        }

        this.settled = source.readInt() == 1;
    }
}
