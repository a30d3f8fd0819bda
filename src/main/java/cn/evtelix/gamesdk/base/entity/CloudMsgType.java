/*
 * Pairs each message kind with a fixed integer code: getType gives the code to send, and of turns
 * a received code back into a kind.
 */
package cn.evtelix.gamesdk.base.entity;

/**
 * Kinds of the messages between the local and the cloud side of a cloud-gaming package (cid 249).
 */
public enum CloudMsgType {

    INIT(1),
    RE_LOGIN(2),
    REGISTER_REPORT(3),
    ROLE_CREATE(4),
    ROLE_LOGIN(5),
    ROLE_UPDATE(6),
    PAY(7);

    private final int type;

    CloudMsgType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /** The kind of a received message type, or null. */
    public static CloudMsgType of(int type) {
        for (CloudMsgType t : values()) {
            if (t.type == type) {
                return t;
            }
        }
        // Unknown codes such as 0 or 8 give null, so check the result before switching on it.
        return null;
    }
}
