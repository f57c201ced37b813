package alice;

import tcs.gu;
import tcs.gs;
import tcs.gt;

public final class RecordInfo extends gu {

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

    public gu newInit() {
        return new RecordInfo();
    }

    /**
     * Tags 0 to 2 are always written and read back as required. Tags 3 to 8 are left out when
     * zero, and tags 9 to 13 when null. Tag numbers must stay in step with readFrom.
     */
    public void writeTo(gt _os) {
        _os.c(this.ownerId, 0);
        _os.a(this.kind, 1);
        _os.c(this.title, 2);
        if (this.count != 0)
            _os.a(this.count, 3);
        if (this.status != 0)
            _os.a(this.status, 4);
        if (this.level != 0)
            _os.a(this.level, 5);
        if (this.timestamp != 0)
            _os.a(this.timestamp, 6);
        if (this.rate != 0)
            _os.a(this.rate, 7);
        if (this.flags != 0)
            _os.a(this.flags, 8);
        if (this.remark != null)
            _os.c(this.remark, 9);
        if (this.extra != null)
            _os.c(this.extra, 10);
        if (this.location != null)
            _os.c(this.location, 11);
        if (this.channel != null)
            _os.c(this.channel, 12);
        if (this.note != null)
            _os.c(this.note, 13);
    }

    /**
     * Only tags 0 to 2 must be present. Each optional numeric read is passed the field's current
     * value.
     */
    public void readFrom(gs _is) {
        this.ownerId = _is.a(0, true);
        this.kind = _is.a(kind, 1, true);
        this.title = _is.a(2, true);
        this.count = _is.a(count, 3, false);
        this.status = _is.a(status, 4, false);
        this.level = _is.a(level, 5, false);
        this.timestamp = _is.a(timestamp, 6, false);
        this.rate = _is.a(rate, 7, false);
        this.flags = _is.a(flags, 8, false);
        this.remark = _is.a(9, false);
        this.extra = _is.a(10, false);
        this.location = _is.a(11, false);
        this.channel = _is.a(12, false);
        this.note = _is.a(13, false);
    }
}
