/*
 * Reports the app's current locale and whether it is traditional Chinese. That check runs once, on
 * first use, and is cached for the process.
 */
package app.download

import android.os.Build
import com.liren.shufa.App
import java.util.Locale

object LocaleHelper {
    val traditionalChineseTags = arrayOf("ZH-TW", "ZH-HK", "ZH_TW", "ZH_HK", "HANT")
    private val traditionalChinese by lazy {
        // A zh_TW locale prints as "zh_TW", which becomes "ZH_TW" when uppercased and matches a
        // listed tag.
        val tag = getCurrentLocale().toString().uppercase()
        traditionalChineseTags.any { tag.contains(it) }
    }
    private val isChinese by lazy {
        getCurrentLocale().language == "zh"
    }
    val isTraditionalChinese
        get() = traditionalChinese

    fun getCurrentLocale(): Locale {
        val config = App.context.resources.configuration
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On Android N and later the first entry of the locale list is the primary locale.
            config.locales.get(0)!!
        } else {
            config.locale!!
        }
    }
}
