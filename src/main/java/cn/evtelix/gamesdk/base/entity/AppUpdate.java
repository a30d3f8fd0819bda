/*
 * Public-field holder with no logic; is_update and model hold whatever ints arrive, not only the
 * listed codes.
 */
package cn.evtelix.gamesdk.base.entity;

/**
 * The fuse init's update record (union.init_update). is_update 1 = an update exists; model 1 =
 * forced, 2 = optional.
 */
public class AppUpdate {

    public int update_id;
    public String title;
    public String content;
    public int is_update;
    public int model;
    public String url;
    public String last_app_version;
}
