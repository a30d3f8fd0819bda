/*
 * Channel hook that receives the init data as one raw string.
 */
package cn.evtelix.gamesdk.base.inter;

/**
 * The evtelix channel's extra: the fuse init's evtelix part handed to the channel before login.
 */
public interface IEvtelix {

    void sysInitInfo(String data);
}
