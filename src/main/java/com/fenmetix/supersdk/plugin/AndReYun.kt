/*
 * Bridges the host SDK's event bus to the Reyun tracking library and reports device ids back to
 * Unity. A CreateEvent must arrive before the init plugin event, because every later step reads
 * the stored Activity. The init event saves the caller's ids, reads app meta-data, pre-initialises
 * tracking and asks for the phone-state permission. Full initialisation runs in the permission
 * callback, which sends ids to Unity and then sets the ready flag. From then on, submit events
 * become login, role, order and payment calls, and a destroy event exits the SDK.
 */
package com.fenmetix.supersdk.plugin

import android.Manifest
import android.app.Activity
import android.content.Context
import android.os.Looper
import android.text.TextUtils
import com.fenmetix.library.permission.PermissionHandle
import com.fenmetix.library.permission.utils.PermissionUtils
import com.fenmetix.libsupersdk.bus.BusProvider
import com.fenmetix.libsupersdk.bus.Subscribe
import com.fenmetix.libsupersdk.event.CreateEvent
import com.fenmetix.libsupersdk.event.DestroyEvent
import com.fenmetix.libsupersdk.event.InitSuccessEvent
import com.fenmetix.libsupersdk.event.PluginEvent
import com.fenmetix.libsupersdk.event.SubmitDataEvent
import com.fenmetix.libsupersdk.util.AndroidUtil
import com.fenmetix.libsupersdk.util.DataHelper
import com.fenmetix.libsupersdk.util.DeviceUtil
import com.fenmetix.libsupersdk.util.JSONUtil
import com.fenmetix.libsupersdk.util.LogUtil
import com.fenmetix.supersdk.SuperSDKMessager
import com.reyun.tracking.sdk.InitParameters
import com.reyun.tracking.sdk.Tracking
import java.util.HashMap

class AndReYun {
    /**
     * Set by onCreate; reading it before a CreateEvent arrives throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mActivity: Activity
    /**
     * Becomes true only at the end of initReYun and gates both onSubmit and onDestroy, so no
     * tracking call reaches Reyun before initialisation.
     */
    private var isReYunInit = false
    private var unityObj: String? = null
    private var unityPluginCallback: String? = null
    /**
     * Passed to Reyun as install parameter "param6" in initReYun.
     */
    private var teId = ""

    init {
        // Registration happens only when the object is built on the main thread; built elsewhere,
        // it receives no bus events at all.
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
        if (event.type == CALL_INIT_REYUN) {
            teId = event.getParams(TE_ID)
            LogUtil.d("call reyun init:  $teId")
            unityObj = event.getParams("UNITY_OBJ")
            unityPluginCallback = event.getParams("UNITY_PLUGIN_CALLBACK")
            initParams()
        }
    }

    private fun initParams() {
        // A missing or empty app key aborts initialisation, leaving isReYunInit false so all later
        // submit events are dropped.
        val trackAppKey = AndroidUtil.getAppMetaData(mActivity, "REYUN_TRACK_APP_KEY")
        if (trackAppKey.isNullOrEmpty()) {
            LogUtil.d("热云初始化失败，缺少热云appKey参数！")
            return
        }
        val trackDebugMode = AndroidUtil.getAppMetaData(mActivity, "REYUN_TRACK_DEBUG_MODE")
        var trackChannelId = AndroidUtil.getAppMetaData(mActivity, "REYUN_TRACK_CHANNEL_ID")
        // An empty channel id falls back to "_default_".
        if (trackChannelId.isEmpty()) {
            trackChannelId = "_default_"
        }
        Tracking.preInit(mActivity, trackAppKey)
        // Debug mode is on only when the meta-data reads "true" in any case; any other value turns
        // it off.
        Tracking.setDebugMode(trackDebugMode.toBoolean())
        val permissionTitle = String.format(
            AndroidUtil.getStringResource(mActivity, "reyun_permission_title"),
            PermissionUtils.getAppName(mActivity)
        )

        // Reyun is initialised whether or not the permission was granted
        PermissionHandle.prepare()
            .permission(arrayOf(Manifest.permission.READ_PHONE_STATE))
            .explain(
                permissionTitle,
                AndroidUtil.getStringResource(mActivity, "reyun_permission_content")
            )
            .request(mActivity) { state, granted, denied ->
                LogUtil.d("热云授予读取设备信息权限是否成功 $state")
                // Runs whatever the permission outcome, so tracking starts even when the
                // permission is denied.
                initReYun(trackAppKey, trackChannelId)
            }

        PermissionHandle.ignorePermissionRequest(
            mActivity, arrayOf(Manifest.permission.READ_PHONE_STATE)
        )
    }

