/*
 * Reads the whole stream as UTF-8 text, then closes it.
 */
package util

import java.io.InputStream

object StreamUtils {
    fun readText(input: InputStream): String = input.bufferedReader().use { it.readText() }
}
