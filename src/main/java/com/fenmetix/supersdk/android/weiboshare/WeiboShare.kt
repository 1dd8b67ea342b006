package com.fenmetix.supersdk.android.weiboshare

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import com.fenmetix.libsupersdk.util.LogUtil
import com.fenmetix.supersdk.util.ScreenShotUtil
import java.io.File
import java.lang.ref.WeakReference

/**
 * 微博分享：把图片用系统分享交给微博客户端，结果由分享页的 onActivityResult 交回。
 */
object WeiboShare {
    private const val WEIBO_PACKAGE = "com.sina.weibo"
    private const val REQUEST_CODE = 10100

    private var appKey = ""
    private var sharing = false

    /** Weak, as in WechatShare: the share screen, closed once the outcome is known. */
    private var weakReference: WeakReference<Activity>? = null

    fun init(activity: Activity, appKey: String) {
        this.appKey = appKey
        weakReference = WeakReference(activity)
    }

    fun shareImage(activity: Activity, path: String) {
        val intent = Intent(Intent.ACTION_SEND)
            .setPackage(WEIBO_PACKAGE)
            .setType("image/*")
        if (intent.resolveActivity(activity.packageManager) == null) {
            //用户未安装微博
            ScreenShotUtil.setShareCallback("share_fail_uninstall")
            return
        }
        intent.putExtra(Intent.EXTRA_STREAM, imageUri(activity, path))
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        LogUtil.d("微博分享 appKey: $appKey path: $path")
        sharing = true
        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    /**
     * Another app can't read a file:// path (and Android 7+ refuses to send one), so the image goes
     * through the media store; the file's own Uri is only the fallback when that fails.
     */
    private fun imageUri(activity: Activity, path: String): Uri {
        val uri = try {
            MediaStore.Images.Media.insertImage(activity.contentResolver, path, File(path).name, "")
        } catch (e: Exception) {
            LogUtil.e("微博分享图片写入相册失败", e)
            null
        }
        return if (uri.isNullOrEmpty()) Uri.fromFile(File(path)) else Uri.parse(uri)
    }

    /**
     * Any result while a share is open ends it: result data means shared, none means cancelled.
     * Results of other requests (no share open) are ignored.
     */
    fun onActivityResult(data: Intent?) {
        if (!sharing) {
            return
        }
        sharing = false
        if (data == null) {
            ScreenShotUtil.setShareCallback("share_cancel")
        } else {
            ScreenShotUtil.setShareCallback("share_weibo_success")
        }
        weakReference?.get()?.finish()
    }
}
