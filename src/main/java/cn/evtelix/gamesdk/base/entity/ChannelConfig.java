/*
 * Public-field holder with no logic; its fields stay null or 0 until filled.
 */
package cn.evtelix.gamesdk.base.entity;

/**
 * One entry of the saved channel configuration (see Utils.getChannelConfig).
 */
public class ChannelConfig {

    public String appId;
    public String appSecret;
    public String name;
    public int type;
    public int channel_id;
}
