/*
 * Works out the local path of the user data file and makes sure that path exists, creating its
 * directory and an empty file when they are missing.
 */
package cn.evtelix.core.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import cn.evtelix.gamesdk.base.utils.Logger;

import java.io.File;
import java.io.IOException;

/**
 *
 * 文件操作管理类
 *
 */

public class FileUtils {

    public static final String USER_INFO_DIR = "/Android/data/evtelix";
    public static final String USER_DAT = "USER.DAT";
    public static final String USER_TEST_DAT = "USER_TEST.DAT";
    public static final String USER_DEV_DAT = "USER_DEV.DAT";

    private static String getUserInfoFileBySDCard(Context context) {
        File dirFile = null;

        // From Android Q the directory is nested under the app's own external files directory;
        // before Q it sits under the root of shared external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dirFile = new File(context.getExternalFilesDir(null).getAbsolutePath() + USER_INFO_DIR);
        } else {
            dirFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + USER_INFO_DIR);
        }

        if (!dirFile.exists()) {
            boolean created = dirFile.mkdirs();
            // A failed mkdirs is only logged, and the path is returned anyway.
            Logger.i("createUserInfoFile is " + created);
        }
        // Always the USER_DEV_DAT name, whatever the build.
        return dirFile.getAbsolutePath() + "/" + USER_DEV_DAT;
    }

    public static String getUserInfoFilePath(Context context) {
        String userInfoFilePath = getUserInfoFileBySDCard(context);
        File file = new File(userInfoFilePath);
        // Failure to create the file is only logged, so callers can get a path that does not
        // exist.
        if (!file.exists()) {
            try {
                if (file.createNewFile()) {
                    Logcat.d("创建用户文件成功：" + userInfoFilePath);
                } else {
                    Logcat.e("创建用户文件失败：" + userInfoFilePath);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return userInfoFilePath;
    }

}
