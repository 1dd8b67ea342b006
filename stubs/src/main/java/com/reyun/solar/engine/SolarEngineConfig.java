// Stand-in for the SolarEngine SDK's init config and its builder.
package com.reyun.solar.engine;

public class SolarEngineConfig {

    boolean debugModel;
    boolean logEnabled;
    OnAttributionListener attributionListener;

    public void setOnAttributionListener(OnAttributionListener listener) {
        attributionListener = listener;
    }

    @Override
    public String toString() {
        return "debugModel=" + debugModel + " logEnabled=" + logEnabled;
    }

    public static class Builder {
        private final SolarEngineConfig config = new SolarEngineConfig();

        public Builder isDebugModel(boolean debug) {
            config.debugModel = debug;
            return this;
        }

        public Builder logEnabled() {
            config.logEnabled = true;
            return this;
        }

        public SolarEngineConfig build() {
            return config;
        }
    }
}
