/*
 * Sends a HEAD request to the image's built URL and returns the reported length and MD5 header as
 * a RemoteFileInfo, always disconnecting afterwards and rethrowing any IOException as
 * RuntimeException.
 */
package app.download

import common.UrlBuilder
import android.os.Build
import com.liren.shufa.data.BeitieImage
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

internal fun DownloadManager.fetchContentInfo(image: BeitieImage): RemoteFileInfo {
    val fileUrl = UrlBuilder.buildUrl(image, config)
    var conn: HttpURLConnection? = null
    try {
        conn = (URL(fileUrl).openConnection() as HttpURLConnection).apply {
            requestMethod = "HEAD"
        }
        // Reading inputStream makes the request run, so connection or HTTP error failures surface
        // here as IOException.
        conn.inputStream
        // 优先获取Content-Length
        val length = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            // The long form avoids int overflow above 2 GB; either form gives -1 when the length
            // is unknown.
            conn.contentLengthLong
        else
            conn.contentLength.toLong()

        // 获取Content-MD5
        val md5 = conn.getHeaderField("content-md5")

        // md5 is null without the header.
        return RemoteFileInfo(length, md5)
    } catch (e: IOException) {
        throw RuntimeException(e)
    } finally {
        conn?.disconnect()
    }
}
