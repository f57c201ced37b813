package alice;

import tcs.gs;
import tcs.gt;
import tcs.gu;

/**
 * Contact 联系人。
 */
public final class Contact extends gu {

    /**
     * 域名。
     */
    public String host = "";

    /**
     * 路径。
     */
    public String path = "";

    /**
     * 查询字符串。
     */
    public String query = "";

    /**
     * 片段。
     */
    public String fragment = "";

    /**
     * 访问方法。
     */
    public String scheme = "";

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
        if (this.host != null) {
            _os.c(this.host, 0);
        }
        if (this.path != null) {
            _os.c(this.path, 1);
        }
        if (this.query != null) {
            _os.c(this.query, 2);
        }
        if (this.fragment != null) {
            _os.c(this.fragment, 3);
        }
        if (this.scheme != null) {
            _os.c(this.scheme, 4);
        }
    }

    /**
     * All reads pass false, matching the conditional writes above.
     */
    @Override
    public void readFrom(gs _is) {
        this.host = _is.a(0, false);
        this.path = _is.a(1, false);
        this.query = _is.a(2, false);
        this.fragment = _is.a(3, false);
        this.scheme = _is.a(4, false);
    }

}
