package alice;

import tcs.gs;
import tcs.gt;
import tcs.gu;

public final class Device extends gu {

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
     * 编码。
     */
    public String zip = "";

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
        return new Device();
    }

    /**
     * Same field layout as Account without city and type, so the numbers differ: zip is 5 here but
     * 6 in Account.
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
        if (this.zip != null) {
            _os.c(this.zip, 5);
        }
        if (this.country != null) {
            _os.c(this.country, 6);
        }
        if (this.locale != null) {
            _os.c(this.locale, 7);
        }
        // A zero state is skipped, matching the false passed for number 8 in readFrom.
        if (this.state != 0) {
            _os.a(this.state, 8);
        }
        if (this.region != null) {
            _os.c(this.region, 9);
        }
    }

    /**
     * Numbers 0 to 9 follow writeTo; each read passes false because each write is conditional.
     */
    @Override
    public void readFrom(gs _is) {
        this.id = _is.a(0, false);
        this.name = _is.a(1, false);
        this.email = _is.a(2, false);
        this.phone = _is.a(3, false);
        this.address = _is.a(4, false);
        this.zip = _is.a(5, false);
        this.country = _is.a(6, false);
        this.locale = _is.a(7, false);
        this.state = _is.a(this.state, 8, false);
        this.region = _is.a(9, false);
    }

}
