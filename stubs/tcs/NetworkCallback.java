// Stand-in for the host app's SDK: the answer to a request sent through NetworkService.
package tcs;

public interface NetworkCallback {

    /**
     * cmdId is the request's command when no reply came, else its reply command (10000 + cmd).
     * retCode is 0 or a NetworkService.ERR_ code; response is the reply decoded into the template.
     */
    void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, gu response);
}
