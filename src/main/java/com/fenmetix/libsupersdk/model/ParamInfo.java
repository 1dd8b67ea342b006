package com.fenmetix.libsupersdk.model;

import com.fenmetix.libsupersdk.util.JSONUtil;
import com.fenmetix.libsupersdk.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;

/**
 * The bridge's argument: one JSON object whose "funcName" entry names the function and whose other
 * entries are its parameters.
 */
public class ParamInfo {

    private static final String FUNC_NAME = "funcName";

    private String funName;
    private Map<String, String> params = Collections.EMPTY_MAP;

    public ParamInfo(String json) {
        try {
            Map<String, String> all = JSONUtil.jsonToMap(new JSONObject(json));
            funName = all.remove(FUNC_NAME);
            if (!all.isEmpty()) {
                params = all;
            }
        } catch (JSONException e) {
            LogUtil.e("ParamInfo: not a JSON object: " + json);
        }
    }

    public String getFunName() {
        return funName;
    }

    /** All entries but funcName; the shared Collections.EMPTY_MAP when there are none. */
    public Map<String, String> getParams() {
        return params;
    }

    /** The value of key, null when absent. */
    public String getParams(String key) {
        return params.get(key);
    }
}
