/*
 * Connects the host SDK's event bus to the SolarEngine analytics SDK. The instance registers
 * itself on the bus only when it is built on the main thread. A CreateEvent must come first,
 * because it supplies the Activity that every later engine call uses. A PluginEvent of type
 * START_TRACK starts initialization, which needs privacy consent and the app key meta-data; when
 * the callback reports success it sets isSolarEngineInit and stores the distinct ids in
 * DataHelper. PluginEvent SUBMIT_EVENT forwards custom events, while a SubmitDataEvent with ext
 * "CreateRole" reports a registration, but only once initialization has succeeded.
 */
package com.fenmetix.supersdk.plugin

import android.app.Activity
import android.os.Looper
import com.fenmetix.libsupersdk.bus.BusProvider
import com.fenmetix.libsupersdk.bus.Subscribe
import com.fenmetix.libsupersdk.event.CreateEvent
import com.fenmetix.libsupersdk.event.InitSuccessEvent
import com.fenmetix.libsupersdk.event.PluginEvent
import com.fenmetix.libsupersdk.event.SubmitDataEvent
import com.fenmetix.libsupersdk.manager.DataManager
import com.fenmetix.libsupersdk.util.AndroidUtil
import com.fenmetix.libsupersdk.util.DataHelper
import com.fenmetix.libsupersdk.util.LogUtil
import com.reyun.solar.engine.OnAttributionListener
import com.reyun.solar.engine.SolarEngineConfig
import com.reyun.solar.engine.SolarEngineManager
import com.reyun.solar.engine.infos.SECustomEventModel
import com.reyun.solar.engine.infos.SELoginEventModel
import com.reyun.solar.engine.infos.SEOrderEventModel
import com.reyun.solar.engine.infos.SEPurchaseEventModel
import com.reyun.solar.engine.infos.SERegisterEventModel
import org.json.JSONObject

class AndSolarEngineSDK {
    /**
     * Set by onCreate; any handler that runs before a CreateEvent throws
     * UninitializedPropertyAccessException when it reads this.
     */
    private lateinit var mActivity: Activity
    /**
     * Becomes true only in the initialize callback with code 0; it gates onSubmit but not the
     * SUBMIT_EVENT path in track.
     */
    private var isSolarEngineInit = false

