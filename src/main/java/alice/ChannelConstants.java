/*
 * Four integer channel codes, 0 to 3, kept as plain int constants.
 */
package alice;

public interface ChannelConstants {
    public static final int CHANNEL_0 = 0;
    public static final int CHANNEL_1 = 1;
    public static final int CHANNEL_2 = 2;
    public static final int CHANNEL_3 = 3;
}
