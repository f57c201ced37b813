/*
 * Holds a bill reminder with its name, repeat rule, remind time, advance days, status, tag and
 * note. It also holds the bill type, an account uuid and the nested account and detail objects,
 * and moves all of it across Android Parcels. reset produces a blank reminder, and resetWithType
 * produces a monthly template whose nested objects share its type. Both replace account and detail
 * with new objects. Parcelling writes reminderId first, then the other fields with presence ints
 * and ordinals, ending with account and then detail.
 */
package com.tencent.qqpimsecure.plugin.alice.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ReminderInfo implements Parcelable {
    /**
     * Neither reset method touches this field, so a reused object keeps its id and a new object
     * starts at 0; it is parcelled first but left out of toString.
     */
    public int reminderId;
    public String uuid;
    public String name;
    public RepeatType repeatType;
    public String repeatDay;
    /**
     * Starts at 0 after either reset, unlike the Long.MIN_VALUE markers the other model classes
     * use for times.
     */
    public long remindTime;
    /**
     * Integer.MIN_VALUE after reset and -1 after resetWithType; parcelled as a raw int.
     */
    public int advanceDay;
    public ReminderStatus reminderStatus;
    public ReminderTag reminderTag;
    public String note;
    public BillType billType;
    /**
     * Kept separately from account.accountId, and nothing in this class keeps the two in step.
     */
    public String accountUuid;
    public BillAccountInfo account;
    public BillDetailInfo detail;

    public ReminderInfo() {
        reset(this);
    }

    public ReminderInfo(BillType t) {
        resetWithType(this, t);
    }

    /**
     * Blank reminder: no repeat, NONE status and tag, advanceDay Integer.MIN_VALUE and remindTime
     * 0. Detail and account are replaced with new blank objects, so earlier ones are dropped.
     */
    public static void reset(ReminderInfo info) {
        info.uuid = null;
        info.name = null;
        info.repeatType = RepeatType.REPEAT_NONE;
        info.repeatDay = null;
        info.remindTime = 0;
        info.advanceDay = Integer.MIN_VALUE;
        info.reminderStatus = ReminderStatus.NONE;
        info.reminderTag = ReminderTag.NONE;
        info.note = null;
        info.billType = BillType.NONE;
        info.accountUuid = null;
        info.detail = new BillDetailInfo();
        info.account = new BillAccountInfo();
    }

    /**
     * Template for a new reminder of type t: it repeats every month with status NORMAL, tag NEW
     * and advanceDay -1. The nested detail and account get the same type. The detail is unpaid
     * with creation time now, and the account starts with a "0" bank id and card number.
     */
    public static void resetWithType(ReminderInfo info, BillType t) {
        info.uuid = null;
        info.name = null;
        info.repeatType = RepeatType.REPEAT_EVERY_SINGLE_MONTH;
        info.repeatDay = null;
        info.remindTime = 0;
        info.advanceDay = -1;
        info.reminderStatus = ReminderStatus.NORMAL;
        info.reminderTag = ReminderTag.NEW;
        info.note = null;
        info.billType = t;
        info.accountUuid = null;
        info.detail = new BillDetailInfo(t);
        info.account = new BillAccountInfo(t);
    }

    @Override
    public String toString () {
        StringBuilder sb = new StringBuilder();
        sb.append("ReminderInfo[");
        sb.append(uuid).append(" ");
        sb.append(name).append(" ");
        sb.append(repeatType).append(" ");
        sb.append(repeatDay).append(" ");
        sb.append(remindTime).append(" ");
        sb.append(advanceDay).append(" ");
        sb.append(reminderStatus).append(" ");
        sb.append(reminderTag).append(" ");
        sb.append(note).append(" ");
        sb.append(billType).append(" ");
        sb.append(accountUuid).append("]");
        return sb.toString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // reminderId goes first with no flag, because an int is never null.
        dest.writeInt(this.reminderId);

        if(this.uuid != null) {
            dest.writeInt(1);
            dest.writeString(this.uuid);
        } else {
            dest.writeInt(0);
        }

        if(this.name != null) {
            dest.writeInt(1);
            dest.writeString(this.name);
        } else {
            dest.writeInt(0);
        }

        // RepeatType, ReminderStatus, ReminderTag and BillType all travel as ordinals, so their
        // constant orders must match on the reading side.
        dest.writeInt(this.repeatType.ordinal());

        if(this.repeatDay != null) {
            dest.writeInt(1);
            dest.writeString(this.repeatDay);
        } else {
            dest.writeInt(0);
        }

        dest.writeLong(this.remindTime);

        dest.writeInt(this.advanceDay);

        dest.writeInt(this.reminderStatus.ordinal());

        dest.writeInt(this.reminderTag.ordinal());

        if(this.note != null) {
            dest.writeInt(1);
            dest.writeString(this.note);
        } else {
            dest.writeInt(0);
        }

        dest.writeInt(this.billType.ordinal());

        if(this.accountUuid != null) {
            dest.writeInt(1);
            dest.writeString(this.accountUuid);
        } else {
            dest.writeInt(0);
        }

        // Account is written before detail, matching the read order in the Parcel constructor.
        if(this.account != null) {
            dest.writeInt(1);
            this.account.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }

        if(this.detail != null) {
            dest.writeInt(1);
            this.detail.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }
    }

    public static final Parcelable.Creator<ReminderInfo> CREATOR = new Parcelable.Creator() {
        public ReminderInfo createFromParcel(Parcel source) {
            return new ReminderInfo(source);
        }

        public ReminderInfo[] newArray(int size) {
            return new ReminderInfo[size];
        }
    };

    /**
     * Private, so other code reaches it only through CREATOR; any field added to writeToParcel
     * needs the matching read at the same position.
     */
    private ReminderInfo(Parcel source) {
        this.reminderId = source.readInt();

        if(source.readInt() == 1) {
            this.uuid = source.readString();
        }

        if(source.readInt() == 1) {
            this.name = source.readString();
        }

        // An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException here and in
        // the later values() lookups.
        this.repeatType = RepeatType.values()[source.readInt()];

        if(source.readInt() == 1) {
            this.repeatDay = source.readString();
        }

        this.remindTime = source.readLong();

        this.advanceDay = source.readInt();

        this.reminderStatus = ReminderStatus.values()[source.readInt()];

        this.reminderTag = ReminderTag.values()[source.readInt()];

        if(source.readInt() == 1) {
            this.note = source.readString();
        }

        this.billType = BillType.values()[source.readInt()];

        if(source.readInt() == 1) {
            this.accountUuid = source.readString();
        }

        if(source.readInt() == 1) {
            this.account = new BillAccountInfo(source);
        }

        if(source.readInt() == 1) {
            // The nested detail consumes the rest of this reminder's data through BillDetailInfo's
            // package-private Parcel constructor.
            this.detail = new BillDetailInfo(source);
        }
    }
}
