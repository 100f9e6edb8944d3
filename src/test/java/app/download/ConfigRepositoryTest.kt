/*
 * Checks ConfigRepository against a MockWebServer: loaders try the config service and, when it
 * gives no usable answer, JSON files fetched through the file service, while the Aliyun flag
 * depends on how the config was obtained. Answers put in responses override files from
 * stubs/server/data, and reset() clears them together with the repository's shared state.
 */
package app.download

import com.liren.shufa.model.AzureConfig
import core.AppSettings
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap

@RunWith(RobolectricTestRunner::class)
class ConfigRepositoryTest {
    companion object {
        // RetrofitService's server here: responses, else the stand-in's data folder, else 404.
        val responses = ConcurrentHashMap<String, MockResponse>()
        lateinit var last: RecordedRequest
        val server = MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    last = request
                    val file = File("stubs/server/data" + request.path)
                    return responses[request.path]
                        ?: if (file.isFile) MockResponse().setBody(file.readText()) else MockResponse().setResponseCode(404)
                }
            }
            // Runs once when the class loads and works only if RetrofitService.retrofit is not yet
            // built in this sandbox, since the lazy reads baseUrl once; url() also starts the
            // server.
            RetrofitService.baseUrl = url("/").toString()
        }
    }

    private val repo = ConfigRepository

    private fun serve(path: String, body: String) = responses.put(path, MockResponse().setBody(body))

    @After
    fun reset() {
        responses.clear()
        // The flag and settings live in singletons, so they would leak between tests; the config
        // test also calls reset() between its steps.
        repo.aliyunFallbackState.value = false
        AppSettings.azureConfig = null
    }

    @Test
    fun azureConfigFromServiceElseFromFileWithAliyunFlag() = runBlocking {
        assertEquals("http://127.0.0.1:8080/beitie/", repo.loadAzureConfig().azureUrl)
        assertFalse(repo.isAliyunOssEnabled())
        // A 503 from the config service turns Aliyun on.
        responses["/api/config"] = MockResponse().setStatus("HTTP/1.1 503 Connection reset")
        repo.loadAzureConfig()
        assertTrue(repo.isAliyunOssEnabled())
        reset()
        // With /api/config unanswered, a config file whose failAutoAliyunOss is true also turns it
        // on.
        serve("/zmf/config.json", """{"failAutoAliyunOss":true}""")
        repo.loadAzureConfig()
        assertTrue(repo.isAliyunOssEnabled())
        reset()
        // A remote config leaves the flag as it was.
        serve("/api/config", """{"azureUrl":"remote","failAutoAliyunOss":true}""")
        assertEquals("remote", repo.loadAzureConfig().azureUrl)
        assertFalse(repo.isAliyunOssEnabled())
    }

    @Test
    fun aliyunFromSettingsWhenFlagIsOff() {
        assertFalse(repo.isAliyunOssEnabled())
        // With the flag off, the useAliyunOss of the config in AppSettings decides.
        AppSettings.azureConfig = AzureConfig().apply { useAliyunOss = true }
        assertTrue(repo.isAliyunOssEnabled())
    }

    @Test
    fun listsFromServiceElseFromFiles() = runBlocking {
        // Three empty objects give three packages, so entries need no fields.
        serve("/api/vip_packages", "[{},{},{}]")
        assertEquals(3, repo.loadVipPackages().size)
        assertEquals(File("stubs/server/data/zmf/articles.json").readText(), repo.fetchRemoteText("zmf/articles.json"))
        assertEquals(2, repo.loadArticleSections().size)
        assertEquals(2, repo.loadAppRecommendItems().size)
        // Without a served /api/constraint the values come from the constraint file; a served
        // answer replaces them.
        assertEquals(mapOf("freeDownloads" to 10, "maxFavorites" to 50), repo.loadConstraints())
        serve("/api/constraint", """{"a":1}""")
        assertEquals(mapOf("a" to 1), repo.loadConstraints())
    }

    @Test(expected = NumberFormatException::class)
    fun constraintThatIsNoIntegerThrows() = runBlocking<Unit> {
        // Fallback values must be whole numbers: 1.5 throws NumberFormatException rather than
        // being rounded.
        serve("/zmf/constraint.json", """{"a":1.5}""")
        repo.loadConstraints()
    }

    @Test
    fun passwordLoginSendsSavedPhoneElseLoginSendsCause() = runBlocking {
        serve("/login", "{}")
        serve("/login/password", "{}")
        repo.loginUser("token")
        assertEquals("cause=token&version=赵孟頫 v1.10", URLDecoder.decode(last.body.readUtf8(), "UTF-8"))
        // A saved Password type switches to /login/password with the saved password; no phone is
        // saved, so phone is empty.
        AppSettings.mmkv.encode("loginType", "Password")
        AppSettings.mmkv.encode("userItem_Password", "pw")
        repo.loginUser(null)
        assertEquals("phone=&password=pw&version=赵孟頫 v1.10", URLDecoder.decode(last.body.readUtf8(), "UTF-8"))
    }
}