    private fun initReYun(trackAppKey: String, trackChannelId: String) {
        val initParameters = InitParameters()
        initParameters.appKey = trackAppKey
        initParameters.channelId = trackChannelId
        val installParams = HashMap<String, String>()
        installParams["param6"] = teId
        initParameters.installParams = installParams
        Tracking.initWithKeyAndChannelId(mActivity.application, initParameters)
        // The ids are stored in DataHelper so send2Unity and other readers can fetch them back by
        // key.
        val oaId = Tracking.getOaid(mActivity)
        val deviceId = Tracking.getDeviceId()
        LogUtil.d("AndReYun  oaid: $oaId deviceId:$deviceId")
        DataHelper.instance().setKeyData("ry_oaid", oaId)
        DataHelper.instance().setKeyData("reyun_deviceid", deviceId)
        // Unity is told the ids before isReYunInit turns true.
        send2Unity()
        isReYunInit = true
    }

    private fun send2Unity() {
        // If building the map throws, result stays an empty string and is still sent to Unity.
        var result = ""
        try {
            val jMap = HashMap<String, String>()
            jMap["deviceId"] =
                DataHelper.instance().getDataByKey("reyun_deviceid") ?: ""
            jMap["meId"] = Tracking.getMeid() ?: ""
            jMap["oaId"] = DataHelper.instance().getDataByKey("ry_oaid") ?: ""
            jMap["androidId"] = DeviceUtil.getAndroidId(mActivity)
            result = JSONUtil.mapToJsonStr(jMap)
            LogUtil.d("AndReYun send2Unity deviceId:$result")
        } catch (err: Exception) {
            LogUtil.d("AndReYun send2Unity error: $err")
        }
        // The message is sent only when both Unity target names were supplied in the init event.
        if (TextUtils.isEmpty(unityObj) || TextUtils.isEmpty(unityPluginCallback)) {
            return
        }
        SuperSDKMessager.sendMessage(
            3,
            unityObj,
            unityPluginCallback,
            result
        )
    }

    @Subscribe
    fun onSubmit(event: SubmitDataEvent) {
        // Events without "ext" are ignored without logging; this check comes before the init
        // check.
        if (!event.data.containsKey("ext")) {
            return
        }
        if (!isReYunInit) {
            LogUtil.d("热云未初始化，请检查参数")
            return
        }
        // Any other "ext" value is ignored.
        when (event.data["ext"]) {
            "login" -> {
                login(event)
            }

            "CreateRole" -> {
                createRole(event)
            }

            "CreateOrder" -> {
                createOrder(event)
            }

            "Pay" -> {
                pay(event)
            }

            else -> {

            }
        }
    }

    private fun createRole(event: SubmitDataEvent) {
        val extraMap: MutableMap<String, String> = HashMap<String, String>()
        extraMap["param6"] = event.getData("param6")
        extraMap["param7"] = event.getData("param7")
        // roleId serves as both the registered account id and "param8".
        extraMap["param8"] = event.getData("roleId")
        LogUtil.d("AndReYun createRole ROLE_ID:" + event.getData("roleId"))
        Tracking.setRegisterWithAccountID(event.getData("roleId"), extraMap)
    }

    private fun login(event: SubmitDataEvent) {
        Tracking.setLoginSuccessBusiness(event.getData("roleId"))
    }

    private fun createOrder(event: SubmitDataEvent) {
        // An empty amount becomes "0", while a non-numeric amount makes toFloat throw
        // NumberFormatException.
        Tracking.setOrder(
            event.getData("orderId"),
            event.getData("currency"),
            handleAmountFactor(event.getData("orderAmount").ifEmpty { "0" }.toFloat())
        )
    }

    private fun pay(event: SubmitDataEvent) {
        val type = event.getData("orderType")
        // A null, empty or "unknown" order type is reported as "noValue".
        var payType = if (type.isNullOrEmpty() || type == "unknown") {
            "noValue"
        } else {
            type
        }
        // Orders of type "FREE", in any case, are not reported as payments.
        if (payType.equals("FREE", ignoreCase = true)) {
            return
        }
        Tracking.setPayment(
            event.getData("orderId"),
            payType,
            event.getData("currency"),
            handleAmountFactor(event.getData("orderAmount").ifEmpty { "0" }.toFloat())
        )
    }

    /**
     * Scales an amount by the submit config. For example, with eun_ft "100", eun_os "0" and an
     * amount of 6.0, the result is 6.0 * 100 + 0 = 600.0. If either key is missing or empty, the
     * amount is returned unchanged. Values that are not integers make toInt throw.
     */
    private fun handleAmountFactor(srcAmount: Float): Float {
        val submitConfig = DataHelper.instance().getSubmitConfig() ?: return srcAmount
        val eunFt = submitConfig["eun_ft"]
        val eunOs = submitConfig["eun_os"]
        return if (eunFt.isNullOrEmpty() || eunOs.isNullOrEmpty()) {
            srcAmount
        } else srcAmount * eunFt.toInt() + eunOs.toInt()
    }

    @Subscribe
    fun onDestroy(event: DestroyEvent) {
        // The SDK is exited only if initialisation completed.
        if (!isReYunInit) {
            return
        }
        Tracking.exitSdk()
    }

    companion object {
        /**
         * Event type and parameter key that onPluginEvent matches on.
         */
        const val CALL_INIT_REYUN = "InitReYunInvoke"
        const val TE_ID = "teDistinctId"
    }

    @Subscribe
    fun initSuccess(event: InitSuccessEvent) {
    }
}
