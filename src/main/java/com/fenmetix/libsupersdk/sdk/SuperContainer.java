package com.fenmetix.libsupersdk.sdk;

import android.content.Context;
import android.os.Bundle;

import com.fenmetix.libsupersdk.bus.BusProvider;
import com.fenmetix.libsupersdk.event.PluginEvent;
import com.fenmetix.libsupersdk.event.SubmitDataEvent;
import com.fenmetix.libsupersdk.manager.DataManager;
import com.fenmetix.libsupersdk.util.AndroidUtil;
import com.fenmetix.libsupersdk.util.LogUtil;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The plugins: each meta-data entry named "com.fenmetix.supersdk.plugin.X" lists the topics X
 * takes, comma-separated. Where X is a class it is created, and its constructor registers it on the
 * bus; a channel lists its own functions under its sdk id.
 */
public class SuperContainer {

    private static final String PLUGIN_PREFIX = "com.fenmetix.supersdk.plugin.";
    private static final String SUBMIT_DATA = "SubmitData";

    private static SuperContainer instance;

    private final Map<String, List<String>> topics = new HashMap<>();

    public static synchronized SuperContainer instance() {
        if (instance == null) {
            instance = new SuperContainer();
        }
        return instance;
    }

    /** Must run on the main thread, where the plugins register. */
    public void load(Context context) {
        Bundle metaData = AndroidUtil.getAppMetaData(context);
        for (String name : metaData.keySet()) {
            if (!name.startsWith(PLUGIN_PREFIX)) {
                continue;
            }
            topics.put(name, Arrays.asList(String.valueOf(metaData.get(name)).split(",")));
            try {
                Class.forName(name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            LogUtil.d("plugin " + name + ": " + SDKContainer.create(name));
        }
    }

    public boolean isSubscribed(String pluginName, String topic) {
        List<String> pluginTopics = topics.get(pluginName);
        return pluginTopics != null && pluginTopics.contains(topic);
    }

    /** The sdk has a public method func of its own, or a plugin takes func. */
    public boolean isSupported(Object sdk, String func) {
        for (Method method : sdk.getClass().getMethods()) {
            if (method.getName().equals(func) && method.getDeclaringClass() != Object.class) {
                return true;
            }
        }
        for (List<String> pluginTopics : topics.values()) {
            if (pluginTopics.contains(func)) {
                return true;
            }
        }
        return false;
    }

    /** Invokes the sdk's public method func, with args when it takes a map, when it has one. */
    public void call(Object sdk, String func, Map<String, String> args) {
        Method method = findMethod(sdk, func);
        if (method == null) {
            return;
        }
        try {
            if (method.getParameterTypes().length == 0) {
                method.invoke(sdk);
            } else {
                method.invoke(sdk, args);
            }
        } catch (ReflectiveOperationException e) {
            LogUtil.e("call " + func + " failed", e);
        }
    }

    public void post(String topic, Map<String, String> args) {
        BusProvider.getInstance().post(new PluginEvent(DataManager.getInstance().getActivity(), topic, args));
        if (SUBMIT_DATA.equals(topic)) {
            BusProvider.getInstance().post(new SubmitDataEvent(args));
        }
    }

    private static Method findMethod(Object sdk, String func) {
        for (Method method : sdk.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (method.getName().equals(func)
                    && (types.length == 0 || (types.length == 1 && types[0].isAssignableFrom(Map.class)))) {
                return method;
            }
        }
        return null;
    }
}
