package alice;

import tcs.gs;
import tcs.gt;
import tcs.gu;

public final class Account extends gu {

    /**
     * 标识。
     */
    public String id = "";

    /**
     * 名称。
     */
    public String name = "";

    /**
     * 电邮。
     */
    public String email = "";

    /**
     * 电话。
     */
    public String phone = "";

    /**
     * 地址。
     */
    public String address = "";

    /**
     * 城市。
     */
    public String city = "";

    /**
     * 编码。
     */
    public String zip = "";

    /**
     * 类型。
     */
    public String type = "";

    /**
     * 国家。
     */
    public String country = "";

    /**
     * 语言。
     */
    public String locale = "";

    /**
     * 状态。
     */
    public int state = 0;

    /**
     * 区域。
     */
    public String region = "";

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
        if (this.id != null) {
            _os.c(this.id, 0);
        }
        if (this.name != null) {
            _os.c(this.name, 1);
        }
        if (this.email != null) {
            _os.c(this.email, 2);
        }
        if (this.phone != null) {
            _os.c(this.phone, 3);
        }
        if (this.address != null) {
            _os.c(this.address, 4);
        }
        if (this.city != null) {
            _os.c(this.city, 5);
        }
        if (this.zip != null) {
            _os.c(this.zip, 6);
        }
        if (this.type != null) {
            _os.c(this.type, 7);
        }
        if (this.country != null) {
            _os.c(this.country, 8);
        }
        if (this.locale != null) {
            _os.c(this.locale, 9);
        }
        // A zero state is not written; readFrom passes the current state as its first argument,
        // which is 0 on an instance from newInit.
        if (this.state != 0) {
            _os.a(this.state, 10);
        }
        if (this.region != null) {
            _os.c(this.region, 11);
        }
    }

    /**
     * Every field is read with false, since writeTo may leave any of them out.
     */
    @Override
    public void readFrom(gs _is) {
        this.id = _is.a(0, false);
        this.name = _is.a(1, false);
        this.email = _is.a(2, false);
        this.phone = _is.a(3, false);
        this.address = _is.a(4, false);
        this.city = _is.a(5, false);
        this.zip = _is.a(6, false);
        this.type = _is.a(7, false);
        this.country = _is.a(8, false);
        this.locale = _is.a(9, false);
        this.state = _is.a(this.state, 10, false);
        this.region = _is.a(11, false);
    }

}
