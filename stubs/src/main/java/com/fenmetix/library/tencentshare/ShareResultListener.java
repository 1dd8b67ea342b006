// Stand-in for the WeChat share library's result listener. platformCode: "1" friend, "2" moments;
// resultCode: "0" success, "1" fail, "2" cancel, "4" WeChat not installed.
package com.fenmetix.library.tencentshare;

public interface ShareResultListener {
    void shareResult(String platformCode, String resultCode, String resultMsg);
}
