// Stand-in for AndroidKTX's AndroidKTX entry object, written from the app's call sites.
package com.lxj.androidktx

import android.app.Application
import android.content.Context
import com.blankj.utilcode.util.Utils

object AndroidKTX {
    lateinit var context: Context
    var isDebug = false
    var tag = "AndroidKTX"

    fun init(app: Application, isDebug: Boolean, tag: String) {
        context = app
        this.isDebug = isDebug
        this.tag = tag
        // Blankj's utils are used by the app right after this call; their auto-init provider is not merged here.
        Utils.init(app)
    }
}
