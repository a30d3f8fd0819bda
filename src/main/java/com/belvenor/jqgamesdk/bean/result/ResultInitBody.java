/*
 * Read-only holder for the init answer, filled by parsing, with no setters. Values other than the
 * listed ones, and absent fields, stay as given, so callers compare against "1" and "2" as
 * strings.
 */
package com.belvenor.jqgamesdk.bean.result;

/**
 * Body of the jq init answer. The flags stay strings: closeState "1" closes the game,
 * updateState "1" offers and "2" forces an update, isFloatDisable "1" turns the float ball off.
 */
public class ResultInitBody {

    private String closeState;
    private String closeUrl;
    private String updateState;
    private String updateUrl;
    private String isFloatDisable;
    private String linkQq;
    private String linkTel;

    public String getCloseState() {
        return closeState;
    }

    public String getCloseUrl() {
        return closeUrl;
    }

    public String getUpdateState() {
        return updateState;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public String getIsFloatDisable() {
        return isFloatDisable;
    }

    public String getLinkQq() {
        return linkQq;
    }

    public String getLinkTel() {
        return linkTel;
    }
}
