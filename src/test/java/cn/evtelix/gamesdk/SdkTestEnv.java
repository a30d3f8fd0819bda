package cn.evtelix.gamesdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvenor.jqgamesdk.bean.cp.LoginInfo;
import com.belvenor.jqgamesdk.common.JqGame;
import com.belvenor.jqgamesdk.example.ExampleGameActivity;
import com.ksc.onelogin.OneLoginHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Properties;
import java.util.concurrent.Callable;

import cn.evtelix.core.impl.login.LoginActivity;
import cn.evtelix.core.ui.EventEditText;
import cn.evtelix.gamesdk.base.utils.HlConfigUtils;
import cn.evtelix.support.ResUtils;
import stubserver.StubServer;

/**
 * Test support: one stand-in server a JVM with the settings pointed at it, the example game
 * declared as the package's game activity, activities that the SDK starts brought up as Android
 * would, and a wait that runs the main looper until a condition holds.
 */
public final class SdkTestEnv {

    /**
     * Created on the first start() and kept for later calls, so tests in the same class loader
     * share one server and whatever state it holds.
     */
    public static StubServer server;

    private SdkTestEnv() {
    }

    /** Starts the stand-in server, points the settings at it, grants the SDK's permissions. */
    public static StubServer start() {
        Application app = RuntimeEnvironment.getApplication();
        if (System.getProperty("sdk.log") != null) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        if (server == null) {
            server = StubServer.start();
        }
        Properties settings = HlConfigUtils.getInstance(app).getProperties();
        settings.setProperty("fuse_url", server.url + "/fuse");
        settings.setProperty("evtelix_url", server.url + "/evtelix");
        settings.setProperty("jq_url", server.url + "/jq/");
        // Gives the device an ANDROID_ID, which the Application start that runs again in the
        // device-id test then picks up.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The SDK reaches the game through an implicit intent whose action is the package name.
        // The game has to be a known activity with a matching filter in the DEFAULT category, or
        // resolveActivity in launchStarted finds nothing.
        ComponentName game = new ComponentName(app, ExampleGameActivity.class);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter filter = new IntentFilter(app.getPackageName());
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, filter);
        return server;
    }

    /** Brings up the next activity the SDK started, or returns null when none was started. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launchStarted() {
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedActivity takes the intent off the queue, so each started activity is
        // handed out once; peekNextStartedActivity leaves it there.
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // Implicit intents have no component, so it is resolved through the package manager and
        // the filter that start() registered.
        ComponentName component = intent.getComponent() != null ? intent.getComponent()
                : intent.resolveActivity(app.getPackageManager());
        try {
            Class<T> type = (Class<T>) Class.forName(component.getClassName());
            // setup() runs create, start and resume and applies the intent, as the framework would
            // for a launched activity.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until an activity of the type is started, and brings it up. */
    public static <T extends Activity> T awaitStarted(final Class<T> type) {
        final Activity[] found = new Activity[1];
        waitFor(type.getSimpleName() + " started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll takes one queued intent. Activities of other types are still set up
                // and then dropped, and once a match is found later polls no longer replace it.
                Activity a = launchStarted();
                if (type.isInstance(a)) {
                    found[0] = a;
                }
                return found[0] != null;
            }
        });
        return type.cast(found[0]);
    }

    /** Launches the example game (its onCreate calls JqGame.init) and runs init to its result. */
    public static ExampleGameActivity initGame() {
        start();
        ExampleGameActivity.callbacks.clear();
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        finishInit();
        return game;
    }

    /** Launches the example game (its onCreate calls JqGame.init) and brings up InitActivity. */
    public static ExampleGameActivity launchGame() {
        ExampleGameActivity.callbacks.clear();
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        awaitStarted(com.belvenor.jqgamesdk.init.InitActivity.class);
        return game;
    }

    /** Brings up the InitActivity that JqGame.init started, accepts the privacy terms, waits for the result. */
    public static void finishInit() {
        // The order matters: the privacy dialog belongs to InitActivity, so the activity must be
        // up before the dialog can show, and the init callback arrives only after the terms are
        // accepted.
        awaitStarted(com.belvenor.jqgamesdk.init.InitActivity.class);
        waitFor("privacy dialog", dialogWith("同意"));
        clickInDialog("同意");
        awaitCallback("init ");
    }

    /**
     * Logs a new player in from the game's JqGame.login: one-click login closed, the register
     * screen with its suggested account sent. Returns the example game's login callback line.
     */
    public static String registerNewPlayer(Activity game) {
        OneLoginHelper.nextErrorCode = "-20301";
        JqGame.login(game, ExampleGameActivity.<LoginInfo>printing("login"));
        final LoginActivity login = awaitStarted(LoginActivity.class);
        login.showRegister();
        final View[] page = new View[1];
        // The register fragment and its view may not exist yet after showRegister, so every lookup
        // tolerates null. The wait ends only once the account field has been filled in, and page
        // keeps the view from the poll that succeeded.
        waitFor("suggested account", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.support.v4.app.Fragment register = login.getSupportFragmentManager()
                        .findFragmentByTag(LoginActivity.REGISTER_TAG);
                page[0] = register == null ? null : register.getView();
                View account = page[0] == null ? null : page[0].findViewById(id(login, "hl_core_et_account"));
                return account != null && ((EventEditText) account).getEditText().length() > 0;
            }
        });
        // The register button is clicked only after the suggested account is present, so the form
        // goes out with that account.
        page[0].findViewById(id(login, "hl_core_btn_register")).performClick();
        return awaitCallback("login ");
    }

    /** Whether the latest dialog shows the text (for waitFor). */
    public static Callable<Boolean> dialogWith(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findText(ShadowDialog.getLatestDialog(), text) != null;
            }
        };
    }

    /** The first view under the dialog's window whose text equals the text, or null. */
    public static TextView findText(Dialog dialog, String text) {
        // A missing or dismissed dialog counts as no match, so dialogWith keeps waiting until a
        // dialog is actually showing.
        return dialog == null || !dialog.isShowing() ? null : findText(dialog.getWindow().getDecorView(), text);
    }

    public static TextView findText(View view, String text) {
        return findText(view, text, false);
    }

    /**
     * Depth-first and pre-order, so the first match in child order wins. isShown also needs every
     * ancestor to be visible, and contentEquals lets styled text match by its characters.
     */
    private static TextView findText(View view, String text, boolean clickable) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())
                && (!clickable || view.isClickable())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text, clickable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the button with the text in the latest dialog, as a player would. */
    public static void clickInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only clickable views count here, so a label that shows the same text as the button is
        // skipped.
        TextView view = dialog == null ? null : findText(dialog.getWindow().getDecorView(), text, true);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in the latest dialog");
        }
        view.performClick();
        // Runs only the work that is due now, such as the click's posted handlers; anything
        // delayed needs runFor or waitFor.
        idle();
    }

    /** Waits for the example game's next callback line that starts with the prefix and returns it. */
    public static String awaitCallback(final String prefix) {
        final String[] line = new String[1];
        waitFor("callback " + prefix, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String c : ExampleGameActivity.callbacks) {
                    // Keeps the earliest matching line, not the newest. A leftover line from an
                    // earlier run would match, which is why callers clear callbacks first.
                    if (line[0] == null && c.startsWith(prefix)) {
                        line[0] = c;
                    }
                }
                return line[0] != null;
            }
        });
        return line[0];
    }

    public static void waitFor(String what, Callable<Boolean> condition) {
        // The 20 s limit is measured in wall time, not in the looper's fake time.
        long end = System.currentTimeMillis() + 20000;
        try {
            // The condition is checked before the looper first moves, so a condition that already
            // holds returns without advancing the clock.
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                // Each step moves the fake clock 100 ms and runs what falls due. The 10 ms sleep
                // lets real threads, such as server calls, finish and post their results.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            // Timeouts are rethrown as they are, keeping their message; any other exception from
            // the condition or the sleep is wrapped as an AssertionError.
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper for that much fake time, 100 ms a step, letting server answers arrive. */
    public static void runFor(long millis) {
        try {
            // Runs whole 100 ms steps, rounding up: 250 ms takes steps at 0, 100 and 200, so 300
            // ms of fake time. Zero or a negative value runs nothing.
            for (long t = 0; t < millis; t += 100) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs what the main looper has due now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The id of the view resource by name. */
    public static int id(Context context, String name) {
        return ResUtils.getResId(context, name, "id");
    }

    /** An 18-digit ID number: the 17 digits and their check digit. */
    public static String withCheckDigit(String first17) {
        // Each of the 17 digits is weighted, the sum is taken mod 11, and the remainder picks the
        // check character. For example, "1" followed by sixteen zeros gives a sum of 7, and index
        // 7 of the table is '5'. A string shorter than 17 characters throws; characters past 17
        // are appended but not weighed.
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (first17.charAt(i) - '0') * w[i];
        }
        return first17 + "10X98765432".charAt(sum % 11);
    }
}
