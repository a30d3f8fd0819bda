package cn.evtelix.gamesdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.Properties;
import java.util.concurrent.Callable;

import cn.evtelix.gamesdk.base.utils.HlConfigUtils;
import stubserver.StubServer;

/**
 * Test support: one stand-in server a JVM, the settings pointed at it, and a wait that runs the
 * main looper until a condition holds (answers arrive on the main thread).
 */
public final class SdkTestEnv {

    public static StubServer server;

    private SdkTestEnv() {
    }

    public static StubServer start(Context context) {
        if (server == null) {
            server = StubServer.start();
        }
        Properties settings = HlConfigUtils.getInstance(context.getApplicationContext()).getProperties();
        settings.setProperty("fuse_url", server.url + "/fuse");
        settings.setProperty("evtelix_url", server.url + "/evtelix");
        settings.setProperty("jq_url", server.url + "/jq/");
        return server;
    }

    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, delayed messages included, for the given time. */
    public static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }
}
