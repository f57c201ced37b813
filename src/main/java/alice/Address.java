package alice;

import tcs.gs;
import tcs.gt;
import tcs.gu;

/**
 * 地址。
 */
public final class Address extends gu {

    /**
     * 【非必需】街道。
     */
    public String street = "";

    /**
     * 【非必需】城市。
     */
    public String city = "";

    /**
     * 【非必需】省份。
     */
    public String province = "";

    /**
     * 【非必需】邮码。
     */
    public String postcode = "";

    /**
     * 【非必需】区县。
     */
    public String district = "";

    /**
     * 【非必需】国家。
     */
    public String country = "";

    /**
     * 【非必需】电话。
     */
    public String phone = "";

    @Override
    public gu newInit() {
        return new Address();
    }

    /**
     * Every field is optional: a null string is skipped, an empty one is still written. Numbers 0
     * to 6 follow field order.
     */
    @Override
    public void writeTo(gt _os) {
        if (this.street != null) {
            _os.c(this.street, 0);
        }
        if (this.city != null) {
            _os.c(this.city, 1);
        }
        if (this.province != null) {
            _os.c(this.province, 2);
        }
        if (this.postcode != null) {
            _os.c(this.postcode, 3);
        }
        if (this.district != null) {
            _os.c(this.district, 4);
        }
        if (this.country != null) {
            _os.c(this.country, 5);
        }
        if (this.phone != null) {
            _os.c(this.phone, 6);
        }

    }

    /**
     * All reads pass false, since writeTo may leave out any field, even all seven.
     */
    @Override
    public void readFrom(gs _is) {
        this.street = _is.a(0, false);
        this.city = _is.a(1, false);
        this.province = _is.a(2, false);
        this.postcode = _is.a(3, false);
        this.district = _is.a(4, false);
        this.country = _is.a(5, false);
        this.phone = _is.a(6, false);
    }

}
