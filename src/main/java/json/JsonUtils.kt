package json

import com.alibaba.fastjson2.JSON
import com.alibaba.fastjson2.JSONArray

object JsonUtils {
    fun parseObject(clazz: Class<*>, json: String): Any? = JSON.parseObject(json, clazz)

    fun <T> parseList(clazz: Class<T>, json: String): List<T> = JSON.parseArray(json, clazz)

    fun parseArray(json: String): JSONArray = JSON.parseArray(json)
}
