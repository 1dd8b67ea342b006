// Stand-in for the ReYun Tracking SDK's init parameters.
package com.reyun.tracking.sdk;

import java.util.Map;

public class InitParameters {
    public String appKey;
    public String channelId;
    public Map<String, String> installParams;
}
