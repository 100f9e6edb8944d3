/*
 * Chooses the download address for an image from the config's two storage bases.
 */
package common

import app.download.ConfigRepository
import com.liren.shufa.data.BeitieImage
import com.liren.shufa.model.AzureConfig

object UrlBuilder {
    /** The storage base URL, Aliyun OSS or Azure as ConfigRepository decides, then the image's path. */
    fun buildUrl(image: BeitieImage, config: AzureConfig): String {
        val base = if (ConfigRepository.isAliyunOssEnabled()) config.aliyunOssUrl else config.azureUrl
        // Plain concatenation, so the base carries the slash: .../beitie/ plus 1.png gives
        // .../beitie/1.png.
        return base + image.path
    }
}
