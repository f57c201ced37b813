package alice;

import tcs.gs;
import tcs.gt;
import tcs.gu;

/**
 * 标记记录。
 */
public final class Record extends gu {

    /**
     * 唯一标识。
     */
    public String uuid = "";

    /**
     * 账单类型。
     */
    public int billType = 0;

    /**
     * 操作类型。
     */
    public int opType = 0;

    /**
     * 【非必需】名称。
     */
    public String name = "";

    /**
     * 重复类型。
     */
    public int repeatType = 0;

    /**
     * 【非必需】重复日。
     */
    public String repeatDay = "";

    /**
     * 提醒状态。
     */
    public int reminderStatus = 0;

    /**
     * 【非必需】提醒时间。
     */
    public long remindTime = 0;

    /**
     * 提前天数。
     */
    public int advanceDay = 0;

    /**
     * 提醒标记。
     */
    public int reminderTag = 0;

    /**
     * 【非必需】注释。
     */
    public String note = "";

    /**
     * 账户标识。
     */
    public String accountUuid = "";

    @Override
    public gu newInit() {
        return new Record();
    }

    /**
     * uuid, billType, opType and reminderStatus are always written; the rest are
     * skipped when zero or null. Numbers 0 to 11 must match readFrom.
     */
    @Override
    public void writeTo(gt _os) {
        _os.c(this.uuid, 0);
        _os.a(this.billType, 1);
        _os.a(this.opType, 2);
        if (this.name != null) {
            _os.c(this.name, 3);
        }
        if (this.repeatType != 0) {
            _os.a(this.repeatType, 4);
        }
        if (this.repeatDay != null) {
            _os.c(this.repeatDay, 5);
        }
        // reminderStatus is always written, yet readFrom passes false for number 6.
        _os.a(this.reminderStatus, 6);
        // remindTime is a long; a zero value is skipped rather than written.
        if (this.remindTime != 0) {
            _os.a(this.remindTime, 7);
        }
        if (this.advanceDay != 0) {
            _os.a(this.advanceDay, 8);
        }
        if (this.reminderTag != 0) {
            _os.a(this.reminderTag, 9);
        }
        if (this.note != null) {
            _os.c(this.note, 10);
        }
        if (this.accountUuid != null) {
            _os.c(this.accountUuid, 11);
        }
    }

    /**
     * Only numbers 0 to 2 are read with true, matching the first three unconditional writes.
     */
    @Override
    public void readFrom(gs _is) {
        this.uuid = _is.a(0, true);
        this.billType = _is.a(this.billType, 1, true);
        this.opType = _is.a(this.opType, 2, true);
        this.name = _is.a(3, false);
        this.repeatType = _is.a(this.repeatType, 4, false);
        this.repeatDay = _is.a(5, false);
        this.reminderStatus = _is.a(this.reminderStatus, 6, false);
        this.remindTime = _is.a(this.remindTime, 7, false);
        this.advanceDay = _is.a(this.advanceDay, 8, false);
        this.reminderTag = _is.a(this.reminderTag, 9, false);
        this.note = _is.a(10, false);
        this.accountUuid = _is.a(11, false);
    }

}
