// Stand-in for the messenger app's SDK: the link to the messenger app.
package com.tencent.mm.sdk.openapi;

import tcs.WxWebPage;

public interface IWXAPI {

    boolean isWXAppInstalled();

    /** Sends a request to the messenger app. */
    void a(WxWebPage.Req request);
}
