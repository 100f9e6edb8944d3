package app.download

import com.liren.shufa.data.BeitieImage
import com.liren.shufa.model.AzureConfig
import common.DownloadCallback
import common.UrlBuilder
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    companion object {
        // The stand-in server of stubs/, on a free port.
        private val port = ServerSocket(0).use { it.localPort }
        /**
         * java runs the single source file directly, so the working directory must be the project
         * root; inheritIO puts the server's output in the test log.
         */
        private val server = ProcessBuilder("java", "stubs/server/Server.java", "$port").inheritIO().start()

        init {
            // Polls every 100ms for up to 30s until a connection succeeds, that is, until the
            // server listens.
            for (i in 1..300) if (runCatching { Socket("127.0.0.1", port).close() }.isSuccess) break else Thread.sleep(100)
        }

        @AfterClass
        @JvmStatic
        fun stop() = server.destroy()
    }

    private val manager = DownloadManager(AzureConfig().apply {
        azureUrl = "http://127.0.0.1:$port/beitie/"
        aliyunOssUrl = "http://localhost:$port/beitie/"
    })

    class Recorder(private val gate: CountDownLatch = CountDownLatch(0)) : DownloadCallback {
        val progress = mutableListOf<Int>()
        var file: File? = null
        var error: String? = null
        // The default count of 0 never blocks; a count of 1 holds every report until countDown.
        override fun onProgress(percent: Int) = gate.await().also { progress += percent }
        override fun onSuccess(file: File) { this.file = file }
        override fun onError(message: String) { error = message }
    }

    @Test
    fun downloadsImagesTheServerHasElseReportsError() {
        val callbacks = listOf("1", "2", "3").associateWith { Recorder() }
        runBlocking { callbacks.forEach { (id, callback) -> launchDownload(BeitieImage(id, "$id.png"), manager, callback) } }
        for (id in listOf("1", "2")) {
            assertArrayEquals(File("stubs/server/data/beitie/$id.png").readBytes(), callbacks[id]!!.file!!.readBytes())
            assertEquals(100, callbacks[id]!!.progress.last())
        }
        assertNotNull(callbacks["3"]!!.error)
        assertNull(callbacks["3"]!!.file)
    }

    @Test
    fun imageStillDownloadingIsNotStartedTwice() {
        val image = BeitieImage("1", "1.png")
        val gate = CountDownLatch(1)
        val callback = Recorder(gate)
        runBlocking {
            launchDownload(image, manager, callback)
            // The latch holds the first download in its first report, so the second launch finds
            // it running and keeps its job.
            val first = manager.jobs[image]!!.job
            launchDownload(image, manager, callback)
            assertSame(first, manager.jobs[image]!!.job)
            gate.countDown()
        }
        // A single 100 shows one download only, with 1.png read in one chunk.
        assertEquals(listOf(100), callback.progress)
    }

    @Test
    fun urlFromAliyunWhenFlagIsOnElseAzure() {
        val image = BeitieImage("1", "1.png")
        assertEquals("http://127.0.0.1:$port/beitie/1.png", UrlBuilder.buildUrl(image, manager.config))
        ConfigRepository.aliyunFallbackState.value = true
        assertEquals("http://localhost:$port/beitie/1.png", UrlBuilder.buildUrl(image, manager.config))
        ConfigRepository.aliyunFallbackState.value = false
    }
}
