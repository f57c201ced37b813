package alice;

import tcs.gs;
import tcs.gt;
import tcs.gu;

public final class Item extends gu {

    /**
     * 类型。
     */
    public int type = 0;

    /**
     * 订单号。
     */
    public String orderId = "";

    /**
     * 金额（分）。
     */
    public String amount = "";

    /**
     * 卡尾号。
     */
    public String cardTail = "";

    /**
     * 【非必需】创建时间。
     */
    public String createTime = "";

    /**
     * 【非必需】卡名。
     */
    public String cardName = "";

    /**
     * 签名。
     */
    public String sign = "";

    /**
     * 【非必需】还款状态。
     */
    public String repayStatus = "";

    /**
     * 【非必需】页脚。
     */
    public String footer = "";

    /**
     * 【非必需】修改时间。
     */
    public long timestamp = 0;

    @Override
    public gu newInit() {
        return new Item();
    }

    /**
     * Only type is always written; each string is skipped when null, and timestamp when 0.
     */
    @Override
    public void writeTo(gt _os) {
        _os.a(this.type, 0);
        if (this.orderId != null) {
            _os.c(this.orderId, 1);
        }
        if (this.amount != null) {
            _os.c(this.amount, 2);
        }
        if (this.cardTail != null) {
            _os.c(this.cardTail, 3);
        }
        if (this.createTime != null) {
            _os.c(this.createTime, 4);
        }
        if (this.cardName != null) {
            _os.c(this.cardName, 5);
        }
        if (this.sign != null) {
            _os.c(this.sign, 6);
        }
        if (this.repayStatus != null) {
            _os.c(this.repayStatus, 7);
        }
        if (this.footer != null) {
            _os.c(this.footer, 8);
        }
        // timestamp is a long; for 0 nothing goes out under number 9, and readFrom passes the
        // current value, 0 on a fresh instance.
        if (this.timestamp != 0) {
            _os.a(this.timestamp, 9);
        }
    }

    /**
     * type is the only read with true; numbers 1 to 9 may be absent.
     */
    @Override
    public void readFrom(gs _is) {
        this.type = _is.a(this.type, 0, true);
        this.orderId = _is.a(1, false);
        this.amount = _is.a(2, false);
        this.cardTail = _is.a(3, false);
        this.createTime = _is.a(4, false);
        this.cardName = _is.a(5, false);
        this.sign = _is.a(6, false);
        this.repayStatus = _is.a(7, false);
        this.footer = _is.a(8, false);
        this.timestamp = _is.a(this.timestamp, 9, false);
    }

}
