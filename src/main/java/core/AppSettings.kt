/*
 * Settings read from the default MMKV store, opened lazily after App has initialized MMKV;
 * azureConfig lives only in memory.
 */
package core

import com.liren.shufa.model.AzureConfig
import com.tencent.mmkv.MMKV

object AppSettings {
    val mmkv: MMKV by lazy { MMKV.defaultMMKV() }
    var azureConfig: AzureConfig? = null
}

object AccountPrefs {
    val password: String
        get() = AppSettings.mmkv.getString("userItem_Password", "")!!
}

/**
 * Stored by name; an unknown stored name makes valueOf throw IllegalArgumentException.
 */
enum class LoginType { Password }

object UserManager {
    /** The saved login type, or null when none is saved. */
    fun loginType(): LoginType? = AppSettings.mmkv.getString("loginType", null)?.let { LoginType.valueOf(it) }
}
