// Stand-in for the ByteDance AppLog SDK's init config.
package com.bytedance.applog;

public class InitConfig {

    /** Where the SDK writes its own log lines. */
    public interface Logger {
        void log(String message, Throwable throwable);
    }

    final String appId;
    final String channel;
    private int uriConfig;
    private boolean logEnable;
    private boolean imeiEnable;
    private boolean autoTrackEnabled;
    private boolean abEnable;
    private boolean enablePlay;
    private boolean autoStart;
    private Logger logger;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public Logger getLogger() {
        return logger;
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    public void setImeiEnable(boolean enable) {
        imeiEnable = enable;
    }

    public void setAutoTrackEnabled(boolean enable) {
        autoTrackEnabled = enable;
    }

    public void setAbEnable(boolean enable) {
        abEnable = enable;
    }

    public void setEnablePlay(boolean enable) {
        enablePlay = enable;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    @Override
    public String toString() {
        return "appId=" + appId + " channel=" + channel + " uriConfig=" + uriConfig + " logEnable=" + logEnable
                + " imeiEnable=" + imeiEnable + " autoTrack=" + autoTrackEnabled + " ab=" + abEnable
                + " play=" + enablePlay + " autoStart=" + autoStart;
    }
}
