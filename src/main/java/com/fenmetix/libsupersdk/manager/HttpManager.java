/*
 * Sends signed, form-encoded POSTs and delivers the answers as maps. requestSdkServer and
 * submitLogin build parameter maps from DataManager. requestResult adds the signature and hands
 * the map to doSubmitRequest, which posts on a worker thread. The body then goes through
 * parseResult to the listener on the main thread. A failed, cancelled or non-ok request still
 * calls the listener, with an AResData built from null.
 */
package com.fenmetix.libsupersdk.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.fenmetix.libsupersdk.common.IInfoListener;
import com.fenmetix.libsupersdk.isdk.TaskHandler;
import com.fenmetix.libsupersdk.manager.i.IHttpListener;
import com.fenmetix.libsupersdk.model.AResData;
import com.fenmetix.libsupersdk.util.EncryptUtil;
import com.fenmetix.libsupersdk.util.JSONUtil;
import com.fenmetix.libsupersdk.util.LogUtil;
import com.fenmetix.libsupersdk.util.ThreadUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Form POSTs on a worker thread. The SDK server answers {"status":"ok","result":{...}}.
 */
public class HttpManager {

    /**
     * Applied to both connecting and reading, so one request can take about 20 s before it fails.
     */
    private static final int TIMEOUT_MS = 10000;

    /** The SDK server's push and switch settings. */
    public static void getSubmitConfig(IInfoListener listener) {
        requestSdkServer("submit_config", listener);
    }

    /** Asks the SDK server for an action's result. */
    public static void requestSdkServer(String action, IInfoListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("a", action);
        params.put("app_id", DataManager.getInstance().getAppId());
        requestResult(DataManager.getInstance().getSUrl(), params, listener);
    }

    /**
     * Submits the channel's account with the game's login data and the device info to the login
     * request url, or to the SDK server when the game gave none.
     */
    public static void submitLogin(String sdkUid, String token, IInfoListener listener) {
        DataManager data = DataManager.getInstance();
        // Starts from a copy of the device info, so the later puts and the signature never land in
        // DataManager's map; none of the device keys clash with the login keys.
        Map<String, String> params = new HashMap<>(data.getDeviceInfo());
        params.put("a", "login");
        params.put("app_id", data.getAppId());
        params.put("channel_id", data.getAppChannelId());
        params.put("sdk_uid", sdkUid);
        params.put("token", token);
        params.put("server_id", data.getServerId());
        params.put("data", data.getLoginData());
        // An empty login request url, as after DataManager.reset, sends the login to the SDK
        // server instead.
        String url = TextUtils.isEmpty(data.getLoginReqUrl()) ? data.getSUrl() : data.getLoginReqUrl();
        requestResult(url, params, listener);
    }

    /** Signs params with the app secret; the listener gets the answer's result on the main thread. */
    private static void requestResult(String url, Map<String, String> params, final IInfoListener listener) {
        // The map is passed to generateSign before its sign entry exists, and the entry is then
        // added to the caller's own map.
        params.put("sign", EncryptUtil.generateSign(params, DataManager.getInstance().getAppSecret()));
        // Uses the SDK's activity, which may be null, and in that case the finishing check is
        // skipped.
        doSubmitRequest(DataManager.getInstance().getActivity(), url, params, null, new IHttpListener() {
            @Override
            public void onResponse(final String response) {
                // The answer read on the worker thread is parsed and delivered on the main thread.
                ThreadUtil.runOnUiThread(new TaskHandler() {
                    @Override
                    public void run() {
                        listener.onGotInfo(new AResData(parseResult(response)));
                    }
                });
            }

            @Override
            public void onCancelled() {
                // A cancelled request is handled like a failed one: the listener still runs, with
                // null as the response.
                onResponse(null);
            }
        });
    }

    private static Map<String, String> parseResult(String response) {
        if (response == null) {
            return null;
        }
        try {
            JSONObject answer = new JSONObject(response);
            JSONObject result = answer.optJSONObject("result");
            // Both checks are needed, e.g. {"status":"ok"} with no result object, or
            // {"status":"fail","result":{}}, gives null.
            if ("ok".equals(answer.optString("status")) && result != null) {
                return JSONUtil.jsonToMap(result);
            }
            LogUtil.d("request failed: " + response);
        } catch (JSONException e) {
            LogUtil.e("not a JSON answer: " + response);
        }
        return null;
    }

    /**
     * The listener gets the body (null when the request failed) on the worker thread, or
     * onCancelled when the activity is finishing by then.
     */
    public static void doSubmitRequest(final Activity activity, final String url, final Map<String, String> params,
                                       final Map<String, String> headers, final IHttpListener listener) {
        ThreadUtil.runOnWorkerThread(new TaskHandler() {
            @Override
            public void run() {
                String response = post(url, params, headers);
                // The finishing check runs after the blocking post returns, and with a null
                // activity the response is always delivered.
                if (activity != null && activity.isFinishing()) {
                    listener.onCancelled();
                } else {
                    listener.onResponse(response);
                }
            }
        });
    }

    private static String post(String url, Map<String, String> params, Map<String, String> headers) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            // This iterates a HashMap, so the parameters are sent in no fixed order.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                // Keys and values are URL-encoded as UTF-8, and String.valueOf sends a null value
                // as the text "null", e.g. key a with a null value becomes a=null.
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // try-with-resources closes the output stream before the response code is read.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            // Any status but 200, including other 2xx codes, counts as failure and yields null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil.e("HTTP " + conn.getResponseCode() + " from " + url);
                return null;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
            }
            return bytes.toString("UTF-8");
        } catch (IOException e) {
            LogUtil.e("request to " + url + " failed: " + e);
            return null;
        } finally {
            // disconnect runs on every path: success, non-200 or IOException.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
