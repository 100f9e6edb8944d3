/*
 * Thin fastjson2 wrappers parsing JSON text into one typed object, a typed list, or an untyped
 * JSONArray.
 */
package json

import com.alibaba.fastjson2.JSON
import com.alibaba.fastjson2.JSONArray

object JsonUtils {
    fun <T : Any> parseObject(clazz: Class<T>, json: String): T = JSON.parseObject(json, clazz)

    fun <T> parseList(clazz: Class<T>, json: String): List<T> = JSON.parseArray(json, clazz)

    fun parseArray(json: String): JSONArray = JSON.parseArray(json)
}
