/*
 * Produces the link used for the share QR code and always reports it through
 * ScreenShotUtil.setQRCodeCallback, with "" meaning no link. A long URL is built from a base
 * address plus user, app and channel query parameters. That URL is signed and posted to a
 * short-link service. The service's "result" is passed on only when its "status" is "ok". Every
 * other branch, including a disabled config flag, a missing base address, a bad or null response
 * and a cancelled request, sends "" instead, always on the UI thread for the network paths.
 */
package com.fenmetix.supersdk.android.shorturl

import android.app.Activity
import com.fenmetix.libsupersdk.event.PluginEvent
import com.fenmetix.libsupersdk.manager.DataManager
import com.fenmetix.libsupersdk.manager.HttpManager
import com.fenmetix.libsupersdk.manager.i.IHttpListener
import com.fenmetix.libsupersdk.util.AndroidUtil
import com.fenmetix.libsupersdk.util.DataHelper
import com.fenmetix.libsupersdk.util.EncryptUtil
import com.fenmetix.libsupersdk.util.LogUtil
import com.fenmetix.supersdk.util.ScreenShotUtil
import org.json.JSONException
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

object ShortUrl {

    private val reqUrl: String = "http://shortlink.example/api/add"

    fun handleQRCodeEvent(activity: Activity, event: PluginEvent){
        val submitConfig = DataHelper.instance().submitConfig
        // A missing or empty flag defaults to true. Otherwise String.toBoolean is true only for
        // "true" in any case, so a value like "1" or "yes" turns short links off.
        val isGenerateShortUrl = if (submitConfig["isGenerateShortUrl"]?.isNotEmpty() == true){
            submitConfig["isGenerateShortUrl"]!!.toBoolean()
        }else{
            true
        }
        if (isGenerateShortUrl){
            getQrCodeUrl(activity, event)
        }else{
            ScreenShotUtil.setQRCodeCallback("")
        }
    }

    /**
     * 获取二维码地址
     */
    private fun getQrCodeUrl(activity: Activity, event: PluginEvent) {
        // The base address is chosen in order: the manifest meta-data QR_CODE_URL, then the
        // event's "longUrl", then one derived from the SDK's SUrl.
        var shortUrlPath = AndroidUtil.getAppMetaData(activity, "QR_CODE_URL")
        shortUrlPath = if (shortUrlPath.isNullOrEmpty()) {
            event.getParams("longUrl")
        } else {
            shortUrlPath
        }
        if (shortUrlPath.isNullOrEmpty()){
            // Everything before the first "app" in SUrl is kept and "/s/ai" is appended to it. If
            // SUrl does not contain "app", no base address is derived.
            val sUrl = DataManager.getInstance().getSUrl()
            if (sUrl.isNotEmpty() && sUrl.contains("app")){
                val defaultIndex = sUrl.indexOf("app")
                val url = sUrl.substring(0, defaultIndex)
                shortUrlPath = "$url/s/ai"
            }
        }
        if (shortUrlPath.isNullOrEmpty()) {
            ScreenShotUtil.setQRCodeCallback("")
            return
        }

        // The keys u, app_id and c are always sent, and t only when the event supplies it. A
        // HashMap does not keep insertion order, so the order of the query parameters is not
        // fixed.
        val params = HashMap<String, String>()
        params["u"] = DataManager.getInstance().getCurUID()//用户ID(使用sdk用户id)
        params["app_id"] = DataManager.getInstance().getAppId()
        val openId = event.getParams("t")
        if (!openId.isNullOrEmpty()) {
            params["t"] = openId//用户openid(如果需要可传)
        }
        params["c"] = DataManager.getInstance().getAppChannelId()//包id

        val longUrl = getWithParams(shortUrlPath, params)

        // Only "a" and "url" are signed. "sign" is added after generateSign runs, so it is never
        // part of its own input.
        val paramsSign = HashMap<String, String>().apply {
            put("a", "supersdk_plugin_share")
            put("url", longUrl)
        }
        val sign = EncryptUtil.generateSign(paramsSign, "YOUR_SIGN_KEY")
        paramsSign["sign"] = sign

        HttpManager.doSubmitRequest(activity, reqUrl, paramsSign, null, object :
                IHttpListener {
                override fun onResponse(response: String?) {
                    if (response != null) {
                        try {
                            val responseData = JSONObject(response)
                            val status = responseData.getString("status")
                            // Only status "ok" passes the "result" field on, and the return skips
                            // the "" fallback below. A missing "status" or "result" key makes
                            // getString throw JSONException, which is handled as a decode error.
                            if ("ok" == status) {
                                LogUtil.d("请求短链接成功！")
                                val shareUrl = responseData.getString("result")
                                activity.runOnUiThread {
                                    ScreenShotUtil.setQRCodeCallback(shareUrl)
                                }
                                return
                            } else {
                                LogUtil.d("请求短链接失败！")
                            }
                        } catch (e: JSONException) {
                            LogUtil.d("请求短链接失败——>Json Decode Error！")
                        }
                    } else {
                        LogUtil.d("请求短链接失败——>response is null!")
                    }
                    // Reached on a non-"ok" status, a JSON error or a null response. runOnUiThread
                    // keeps the callback on the UI thread whatever thread HttpManager answers on.
                    activity.runOnUiThread {
                        ScreenShotUtil.setQRCodeCallback("")
                    }
                }

                override fun onCancelled() {
                    LogUtil.d("请求短链接失败——>onCancelled!")
                    activity.runOnUiThread {
                        ScreenShotUtil.setQRCodeCallback("")
                    }
                }
            })
    }

    /**
     * Builds "url?k1=v1&k2=v2". Values are URL-encoded as UTF-8 and keys are appended as they are.
     * For example, {u:"7"} first becomes "base?u=7&", and the substring call drops the trailing
     * "&" to give "base?u=7".
     */
    private fun getWithParams(url: String?, params: HashMap<String, String>): String {
        val sb = StringBuilder()
        return try {

            sb.append(url)
            if (params.isNotEmpty()) {
                sb.append("?")
                for (key in params.keys) {
                    sb.append(key)
                    sb.append("=")
                    sb.append(URLEncoder.encode(params[key], "UTF-8"))
                    sb.append("&")
                }
            }
            sb.substring(0, sb.length - 1)
        } catch (e: UnsupportedEncodingException) {
            LogUtil.d("HttpUtil URLEncoder Error: $e")
            ""
        }
    }
}
