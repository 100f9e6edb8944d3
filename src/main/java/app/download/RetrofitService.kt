/*
 * One Retrofit client with fastjson2 conversion backs two interfaces: RestConfig for the config
 * endpoints and FileService for files and sign-in. Everything is built lazily on first use, and
 * baseUrl is read only then, so it must be set before retrofit, restConfig or service is touched;
 * later changes are ignored.
 */
package app.download

import com.alibaba.fastjson2.support.retrofit.Retrofit2ConverterFactory
import com.liren.shufa.App
import com.liren.shufa.R
import com.liren.shufa.data.VipPackage
import com.liren.shufa.model.AzureConfig
import com.liren.shufa.util.AppRecommendItem
import com.liren.shufa.util.ArticleSection
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

object RetrofitService {
    /**
     * Needs App.onCreate to have set App.context before this object is first used.
     */
    var baseUrl: String = App.context.getString(R.string.base_url)

    val retrofit: Retrofit by lazy {
        Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(Retrofit2ConverterFactory()).build()
    }
    val restConfig: RestConfig by lazy { retrofit.create(RestConfig::class.java) }
    val service: FileService by lazy { retrofit.create(FileService::class.java) }

    interface RestConfig {
        @GET("api/config")
        suspend fun getAzureConfig(): AzureConfig

        @GET("api/vip_packages")
        suspend fun getVipPackages(): List<VipPackage>

        @GET("api/constraint")
        suspend fun getConstraints(): Map<String, Int>

        @GET("api/articles")
        suspend fun getArticles(): List<ArticleSection>

        @GET("api/apps")
        suspend fun getApps(): List<AppRecommendItem>
    }

    interface FileService {
        /**
         * encoded = true keeps slashes, so zmf/articles.json fetches that nested path, not one
         * escaped segment.
         */
        @GET("{fileName}")
        suspend fun getFile(@Path("fileName", encoded = true) fileName: String): ResponseBody

        @FormUrlEncoded
        @POST("login/password")
        suspend fun loginByPassword(
            @Field("phone") phone: String,
            @Field("password") password: String,
            @Field("version") version: String
        ): Any

        @FormUrlEncoded
        @POST("login")
        suspend fun login(@Field("cause") cause: String?, @Field("version") version: String): Any
    }
}
