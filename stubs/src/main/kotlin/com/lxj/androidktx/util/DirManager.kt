// Stand-in for AndroidKTX's DirManager: the app's folders under its files dir.
package com.lxj.androidktx.util

import com.lxj.androidktx.AndroidKTX
import java.io.File

object DirManager {
    private fun dir(name: String): String = File(AndroidKTX.context.filesDir, name).apply { mkdirs() }.absolutePath

    val downloadDir: String get() = dir("download")

    fun getCacheDir(): String = dir("cache")

    fun init() {
        downloadDir
        getCacheDir()
    }
}
