package com.belvenor.jqgamesdk.bean.result;

/**
 * Plain holder; birthday and isAuth stay raw strings, with no parsing or checks here.
 */
public class ResultCheckRealNameAuthBody {
    private String birthday;
    private String isAuth;

    public String getBirthday() {
        return birthday;
    }

    public String getIsAuth() {
        return isAuth;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setIsAuth(String isAuth) {
        this.isAuth = isAuth;
    }
}
