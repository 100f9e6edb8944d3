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
        // The server RetrofitService uses in this sandbox: a path answers from responses, else from
        // the stand-in's data folder, else 404.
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
            RetrofitService.baseUrl = url("/").toString()
        }
    }

    private fun serve(path: String, body: String) = responses.put(path, MockResponse().setBody(body))

    @After
    fun reset() {
        responses.clear()
        ConfigRepository.aliyunFallbackState.value = false
        AppSettings.azureConfig = null
    }

    @Test
    fun azureConfigFromServiceLeavesAliyunFlag() = runBlocking {
        serve("/api/config", """{"azureUrl":"remote","failAutoAliyunOss":true}""")
        assertEquals("remote", ConfigRepository.loadAzureConfig().azureUrl)
        assertFalse(ConfigRepository.isAliyunOssEnabled())
    }

    @Test
    fun azureConfigFallbackSetsAliyunFlagOnResetOrFileFlag() = runBlocking {
        assertEquals("http://127.0.0.1:8080/beitie/", ConfigRepository.loadAzureConfig().azureUrl)
        assertFalse(ConfigRepository.isAliyunOssEnabled())
        responses["/api/config"] = MockResponse().setStatus("HTTP/1.1 503 Connection reset")
        ConfigRepository.loadAzureConfig()
        assertTrue(ConfigRepository.isAliyunOssEnabled())
        reset()
        serve("/zmf/config.json", """{"failAutoAliyunOss":true}""")
        ConfigRepository.loadAzureConfig()
        assertTrue(ConfigRepository.isAliyunOssEnabled())
    }

    @Test
    fun aliyunFromSettingsWhenFlagIsOff() {
        assertFalse(ConfigRepository.isAliyunOssEnabled())
        AppSettings.azureConfig = AzureConfig().apply { useAliyunOss = true }
        assertTrue(ConfigRepository.isAliyunOssEnabled())
    }

    @Test
    fun listsFromServiceElseFromFiles() = runBlocking {
        serve("/api/vip_packages", "[{},{},{}]")
        assertEquals(3, ConfigRepository.loadVipPackages().size)
        assertEquals(2, ConfigRepository.loadArticleSections().size)
        assertEquals(2, ConfigRepository.loadAppRecommendItems().size)
        assertEquals(mapOf("freeDownloads" to 10, "maxFavorites" to 50), ConfigRepository.loadConstraints())
        serve("/api/constraint", """{"a":1}""")
        assertEquals(mapOf("a" to 1), ConfigRepository.loadConstraints())
    }

    @Test(expected = NumberFormatException::class)
    fun constraintThatIsNoIntegerThrows() = runBlocking<Unit> {
        serve("/zmf/constraint.json", """{"a":1.5}""")
        ConfigRepository.loadConstraints()
    }

    @Test
    fun fetchesWholeFile() = runBlocking {
        assertEquals(File("stubs/server/data/zmf/articles.json").readText(), ConfigRepository.fetchRemoteText("zmf/articles.json"))
    }

    @Test
    fun passwordLoginSendsSavedPhoneElseLoginSendsCause() = runBlocking {
        serve("/login", "{}")
        serve("/login/password", "{}")
        ConfigRepository.loginUser("token")
        assertEquals("/login", last.path)
        assertEquals("cause=token&version=赵孟頫 v1.10", URLDecoder.decode(last.body.readUtf8(), "UTF-8"))
        AppSettings.mmkv.encode("loginType", "Password")
        AppSettings.mmkv.encode("userItem_Password", "pw")
        ConfigRepository.loginUser(null)
        assertEquals("/login/password", last.path)
        assertEquals("phone=&password=pw&version=赵孟頫 v1.10", URLDecoder.decode(last.body.readUtf8(), "UTF-8"))
    }
}
