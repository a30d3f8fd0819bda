/*
 * Holds a uid and a times value, both kept as raw strings with no parsing or checks.
 */
package com.belvenor.jqgamesdk.bean.result;

public class ResultSendGameTime {
    private String times;
    private String uid;

    public String getTimes() {
        return times;
    }

    public String getUid() {
        return uid;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
