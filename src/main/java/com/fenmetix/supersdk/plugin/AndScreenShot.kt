/*
 * Acts as a bus plugin that keeps the activity from the CreateEvent and routes three plugin topics
 * to the screenshot, QR code and web-share handlers. mActivity is lateinit, so a QR or web-share
 * event that arrives before onCreate throws when it reads mActivity. The screenshot topic doesn't
 * touch mActivity.
 */
package com.fenmetix.supersdk.plugin

import android.app.Activity
import android.os.Looper
import com.fenmetix.libsupersdk.bus.BusProvider
import com.fenmetix.libsupersdk.bus.Subscribe
import com.fenmetix.libsupersdk.event.CreateEvent
import com.fenmetix.libsupersdk.event.PluginEvent
import com.fenmetix.libsupersdk.util.LogUtil
import com.fenmetix.supersdk.android.screenshot.ScreenShot
import com.fenmetix.supersdk.android.shorturl.ShortUrl
import com.fenmetix.supersdk.android.wechatshare.WechatShare
import com.fenmetix.supersdk.util.ScreenShotUtil

/**
 * 截图分享、二维码短链接和网页分享插件。每个事件的 Unity 回调目标交给 ScreenShotUtil，结果从那里返回。
 */
class AndScreenShot {
    private lateinit var mActivity: Activity

    init {
        // Like the other plugins: registered only when built on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            BusProvider.getInstance().register(this)
        }
    }

    @Subscribe
    fun onCreate(event: CreateEvent) {
        mActivity = event.context as Activity
    }

    @Subscribe
    fun onPluginEvent(event: PluginEvent) {
        val type = event.type
        // Topics other than these three are ignored here and left to the other plugins.
        if (type != SCREEN_SHOT && type != QR_CODE && type != SHARE_WEB) {
            return
        }
        LogUtil.d("AndScreenShot event: $type")
        // The Unity target is stored before dispatch and replaces any earlier one. A result that
        // arrives later therefore goes to the caller of the most recent event.
        ScreenShotUtil.setUnityTarget(event.getParams("UNITY_OBJ"), event.getParams("UNITY_PLUGIN_CALLBACK"))
        when (type) {
            SCREEN_SHOT -> ScreenShot.showScreenShot(event)
            QR_CODE -> ShortUrl.handleQRCodeEvent(mActivity, event)
            SHARE_WEB -> WechatShare.shareWebToWechat(mActivity, event)
        }
    }

    companion object {
        const val SCREEN_SHOT = "SuperSDKScreenShot"
        const val QR_CODE = "SuperSDKQRCode"
        const val SHARE_WEB = "SuperSDKShareWeb"
    }
}
