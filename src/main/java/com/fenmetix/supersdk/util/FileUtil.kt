/*
 * Holds file helpers: copying a stream into a fixed share/shareweb.png in the app's external
 * files, creating DCIM/Camera on shared storage, and turning a content Uri into a path through the
 * MediaStore DATA column. The object keeps no state. HttpUtil.getImage calls writeFile from a
 * worker thread.
 */
package com.fenmetix.supersdk.util

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

object FileUtil {

    /**
     * Copies the stream in 10 KiB chunks over any earlier file and returns the absolute path, or
     * null on an IO error. The finally block closes inputStream on every path, so the caller hands
     * over ownership of it.
     */
    fun writeFile(context: Context, inputStream: InputStream): String? {
        val externalDir = context.getExternalFilesDir("share")
        val root = externalDir?.absolutePath
        val localFile = File("$root/shareweb.png")
        if (localFile.exists()) {
            localFile.delete()
        }
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(localFile)
            val b = ByteArray(1024 * 10)
            var length = 0
            // read returns -1 at the end of the stream, which ends the loop.
            while (inputStream.read(b).also { length = it } != -1) {
                fos.write(b, 0, length)
            }
            return localFile.absolutePath
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                inputStream.close()
                fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return null
    }

    /**
     * Only makes sure the folder exists; the result of mkdirs is not checked.
     */
    fun fixMediaDir() {
        val externalStorageDirectory = Environment.getExternalStorageDirectory()
        if (externalStorageDirectory != null) {
            val mediaDir = File(externalStorageDirectory, "DCIM/Camera")
            if (!mediaDir.exists()) {
                mediaDir.mkdirs()
            }
        }
    }

    /**
     * A null uri gives null, and a null cursor throws IllegalArgumentException. Any row count
     * other than one gives null. getColumnIndexOrThrow throws if the DATA column is missing.
     */
    fun getFilePathByContentResolver(context: Context, uri: Uri?): String? {
        if (null == uri) {
            return null
        }
        val c: Cursor? = context.contentResolver.query(uri, null, null, null, null)
        if (null == c) {
            throw IllegalArgumentException("Query on $uri returns null result.")
        }
        // use closes the cursor whether or not a path is found.
        return c.use {
            if (it.count!=1 || !it.moveToFirst()) {
                null
            } else {
                it.getString(it.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
            }
        }
    }
}
