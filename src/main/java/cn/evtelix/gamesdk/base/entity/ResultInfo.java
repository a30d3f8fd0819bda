/*
 * Holds a parsed fuse server answer; read fills it from an HTTP status and body.
 */
package cn.evtelix.gamesdk.base.entity;

import org.json.JSONObject;

/**
 * A fuse server answer {"code":0,"msg":"...","data":...}: data is the data value as JSON text
 * (a plain string as itself).
 */
public class ResultInfo {

    /**
     * Starts at -1, so an answer that was never filled fails isSuccess.
     */
    public int code = -1;
    public String msg;
    public String data;

    public ResultInfo() {
    }

    public ResultInfo(int code, String msg, String data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    /**
     * Fills info from an HTTP answer: a transport failure (status -1), a non-2xx status or a body
     * that is not the answer object leaves code -1 with the reason as msg.
     */
    public static <T extends ResultInfo> T read(T info, int status, String body) {
        // A status of 503 gives the server message with 503 in it, and -1 gives the network
        // message; the body is not parsed in either case.
        if (status < 200 || status >= 300) {
            info.msg = status == -1 ? "网络异常，请稍后重试" : "服务器异常(" + status + ")";
            return info;
        }
        try {
            JSONObject o = new JSONObject(body);
            if (!o.has("code")) {
                info.msg = "服务器返回数据异常";
                return info;
            }
            // A non-numeric code throws into the catch. read never resets code, so pass it a fresh
            // object.
            info.code = o.getInt("code");
            info.msg = o.isNull("msg") ? "" : o.optString("msg");
            // Any data value becomes text: an object becomes its JSON text, the number 5 becomes
            // the string "5", and JSON null gives null.
            info.data = o.isNull("data") ? null : String.valueOf(o.get("data"));
        } catch (Exception e) {
            info.msg = "服务器返回数据异常";
        }
        return info;
    }

    @Override
    public String toString() {
        return "ResultInfo{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}
