/*
 * Integer action codes 0 to 6, with 0 meaning no action. Being plain ints, they do not restrict
 * callers to these values.
 */
package alice;

public interface ActionConstants {
    public static final int ACTION_NONE = 0;
    public static final int ACTION_CARD_NAMECARD = 1;
    public static final int ACTION_INSURANCE = 2;
    public static final int ACTION_MESSAGE = 3;
    public static final int ACTION_MOBILE_LOCATION = 4;
    public static final int ACTION_LIST_FLIGHT_INFO = 5;
    public static final int ACTION_MOBILE_RECHARGE = 6;
}
