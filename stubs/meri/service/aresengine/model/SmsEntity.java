// Stand-in for the host app's SDK: one SMS of the host's SMS store.
package meri.service.aresengine.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One SMS record that travels as a Parcel; createFromParcel must read the fields in the same order
 * writeToParcel writes them.
 */
public class SmsEntity implements Parcelable {

    public long id;
    public long date;
    /** 1 = inbox. */
    public int type;
    public String body;
    public String phoneNumber;
    public int tag;

    public SmsEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeLong(date);
        out.writeInt(type);
        out.writeString(body);
        out.writeString(phoneNumber);
        out.writeInt(tag);
    }

    public static final Creator<SmsEntity> CREATOR = new Creator<SmsEntity>() {
        @Override
        public SmsEntity createFromParcel(Parcel in) {
            SmsEntity sms = new SmsEntity();
            sms.id = in.readLong();
            sms.date = in.readLong();
            sms.type = in.readInt();
            sms.body = in.readString();
            sms.phoneNumber = in.readString();
            sms.tag = in.readInt();
            return sms;
        }

        @Override
        public SmsEntity[] newArray(int size) {
            return new SmsEntity[size];
        }
    };
}
