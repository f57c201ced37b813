package alice;

import tcs.gs;
import tcs.gt;
import tcs.gu;

public final class Account extends gu {

    /**
     * 流水号。
     */
    public String trackNo = "";

    /**
     * 用户名。
     */
    public String userName = "";

    /**
     * 银行类型。
     */
    public String bankType = "";

    /**
     * 卡尾号。
     */
    public String cardTail = "";

    /**
     * 金额（分）。
     */
    public String amount = "";

    /**
     * 还款日期。
     */
    public String repayDate = "";

    /**
     * 编码。
     */
    public String code = "";

    /**
     * 类型。
     */
    public String type = "";

    /**
     * 手续费（分）。
     */
    public String fee = "";

    /**
     * 时间（秒）。
     */
    public String time = "";

    /**
     * 状态。
     */
    public int state = 0;

    /**
     * 描述。
     */
    public String desc = "";

    @Override
    public gu newInit() {
        return new Account();
    }

    /**
     * Strings are skipped only when null, so an empty string is still written. Numbers run 0 to 11
     * in field order and must match readFrom.
     */
    @Override
    public void writeTo(gt _os) {
        if (this.trackNo != null) {
            _os.c(this.trackNo, 0);
        }
        if (this.userName != null) {
            _os.c(this.userName, 1);
        }
        if (this.bankType != null) {
            _os.c(this.bankType, 2);
        }
        if (this.cardTail != null) {
            _os.c(this.cardTail, 3);
        }
        if (this.amount != null) {
            _os.c(this.amount, 4);
        }
        if (this.repayDate != null) {
            _os.c(this.repayDate, 5);
        }
        if (this.code != null) {
            _os.c(this.code, 6);
        }
        if (this.type != null) {
            _os.c(this.type, 7);
        }
        if (this.fee != null) {
            _os.c(this.fee, 8);
        }
        if (this.time != null) {
            _os.c(this.time, 9);
        }
        // A zero state is not written; readFrom passes the current state as its first argument,
        // which is 0 on an instance from newInit.
        if (this.state != 0) {
            _os.a(this.state, 10);
        }
        if (this.desc != null) {
            _os.c(this.desc, 11);
        }
    }

    /**
     * Every field is read with false, since writeTo may leave any of them out.
     */
    @Override
    public void readFrom(gs _is) {
        this.trackNo = _is.a(0, false);
        this.userName = _is.a(1, false);
        this.bankType = _is.a(2, false);
        this.cardTail = _is.a(3, false);
        this.amount = _is.a(4, false);
        this.repayDate = _is.a(5, false);
        this.code = _is.a(6, false);
        this.type = _is.a(7, false);
        this.fee = _is.a(8, false);
        this.time = _is.a(9, false);
        this.state = _is.a(this.state, 10, false);
        this.desc = _is.a(11, false);
    }

}
