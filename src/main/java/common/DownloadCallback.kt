/*
 * download() calls onProgress per chunk, then onSuccess with the file or onError.
 */
package common

import java.io.File

interface DownloadCallback {
    fun onProgress(percent: Int)
    fun onSuccess(file: File)
    fun onError(message: String)
}
