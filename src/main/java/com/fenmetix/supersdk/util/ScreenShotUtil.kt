package com.fenmetix.supersdk.util

import com.fenmetix.libsupersdk.util.JSONUtil
import com.fenmetix.libsupersdk.util.LogUtil
import com.fenmetix.supersdk.SuperSDKMessager

/**
 * Sends share and QR code results to the Unity target kept from the last AndScreenShot event, as
 * {"type":"share"|"qrcode","result":...}. Nothing is sent while no target is kept.
 */
object ScreenShotUtil {
    private var unityObj: String? = null
    private var unityCallback: String? = null

    fun setUnityTarget(obj: String?, callback: String?) {
        unityObj = obj
        unityCallback = callback
    }

    fun setShareCallback(result: String) {
        send("share", result)
    }

    fun setQRCodeCallback(url: String) {
        send("qrcode", url)
    }

    private fun send(type: String, result: String) {
        val obj = unityObj
        val callback = unityCallback
        if (obj.isNullOrEmpty() || callback.isNullOrEmpty()) {
            LogUtil.d("分享回调未设置Unity对象，丢弃结果: $type $result")
            return
        }
        val json = JSONUtil.mapToJsonStr(mapOf("type" to type, "result" to result))
        SuperSDKMessager.sendMessage(3, obj, callback, json)
    }
}
