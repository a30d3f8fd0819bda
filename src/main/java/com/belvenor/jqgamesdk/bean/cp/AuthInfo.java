/*
 * Immutable result of the real-name check: auth is true only when the server's isAuth was "1", and
 * birthday is passed through as the server sent it, possibly null.
 */
package com.belvenor.jqgamesdk.bean.cp;

/**
 * The player's real-name state as the jq server reports it: whether a real name is registered
 * ("1" in the answer's isAuth) and the birthday it gave.
 */
public class AuthInfo {

    private boolean auth;
    private String birthday;

    public AuthInfo(boolean auth, String birthday) {
        this.auth = auth;
        this.birthday = birthday;
    }

    public boolean isAuth() {
        return auth;
    }

    public String getBirthday() {
        return birthday;
    }

    @Override
    public String toString() {
        return "AuthInfo{auth=" + auth + ", birthday='" + birthday + "'}";
    }
}
