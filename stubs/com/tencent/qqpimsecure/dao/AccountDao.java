// Stand-in for the host app's SDK: the account signed in to the host; here a local account.
package com.tencent.qqpimsecure.dao;

import host.Host;

public class AccountDao {

    private static final AccountDao INSTANCE = new AccountDao();

    public static AccountDao getInstance() {
        return INSTANCE;
    }

    /** The signed-in account's id, 0 when none. */
    public long getUserId() {
        return Host.get().persistentId("user_id");
    }
}
