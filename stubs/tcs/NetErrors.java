// Stand-in for the host app's SDK: sorts the network service's result codes.
package tcs;

public class NetErrors {

    /** 0, or the NetworkService.ERR_ code of a transport failure, or -1 for any other failure. */
    public static int classify(int code) {
        switch (code) {
            case 0:
            case NetworkService.ERR_OFFLINE:
            case NetworkService.ERR_TIMEOUT:
            case NetworkService.ERR_SERVER:
            case NetworkService.ERR_BAD_REPLY:
                return code;
            default:
                return -1;
        }
    }
}
