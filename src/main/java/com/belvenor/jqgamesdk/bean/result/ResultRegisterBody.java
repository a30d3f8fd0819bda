/*
 * Plain holder for a registration result: uid, userName, token, pwd and birthday as raw strings
 * and needAuth as a boolean, with a getter and setter for each and no checks.
 */
package com.belvenor.jqgamesdk.bean.result;

public class ResultRegisterBody {
    private String uid;
    private String userName;
    private String token;
    private String pwd;
    /**
     * Unset, needAuth reads false, the same as an explicit false.
     */
    private boolean needAuth;
    private String birthday;

    /**
     * toString writes all six fields, pwd and token included, in their raw form; needAuth prints
     * as true or false, and null strings print as null.
     */
    @Override
    public String toString() {
        return "ResultRegisterBody{" +
                "uid='" + uid + '\'' +
                ", userName='" + userName + '\'' +
                ", token='" + token + '\'' +
                ", pwd='" + pwd + '\'' +
                ", needAuth=" + needAuth +
                "', birthday=" + birthday +
                '}';
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public boolean isNeedAuth() {
        return needAuth;
    }

    public void setNeedAuth(boolean needAuth) {
        this.needAuth = needAuth;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
