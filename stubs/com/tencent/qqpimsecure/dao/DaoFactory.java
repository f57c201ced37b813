// Stand-in for the host app's SDK: hands out the host's stores.
package com.tencent.qqpimsecure.dao;

import host.Host;

public class DaoFactory {

    public static SmsDao getSmsDao() {
        return Host.get().getSmsDao();
    }
}
