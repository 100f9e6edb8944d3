// Stand-in for MMKV (com.tencent:mmkv), whose native libraries cannot load on the JVM: the same
// calls, backed by the app's SharedPreferences.
package com.tencent.mmkv

import android.content.Context

class MMKV private constructor() {
    private val prefs get() = context.getSharedPreferences("mmkv", Context.MODE_PRIVATE)

    fun getString(key: String, defaultValue: String?): String? = prefs.getString(key, defaultValue)

    fun encode(key: String, value: String?): Boolean = prefs.edit().putString(key, value).commit()

    companion object {
        private lateinit var context: Context

        @JvmStatic
        fun initialize(context: Context) {
            this.context = context
        }

        @JvmStatic
        fun defaultMMKV() = MMKV()
    }
}
