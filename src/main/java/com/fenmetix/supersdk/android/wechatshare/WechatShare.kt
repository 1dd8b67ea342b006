/*
 * Wraps TencentShare for sharing local images and web links to WeChat. One shared listener turns
 * TencentShare's platform and result codes into ScreenShotUtil share-callback strings, then
 * finishes the activity that init stored. Session sharing passes scene 0 and timeline sharing
 * passes 1. shareWebToWechat re-initialises TencentShare with the manifest app id but does not
 * update the stored activity.
 */
package com.fenmetix.supersdk.android.wechatshare

import android.app.Activity
import com.fenmetix.library.tencentshare.ShareResultListener
import com.fenmetix.library.tencentshare.TencentShare
import com.fenmetix.library.tencentshare.model.ShareInfo
import com.fenmetix.libsupersdk.event.PluginEvent
import com.fenmetix.libsupersdk.util.AndroidUtil
import com.fenmetix.supersdk.listener.DownloadListener
import com.fenmetix.supersdk.util.HttpUtil
import com.fenmetix.supersdk.util.ScreenShotUtil
import java.lang.ref.WeakReference

 object WechatShare {

    /**
     * Only a weak reference to the activity is held, and it is lateinit. The listener must check
     * isInitialized before use, because results can arrive before init has run or without it ever
     * running.
     */
    private lateinit var weakReference: WeakReference<Activity>

    private val shareResultListener = object : ShareResultListener {
        override fun shareResult(platformCode: String, resultCode: String, resultMsg: String) {
            // A success code "0" reports only for platform "1" or "2". Other platform values, and
            // unlisted result codes, send no callback, yet the activity below is still finished.
            when (resultCode) {
                "0" -> {
                    if (platformCode == "1") {
                        // 微信好友分享成功
                        ScreenShotUtil.setShareCallback("share_friend_success")
                    } else if (platformCode == "2") {
                        //微信朋友圈分享成功
                        ScreenShotUtil.setShareCallback("share_moments_success")
                    }
                }
                "1" -> {
                    //分享失败
                    ScreenShotUtil.setShareCallback("share_fail")
                }
                "2" -> {
                    //取消分享
                    ScreenShotUtil.setShareCallback("share_cancel")
                }
                "4" -> {
                    //用户未安装对应的APP
                    ScreenShotUtil.setShareCallback("share_fail_uninstall")
                }
            }
            // The stored activity is finished after every share result, whatever the code was.
            if ( ::weakReference.isInitialized){
                weakReference.get()?.finish()
            }
        }
    }

     fun init(mActivity: Activity, wechatAppId : String) {
            TencentShare.init(mActivity, shareResultListener, wechatAppId, "")
            // The reference is stored after TencentShare.init, so it points to the most recent
            // activity passed to init.
            weakReference = WeakReference(mActivity)
    }

    /**
     * 分享到微信好友
      */
     fun shareToSession(mActivity: Activity, filePath: String) {
            val shareInfo = ShareInfo()
            shareInfo.imagePath = filePath
            TencentShare.shareImageToWX(mActivity, shareInfo, 0)
    }

    /**
     * 分享到朋友圈
     */
     fun shareToTimeline(mActivity: Activity, filePath: String) {
            val shareInfo = ShareInfo()
            shareInfo.imagePath = filePath
            TencentShare.shareImageToWX(mActivity, shareInfo, 1)
    }

     fun shareWebToWechat(mActivity: Activity, event: PluginEvent) {
            val wxAppId = AndroidUtil.getAppMetaData(mActivity, "WX_SHARE_APP_ID")
            TencentShare.init(mActivity, shareResultListener, wxAppId, "")

            val shareInfo = ShareInfo()
            shareInfo.title = event.getParams("webTitle")
            shareInfo.description = event.getParams("webDesc")
            shareInfo.url = event.getParams("webUrl")
            // A "shareWhere" of "0" selects scene 0 and any other integer selects 1. A non-numeric
            // value makes toInt throw NumberFormatException.
            val shareType =
                if (event.getParams("shareWhere").toInt() == 0) 0
                else 1
            val shareWebIcon = event.getParams("webIcon")
            // 仅在提供了分享图标时才分享
            if (shareWebIcon.isNotEmpty()) {
                HttpUtil.getImage(
                        mActivity,
                        event.getParams("webIcon"),
                        object : DownloadListener {
                            override fun onFinish(path: String?) {
                                // The downloaded icon's local path, which may be null, becomes the
                                // image of the web share before it is sent.
                                shareInfo.imagePath = path
                                TencentShare.shareWebToWX(mActivity, shareInfo, shareType)
                            }

                            override fun onError(errMsg: String?) {
                                // A failed icon download reports "share_fail" on the UI thread,
                                // and TencentShare is never called.
                                mActivity.runOnUiThread {
                                    ScreenShotUtil.setShareCallback("share_fail")
                                }
                            }
                        }
                )
            }
    }
}
