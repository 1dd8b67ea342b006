/*
 * Receives the outcome of a download: a file path on success, or an error message.
 */
package com.fenmetix.supersdk.listener

/**
 * 下载回调，HttpUtil 在其工作线程上调用。
 */
interface DownloadListener {
    fun onFinish(path: String?)

    fun onError(errMsg: String?)
}
