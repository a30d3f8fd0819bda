/*
 * STAND-IN for the cloud-gaming message link SDK: the channel between a game run on a cloud device
 * and the player's local app (cid 249), used by cn.evtelix.gamesdk.impl.PlatCidSdkImpl. It sends
 * nothing anywhere: it keeps what this side sent, and a test delivers what the peer sends.
 */
package com.evtelix.stub;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class CloudMessageLink {

    public interface Listener {
        /** A message from the peer (on the thread that delivers it). */
        void onMessage(int type, String msg);
    }

    /** One message this side sent. */
    public static final class Message {
        public final int type;
        public final String msg;

        Message(int type, String msg) {
            this.type = type;
            this.msg = msg;
        }
    }

    private static boolean opened;
    private static Listener listener;
    private static final List<Message> sent = new ArrayList<>();

    private CloudMessageLink() {
    }

    /** Opens the link; isCloudSide says which end this app is. */
    public static synchronized void open(Context context, boolean isCloudSide) {
        opened = true;
    }

    public static synchronized void setListener(Listener l) {
        listener = l;
    }

    /** Sends to the peer; false when the link is not open. */
    public static synchronized boolean send(int type, String msg) {
        if (!opened) {
            return false;
        }
        sent.add(new Message(type, msg));
        return true;
    }

    // ---- for tests ----

    public static synchronized List<Message> sent() {
        return new ArrayList<>(sent);
    }

    /** The peer sends a message: the listener gets it on the calling thread. */
    public static void deliverFromPeer(int type, String msg) {
        Listener l;
        synchronized (CloudMessageLink.class) {
            if (!opened) {
                throw new IllegalStateException("cloud link not open");
            }
            l = listener;
        }
        if (l != null) {
            l.onMessage(type, msg);
        }
    }

    public static synchronized void reset() {
        opened = false;
        listener = null;
        sent.clear();
    }
}
