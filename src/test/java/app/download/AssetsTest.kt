/*
 * Checks asset handling under Robolectric: archives built here with Commons Compress are extracted
 * against their manifest.json, the xor copy is undone by a second pass, raw string resources are
 * parsed, and a Taiwan locale counts as traditional Chinese. Archives and output share fixed names
 * in the app's files folder.
 */
package app.download

import com.liren.shufa.App
import com.liren.shufa.R
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AssetsTest {
    private val dir = App.context.filesDir
    private val dest = File(dir, "out")

    /**
     * Each pair becomes an entry named by its first part, holding the UTF-8 bytes of its second.
     */
    private fun archive(vararg entries: Pair<String, String>) = File(dir, "a.7z").also { file ->
        SevenZOutputFile(file).use { out ->
            for ((name, text) in entries) {
                out.putArchiveEntry(SevenZArchiveEntry().apply { this.name = name })
                out.write(text.toByteArray())
                out.closeArchiveEntry()
            }
        }
    }

    @Test
    fun extractsArchiveListedByItsManifest() {
        val source = archive("manifest.json" to """[{"file":"a.txt","md5":"m1"}]""", "a.txt" to "A")
        assertTrue(AssetExtractor.extractArchive(dest, source, null))
        assertEquals("A", File(dest, "a.txt").readText())
        // fileHashes keeps the manifest's md5 text as given, not a hash of the bytes, and the
        // source archive is deleted on success.
        assertEquals("m1", AssetExtractor.fileHashes["a.txt"])
        assertFalse(source.exists())
    }

    @Test
    fun extractionFailsWithoutEveryListedFile() {
        // Fails on a listed file that is absent, on an archive with no manifest, and on a file
        // that is not 7z.
        assertFalse(AssetExtractor.extractArchive(dest, archive("manifest.json" to """[{"file":"b.txt","md5":"m"}]"""), null))
        assertFalse(AssetExtractor.extractArchive(dest, archive("a.txt" to "A"), null))
        assertFalse(AssetExtractor.extractArchive(dest, File(dir, "x.7z").apply { writeText("not 7z") }, null))
    }

    @Test
    fun xorCopyRoundTrips() {
        val bytes = "字帖".toByteArray()
        val once = File(dir, "once")
        AssetExtractor.decryptStreamToFile(once, bytes.inputStream())
        // Each byte xor 0x35, e.g. 0x41 becomes 0x74; a second pass restores the input, as xor by
        // one value undoes itself.
        assertArrayEquals(bytes.map { (it.toInt() xor 0x35).toByte() }.toByteArray(), once.readBytes())
        AssetExtractor.decryptStreamToFile(File(dir, "twice"), once.inputStream())
        assertArrayEquals(bytes, File(dir, "twice").readBytes())
    }

    @Test
    fun parsesRawStrings() {
        val strings = StringResourceParser.parseStringResources(R.raw.strings)
        assertEquals("赵孟頫", strings["app_name"])
        assertEquals("http://127.0.0.1:8080/", strings["base_url"])
        assertEquals("", AssetExtractor.readRawResource(App.context, 0))
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    fun traditionalChineseUnderTaiwanLocale() {
        assertEquals("TW", LocaleHelper.getCurrentLocale().country)
        assertTrue(LocaleHelper.isTraditionalChinese)
    }
}
