/*
 * Loads remote configuration, VIP packages, constraints, articles and recommended apps, and logs
 * the user in. Each loader first asks the REST config service. If that call throws, it fetches a
 * JSON file with the same data by name through the fallback service and parses it. Failures in the
 * fallback path are not caught and reach the caller. The Azure loader also records in
 * aliyunFallbackState whether to switch to Aliyun OSS, and isAliyunOssEnabled reads that state.
 */
package app.download

import androidx.compose.runtime.mutableStateOf
import com.liren.shufa.data.VipPackage
import com.liren.shufa.model.AzureConfig
import com.liren.shufa.util.AppRecommendItem
import com.liren.shufa.util.ArticleSection
import core.AccountPrefs
import core.AppSettings
import core.LoginType
import core.UserManager
import json.JsonUtils

object ConfigRepository {
    private val retrofit by lazy { RetrofitService.retrofit }
    private val remoteService by lazy { RetrofitService.restConfig }
    private val fallbackService by lazy { RetrofitService.service }
    /**
     * Compose state, so composables that read it recompose when it changes. Only the fallback path
     * of loadAzureConfig writes it, so after a successful remote call it keeps its earlier value.
     */
    val aliyunFallbackState = mutableStateOf(false)

    suspend fun loadAzureConfig(): AzureConfig {
        return try {
            remoteService.getAzureConfig()
        } catch (e: Exception) {
            e.printStackTrace()
            val json = fetchRemoteText("zmf/config.json")
            val config = JsonUtils.parseObject(AzureConfig::class.java, json)
            // The message check is case-sensitive: "Connection reset" matches and "RESET" does
            // not.
            val cause = e.message
            // A reset connection or the config's own flag switches to Aliyun OSS
            val resetOrFail = (cause != null && cause.contains("reset", ignoreCase = false)) || config.failAutoAliyunOss
            // Written as false when neither condition holds, which clears a true left by an
            // earlier fallback.
            aliyunFallbackState.value = resetOrFail
            config
        }
    }

    suspend fun loadVipPackages(): List<VipPackage> {
        return try {
            remoteService.getVipPackages()
        } catch (e: Exception) {
            e.printStackTrace()
            val json = fetchRemoteText("zmf/vip_packages.json")
            JsonUtils.parseList(VipPackage::class.java, json)
        }
    }

    suspend fun loadConstraints(): Map<String, Int> {
        return try {
            remoteService.getConstraints()
        } catch (e: Exception) {
            // Unlike the other loaders, this one does not print the remote exception.
            val json = fetchRemoteText("zmf/constraint.json")
            val dataMap = JsonUtils.parseObject(Map::class.java, json)
            val result = HashMap<String, Int>()
            dataMap.keys.forEach { key ->
                result[key.toString()] = dataMap[key].toString().toInt()
            }
            result
        }
    }

    suspend fun loadArticleSections(): List<ArticleSection> {
        return try {
            remoteService.getArticles()
        } catch (e: Exception) {
            e.printStackTrace()
            val json = fetchRemoteText("zmf/articles.json")
            JsonUtils.parseList(ArticleSection::class.java, json)
        }
    }

    suspend fun loadAppRecommendItems(): List<AppRecommendItem> {
        return try {
            remoteService.getApps()
        } catch (e: Exception) {
            e.printStackTrace()
            val json = fetchRemoteText("config/apps.json")
            JsonUtils.parseList(AppRecommendItem::class.java, json)
        }
    }

    suspend fun loginUser(cause: String?): Any {
        // Password login sends the stored phone (empty when unset) and the saved password. Any
        // other login type calls login with cause as its first argument. Both calls send the same
        // fixed client label.
        return if (UserManager.loginType() === LoginType.Password) {
            fallbackService.loginByPassword(
                AppSettings.mmkv.getString("userItem_PasswordPhone", "")!!,
                AccountPrefs.password,
                "赵孟頫 v1.10"
            )
        } else {
            fallbackService.login(cause, "赵孟頫 v1.10")
        }
    }

    suspend fun fetchRemoteText(fileName: String): String {
        // Reads the whole response body into a string.
        return fallbackService.getFile(fileName).string()
    }

    fun isAliyunOssEnabled(): Boolean {
        // A fallback decision from loadAzureConfig takes priority. Otherwise the stored config
        // decides, and a missing config counts as disabled.
        if (aliyunFallbackState.value) return true
        return AppSettings.azureConfig?.useAliyunOss == true
    }
}
