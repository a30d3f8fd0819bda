package cn.evtelix.core.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A logged-in account as saved on the device (SessionUtils): user id, account name, token and
 * password. toJSONObject() uses the keys SessionUtils reads back.
 */
public class Session {

    private String userId = "";
    private String username = "";
    private String token = "";
    private String password = "";

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId == null ? "" : userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username == null ? "" : username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token == null ? "" : token;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password == null ? "" : password;
    }

    /** Forgets the account (logout). */
    public void reset() {
        userId = "";
        username = "";
        token = "";
        password = "";
    }

    public JSONObject toJSONObject() {
        JSONObject o = new JSONObject();
        try {
            o.put("userId", userId);
            o.put("username", username);
            o.put("token", token);
            o.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }

    @Override
    public String toString() {
        // The password stays out of logs.
        return "Session{userId=" + userId + ", username=" + username + ", hasToken=" + !token.isEmpty() + "}";
    }
}
