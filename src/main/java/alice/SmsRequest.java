/*
 * Holds one account record as ten public fields, each given a fixed tag from 0 to 9 in writeTo and
 * read back under the same tag in readFrom. accountId, billType and opType are always written and
 * their reads pass true; the other strings are written only when non-null and read with false.
 * newInit returns a fresh instance with every string empty and both ints 0.
 */
package alice;

import tcs.gs;
import tcs.gt;
import tcs.gu;

public final class SmsRequest extends gu
{
    public String accountId;
    public int billType;
    public int opType;
    public String cardNumber;
    public String accountName;
    public String bankId;
    public String bankName;
    public String mobile;
    public String address;
    public String email;
    
    public SmsRequest() {
        // Strings start empty rather than null, so a fresh request writes every tag.
        this.accountId = "";
        this.billType = 0;
        this.opType = 0;
        this.cardNumber = "";
        this.accountName = "";
        this.bankId = "";
        this.bankName = "";
        this.mobile = "";
        this.address = "";
        this.email = "";
    }
    
    @Override
    public gu newInit() {
        return new SmsRequest();
    }
    
    @Override
    public void writeTo(final gt out) {
        // accountId is written without a null check.
        out.c(this.accountId, 0);
        out.a(this.billType, 1);
        out.a(this.opType, 2);
        if (this.cardNumber != null) {
            out.c(this.cardNumber, 3);
        }
        if (this.accountName != null) {
            out.c(this.accountName, 4);
        }
        if (this.bankId != null) {
            out.c(this.bankId, 5);
        }
        if (this.bankName != null) {
            out.c(this.bankName, 6);
        }
        if (this.mobile != null) {
            out.c(this.mobile, 7);
        }
        if (this.address != null) {
            out.c(this.address, 8);
        }
        if (this.email != null) {
            out.c(this.email, 9);
        }
    }
    
    @Override
    public void readFrom(final gs in) {
        // Fields are read in tag order, the same order writeTo uses.
        this.accountId = in.a(0, true);
        this.billType = in.a(this.billType, 1, true);
        this.opType = in.a(this.opType, 2, true);
        this.cardNumber = in.a(3, false);
        this.accountName = in.a(4, false);
        this.bankId = in.a(5, false);
        this.bankName = in.a(6, false);
        this.mobile = in.a(7, false);
        this.address = in.a(8, false);
        this.email = in.a(9, false);
    }
}
