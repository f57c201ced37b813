// Stand-in for the host app's SDK: the sync anchors of the signed-in account's profiles.
package tcs;

import com.tencent.qqpimsecure.dao.AccountDao;

import host.Host;

public class AnchorManager {

    public static class Anchor {
        public String token;
        public long version;
    }

    private static final AnchorManager INSTANCE = new AnchorManager();

    public static AnchorManager getInstance() {
        return INSTANCE;
    }

    /** The anchor of a profile of the signed-in account; null for any other account. */
    public Anchor getAnchor(long userId, int profile) {
        if (userId != AccountDao.getInstance().getUserId()) {
            return null;
        }
        Anchor anchor = new Anchor();
        anchor.token = "u" + userId;
        anchor.version = ((ProfileSyncService) Host.get().getService(20)).getAnchorVersion(profile);
        return anchor;
    }
}
