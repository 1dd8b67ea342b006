// Stand-in for the SolarEngine SDK's init callback: code 0 is success.
package com.reyun.solar.engine;

public interface OnInitializationCallback {
    void onInitializationCompleted(int code);
}
