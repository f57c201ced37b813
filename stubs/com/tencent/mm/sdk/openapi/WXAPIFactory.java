// Stand-in for the messenger app's SDK: it reports the app installed and records each request, and never pays.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import tcs.WxWebPage;

public class WXAPIFactory {

    private static final List<WxWebPage.Req> requests = new ArrayList<>();

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public void a(WxWebPage.Req request) {
                synchronized (requests) {
                    requests.add(request);
                }
            }
        };
    }

    /** The requests sent so far, oldest first; they are dropped here. */
    public static List<WxWebPage.Req> takeRequests() {
        synchronized (requests) {
            List<WxWebPage.Req> taken = new ArrayList<>(requests);
            requests.clear();
            return taken;
        }
    }
}
