/*
 * Keeps the list of login sessions in the file that FileUtils gives, as encrypted JSON of the form
 * {"info":[{userId, username, token, password}, ...]}. Reads go through getUserFileContent,
 * readFile and then toList, which decrypt and parse the file. saveSession and deleteUserInfo read
 * the whole list, change it and overwrite the file with a new "info" array. The list is kept most
 * recent first, and getLocalLastSession relies on that order. The writers are synchronized on the
 * singleton so that their read-modify-write steps don't interleave; the readers are not.
 */
package cn.evtelix.core.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import cn.evtelix.core.entity.Session;
import cn.evtelix.support.JsonUtils;
import cn.evtelix.support.encryption.aes.AesUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 获取SDK 相关用户数据
 *
 */

public class SessionUtils {

    /**
     * The same key encrypts in writeFile and decrypts in readFile, so the two must always match or
     * existing files cannot be read.
     */
    private static final String AESKEY = "PLACEHOLDER_KEY0";

    private static volatile SessionUtils mInstance;

    private SessionUtils() {

    }

    /**
     * Double-checked locking; the volatile field makes sure other threads see a fully built
     * instance.
     */
    public static SessionUtils getInstance() {
        if (mInstance == null) {
            synchronized (SessionUtils.class) {
                if (mInstance == null) {
                    mInstance = new SessionUtils();
                }
            }
        }
        return mInstance;
    }

    //-------------------------------文件读写操作------------------------------------------------

