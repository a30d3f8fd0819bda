package cn.evtelix.core.entity;

import org.json.JSONObject;

/**
 * An evtelix account server answer {"code":0,"msg":"...","data":...}: data is the data value as
 * JSON text (a plain string as itself).
 */
public class ResultInfo {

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
     * Reads an HTTP answer: status -1 (no connection) or a non-2xx status or a body that is not
     * the answer object gives code -1 with the reason as msg.
     */
    public static ResultInfo fromResponse(int status, String body) {
        if (status == -1) {
            return new ResultInfo(-1, "网络异常，请稍后重试", null);
        }
        if (status < 200 || status >= 300) {
            return new ResultInfo(-1, "服务器异常(" + status + ")", null);
        }
        try {
            JSONObject o = new JSONObject(body);
            ResultInfo info = new ResultInfo();
            info.code = o.optInt("code", -1);
            info.msg = o.isNull("msg") ? "" : o.optString("msg");
            info.data = o.isNull("data") ? null : String.valueOf(o.get("data"));
            return info;
        } catch (Exception e) {
            return new ResultInfo(-1, "数据解析异常", null);
        }
    }

    @Override
    public String toString() {
        return "ResultInfo{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}
