package com.belvenor.jqgamesdk.bean.result;

/**
 * Plain holder; birthday and isAuth stay raw strings, with no parsing or checks here. The status
 * values are typed: age status and duration as int, the two flags as boolean. Unset fields read as
 * 0 or false, so an absent value cannot be told from a real zero.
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

    private int playerAgeStatus;
    private int playerDuration;

    private boolean playerRealNameStatus;
    private boolean switchRealName;

    public int getPlayerAgeStatus() {
        return playerAgeStatus;
    }

    public int getPlayerDuration() {
        return playerDuration;
    }

    public boolean isPlayerRealNameStatus() {
        return playerRealNameStatus;
    }

    public boolean isSwitchRealName() {
        return switchRealName;
    }

    public void setPlayerAgeStatus(int playerAgeStatus) {
        this.playerAgeStatus = playerAgeStatus;
    }

    public void setPlayerDuration(int playerDuration) {
        this.playerDuration = playerDuration;
    }

    public void setPlayerRealNameStatus(boolean playerRealNameStatus) {
        this.playerRealNameStatus = playerRealNameStatus;
    }

    public void setSwitchRealName(boolean switchRealName) {
        this.switchRealName = switchRealName;
    }
}
