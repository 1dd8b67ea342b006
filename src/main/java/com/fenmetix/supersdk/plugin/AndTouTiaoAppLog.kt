/*
 * Connects the host SDK's event bus to ByteDance AppLog and BDConvert. The instance registers on
 * the bus only when it is built on the main thread. A CreateEvent supplies the Activity, and an
 * InitSuccessEvent reads manifest meta-data and initializes AppLog and then BDConvert. Resume and
 * pause events are passed on to AppLog, and a SubmitDataEvent reports a registration for ext
 * "CreateRole" or a purchase for ext "Pay".
 */
package com.fenmetix.supersdk.plugin

import android.app.Activity
import android.os.Looper
import android.util.Log
import com.bytedance.ads.convert.BDConvert
import com.bytedance.applog.AppLog
import com.bytedance.applog.InitConfig
import com.bytedance.applog.game.GameReportHelper
import com.fenmetix.libsupersdk.bus.BusProvider
import com.fenmetix.libsupersdk.bus.Subscribe
import com.fenmetix.libsupersdk.event.CreateEvent
import com.fenmetix.libsupersdk.event.InitSuccessEvent
import com.fenmetix.libsupersdk.event.PauseEvent
import com.fenmetix.libsupersdk.event.ResumeEvent
import com.fenmetix.libsupersdk.event.SubmitDataEvent
import com.fenmetix.libsupersdk.manager.DataManager
import com.fenmetix.libsupersdk.util.AndroidUtil
import com.fenmetix.libsupersdk.util.DataHelper
import com.fenmetix.libsupersdk.util.LogUtil
import kotlin.math.roundToInt

class AndTouTiaoAppLog {
    private lateinit var mActivity: Activity

    init {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            BusProvider.getInstance().register(this)
        }
    }

    @Subscribe
    fun create(ev: CreateEvent) {
        this.mActivity = ev.context as Activity
    }

    @Subscribe
    fun initSuccess(ev: InitSuccessEvent) {
        // Every handler reads mActivity, so a CreateEvent must arrive before any of them.
        val appId = AndroidUtil.getAppMetaData(mActivity, "TOUTIAO_APPID")
        var channelId = AndroidUtil.getAppMetaData(mActivity, "TOUTIAO_CHANNELID")
        val debugStr = AndroidUtil.getAppMetaData(mActivity, "TOUTIAO_LOG_DEBUG")
        if (appId.isNullOrEmpty()){
            LogUtil.d("头条数据上报manifest参数不能为空")
            return
        }
        if (channelId.isNullOrEmpty()){
            // With no channel meta-data, the host SDK's app channel id is used instead.
            channelId = DataManager.getInstance().appChannelId
        }

        val initConfig = InitConfig(appId, channelId)
        initConfig.setUriConfig(0)
        // String?.toBoolean is true only for "true" in any case, so null or other text turns
        // logging off.
        initConfig.setLogEnable(debugStr.toBoolean())
        if (debugStr.toBoolean()) {
            initConfig.logger = InitConfig.Logger { message, throwable -> Log.d(LOG_TAG, message, throwable) }
        }
        initConfig.setImeiEnable(false)
        initConfig.setAutoTrackEnabled(true)
        initConfig.setAbEnable(true)
        initConfig.setEnablePlay(true)
        initConfig.setAutoStart(true)
        // This is set before AppLog.init so that it applies from the first report.
        AppLog.setEncryptAndCompress(false)
        AppLog.init(mActivity, initConfig)
        BDConvert.init(mActivity.applicationContext, mActivity)
    }

    @Subscribe
    fun resume(ev: ResumeEvent) {
        AppLog.onResume(mActivity)
    }

    @Subscribe
    fun pause(ev: PauseEvent) {
        AppLog.onPause(mActivity)
    }

    @Subscribe
    fun submit(ev: SubmitDataEvent){
        val submitData = ev.data
        if (submitData.containsKey("ext")) {
            if (submitData.get("ext") == "CreateRole") {
                // The app channel id is passed as the registration method, and the registration is
                // always reported as successful.
                GameReportHelper.onEventRegister(DataManager.getInstance().appChannelId, true)
            } else if (submitData.get("ext") == "Pay") {
                reportPurchase(submitData)
            }
        }
    }

    private fun reportPurchase(submitData: Map<String, String?>) {
        try {
            val productName = submitData["productName"]
            val productId = submitData["productId"]
            // A missing count defaults to 1; text that is not a number throws, and the catch below
            // handles it.
            val productCount = (submitData["virtualProductCount"] ?: "1").toInt()
            val paymentChannel = DataManager.getInstance().appChannelId
            val currency = submitData["currency"]

            // roundToInt rounds halves up, so "12.5" becomes 13 and "0.4" becomes 0.
            val amount = (submitData["orderAmount"] ?: "0").toDouble().roundToInt()
            val conf = DataHelper.instance().submitConfig
            val eunFt = conf["eun_ft"] ?: ""
            val eunOs = conf["eun_os"] ?: ""
            // 配置了 eun_ft 与 eun_os 时，上报金额 = 金额 * eun_ft + eun_os
            val reportedAmount = if(eunFt.isNullOrEmpty() || eunOs.isNullOrEmpty()) {
                amount
            } else {
                amount * eunFt.toInt() + eunOs.toInt()
            }

            // productName is passed for both the first and second arguments, and the purchase is
            // always reported as successful.
            GameReportHelper.onEventPurchase(productName, productName, productId, productCount, paymentChannel, currency, true, reportedAmount)
        } catch (e: Exception) {
            // Any parse failure skips the purchase report; only the stack trace is printed.
            e.printStackTrace()
        }
    }

    companion object{
        const val LOG_TAG = "TouTiaoAppLog"
    }

}
