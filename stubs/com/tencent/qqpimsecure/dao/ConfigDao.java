// Stand-in for the host app's SDK: the host's configuration store.
package com.tencent.qqpimsecure.dao;

import host.Host;

public class ConfigDao {

    private static final ConfigDao INSTANCE = new ConfigDao();

    public static ConfigDao getInstance() {
        return INSTANCE;
    }

    /** When the host first made plugin tables; 0 while there is no local data. */
    public long getDataTime() {
        return Host.get().getDataTime();
    }
}
