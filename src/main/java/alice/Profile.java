package alice;

import tcs.gs;
import tcs.gt;
import tcs.gu;

public final class Profile extends gu {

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
     * 支付金额。
     */
    public String payAmount = "";

    /**
     * 支付标志。
     */
    public boolean payCode = false;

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
        return new Profile();
    }

    /**
     * Strings are skipped only when null, so an empty string is still written. Numbers 0 to 8 must
     * match readFrom one for one.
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
        if (this.payAmount != null) {
            _os.c(this.payAmount, 4);
        }
        // payCode is a primitive and is always written, even when false.
        _os.a(this.payCode, 5);
        if (this.time != null) {
            _os.c(this.time, 6);
        }
        // A zero state is skipped; readFrom passes the current state, which newInit leaves at 0.
        if (this.state != 0) {
            _os.a(this.state, 7);
        }
        if (this.desc != null) {
            _os.c(this.desc, 8);
        }
    }

    @Override
    public void readFrom(gs _is) {
        this.trackNo = _is.a(0, false);
        this.userName = _is.a(1, false);
        this.bankType = _is.a(2, false);
        this.cardTail = _is.a(3, false);
        this.payAmount = _is.a(4, false);
        this.payCode = _is.a(this.payCode, 5, false);
        this.time = _is.a(6, false);
        this.state = _is.a(this.state, 7, false);
        this.desc = _is.a(8, false);
    }

}
