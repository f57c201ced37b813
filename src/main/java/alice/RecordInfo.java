package alice;

import tcs.Struct;
import tcs.StructInputStream;
import tcs.StructOutputStream;

public final class RecordInfo extends Struct {

    public String ownerId = "";
    public int kind = 0;
    public String title = "";
    public int count = 0;
    public int status = 0;
    public int level = 0;
    public long timestamp = 0;
    public float rate = 0;
    public int flags = 0;
    public String remark = "";
    public String extra = "";
    public String location = "";
    public String channel = "";
    public String note = "";

    public Struct newInit() {
        return new RecordInfo();
    }

    /**
     * Tags 0 to 2 are always written and read back as required. Tags 3 to 8 are left out when
     * zero, and tags 9 to 13 when null. Tag numbers must stay in step with readFrom.
     */
    public void writeTo(StructOutputStream _os) {
        _os.writeString(this.ownerId, 0);
        _os.write(this.kind, 1);
        _os.writeString(this.title, 2);
        if (this.count != 0)
            _os.write(this.count, 3);
        if (this.status != 0)
            _os.write(this.status, 4);
        if (this.level != 0)
            _os.write(this.level, 5);
        if (this.timestamp != 0)
            _os.write(this.timestamp, 6);
        if (this.rate != 0)
            _os.write(this.rate, 7);
        if (this.flags != 0)
            _os.write(this.flags, 8);
        if (this.remark != null)
            _os.writeString(this.remark, 9);
        if (this.extra != null)
            _os.writeString(this.extra, 10);
        if (this.location != null)
            _os.writeString(this.location, 11);
        if (this.channel != null)
            _os.writeString(this.channel, 12);
        if (this.note != null)
            _os.writeString(this.note, 13);
    }

    /**
     * Only tags 0 to 2 must be present. Each optional numeric read is passed the field's current
     * value.
     */
    public void readFrom(StructInputStream _is) {
        this.ownerId = _is.readString(0, true);
        this.kind = _is.read(kind, 1, true);
        this.title = _is.readString(2, true);
        this.count = _is.read(count, 3, false);
        this.status = _is.read(status, 4, false);
        this.level = _is.read(level, 5, false);
        this.timestamp = _is.read(timestamp, 6, false);
        this.rate = _is.read(rate, 7, false);
        this.flags = _is.read(flags, 8, false);
        this.remark = _is.readString(9, false);
        this.extra = _is.readString(10, false);
        this.location = _is.readString(11, false);
        this.channel = _is.readString(12, false);
        this.note = _is.readString(13, false);
    }
}
