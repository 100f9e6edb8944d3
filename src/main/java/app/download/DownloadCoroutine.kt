/*
 * Starts an image download on the IO dispatcher in the caller's scope, reusing cached remote info,
 * leaving an image with an active job alone, and sending any exception to the callback's onError.
 */
package app.download

import common.DownloadCallback
import com.liren.shufa.data.BeitieImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch

suspend fun CoroutineScope.launchDownload(
    image: BeitieImage,
    manager: DownloadManager,
    callback: DownloadCallback
) {
    try {
        // 获取远程文件信息
        val info = DownloadManager.infoCache[image.id] ?: manager.fetchContentInfo(image)

        // 检查现有任务
        manager.jobs[image]?.let {
            if (it.job.isActive) return
            // Reaching here means the old job is already finished or cancelled, so this only waits
            // for it to end before a new one replaces it.
            it.job.cancelAndJoin()
        }

        // 启动新任务
        val downloadJob = launch(Dispatchers.IO) {
            download(manager, image, info, callback)
        }

        manager.jobs[image] = DownloadJob(downloadJob, System.currentTimeMillis())
    } catch (e: Exception) {
        callback.onError(e.message ?: "Unknown")
    }
}
