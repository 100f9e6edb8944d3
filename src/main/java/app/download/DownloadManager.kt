/*
 * Tracks downloads per image and streams one image into the app's files folder. DownloadManager
 * holds the storage config and a map of running jobs, while a cache shared by all managers keeps
 * each image's RemoteFileInfo, whose length turns bytes read into percentages. download() reports
 * only through the callback.
 */
package app.download

import com.liren.shufa.App
import com.liren.shufa.data.BeitieImage
import com.liren.shufa.model.AzureConfig
import common.DownloadCallback
import common.UrlBuilder
import kotlinx.coroutines.Job
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap

class DownloadManager(val config: AzureConfig) {
    val jobs = ConcurrentHashMap<BeitieImage, DownloadJob>()

    companion object {
        val infoCache = ConcurrentHashMap<String, RemoteFileInfo>()
    }
}

data class RemoteFileInfo(val length: Long, val md5: String?)

class DownloadJob(val job: Job, val startTime: Long)

/** Saves the image as filesDir/<id>; any failure goes to callback.onError. */
internal fun download(manager: DownloadManager, image: BeitieImage, info: RemoteFileInfo, callback: DownloadCallback) {
    DownloadManager.infoCache[image.id] = info
    var conn: HttpURLConnection? = null
    try {
        conn = URL(UrlBuilder.buildUrl(image, manager.config)).openConnection() as HttpURLConnection
        val file = File(App.context.filesDir, image.id)
        // On a 404, inputStream throws before the output file is opened, so no file is created.
        conn.inputStream.use { input ->
            file.outputStream().use { output ->
                val buffer = ByteArray(8192)
                var done = 0L
                var read = input.read(buffer)
                while (read >= 0) {
                    output.write(buffer, 0, read)
                    done += read
                    // E.g. 8192 of 16384 bytes gives 50; a zero length makes this division throw,
                    // which ends in onError.
                    callback.onProgress((done * 100 / info.length).toInt())
                    read = input.read(buffer)
                }
            }
        }
        callback.onSuccess(file)
    } catch (e: Exception) {
        callback.onError(e.message ?: "Unknown")
    } finally {
        conn?.disconnect()
    }
}
