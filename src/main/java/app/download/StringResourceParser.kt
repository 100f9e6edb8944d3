/*
 * Pulls name/value pairs out of raw string-resource XML text with regular expressions. It strips
 * one pair of surrounding quotes from each value, and for values holding a font tag it keeps only
 * the text inside the tag.
 */
package app.download

import com.liren.shufa.App
import java.util.regex.Pattern

object StringResourceParser {
    fun parseStringResources(resId: Int): HashMap<String, String> {
        // An unreadable resource gives empty text and therefore an empty map.
        val xml = AssetExtractor.readRawResource(App.context, resId)
        // Example: <string name="hi">"Hello"</string> gives hi → Hello. Because . does not match
        // line breaks, a value spread over several lines is not found.
        val stringRegex = Regex("<string name=\"(.*?)\">\"?(.*?)\"?</string>")
        val fontRegex = Regex("<font.*?>\"?(.*?)\"?</font>")
        val result = HashMap<String, String>()

        stringRegex.findAll(xml).forEach { match ->
            val groups = match.groupValues
            val key = groups[1]
            val rawValue = groups[2]
            // <font color="red">Red</font> yields Red. If no complete font element matches, the
            // raw value is kept. A repeated name keeps its last value.
            if (rawValue.contains("<font")) {
                val fontMatchResult = fontRegex.find(rawValue)
                val fontText = fontMatchResult?.groupValues?.get(1) ?: rawValue
                result[key] = fontText
            } else {
                result[key] = rawValue
            }
        }
        return result
    }

    val stringPattern by lazy {
        Regex("<string name=\"(.*?)\">\"?(.*?)\"?</string>")
    }
    val fontPattern by lazy {
        Pattern.compile("<font.*?>\"?(.*?)\"?</font>")
    }
}
