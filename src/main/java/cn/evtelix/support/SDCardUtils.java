/*
 * Locates app-private folders, measures their free space and checks for a finished APK file.
 */
package cn.evtelix.support;

import android.app.Activity;
import android.content.Context;

import java.io.File;

/**
 * The app's private storage folders and their free space.
 */
public class SDCardUtils {

    /**
     * The app's private folder of that name: under the external files dir when there is one,
     * else under the internal files dir. Both need no storage permission.
     */
    public static String getPrivatePath(Context context, String name) {
        // getExternalFilesDir returns null when external storage is not available, which triggers
        // the internal fallback.
        File dir = context.getExternalFilesDir(name);
        if (dir == null) {
            dir = new File(context.getFilesDir(), name);
        }
        return dir.getAbsolutePath();
    }

    /** Bytes free for this app where {@link #getPrivatePath} puts the folder of that name. */
    public static long getFreeSpace(Activity activity, String name) {
        File dir = new File(getPrivatePath(activity, name));
        // getPrivatePath does not create the internal fallback folder, and getUsableSpace answers
        // 0 for a missing path, so mkdirs makes sure the folder exists first.
        dir.mkdirs();
        return dir.getUsableSpace();
    }

    /** True when the file is there and not empty (a download only lands there once complete). */
    public static boolean isApkFileExists(File file) {
        // A zero-length file counts as absent.
        return file != null && file.isFile() && file.length() > 0;
    }
}
