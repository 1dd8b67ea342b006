/*
 * Shows a screenshot, decoded from a file path passed in the launching intent, with buttons to
 * share it to WeChat or Weibo, copy an invitation code, or save it to the gallery. onCreate runs
 * initData, initParams and initView in that order. The bitmap and code are loaded first, then app
 * meta-data and the submit config decide which share buttons may appear, and only then are the
 * views bound, hidden, wired and animated in. The file path from the intent is reused by every
 * share listener, while screenshotBitmap serves display, saving and onDestroy. Cancel and failure
 * outcomes go out through ScreenShotUtil.setShareCallback.
 */
package com.fenmetix.supersdk.ui

import android.Manifest
import android.animation.Animator
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import com.fenmetix.library.permission.PermissionHandle
import com.fenmetix.library.permission.utils.PermissionUtils
import com.fenmetix.libsupersdk.util.AndroidUtil
import com.fenmetix.libsupersdk.util.DataHelper
import com.fenmetix.libsupersdk.util.LogUtil
import com.fenmetix.supersdk.android.wechatshare.WechatShare
import com.fenmetix.supersdk.android.weiboshare.WeiboShare
import com.fenmetix.supersdk.util.AnimationUtil
import com.fenmetix.supersdk.util.FileUtil
import com.fenmetix.supersdk.util.ScreenShotUtil

class SuperSDKScreenShotActivity : Activity() {

