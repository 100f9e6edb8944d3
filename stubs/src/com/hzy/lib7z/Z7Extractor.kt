// Stand-in for the native 7z library (com.hzy.lib7z), which no registry here serves: the same calls,
// handing the extraction on to Apache Commons Compress on a thread of its own, with the results
// reported through the callback.
package com.hzy.lib7z

import org.apache.commons.compress.archivers.sevenz.SevenZFile
import java.io.File
import kotlin.concurrent.thread

interface IExtractCallback {
    fun onStart()
    fun onGetFileNum(fileNum: Int)
    fun onProgress(name: String, size: Long)
    fun onError(code: Int, message: String)
    fun onSucceed()
}

object Z7Extractor {
    @JvmStatic
    fun extractFile(filePath: String, outPath: String, callback: IExtractCallback) {
        thread {
            callback.onStart()
            try {
                SevenZFile.builder().setFile(filePath).get().use { archive ->
                    callback.onGetFileNum(archive.entries.count())
                    var entry = archive.nextEntry
                    while (entry != null) {
                        val target = File(outPath, entry.name)
                        if (entry.isDirectory) {
                            target.mkdirs()
                        } else {
                            target.parentFile?.mkdirs()
                            target.outputStream().use { archive.getInputStream(entry).copyTo(it) }
                        }
                        callback.onProgress(entry.name, entry.size)
                        entry = archive.nextEntry
                    }
                }
            } catch (e: Exception) {
                callback.onError(-1, e.toString())
                return@thread
            }
            callback.onSucceed()
        }
    }
}
