package alice;

import tcs.gs;
import tcs.gt;
import tcs.gu;

public final class Profile extends gu {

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
     * 头像。
     */
    public String avatar = "";

    /**
     * 认证。
     */
    public boolean verified = false;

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
        return new Profile();
    }

    /**
     * Strings are skipped only when null, so an empty string is still written. Numbers 0 to 8 must
     * match readFrom one for one.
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
        if (this.avatar != null) {
            _os.c(this.avatar, 4);
        }
        // verified is a primitive and is always written, even when false.
        _os.a(this.verified, 5);
        if (this.locale != null) {
            _os.c(this.locale, 6);
        }
        // A zero state is skipped; readFrom passes the current state, which newInit leaves at 0.
        if (this.state != 0) {
            _os.a(this.state, 7);
        }
        if (this.region != null) {
            _os.c(this.region, 8);
        }
    }

    @Override
    public void readFrom(gs _is) {
        this.id = _is.a(0, false);
        this.name = _is.a(1, false);
        this.email = _is.a(2, false);
        this.phone = _is.a(3, false);
        this.avatar = _is.a(4, false);
        this.verified = _is.a(this.verified, 5, false);
        this.locale = _is.a(6, false);
        this.state = _is.a(this.state, 7, false);
        this.region = _is.a(8, false);
    }

}
