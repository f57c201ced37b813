/*
 * Requests a profit rate with command 4079 and stores it in AlicePreferences only when both the
 * transport result and the reply's retCode are 0. The requesting flag drops repeat calls until
 * onFinish sees 4079 or 14079, which clears it under a lock on the network service object.
 */
package alice;

import meri.pluginsdk.PluginContext;
import tcs.NetErrors;
import tcs.NetworkCallback;
import tcs.NetworkService;
import tcs.gu;

public class ProfitRateTask implements NetworkCallback {

    private String TAG = "ProfitRate";
    private boolean requesting = false;
    private PluginContext pluginContext;
    private final NetworkService requestSender;

    public ProfitRateTask(PluginContext context) {
        pluginContext = context;
        // Service slot 5 is cast to NetworkService, the same slot RepayReminderManager uses for
        // its requests.
        requestSender = (NetworkService) context.getServices().getService(5);
    }

    public void requestProfitRate() {
        if (requesting) {
            return;
        }
        requesting = true;
        EmptyInfo request = new EmptyInfo();
        Event detail = new Event();
        requestSender.sendRequest(4079, request, detail, 0,
                this);
    }

    @Override
    public void onFinish(int seqNo, int cmd, int resultCode, int dataRetCode, gu message) {
        switch (cmd) {
            case 14079:
            case 4079:
                synchronized (requestSender) {
                    handleProfitResponse(resultCode, message);
                    requesting = false;
                }
                break;
        }
    }

    private void handleProfitResponse(int resultCode, gu message) {
        // Only classification 0 is processed; 255 and 254 both drop the reply without storing
        // anything.
        int retCode = parseResultCode(resultCode);
        switch (retCode) {
            case 0:
                if (message != null && message instanceof Event) {
                    Event detail = (Event) message;
                    // Only a retCode of 0 stores the value.
                    if (detail.retCode == 0) {
                        AlicePreferences
                                .getInstance().setProfitRate(detail.profitRate);
                    }
                }
                break;
        }
    }

    /**
     * Maps the classified network error to 0 for success, 255 for the four listed classes and 254
     * for any other class.
     */
    private static int parseResultCode(int resultCode) {
        switch (NetErrors.classify(resultCode)) {
            case -20:
            case -18:
            case -17:
            case -4:
                return 255;
            case 0:
                return 0;
            default:
                return 254;
        }
    }
}
