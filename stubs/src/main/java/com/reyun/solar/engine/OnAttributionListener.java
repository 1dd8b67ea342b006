// Stand-in for the SolarEngine SDK's attribution listener (the attribution comes from the vendor's
// server, which is not reached here, so the stand-in never calls it).
package com.reyun.solar.engine;

import org.json.JSONObject;

public interface OnAttributionListener {
    void onAttributionSuccess(JSONObject attribution);

    void onAttributionFail(int code);
}
