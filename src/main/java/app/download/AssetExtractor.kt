/*
 * Prepares downloaded asset data on the device: it XOR-copies streams into files, unpacks 7z
 * archives into a freshly cleared folder and reads raw resources as text. extractArchive hands an
 * UnzipCallback to the extractor and then polls the shared extractStatus. The callback sets that
 * status to 1 or -1, and extractArchive resets it to 0 before each run. The callback also fills
 * fileHashes.
 */
package app.download

import android.content.Context
import com.hzy.lib7z.Z7Extractor
import com.liren.shufa.App
import core.ProgressTracker
import util.StreamUtils
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.concurrent.atomic.AtomicInteger

object AssetExtractor {
    val filesDir: File = App.context.filesDir
    val dataDir = File(filesDir, "data")
    /**
     * Maps manifest file names to their md5 values. UnzipCallback adds to it and nothing here
     * clears it, so entries from earlier extractions stay.
     */
    val fileHashes = HashMap<String, String>()

    // Copies the stream into the file, XOR-ing every byte with 0x35
    fun decryptStreamToFile(target: File, source: InputStream) {
        source.use { input ->
            FileOutputStream(target).use { output ->
                val buffer = ByteArray(4096)
                var bytesRead = input.read(buffer)
                // read returns -1 at end of stream, which ends the loop. Both streams are closed
                // by use even when a read or write throws.
                while (bytesRead > 0) {
                    for (i in 0 until bytesRead) {
                        // XOR with one constant is its own inverse, so passing the output through
                        // this method again restores the input.
                        buffer[i] = (buffer[i].toInt() xor 53).toByte()
                    }
                    // Only the first bytesRead bytes are written, because the rest of the buffer
                    // may still hold bytes from an earlier read.
                    output.write(buffer, 0, bytesRead)
                    bytesRead = input.read(buffer)
                }
            }
        }
    }

    // Blocks until the extract callback reports success (1) or failure (-1)
    fun extractArchive(destDir: File, source: File, onProgress: ProgressTracker?): Boolean {
        // Reset first, so a result left by an earlier run cannot end the wait below at once.
        extractStatus.set(0)
        if (destDir.isDirectory && destDir.exists()) {
            // walkBottomUp visits children before parents and the folder itself last, so each
            // directory is empty when deleted and the folder is normally gone afterwards; the else
            // branch below recreates it.
            destDir.walkBottomUp().forEach { it.delete() }
        }
        if (destDir.exists()) {
            // A plain file at this path is replaced by a directory.
            if (destDir.isFile) {
                destDir.delete()
                destDir.mkdir()
            }
        } else {
            destDir.mkdir()
        }
        Z7Extractor.extractFile(source.absolutePath, destDir.absolutePath, UnzipCallback(destDir, source))
        // Progress is estimated from elapsed time only: the first report is 15 and each 50 ms poll
        // adds 5, so ten polls reach 60. If the callback has already set the status when
        // extractFile returns, no progress is reported.
        var progress = 10
        while (extractStatus.get() == 0) {
            Thread.sleep(50)
            progress += 5
            onProgress?.updateProgress(progress)
        }
        // Only status 1, which the callback sets once every manifest file was found, counts as
        // success.
        return extractStatus.get() == 1
    }

    fun readRawResource(context: Context, rawRes: Int): String {
        return try {
            // Any failure opening or reading the resource yields an empty string instead of an
            // exception.
            StreamUtils.readText(context.resources.openRawResource(rawRes))
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Atomic, so the value the callback writes is seen by the polling loop. 0 means running, 1
     * success and -1 failure.
     */
    val extractStatus = AtomicInteger(0)

    val prefs by lazy {
        App.context.getSharedPreferences("app", Context.MODE_PRIVATE)
    }
}