    /**
     * 读取文件内容 （生产）
     */
    private static String getUserFileContent(Context context) {
        // Without READ_EXTERNAL_STORAGE this returns null, which toList turns into null, so
        // callers see no stored sessions.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Logcat.e("SDCard不可访问");
            return null;
        }
        return readFile(FileUtils.getUserInfoFilePath(context));
    }

    /**
     * 读取本地用户文件
     */
    private static String readFile(String filePath) {

        String content = "";
        try {
            File file = new File(filePath);
            // A missing path, or one that is not a regular file, gives an empty string, which
            // toList also maps to null.
            if (file.exists() && file.isFile()) {
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line;
                while ((line = br.readLine()) != null) {
                    // Lines are joined with no separator, so the encrypted text must not depend on
                    // line breaks.
                    content += line;
                }
                br.close();
                return AesUtils.decrypt(AESKEY, content);
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    private static ArrayList<Session> toList(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        ArrayList<Session> sessions = null;
        try {
            // If the content is not a JSON object, sessions is still null and null is returned. A
            // bad entry partway through the array returns the sessions parsed before it.
            JSONObject object = new JSONObject(content);
            sessions = new ArrayList<>();

            if (!JsonUtils.hasJsonKey(object, "info")) {
                return null;
            }

            JSONArray jsonArray = object.getJSONArray("info");
            for (int i = 0; i < jsonArray.length(); i++) {
                Session session = new Session();
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                // Each field is optional; a missing key leaves that Session field unset instead of
                // failing the entry.
                if (JsonUtils.hasJsonKey(jsonObject, "userId"))
                    session.setUserId(jsonObject.getString("userId"));
                if (JsonUtils.hasJsonKey(jsonObject, "username"))
                    session.setUsername(jsonObject.getString("username"));
                if (JsonUtils.hasJsonKey(jsonObject, "token"))
                    session.setToken(jsonObject.getString("token"));
                if (JsonUtils.hasJsonKey(jsonObject, "password"))
                    session.setPassword(jsonObject.getString("password"));

                sessions.add(session);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sessions;
    }

    /**
     * 写入用户文件（生产）
     */
    private static void writeFile(String content, String filePath) {
        try {
            File file = new File(filePath);
            // Keeps everything up to and including the last slash, so "/a/b/USER_DEV.DAT" gives
            // the directory "/a/b/".
            String dirPath = filePath.substring(0, filePath.lastIndexOf("/") + 1);
            File dirFile = new File(dirPath);
            if (!dirFile.exists() || !dirFile.isDirectory()) {
                dirFile.mkdirs();
            }
            if (!file.exists() || !file.isFile()) {
                file.createNewFile();
            }
            // Append is false, so opening the writer empties the file first. If encryption gives
            // an empty value, the file is left empty.
            FileWriter fileWriter = new FileWriter(file, false);
            String value = AesUtils.encrypt(AESKEY, content);
            if (!TextUtils.isEmpty(value)) {
                fileWriter.write(value);
            }
            fileWriter.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //   ---------------------  核心操作  ------------------------

    //获取最近登录的用户
    public Session getLocalLastSession(Context context) {
        ArrayList<Session> sessions = getLocalSession(context);
        if (sessions == null || sessions.isEmpty()) {
            return null;
        }
        // Index 0 is the most recent session because saveSession always puts the newest one first.
        Session session = sessions.get(0);

        Logcat.d("最后登陆的用户信息:" + session.toString());
        return session;
    }

    /**
     * 获取没有限制数量的本地Session列表
     */
    public ArrayList<Session> getLocalSession(Context context) {
        return toList(getUserFileContent(context));
    }

    /**
     * 获取本地缓存登录信息列表（限制数量5个）
     */
    public ArrayList<Session> getLocalSessionLimit5(Context context) {
        ArrayList<Session> sessionList = getLocalSession(context);
        if (sessionList == null) {
            return null;
        }
        // Lists of five or fewer are returned as they are. Longer lists are cut to the first five
        // entries, and those with no username are dropped, so the result can hold fewer than five.
        if (sessionList.size() <= 5) {
            return sessionList;
        }
        ArrayList<Session> temps = new ArrayList<>();
        // 只检查前5条记录，跳过无效的记录
        for (int i = 0; i < 5; i++) {
            Session session = sessionList.get(i);
            if (session != null && !TextUtils.isEmpty(session.getUsername())) {
                temps.add(session);
            }
        }
        return temps;
    }

    /**
     * 保存用户信息，同名用户移到列表最前面
     *
     * @param context
     * @param newSession 融合成最新的缓存
     */
    public synchronized void saveSession(Context context, Session newSession) {
        if (newSession == null) {
            return;
        }
        // A null read (no permission, empty or bad content) is treated as an empty list, so the
        // file is then rewritten holding only newSession.
        ArrayList<Session> sessions = getLocalSession(context);
        if (sessions == null) {
            sessions = new ArrayList<>();
        }

        boolean isUpdate = false;
        if (sessions.size() > 0) {
            for (int i = 0; i < sessions.size(); i++) { // 第一层循环-历史用户记录
                Session session = sessions.get(i);
                // Matching is by username only. For example, saving b2 with username "b" over [a,
                // b, c] gives [b2, a, c], and saving a new user d gives [d, b2, a, c].
                if (newSession != null && session.getUsername().equals(newSession.getUsername())) {
                    sessions.remove(session);
                    sessions.add(0, newSession);
                    isUpdate = true;
                    break;
                }
            }
            if (!isUpdate) {
                sessions.add(0, newSession);
            }
        } else {
            sessions.add(newSession);
        }

        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        for (Session session : sessions) {
            jsonArray.put(session.toJSONObject());
        }

        String userFilePath = FileUtils.getUserInfoFilePath(context);
        try {
            // The array is wrapped under "info" because toList returns null for any content
            // without that key.
            jsonObject.put("info", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        writeFile(jsonObject.toString(), userFilePath);
    }

    /**
     * 清理本地数据文件
     *
     * @param context
     */
    public synchronized void deleteUserInfo(Context context, String username) {
        ArrayList<Session> sessionList = getLocalSession(context);

        if (sessionList == null || sessionList.size() == 0) {
            return;
        }
        Session sessionLocal = null;
        for (Session session : sessionList) {
            // Only the first session with this username is removed. The file is rewritten even
            // when nothing matched.
            if (session.getUsername().equals(username)) {
                sessionLocal = session;
                break;
            }
        }
        if (sessionLocal != null) {
            sessionList.remove(sessionLocal);
        }
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();

        for (Session session : sessionList) {
            Logcat.d(session.toString());
            jsonArray.put(session.toJSONObject());
        }

        String userFilePath = FileUtils.getUserInfoFilePath(context);
        try {
            jsonObject.put("info", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        writeFile(jsonObject.toString(), userFilePath);
    }
}
