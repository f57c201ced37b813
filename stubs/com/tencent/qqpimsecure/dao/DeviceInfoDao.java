// Stand-in for the host app's SDK: this device's id at the host.
package com.tencent.qqpimsecure.dao;

import host.Host;

public class DeviceInfoDao {

    private static final DeviceInfoDao INSTANCE = new DeviceInfoDao();

    public static DeviceInfoDao getInstance() {
        return INSTANCE;
    }

    public long getDeviceId() {
        return Host.get().persistentId("device_id");
    }
}
