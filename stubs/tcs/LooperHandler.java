// Stand-in for the host app's SDK: a handler on a given looper.
package tcs;

import android.os.Handler;
import android.os.Looper;

public class LooperHandler extends Handler {

    public LooperHandler(Looper looper) {
        super(looper);
    }
}
