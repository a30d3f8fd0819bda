/*
 * Two unrelated static helpers: naming the running process and handing a downloaded APK to the
 * system installer.
 */
package cn.evtelix.support;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import cn.evtelix.gamesdk.base.utils.Logger;

import java.io.File;

/**
 * App-level helpers: the current process name and installing a downloaded APK.
 */
public class AppUtils {

    /**
     * The name of the process this code runs in, or null when the system does not tell.
     */
    public static String getProcessName(Application application) {
        // Application.getProcessName exists only from API 28; below that, or when it gives an
        // empty name, the running-process list is searched instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !TextUtils.isEmpty(Application.getProcessName())) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            // The entry whose pid matches this process's pid is this process; if no entry matches,
            // the method answers null.
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /**
     * Opens the system installer for the APK. From Android N on the file is shared through the
     * FileProvider of authority "&lt;packageName&gt;.fileprovider", which must cover its folder.
     */
    public static void installPackage(Context context, File apkFile) {
        // A null path, a missing file or a directory is logged and skipped, so the installer never
        // opens without an APK.
        if (apkFile == null || !apkFile.isFile()) {
            Logger.e("installPackage: no apk file " + apkFile);
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Needed because the context may not be an activity; starting an activity from another
            // context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(apkFile);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.e("installPackage failed: " + e.getMessage());
        }
    }
}
