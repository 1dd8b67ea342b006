package com.fenmetix.libsupersdk.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK server's submit config, and key data: the remote sdk config and what plugins store.
 */
public class DataHelper {

    private static DataHelper instance;

    private Map<String, String> submitConfig = new HashMap<>();
    private final Map<String, String> keyData = new HashMap<>();

    public static synchronized DataHelper instance() {
        if (instance == null) {
            instance = new DataHelper();
        }
        return instance;
    }

    /** Never null: empty until a config arrives. */
    public Map<String, String> getSubmitConfig() {
        return submitConfig;
    }

    public void setSubmitConfig(Map<String, String> config) {
        submitConfig = config == null ? new HashMap<String, String>() : config;
    }

    public synchronized void setSdkConfig(Map<String, String> config) {
        if (config != null) {
            keyData.putAll(config);
        }
    }

    public synchronized void setKeyData(String key, String value) {
        keyData.put(key, value);
    }

    public synchronized String getDataByKey(String key) {
        return keyData.get(key);
    }
}
