package com.fenmetix.libsupersdk.manager.i;

public interface IHttpListener {
    /** The response body, or null when the request failed. */
    void onResponse(String response);

    void onCancelled();
}
