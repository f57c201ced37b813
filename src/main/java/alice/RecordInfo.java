/*
 * Holds one transaction record in public fields and moves it to and from tagged form, writeTo
 * sending each field with a tag from 0 to 13 and readFrom taking the same tags back.
 */
package alice;

import tcs.gu;
import tcs.gs;
import tcs.gt;

public final class RecordInfo extends gu {

    public String uuid = "";
    public int billType = 0;
    public String accountUuid = "";
    public int txnType = 0;
    public int category = 0;
    public int paymentChannel = 0;
    public long timestamp = 0;
    public float amount = 0;
    public int currency = 0;
    public String smsDataId = "";
    public String emailDataId = "";
    public String location = "";
    public String channel = "";
    public String note = "";

    /**
     * Returns a fresh instance whose fields hold their declared defaults.
     */
    public gu newInit() {
        return new RecordInfo();
    }

    public void writeTo(gt _os) {
        // Tags 0 to 2 are always written; numeric tags 3 to 8 are skipped when zero, and string
        // tags 9 to 13 only when null, so their empty defaults are still written.
        _os.c(this.uuid, 0);
        _os.a(this.billType, 1);
        _os.c(this.accountUuid, 2);
        if (this.txnType != 0)
            _os.a(this.txnType, 3);
        if (this.category != 0)
            _os.a(this.category, 4);
        if (this.paymentChannel != 0)
            _os.a(this.paymentChannel, 5);
        if (this.timestamp != 0)
            _os.a(this.timestamp, 6);
        if (this.amount != 0)
            _os.a(this.amount, 7);
        if (this.currency != 0)
            _os.a(this.currency, 8);
        if (this.smsDataId != null)
            _os.c(this.smsDataId, 9);
        if (this.emailDataId != null)
            _os.c(this.emailDataId, 10);
        if (this.location != null)
            _os.c(this.location, 11);
        if (this.channel != null)
            _os.c(this.channel, 12);
        if (this.note != null)
            _os.c(this.note, 13);
    }

    public void readFrom(gs _is) {
        // Tags 0 to 2 are read with true and the rest with false, matching what writeTo always
        // emits; numeric reads also receive the field's current value.
        this.uuid = _is.a(0, true);
        this.billType = _is.a(billType, 1, true);
        this.accountUuid = _is.a(2, true);
        this.txnType = _is.a(txnType, 3, false);
        this.category = _is.a(category, 4, false);
        this.paymentChannel = _is.a(paymentChannel, 5, false);
        this.timestamp = _is.a(timestamp, 6, false);
        this.amount = _is.a(amount, 7, false);
        this.currency = _is.a(currency, 8, false);
        this.smsDataId = _is.a(9, false);
        this.emailDataId = _is.a(10, false);
        this.location = _is.a(11, false);
        this.channel = _is.a(12, false);
        this.note = _is.a(13, false);
    }
}
