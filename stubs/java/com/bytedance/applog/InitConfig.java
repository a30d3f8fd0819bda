package com.bytedance.applog;

/**
 * Stand-in for ByteDance AppLog's InitConfig, called members only; it keeps the app id, channel
 * and logger in public fields (the other settings change nothing here).
 */
public class InitConfig {

    public final String appId;
    public final String channel;
    public ILogger logger;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
    }

    public void setLogger(ILogger logger) {
        this.logger = logger;
    }

    public void setEnablePlay(boolean enablePlay) {
    }

    public void setAbEnable(boolean abEnable) {
    }

    public void setAutoStart(boolean autoStart) {
    }
}
