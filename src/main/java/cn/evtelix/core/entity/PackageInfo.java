/*
 * Holds one lazily created, process-wide set of channel package identifiers whose public mutable
 * fields are shared by every caller of getInstance.
 */
package cn.evtelix.core.entity;

/**
 * 渠道包信息
 */
public class PackageInfo {

    private static volatile PackageInfo mInstance = null;

    public Integer channelId = null;
    public String formId = "";
    public String aid = "";

    public static PackageInfo getInstance() {
        // Double-checked locking on a volatile field, so concurrent first calls still create only
        // one instance.
        if (mInstance == null) {
            synchronized (PackageInfo.class) {
                if (mInstance == null) {
                    mInstance = new PackageInfo();
                }
            }
        }
        return mInstance;
    }

    @Override
    public String toString() {
        return "PackageInfo{" +
                "channelId=" + channelId +
                ", formId='" + formId + '\'' +
                ", aid='" + aid + '\'' +
                '}';
    }
}
