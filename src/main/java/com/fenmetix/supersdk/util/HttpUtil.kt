/*
 * Downloads an image URL on a new thread and saves it through FileUtil.writeFile, then tells an
 * optional listener how it went.
 */
package com.fenmetix.supersdk.util

import android.content.Context
import com.fenmetix.supersdk.listener.DownloadListener
import java.net.URL
import java.net.URLConnection

class HttpUtil {
    companion object{
        /**
         * Returns at once. Callbacks run on the worker thread. onFinish can get null when
         * writeFile fails. A null or malformed url goes to onError.
         */
        fun getImage(context:Context,url:String?,listener: DownloadListener?) {
            Thread {
                try {
                    val imageUrl = URL(url)
                    val conn: URLConnection = imageUrl.openConnection()
                    conn.doInput = true
                    conn.connect()
                    conn.inputStream.use { ins ->
                        val filePath = FileUtil.writeFile(context,ins)
                        listener?.onFinish(filePath)
                    }
                } catch (e: Exception) {
                    listener?.onError(e.message)
                }
            }.start()
        }
    }
}
