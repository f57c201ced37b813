// Stand-in for the host app's SDK: whether an account is signed in to the host.
package tcs;

import com.tencent.qqpimsecure.dao.AccountDao;

public class LoginStateProvider {

    public static boolean isLoggedIn() {
        return AccountDao.getInstance().getUserId() != 0;
    }
}
