/*
 * Pairs a bill detail with its account so that both can pass through one Android Parcel. The
 * no-arg constructor leaves both fields null. Each field is written behind a 1/0 presence int
 * through its own writeToParcel. The private Parcel constructor reads detail and then account back
 * through their package-private Parcel constructors, so the two must stay in this order.
 */
package com.tencent.qqpimsecure.plugin.alice.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BillPayOffInfo implements Parcelable {
    public BillDetailInfo detail;
    public BillAccountInfo account;

    public BillPayOffInfo() {
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        if(this.detail != null) {
            dest.writeInt(1);
            this.detail.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }

        if(this.account != null) {
            dest.writeInt(1);
            this.account.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }
    }

    public static final Creator<BillPayOffInfo> CREATOR = new Creator() {
        public BillPayOffInfo createFromParcel(Parcel source) {
            return new BillPayOffInfo(source);
        }

        public BillPayOffInfo[] newArray(int size) {
            return new BillPayOffInfo[size];
        }
    };

    private BillPayOffInfo(Parcel source) {
        if(source.readInt() == 1) {
            this.detail = new BillDetailInfo(source);
        }

        if(source.readInt() == 1) {
            this.account = new BillAccountInfo(source);
        }
    }
}
