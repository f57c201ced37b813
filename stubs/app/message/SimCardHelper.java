// Stand-in for the host app's SDK: hands out the SIM card manager.
package app.message;

import android.content.Context;

public class SimCardHelper {

    public static SimCardManager getManager(Context context) {
        return new SimCardManager(context);
    }
}
