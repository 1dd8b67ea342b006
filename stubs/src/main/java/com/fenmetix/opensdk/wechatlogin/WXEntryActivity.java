// Stand-in for the WeChat open SDK's entry activity: WeChat's reply arrives as an intent with
// "errCode" (0 ok, -2 cancelled, other failed; optional "scene" and "errStr"); it goes to the
// listener given to TencentShare.init as "0", "2" or "1", and the activity finishes.
package com.fenmetix.opensdk.wechatlogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenmetix.library.tencentshare.TencentShare;

public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (savedInstanceState == null && intent != null && intent.hasExtra("errCode")) {
            int errCode = intent.getIntExtra("errCode", -1);
            String code = errCode == 0 ? "0" : errCode == -2 ? "2" : "1";
            String msg = intent.getStringExtra("errStr");
            TencentShare.reportResult(intent.getIntExtra("scene", -1), code, msg != null ? msg : "errCode " + errCode);
        }
        finish();
    }
}
