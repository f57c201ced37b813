package alice;

import tcs.gs;
import tcs.gt;
import tcs.gu;

/**
 * Contact 联系人。
 */
public final class Contact extends gu {

    /**
     * 户名。
     */
    public String accountName = "";

    /**
     * 卡号。
     */
    public String cardNumber = "";

    /**
     * 还款日。
     */
    public String dueDate = "";

    /**
     * 金额。
     */
    public String amount = "";

    /**
     * 银行名。
     */
    public String bankName = "";

    @Override
    public gu newInit() {
        return new Contact();
    }

    /**
     * Every field is optional: a null string is skipped, while an empty string is still written.
     * Numbers 0 to 4 must stay matched with readFrom.
     */
    @Override
    public void writeTo(gt _os) {
        if (this.accountName != null) {
            _os.c(this.accountName, 0);
        }
        if (this.cardNumber != null) {
            _os.c(this.cardNumber, 1);
        }
        if (this.dueDate != null) {
            _os.c(this.dueDate, 2);
        }
        if (this.amount != null) {
            _os.c(this.amount, 3);
        }
        if (this.bankName != null) {
            _os.c(this.bankName, 4);
        }
    }

    /**
     * All reads pass false, matching the conditional writes above.
     */
    @Override
    public void readFrom(gs _is) {
        this.accountName = _is.a(0, false);
        this.cardNumber = _is.a(1, false);
        this.dueDate = _is.a(2, false);
        this.amount = _is.a(3, false);
        this.bankName = _is.a(4, false);
    }

}
