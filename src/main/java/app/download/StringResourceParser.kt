package app.download

import com.liren.shufa.App
import java.util.regex.Pattern

object StringResourceParser {
    fun parseStringResources(resId: Int): HashMap<String, String> {
        val xml = AssetExtractor.readRawResource(App.context, resId)
        // Non-greedy groups with optional quotes: <string name="a">"x"</string> gives key a and
        // value x. Entries that span lines do not match.
        val pattern1 = Regex("<string name=\"(.*?)\">\"?(.*?)\"?</string>")
        val pattern2 = Regex("<font.*?>\"?(.*?)\"?</font>")
        val result = HashMap<String, String>()

        pattern1.findAll(xml).forEach { match ->
            val groups = match.groupValues
            val key = groups[1]
            val rawValue = groups[2]
            // Keeps only the first font element's inner text; if the font pattern does not match,
            // the raw value is kept.
            if (rawValue.contains("<font")) {
                val fontMatchResult = pattern2.find(rawValue)
                val fontText = fontMatchResult?.groupValues?.get(1) ?: rawValue
                result[key] = fontText
            } else {
                result[key] = rawValue
            }
        }
        return result
    }

    val firstPattern by lazy {
        Regex("<string name=\"(.*?)\">\"?(.*?)\"?</string>")
    }
    val secondPattern by lazy {
        Pattern.compile("<font.*?>\"?(.*?)\"?</font>")
    }
}
