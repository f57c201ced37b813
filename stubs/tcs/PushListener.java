// Stand-in for the host app's SDK: takes the server pushes of one command.
package tcs;

public interface PushListener {

    /** The acknowledgement (pushId, ack command, ack struct), or null for a push it does not handle. */
    Triple<Long, Integer, gu> handleRequest(int seqNo, long pushId, int cmdId, gu push);
}
