// Stand-in for the host app's SDK: a request to open a web page in the messenger app.
package tcs;

public class WxWebPage {

    public static class Req {
        public String url;
    }
}
