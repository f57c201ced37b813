/*
 * Holds an email address with a state code and a timestamp and carries them across Android
 * Parcels. reset, which the no-arg constructor runs, marks all three unset: null address,
 * Integer.MIN_VALUE state and Long.MIN_VALUE timestamp. Only the address is nullable, so only the
 * address gets a 1/0 presence int. State and timestamp are written raw and read back in the same
 * order.
 */
package com.tencent.qqpimsecure.plugin.alice.model;

import android.os.Parcel;
import android.os.Parcelable;

public class EmailInfo implements Parcelable {
    public String emailAddress;
    public int state;
    public long timestamp;

    public EmailInfo() {
        reset(this);
    }

    @Override
    public String toString () {
        StringBuilder sb = new StringBuilder();
        sb.append("EmailInfo[");
        sb.append(emailAddress).append(" ");
        sb.append(state).append(" ");
        sb.append(timestamp).append("]");
        return sb.toString();
    }

    public static void reset(EmailInfo info) {
        info.emailAddress = null;
        info.state = Integer.MIN_VALUE;
        info.timestamp = Long.MIN_VALUE;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        if(this.emailAddress != null) {
            dest.writeInt(1);
            dest.writeString(this.emailAddress);
        } else {
            dest.writeInt(0);
        }

        dest.writeInt(this.state);

        dest.writeLong(this.timestamp);
    }

    public static final Creator<EmailInfo> CREATOR = new Creator() {
        public EmailInfo createFromParcel(Parcel source) {
            return new EmailInfo(source);
        }

        public EmailInfo[] newArray(int size) {
            return new EmailInfo[size];
        }
    };

    /**
     * Fields are read in writeToParcel's order; an absent address stays null.
     */
    EmailInfo(Parcel source) {
        if(source.readInt() == 1) {
            this.emailAddress = source.readString();
        }

        this.state = source.readInt();

        this.timestamp = source.readLong();
    }
}
