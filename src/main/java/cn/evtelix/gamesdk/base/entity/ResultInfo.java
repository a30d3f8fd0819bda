package cn.evtelix.gamesdk.base.entity;

/**
 * A fuse server answer {"code":0,"msg":"...","data":...}: data is the data value as JSON text
 * (a plain string as itself).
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

    @Override
    public String toString() {
        return "ResultInfo{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}
