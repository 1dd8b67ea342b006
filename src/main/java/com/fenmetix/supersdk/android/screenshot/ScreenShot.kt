/*
 * Shows a share screen for a screenshot event. If a file already exists at the event's "filePath",
 * that file is reused. Otherwise the activity's window is captured into a bitmap, saved through
 * BitmapUtil, and the bitmap is recycled. Either way the screen is opened by launching
 * SuperSDKScreenShotActivity with the image path and the event's invitation code as extras.
 */
package com.fenmetix.supersdk.android.screenshot

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.text.TextUtils
import com.fenmetix.libsupersdk.event.PluginEvent
import com.fenmetix.libsupersdk.util.LogUtil
import com.fenmetix.supersdk.ui.SuperSDKScreenShotActivity
import com.fenmetix.supersdk.util.BitmapUtil
import java.io.File

 object ScreenShot {

     fun showScreenShot(event: PluginEvent){
        val filePath = event.getParams("filePath")
        val copyCode = event.getParams("invitationCode")
        // The event's context is cast to Activity, so an event carrying any other kind of context
        // throws ClassCastException here.
        val activity = event.context as Activity
        LogUtil.d("图片保存路径$filePath")
        val file = File(filePath)
        if (file.exists()) {
            startShareActivity(activity, filePath, copyCode)
        } else {
            getScreenShotBitmap(activity).let {
                saveAndShow(activity, it, copyCode)
            }
        }
    }

    @SuppressLint("WrongThread")
    private fun getScreenShotBitmap(activity: Activity): Bitmap {
            val view = activity.window.decorView
            // Enabling the drawing cache makes buildDrawingCache render the whole decor view,
            // status and content included, into drawingCache, which the next lines copy.
            view.isDrawingCacheEnabled = true
            view.buildDrawingCache()
            return Bitmap.createBitmap(view.drawingCache)
    }

    private fun saveAndShow(activity: Activity, bitmap: Bitmap?, code: String) {
            val filePath = BitmapUtil.saveBitmap(activity, bitmap)
            // The bitmap is recycled right after saving, whether or not the save worked, so
            // callers must not touch it after this call.
            bitmap?.recycle()
        // A null or empty path from saveBitmap counts as a failed save, and no share screen is
        // launched.
        if (TextUtils.isEmpty(filePath)) {
            LogUtil.d("保存图片失败")
            return
        }
        startShareActivity(activity, filePath!!, code)
    }

    private fun startShareActivity(activity: Activity, filePath: String, code: String) {
        val intent = Intent(activity, SuperSDKScreenShotActivity::class.java)
        intent.putExtra("screenshot_bitmap_share", filePath)
        intent.putExtra("copyCode", code)
        activity.startActivity(intent)
    }
}
