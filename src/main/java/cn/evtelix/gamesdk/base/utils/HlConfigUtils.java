/*
 * Loads the package settings from an asset file into one static Properties table and serves
 * trimmed lookups from it. getInstance makes a new wrapper on every call, but load returns early
 * once the table exists, so all wrappers share it and the file is read at most once per process. A
 * missing or unreadable file is logged and leaves an empty table, so every lookup then returns
 * null.
 */
package cn.evtelix.gamesdk.base.utils;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The package's settings: assets/evtelix/evtelix_game.properties, loaded once per process.
 * Top-level keys are read by name; grouped keys are written "Group.key".
 */
public class HlConfigUtils {

    public static final String CONFIG_FILE = "evtelix/evtelix_game.properties";

    private static Properties properties;

    protected HlConfigUtils(Context context) {
        load(context);
    }

    public static HlConfigUtils getInstance(Context context) {
        return new HlConfigUtils(context);
    }

    private static synchronized void load(Context context) {
        if (properties != null) {
            return;
        }
        Properties p = new Properties();
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try (InputStream in = app.getAssets().open(CONFIG_FILE)) {
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            Logger.e("HlConfigUtils: cannot read assets/" + CONFIG_FILE + ": " + e.getMessage());
        }
        // The table is assigned even after a failed read, so a bad file is not retried by later
        // instances.
        properties = p;
    }

    /** The live settings (tests may change them). */
    public Properties getProperties() {
        return properties;
    }

    /** A top-level key, trimmed; null when absent. */
    public String readProperties(String key) {
        String v = properties.getProperty(key);
        return v == null ? null : v.trim();
    }

    /** The key of a group ("group.key"); null when absent. */
    public String readProperties(String group, String key) {
        // Example: group "Pay" and key "id" look up "Pay.id", so a grouped value is read the same
        // way as a top-level one.
        return readProperties(group + "." + key);
    }
}