    var rlScreenshotLayout: RelativeLayout? = null
    var rlShareLayout: RelativeLayout? = null
    private var ivBack: ImageView? = null
    private var ivShareFriend: ImageView? = null
    private var ivShareMoments: ImageView? = null
    private var ivShareWeibo: ImageView? = null
    private var ivCopyCode: ImageView? = null
    private var ivSave: ImageView? = null
    private var invitationCode: String? = null
    private var screenshotBitmap: Bitmap? = null
    private var shareFilePath: String? = null
    /**
     * Holds the content URI string returned by insertImage, so the scanner callback can read it
     * once the connection is up.
     */
    private var uri: String? = null
    /**
     * Kept as a field so both scanner callbacks can call scanFile and disconnect on the connection
     * they belong to.
     */
    private var msc: MediaScannerConnection? = null
    /**
     * These three flags start true and are only cleared by initParams; initView reads them, so
     * initParams must run before it.
     */
    private var isWechatShare = true
    private var isWeiBoShare = true
    private var isDisplayShare = true
    private var mActivity: SuperSDKScreenShotActivity = this

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content view is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
        setContentView(AndroidUtil.getLayoutIdentifier(this, "activity_screenshot"))
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Order matters: initView shows the bitmap loaded here and reads the flags set by
        // initParams.
        initData()
        initParams()
        initView()
    }

    private fun initData() {
        // With no intent there is nothing to show, so the caller gets "share_fail" and the return
        // skips decoding.
        if (null == intent) {
            LogUtil.d("SuperSDKScreenShotActivity intent is null")
            ScreenShotUtil.setShareCallback("share_fail")
            this.finish()
            return
        }
        shareFilePath = intent.getStringExtra("screenshot_bitmap_share")
        val options = BitmapFactory.Options()
        // RGB_565 stores 2 bytes per pixel with no alpha, so a 1080x1920 screenshot takes about
        // 4.1 MB instead of 8.3 MB with ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565
        // decodeFile returns null when the file cannot be decoded, and the ImageView then shows
        // nothing.
        screenshotBitmap = BitmapFactory.decodeFile(shareFilePath, options)
        // May be null; initView hides the copy button when it is empty.
        invitationCode = intent.getStringExtra("copyCode")
    }

    private fun initParams() {
        //判断微信工具包是否集成
        val wxKey = AndroidUtil.getAppMetaData(mActivity, "WX_SHARE_APP_ID")
        // A missing or empty meta-data key disables WeChat sharing; otherwise the key is
        // non-empty, which is what the !! relies on.
        if (TextUtils.isEmpty(wxKey)) {
            isWechatShare = false
        } else {
            WechatShare.init(mActivity, wxKey!!)
        }

        //判断微博工具包是否集成
        val weiboKey = AndroidUtil.getAppMetaData(mActivity, "WEIBO_APP_KEY")
        if (TextUtils.isEmpty(weiboKey)) {
            isWeiBoShare = false
        } else {
            WeiboShare.init(mActivity, weiboKey!!)
        }

        val submitConfig = DataHelper.instance().submitConfig
        if (submitConfig != null) {
            val shareDisplaySwitch = submitConfig["share_display_switch"]
            // Only a non-empty value that does not parse as "true", ignoring case, hides sharing.
            // For example "false" or "0" hide it, while a missing key or "TRUE" keeps it.
            if (!TextUtils.isEmpty(shareDisplaySwitch) && !java.lang.Boolean.parseBoolean(shareDisplaySwitch)) {
                isDisplayShare = false
            }
        }
    }

    private fun initView() {
        val shareLayout = findViewById<RelativeLayout>(AndroidUtil.getIdentifier(mActivity, "share_layout"))
        rlScreenshotLayout = findViewById(AndroidUtil.getIdentifier(mActivity, "rl_screenshot"))
        val ivScreenshot = findViewById<ImageView>(AndroidUtil.getIdentifier(mActivity, "iv_screenshot"))
        rlShareLayout = findViewById(AndroidUtil.getIdentifier(mActivity, "rl_share"))
        ivBack = findViewById(AndroidUtil.getIdentifier(mActivity, "iv_back"))
        ivShareFriend = findViewById(AndroidUtil.getIdentifier(mActivity, "iv_share_friend"))
        ivShareMoments = findViewById(AndroidUtil.getIdentifier(mActivity, "iv_share_moments"))
        ivShareWeibo = findViewById(AndroidUtil.getIdentifier(mActivity, "iv_share_weibo"))
        ivCopyCode = findViewById(AndroidUtil.getIdentifier(mActivity, "iv_copy_code"))
        ivSave = findViewById(AndroidUtil.getIdentifier(mActivity, "iv_save_screenshot"))

        //显示分享图片
        ivScreenshot.setImageBitmap(screenshotBitmap)
        // Trace: with display on, a WeChat key set and an empty Weibo key, the friend and moments
        // buttons become visible and Weibo stays gone. With display off, all three end up gone,
        // whatever keys exist.
        if (!isDisplayShare) {
            ivShareFriend?.visibility = View.GONE
            ivShareMoments?.visibility = View.GONE
            ivShareWeibo?.visibility = View.GONE
        }
        if (!isWechatShare) {
            ivShareFriend?.visibility = View.GONE
            ivShareMoments?.visibility = View.GONE
        } else if (isDisplayShare) {
            ivShareFriend?.visibility = View.VISIBLE
            ivShareMoments?.visibility = View.VISIBLE
        }
        if (!isWeiBoShare) {
            ivShareWeibo?.visibility = View.GONE
        }

        if (TextUtils.isEmpty(invitationCode)) {
            ivCopyCode?.visibility = View.GONE
        }
        // Listeners and the entry animation are attached only after visibility is settled.
        setOnClickListener()
        setAnimation(shareLayout)

    }

    private fun setOnClickListener() {
        ivBack?.setOnClickListener {
            ScreenShotUtil.setShareCallback("share_cancel")
            this@SuperSDKScreenShotActivity.finish()
        }
        ivCopyCode?.setOnClickListener{
            this@SuperSDKScreenShotActivity.copyCode()
        }
        ivSave?.setOnClickListener {
            // The button stays disabled while a save is running, so repeated taps cannot insert
            // the image twice. It is re-enabled on refusal, on insert failure or when the scan
            // completes.
            ivSave?.isClickable = false
            this@SuperSDKScreenShotActivity.requestPermission()
        }
        ivShareFriend?.setOnClickListener{
            // Each share button hands the same file path read in initData to the share SDK, not
            // the decoded bitmap.
            WechatShare.shareToSession(mActivity, shareFilePath!!)
        }
        ivShareMoments?.setOnClickListener{
            WechatShare.shareToTimeline(mActivity, shareFilePath!!)
        }
        ivShareWeibo?.setOnClickListener{
            WeiboShare.shareImage(mActivity, shareFilePath!!)
        }
    }

    private fun copyCode() {
        //获取剪贴板管理器：
        val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        // 创建普通字符型ClipData
        val mClipData = ClipData.newPlainText("invitationCode", invitationCode)
        // 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(mClipData)
        Toast.makeText(this,"复制成功",Toast.LENGTH_SHORT).show()
    }


    private fun requestPermission() {
        // The permission dialog title is a string resource with the app name substituted into it.
        val title = String.format(AndroidUtil.getStringResource(mActivity, "screenshot_permission_title"), PermissionUtils.getAppName(this))
        val content = AndroidUtil.getStringResource(mActivity, "screenshot_permission_content")
        val permission = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        //初始化动态权限申请框架
        PermissionHandle.enablePermissionRequest(this, permission)
        PermissionHandle.prepare()
                .permission(permission)
                .explain(title,content)
                .request(mActivity) { all, granted, refused ->
                    if (all) {
                        // all为true则表示同意了所有权限
                        LogUtil.d("用户同意存储权限！")
                        // The image is saved only when every requested permission is granted.
                        saveBitmap()
                    } else {
                        // all为false则表示未同意授权
                        LogUtil.d("用户拒绝存储权限！")
                        ivSave?.isClickable = true
                    }
                }

        //解除权限申请框架
        PermissionHandle.ignorePermissionRequest(this, permission)
    }

    private fun saveBitmap() {
        FileUtil.fixMediaDir()
        // insertImage returns the new content URI as a string, or null on failure; the title and
        // description are left empty.
        uri = MediaStore.Images.Media.insertImage(contentResolver, screenshotBitmap, "", "")
        msc = MediaScannerConnection(this, object : MediaScannerConnection.MediaScannerConnectionClient {
            override fun onMediaScannerConnected() {
                // An empty URI means the insert failed, so the connection is closed, a failure
                // toast is shown and the button is re-enabled.
                if (!TextUtils.isEmpty(uri)) {
                    val mUri = Uri.parse(uri)
                    // The content URI is resolved to a file path and scanned as image/jpeg so the
                    // gallery picks up the new image.
                    val photoPath = FileUtil.getFilePathByContentResolver(mActivity, mUri)
                    msc?.scanFile(photoPath, "image/jpeg")
                } else {
                    msc?.disconnect()
                    Toast.makeText(mActivity, "保存失败", Toast.LENGTH_SHORT).show()
                    ivSave?.isClickable = true
                }
            }

            override fun onScanCompleted(path: String, uri: Uri) {
                msc?.disconnect()
                // The toast and the button re-enable are posted to the UI thread.
                runOnUiThread {
                    Toast.makeText(mActivity, "保存成功", Toast.LENGTH_SHORT).show()
                    ivSave?.isClickable = true
                }
            }
        })
        // Connecting starts the chain; onMediaScannerConnected and onScanCompleted carry out the
        // rest of the save.
        msc?.connect()
    }

    private fun setAnimation(shareLayout: RelativeLayout) {
        // Both zoom animations run on the enclosing share layout, but only the share-panel
        // animation has a listener.
        AnimationUtil.setScreenShotZoomAnimation(shareLayout, rlScreenshotLayout)
        AnimationUtil.setShareZoomAnimation(shareLayout, rlShareLayout, object : Animator.AnimatorListener{
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // When the panel zoom ends, the panel is revealed and one loaded animation_share
                // instance is started on all six buttons.
                val zoomAnimation = AnimationUtils.loadAnimation(mActivity, AndroidUtil.getAnimIdentifier(mActivity, "animation_share"))
                rlShareLayout?.visibility = View.VISIBLE
                ivBack?.startAnimation(zoomAnimation)
                ivShareFriend?.startAnimation(zoomAnimation)
                ivShareMoments?.startAnimation(zoomAnimation)
                ivShareWeibo?.startAnimation(zoomAnimation)
                ivCopyCode?.startAnimation(zoomAnimation)
                ivSave?.startAnimation(zoomAnimation)
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }

        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result data is forwarded to WeiboShare whatever the request code.
        WeiboShare.onActivityResult(data)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The system back key reports "share_cancel", just like the back icon.
        ScreenShotUtil.setShareCallback("share_cancel")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Recycling frees the pixel memory of the decoded screenshot, and the field is cleared so
        // the recycled bitmap cannot be used again.
        screenshotBitmap?.let {
            if (!it.isRecycled){
                screenshotBitmap?.recycle()
                screenshotBitmap = null
            }
        }
    }

}
