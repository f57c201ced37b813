// Stand-in for the host app's SDK: hears of each new SMS.
package com.tencent.qqpimsecure.model;

import meri.service.aresengine.model.SmsEntity;

public interface SmsListener {

    /** True when the listener consumed the SMS, so listeners of lower priority don't get it. */
    boolean onSmsReceived(SmsEntity sms);

    int getPriority();
}
