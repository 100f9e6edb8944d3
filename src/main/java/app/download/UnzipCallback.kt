/*
 * Receives the 7z extractor's callbacks and turns them into the shared
 * AssetExtractor.extractStatus that extractArchive polls. An error gives -1. Success counts only
 * after checking that every file listed in the extracted manifest.json exists. In that case it
 * records each listed md5 in AssetExtractor.fileHashes, deletes the archive and sets the status to
 * 1.
 */
package app.download

import android.util.Log
import com.hzy.lib7z.IExtractCallback
import com.liren.shufa.util.ManifestItem
import json.JsonUtils
import util.StreamUtils
import java.io.File
import java.io.FileInputStream

internal class UnzipCallback(
    private val destDir: File,
    private val archiveFile: File
) : IExtractCallback {
    /**
     * The file count, per-file progress and start events are ignored; only the final outcome
     * matters.
     */
    override fun onGetFileNum(fileNum: Int) {
    }

    override fun onProgress(name: String, size: Long) {
    }

    override fun onStart() {
    }

    override fun onError(code: Int, message: String) {
        Log.e("Unzip", "unzip failed $message $code")
        AssetExtractor.extractStatus.set(-1)
    }

    override fun onSucceed() {
        val manifestFile = File(destDir, "manifest.json")
        if (manifestFile.exists()) {
            // A missing or unreadable manifest yields empty text, which fails to parse and ends in
            // -1 below.
            val json = if (manifestFile.exists()) {
                try {
                    StreamUtils.readText(FileInputStream(manifestFile))
                } catch (e: Exception) {
                    println("null ${manifestFile.name}")
                    e.printStackTrace()
                    ""
                }
            } else {
                ""
            }
            val entries = ArrayList<ManifestItem>()
            try {
                // Each array element is serialized again and parsed into a ManifestItem. Parsing
                // stops at the first element that fails and keeps the ones before it.
                JsonUtils.parseArray(json).forEach { element ->
                    entries.add(JsonUtils.parseObject(ManifestItem::class.java, element.toString()))
                }
            } catch (e: Exception) {
                // an unreadable manifest leaves the list empty
            }
            if (entries.isNotEmpty()) {
                for (entry in entries) {
                    // Example: a manifest listing a.png and b.png with b.png absent records the
                    // hash of a.png, then fails with -1 and leaves the archive in place.
                    val targetFile = File(destDir, entry.file)
                    if (!targetFile.exists()) {
                        println("${entry.file} not exist")
                        AssetExtractor.extractStatus.set(-1)
                        return
                    }
                    AssetExtractor.fileHashes[entry.file] = entry.md5
                }
                // The archive is deleted only after every listed file is found, so a failed run
                // leaves it on disk.
                archiveFile.delete()
                AssetExtractor.extractStatus.set(1)
                return
            }
        }
        // Reached when the manifest is absent or yields no entries.
        AssetExtractor.extractStatus.set(-1)
    }
}
