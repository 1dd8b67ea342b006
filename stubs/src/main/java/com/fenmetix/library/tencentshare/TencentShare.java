// Stand-in for the maker's WeChat share library. WeChat is another app: a share is an ACTION_SEND
// intent to package com.tencent.mm; its reply comes later to the app's WXEntryActivity, which
// hands it to reportResult. WeChat not installed gives result code "4" at once.
package com.fenmetix.library.tencentshare;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.fenmetix.library.tencentshare.model.ShareInfo;

import java.io.File;

public final class TencentShare {

    public static final String WECHAT_PACKAGE = "com.tencent.mm";

    private static ShareResultListener listener;
    private static String appId = "";
    private static int pendingScene = -1;

    private TencentShare() {
    }

    public static void init(Activity activity, ShareResultListener resultListener, String wxAppId, String secret) {
        listener = resultListener;
        appId = wxAppId == null ? "" : wxAppId;
    }

    /** scene 0: a friend (session), 1: moments (timeline). */
    public static void shareImageToWX(Activity activity, ShareInfo info, int scene) {
        share(activity, info, scene, false);
    }

    public static void shareWebToWX(Activity activity, ShareInfo info, int scene) {
        share(activity, info, scene, true);
    }

    /** WeChat's answer: scene -1 means the pending share's scene. */
    public static synchronized void reportResult(int scene, String resultCode, String resultMsg) {
        if (scene < 0) {
            scene = pendingScene;
        }
        pendingScene = -1;
        String platformCode = scene == 0 ? "1" : scene == 1 ? "2" : "";
        if (listener != null) {
            listener.shareResult(platformCode, resultCode, resultMsg);
        }
    }

    private static void share(final Activity activity, ShareInfo info, final int scene, boolean web) {
        final Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WECHAT_PACKAGE);
        intent.putExtra("appId", appId).putExtra("scene", scene);
        if (info.imagePath != null) {
            intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(info.imagePath)));
        } else {
            intent.setType("text/plain");
        }
        if (web) {
            intent.putExtra(Intent.EXTRA_SUBJECT, info.title).putExtra(Intent.EXTRA_TEXT, info.url)
                    .putExtra("description", info.description);
        }
        // The web share arrives from a download thread; WeChat is reached from the main thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isWechatInstalled(activity)) {
                    reportResult(scene, "4", "WeChat is not installed");
                    return;
                }
                try {
                    synchronized (TencentShare.class) {
                        pendingScene = scene;
                    }
                    activity.startActivity(intent);
                } catch (RuntimeException e) {
                    reportResult(scene, "1", String.valueOf(e.getMessage()));
                }
            }
        });
    }

    private static boolean isWechatInstalled(Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
