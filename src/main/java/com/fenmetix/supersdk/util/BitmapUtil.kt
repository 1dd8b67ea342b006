/*
 * Turns bitmaps into compressed bytes, draws one bitmap over another, and writes a bitmap to a
 * fixed PNG file in the app's external files. The methods live in a companion object and keep no
 * state between calls. saveBitmap writes to the same "share" folder that FileUtil.writeFile uses.
 */
package com.fenmetix.supersdk.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import com.fenmetix.libsupersdk.util.LogUtil
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

class BitmapUtil {

    companion object {
        /**
         * Compresses as JPEG at quality 30, so the bytes are lossy and carry no alpha. When
         * needRecycle is true, the caller must not use bmp afterwards, because it is recycled once
         * compressed.
         */
        fun bmpToByteArray(bmp :Bitmap,needRecycle :Boolean) :ByteArray? {
            val output = ByteArrayOutputStream()
            bmp.compress(Bitmap.CompressFormat.JPEG, 30, output)
            if (needRecycle) {
                bmp.recycle()
            }
            val result = output.toByteArray()
            try {
                output.close()
            } catch (e: java.lang.Exception) {
                LogUtil.d(e.message)
            }
            return result
        }

        /**
         * The result always has the background's size; the foreground is drawn at left and top in
         * pixels and clipped at the edges. For example, on a 100x100 background with left 80, only
         * a 20-pixel-wide strip of the foreground shows.
         */
        fun mergeBitmap(background: Bitmap?, foreground: Bitmap, left: Float, top: Float): Bitmap? {
            if (background == null) {
                return null
            }
            // A new ARGB_8888 bitmap is used whatever the background's config, so neither input is
            // changed.
            val bitmap = Bitmap.createBitmap(background.width, background.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawBitmap(background, 0f, 0f, null)
            canvas.drawBitmap(foreground, left, top, null)
            canvas.save()
            canvas.restore()
            return bitmap
        }

        //保存图片
        fun saveBitmap(context: Context, bitmap: Bitmap?): String {
            // Always writes share/screenshot.png in the app's external files, replacing the
            // previous file. A null bitmap still returns the path. Any exception gives "".
            var path = ""
            try {
                val externalDir = context.getExternalFilesDir("share")
                val root = externalDir?.absolutePath
                val localFile = File("$root/screenshot.png")
                if (localFile.exists()) {
                    localFile.delete()
                }
                path = localFile.absolutePath
                LogUtil.d("saveBitmap Path:$path")
                // The use block closes the stream even when compress or flush throws.
                FileOutputStream(localFile).use { out ->
                    bitmap?.compress(Bitmap.CompressFormat.PNG, 100, out)
                    out.flush()
                }
            } catch (e: Exception) {
                LogUtil.d("saveBitmap error:$e")
                path = ""
            }
            return path
        }
    }
}
