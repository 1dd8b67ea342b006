/*
 * Bridges a caller that passes string parameters to the static SuperSDK API. Each call parses its
 * string with ParamInfo, forwards the values and gives booleans back as "true" or "false". SDK
 * callbacks are wrapped as JSON with "action" and "resData" and sent through SuperSDKMessager:
 * type 1 for user events and type 2 for payment events. They go to the game object and function
 * names captured in init, so init must run before callbacks reach a real target.
 */
package com.fenmetix.supersdk;

import com.fenmetix.libsupersdk.SuperSDK;
import com.fenmetix.libsupersdk.isdk.ISDKListener;
import com.fenmetix.libsupersdk.manager.DataManager;
import com.fenmetix.libsupersdk.model.ParamInfo;
import com.fenmetix.libsupersdk.model.SSDKPayInfo;
import com.fenmetix.libsupersdk.util.JSONUtil;
import com.fenmetix.libsupersdk.util.LogUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SuperSDKHelper {

    /**
     * The callback target names stay empty until init fills them. A callback that fires earlier is
     * sent with empty names.
     */
    private String gameObjectUserCallBack = "";
    private String userCallBackFun = "";
    private String gameObjectPayCallBack = "";
    private String payCallBackFun = "";

    public void init(String initParam) {
        ParamInfo info = new ParamInfo(initParam);
        // 参数中含有 appSecret 和 privateKey，不输出原文
        LogUtil.d("init Param received");
        gameObjectUserCallBack = info
                .getParams("game_object_for_usercallback");
        userCallBackFun = info.getParams("usercallback");

        gameObjectPayCallBack = info
                .getParams("game_object_for_paycallback");
        payCallBackFun = info.getParams("paycallback");
        // The credentials are only passed to SuperSDK.init and are not kept in fields.
        String appId = info.getParams("appId");
        String appSecret = info.getParams("appSecret");
        String privateKey = info.getParams("privateKey");
        // The consent flag is set before SuperSDK.init, so the consent checks in DeviceUtil pass
        // from then on.
        DataManager.getInstance().setUserAgreedPrivacy(true);
        // 初始化
        SuperSDK.init(appId, appSecret, privateKey, userSDKListener, paySDKListener);
    }

    /**
     * SuperSDK提供的用户回调
     */
    ISDKListener userSDKListener = new ISDKListener() {

        // With actionFlag 3 and resultData "ok", the payload is {"action":"3","resData":"ok"}. Key
        // order follows HashMap iteration.
        @Override
        public void onCallback(int actionFlag, String resultData) {

            Map<String, String> data = new HashMap<String, String>();
            data.put("action", String.valueOf(actionFlag));
            data.put("resData", resultData);

            String dataJson = JSONUtil.mapToJsonStr(data);
            LogUtil.d(dataJson);
            // Message type 1 marks a user event. The payment listener uses 2.
            SuperSDKMessager
                    .sendMessage(1, gameObjectUserCallBack, userCallBackFun, dataJson);
        }
    };

    /**
     * SuperSDK提供的支付回调
     */
    ISDKListener paySDKListener = new ISDKListener() {

        @Override
        public void onCallback(int actionFlag, String resultData) {

            Map<String, String> data = new HashMap<String, String>();
            data.put("action", String.valueOf(actionFlag));
            data.put("resData", resultData);

            String dataJson = JSONUtil.mapToJsonStr(data);
            LogUtil.d(dataJson);
            // Same payload shape as the user callback, but sent as type 2 to the payment target
            // from init.
            SuperSDKMessager
                    .sendMessage(2, gameObjectPayCallBack, payCallBackFun,
                            dataJson);
        }
    };

    /**
     * 退出sdk
     */
    public void release() {
        SuperSDK.release();
    }

    /**
     * Booleans are returned as strings so that the bridge only ever carries text.
     */
    public String isLogin() {
        boolean result = SuperSDK.isLogin();
        return result ? "true" : "false";
    }

    /**
     * Branches run from most to least specific. serverID is used only together with loginReqUrl
     * and data, and alone it is ignored. A non-numeric serverID makes Integer.parseInt throw
     * NumberFormatException.
     */
    public void login(String loginParam) {
        LogUtil.d("Login Param: " + loginParam);
        ParamInfo info = new ParamInfo(loginParam);
        Map<String, String> data = info.getParams();
        if (data.containsKey("serverID")
                && data.containsKey("loginReqUrl")
                && data.containsKey("data")) {
            int serverID = Integer.parseInt(data.get("serverID"));
            String loginReqUrl = data.get("loginReqUrl");
            String loginReqData = data.get("data");
            SuperSDK.login(serverID, loginReqUrl, loginReqData);
        } else if (data.containsKey("loginReqUrl")
                && data.containsKey("data")) {
            String loginReqUrl = data.get("loginReqUrl");
            String loginReqData = data.get("data");
            SuperSDK.login(loginReqUrl, loginReqData);
        } else if (data.containsKey("loginReqUrl")
                && !data.containsKey("data")) {
            String loginReqUrl = data.get("loginReqUrl");
            SuperSDK.login(loginReqUrl, "");
        } else if (data.containsKey("data")) {
            String loginReqData = data.get("data");
            SuperSDK.login(loginReqData);
        } else {
            SuperSDK.login("");
        }

    }

    public void pay(String payParam) {
        LogUtil.d("Pay Param: " + payParam);
        ParamInfo info = new ParamInfo(payParam);
        Map<String, String> param = info.getParams();
        SSDKPayInfo payInfo = new SSDKPayInfo();
        // 必传
        payInfo.setUid(param.get("supersdk_uid"));
        payInfo.setProductId(param.get("product_id"));
        payInfo.setProductCount(param.get("product_count"));
        payInfo.setProductName(param.get("product_name"));
        payInfo.setGameUid(param.get("game_uid"));
        payInfo.setServerId(param.get("server_id"));
        payInfo.setOrderAmount(param.get("order_amount"));
        payInfo.setRoleId(param.get("role_id"));
        payInfo.setRoleName(param.get("role_name"));
        payInfo.setRoleGrade(param.get("role_grade"));
        payInfo.setRoleBalance(param.get("role_balance"));
        payInfo.setAppData(param.get("app_data"));
        // 可选
        if (param.containsKey("cp_order_id")) {
            payInfo.setCpOrderId(param.get("cp_order_id"));
        }
        if (param.containsKey("notice_url")) {
            payInfo.setNoticeUrl(param.get("notice_url"));
        }
        if (param.containsKey("payment_type")) {
            payInfo.setPaymentType(param.get("payment_type"));
        }
        if (param.containsKey("currency_type")) {
            // Some keys differ from their setters: currency_type goes to setCurrency and
            // payment_desc to setProductDesc.
            payInfo.setCurrency(param.get("currency_type"));
        }
        // 支付加签
        if (param.containsKey("cp_payment_sign")) {
            payInfo.setCpPaymentSign(param.get("cp_payment_sign"));
        }
        if (param.containsKey("is_yc_web_pay")) {
            payInfo.setIsYCWebPay(param.get("is_yc_web_pay"));
        }
        if (param.containsKey("yc_web_pay_url")) {
            payInfo.setYCWebPayUrl(param.get("yc_web_pay_url"));
        }
        if (param.containsKey("pay_gift_id")) {
            payInfo.setPayGiftId(param.get("pay_gift_id"));
        }
        if (param.containsKey("payment_desc")) {
            payInfo.setProductDesc(param.get("payment_desc"));
        }
        if (param.containsKey("server_order_id")) {
            payInfo.setServerOrderId(param.get("server_order_id"));
        }
        if (param.containsKey("is_voucher_web_pay")) {
            payInfo.setIsVoucherWebPay(param.get("is_voucher_web_pay"));
        }
        // 额外参数
        if (param.containsKey("extra")) {
            payInfo.setExtra(param.get("extra"));
        }
        SuperSDK.pay(payInfo);

    }


    /**
     * 判断平台是否支持某功能
     *
     * @param param 支持的功能
     * @return "true" 或 "false"
     */
    public String isSupported(String param) {
        LogUtil.d("SuperSDK_isSupported", param);
        boolean result = SuperSDK.isSupported(param);

        return result ? "true" : "false";
    }

    /**
     * 拓展前端调用接口
     */
    public void call(String callParams) {
        LogUtil.d("SuperSDK_call", callParams);
        ParamInfo paramInfo = new ParamInfo(callParams);
        String funcName = paramInfo.getFunName();
        Map<String, String> params = paramInfo.getParams();
        // This is an identity check. Only the exact Collections.EMPTY_MAP instance picks the
        // no-parameter call, and any other empty map goes to the two-argument call.
        if (params == Collections.EMPTY_MAP) {
            SuperSDK.call(funcName);
        } else {
            SuperSDK.call(funcName, params);
        }
    }


    /**
     * 是否拥有退出弹窗
     */
    public String hasExitDialog() {
        // SuperSDK.hasExitDialog is called once for the log and again for the result.
        LogUtil.d("SuperSDK", "HasExitDialog: "
                + SuperSDK.hasExitDialog());
        return (SuperSDK.hasExitDialog()) ? "true" : "false";
    }

    /**
     * 返回游戏版本编号
     */
    public String getVersionCode() {
        return SuperSDK.getVersionCode();
    }

    /**
     * 返回游戏版本名称
     */
    public String getVersionName() {
        return SuperSDK.getVersionName();
    }

    /**
     * 获取自定义参数值
     */
    public String getUserDefinedValue(String key) {
        // The key is passed through unchanged and SuperSDK's result is returned as is.
        return SuperSDK.getUserDefinedValue(key);
    }

    public void restartApp() {
        // Only SuperSDK is delegated to. The callback targets stored by init remain in this
        // helper.
        SuperSDK.restartApp();
    }

}
