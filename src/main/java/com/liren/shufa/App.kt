/*
 * Keeps the application context in App.context and initializes MMKV before anything reads either.
 */
package com.liren.shufa

import android.app.Application
import android.content.Context
import com.tencent.mmkv.MMKV

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        context = this
        MMKV.initialize(this)
    }

    companion object {
        lateinit var context: Context
    }
}