    init {
        // Construction off the main thread skips registration, so none of the @Subscribe handlers
        // below will ever be called.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            BusProvider.getInstance().register(this)
        }
    }

    @Subscribe
    fun onCreate(ev: CreateEvent) {
        // A context that is not an Activity throws ClassCastException here.
        this.mActivity = ev.context as Activity
    }

    private fun initParams(tdDistinctId: String) {
        // When privacy is not agreed, isSolarEngineInit stays false, so onSubmit drops every later
        // SubmitDataEvent.
        if (!DataManager.getInstance().hasUserAgreedPrivacy()) {
            LogUtil.d("用户未同意隐私协议，跳过热力引擎初始化")
            return
        }
        // 热力引擎AppKey
        val appKey = AndroidUtil.getAppMetaData(mActivity, "SOLAR_TRACK_APP_KEY")
        // A null or empty key returns before preInit, so the engine is never initialized and
        // isSolarEngineInit stays false.
        if (appKey.isNullOrEmpty()) {
            LogUtil.d("热力引擎初始化失败，缺少热力引擎appKey参数！")
            return
        }
        // parseBoolean yields true only for "true" in any case; null or any other text gives
        // false, so debug mode is off.
        val debugMode = AndroidUtil.getAppMetaData(mActivity, "SOLAR_TRACK_DEBUG_MODE")
        //预初始
        SolarEngineManager.getInstance().preInit(mActivity, appKey)
        //添加超级属性（注册ID）
        SolarEngineManager.getInstance()
            .setSuperProperties(mActivity, "te_distinct_id", tdDistinctId)
        // logEnabled is always applied, whatever the debug flag says.
        val config = SolarEngineConfig.Builder()
            .isDebugModel(java.lang.Boolean.parseBoolean(debugMode))
            .logEnabled()
            .build()
        //获取渠道追踪结果
        config.setOnAttributionListener(object : OnAttributionListener {
            override fun onAttributionSuccess(attribution: JSONObject) {
            }

            override fun onAttributionFail(code: Int) {
                LogUtil.d("热力引擎获取归因结果失败code=$code")
            }
        })
        //SDK初始化
        SolarEngineManager.getInstance().initialize(mActivity, appKey, config) { code ->
            if (code == 0) {
                // This runs inside the engine's callback, so onSubmit events that arrive before it
                // are dropped with a log line.
                isSolarEngineInit = true
                val presetProperties =
                    SolarEngineManager.getInstance().presetProperties
                val ryDistinctId =
                    presetProperties.getString("_distinct_id")
                // The engine's own _distinct_id is stored under two keys, next to the distinct id
                // passed in with START_TRACK.
                DataHelper.instance().setKeyData("reyun_deviceid", ryDistinctId)
                DataHelper.instance().setKeyData("ry_distinctid", ryDistinctId)
                DataHelper.instance().setKeyData("td_distinctid", tdDistinctId)
            } else {
                LogUtil.d("热力引擎初始化失败code=$code")
            }
        }
    }

    @Subscribe
    fun track(e: PluginEvent) {
        when(e.type){
            START_TRACK -> {
                // A missing TD_DistinctId becomes an empty string, which is still set as the
                // te_distinct_id super property.
                val tdDistinctId = e.params.get(TD_DISTINCTID)
                initParams(tdDistinctId ?: "")
            }
            SUBMIT_EVENT -> {
                LogUtil.d("trackEvent " + e.params.get(EVENT_NAME))
                val submitEventParams = e.params
                // Events with no event_key are dropped after the log line above has printed null.
                val eventName = submitEventParams[EVENT_NAME] ?: return
                val eventProperties = mutableMapOf<String, String?>()
                // 事件名以外的参数作为事件属性
                submitEventParams.entries.forEach { entry ->
                    if (EVENT_NAME != entry.key) {
                        // For example, params {event_key=level_up, level=5} become event
                        // "level_up" with properties {level=5}.
                        eventProperties[entry.key] = entry.value
                    }
                }
                trackEvent(eventName, eventProperties)
            }
        }
    }

    private fun trackEvent(eventName: String, params: Map<String, String?>) {
        val eventData = JSONObject()
        for (key in params.keys) {
            val value = params[key]
            // Null values are sent as empty strings, so every key reaches the engine.
            eventData.put(key, value ?: "")
        }
        val presetProperties = JSONObject()
        // No preset properties are sent; only the custom properties travel in eventData.
        val customEventModel = SECustomEventModel(eventName, presetProperties, eventData)
        SolarEngineManager.getInstance().track(customEventModel)
    }

    @Subscribe
    fun onSubmit(ev: SubmitDataEvent) {
        // Events without an ext key are ignored even before the init check; of the ext values,
        // only "CreateRole" is handled.
        if (ev.data.containsKey("ext")) {
            if (!isSolarEngineInit) {
                LogUtil.d("热力引擎未初始化，请检查参数")
                return
            }
            when (ev.data.get("ext")) {
                "CreateRole" -> {
                    this.createRole(ev)
                }
            }
        }
    }

    /**创建角色
     * 以角色id设置 te_account_id 超级属性
     */
    private fun createRole(ev: SubmitDataEvent) {
        // The te_account_id super property is set before trackAppRegister is called; a null roleId
        // becomes an empty account id.
        val properties = JSONObject()
        properties.put("roleId", ev.getData("roleId"))
        val model = SERegisterEventModel("Mobile", "success", properties)
        SolarEngineManager.getInstance()
            .setSuperProperties(mActivity, "te_account_id", ev.getData("roleId") ?: "")
        SolarEngineManager.getInstance().trackAppRegister(model)
    }

    /**登录
     * 以角色id设置 te_account_id 超级属性
     */
    private fun login(ev: SubmitDataEvent) {
        val properties = JSONObject()
        properties.put("roleId", ev.getData("roleId"))
        val model = SELoginEventModel("Mobile", "success", properties)
        SolarEngineManager.getInstance()
            .setSuperProperties(mActivity, "te_account_id", ev.getData("roleId") ?: "")
        SolarEngineManager.getInstance().trackAppLogin(model)
    }

    /**创建订单**/
    private fun createOrder(ev: SubmitDataEvent) {
        LogUtil.d("SubmitDataEvent，createOrder：")
        LogUtil.d("trackEvent " + ev.data)
        val customProperties = JSONObject()
        val orderAmountStr = ev.getData("orderAmount").ifEmpty { "0" }
        val orderAmount = orderAmountStr.toDouble()
        val orderModel = SEOrderEventModel(
            ev.getData("orderId") ?: "",
            orderAmount,
            ev.getData("currency") ?: "",
            "",//支付类型-选填
            "",//订单状态-选填
            customProperties//扩展属性-选填
        )
        SolarEngineManager.getInstance().trackOrder(orderModel)
    }

    /**
     * 付费
     */
    private fun pay(ev: SubmitDataEvent) {
        LogUtil.d("SubmitDataEvent，pay")
        val orderType = ev.getData("orderType")
        // A null, empty or "unknown" orderType becomes "noValue"; a "FREE" value in any letter
        // case ends the method without a report.
        var payType = if (orderType == null || orderType.isEmpty() || orderType == "unknown") {
            "noValue"
        } else {
            orderType
        }
        if (payType.equals("FREE", true)) {//免费
            return
        }
        val customProperties = JSONObject()
        val orderAmountStr = ev.getData("orderAmount").ifEmpty { "0" }
        val orderAmount = orderAmountStr.toDouble()
        val purchaseModel = SEPurchaseEventModel(
            ev.getData("orderId") ?: "",//　订单ID
            orderAmount,//　订单金额
            ev.getData("currency") ?: "",//　币种
            ev.getData("pay_type") ?: "",//　支付类型
            ev.getData("productId") ?: "",//　商品ID
            ev.getData("productName") ?: "",//　商品名称
            (ev.getData("virtualProductCount") ?: "1").toInt(),//　购买量
            1,//　订单状态
            "",
            customProperties//扩展属性-选填
        )
        SolarEngineManager.getInstance().trackPurchase(purchaseModel)
    }

    @Subscribe
    fun initSuccess(ev: InitSuccessEvent) {
    }

    /**
     * START_TRACK and SUBMIT_EVENT are matched against PluginEvent.type, and the other two are
     * keys read from PluginEvent.params.
     */
    companion object{
        const val START_TRACK = "TrackPluginStart"
        const val SUBMIT_EVENT = "TrackPluginSubmit"

        const val TD_DISTINCTID = "TD_DistinctId"
        const val EVENT_NAME = "event_key"
    }
}
