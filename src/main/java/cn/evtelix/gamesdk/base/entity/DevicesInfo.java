/*
 * Public-field holder for the three ids, each null until set.
 */
package cn.evtelix.gamesdk.base.entity;

/**
 * The device's advertising ids (MSA OAID SDK).
 */
public class DevicesInfo {

    public String oaid;
    public String vaid;
    public String aaid;
}
