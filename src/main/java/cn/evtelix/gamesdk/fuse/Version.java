/*
 * Compile-time version constants: a server version string, plus a numeric code and a dotted name
 * for the fuse layer.
 */
package cn.evtelix.gamesdk.fuse;

public class Version {
    public static final String SERVER_VERSION = "1.0.0";
    public static final int FUSE_VERSION_CODE = 122;
    public static final String FUSE_VERSION_NAME = "1.2.2";
}
