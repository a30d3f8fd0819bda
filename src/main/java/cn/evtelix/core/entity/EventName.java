package cn.evtelix.core.entity;

/**
 * The events reported to the account server (RequestEvtelix.event); getName() is the name sent.
 */
public enum EventName {

    /** The register screen's register button was pressed. */
    REGISTER_LOGIN("register_login"),
    /** A paid order whose aid is the package's. */
    PURCHASE("purchase"),
    /** A paid order whose aid is not the package's (not reported to the ad tracker). */
    NO_EQ_AID_PURCHASE("no_eq_aid_purchase"),
    /** TikTok: a registration is about to be reported. */
    TIK_TOK_PRE_REGISTER("tik_tok_pre_register"),
    /** TikTok: the AppLog logged a registration. */
    TIK_TOK_SAVE_REGISTER("tik_tok_save_register"),
    /** TikTok: the AppLog logged a purchase. */
    TIK_TOK_PURCHASE("tik_tok_purchase");

    private final String name;

    EventName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
