package alice;

import tcs.gs;
import tcs.gt;
import tcs.gu;

public final class Device extends gu {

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
     * 编码。
     */
    public String code = "";

    /**
     * 收益。
     */
    public String profit = "";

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
        return new Device();
    }

    /**
     * Same field layout as Account without repayDate and type, so the numbers differ: code is 5
     * here but 6 in Account.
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
        if (this.code != null) {
            _os.c(this.code, 5);
        }
        if (this.profit != null) {
            _os.c(this.profit, 6);
        }
        if (this.time != null) {
            _os.c(this.time, 7);
        }
        // A zero state is skipped, matching the false passed for number 8 in readFrom.
        if (this.state != 0) {
            _os.a(this.state, 8);
        }
        if (this.desc != null) {
            _os.c(this.desc, 9);
        }
    }

    /**
     * Numbers 0 to 9 follow writeTo; each read passes false because each write is conditional.
     */
    @Override
    public void readFrom(gs _is) {
        this.trackNo = _is.a(0, false);
        this.userName = _is.a(1, false);
        this.bankType = _is.a(2, false);
        this.cardTail = _is.a(3, false);
        this.amount = _is.a(4, false);
        this.code = _is.a(5, false);
        this.profit = _is.a(6, false);
        this.time = _is.a(7, false);
        this.state = _is.a(this.state, 8, false);
        this.desc = _is.a(9, false);
    }

}
