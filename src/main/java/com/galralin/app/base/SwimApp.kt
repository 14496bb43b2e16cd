/*
 * Sets up app-wide services once at process start: library init, toast styling, English as the
 * default language when none has been applied yet, and the shared HTTP client's base URL, device
 * headers and token-refresh interceptor. The steps run in order after super.onCreate, so the
 * Locale header is read only after the language step has run.
 */
package com.galralin.app.base

import android.graphics.Color
import android.view.Gravity
import androidx.multidex.MultiDexApplication
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.lxj.androidktx.AndroidKTX
import com.lxj.androidktx.okhttp.OkExt
import com.lxj.androidktx.util.DirManager
import com.galralin.app.R
import com.galralin.app.tools.RefreshTokenInterceptor
import java.util.Locale

class SwimApp : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()
        AndroidKTX.init(this, false, "SwimApp")
        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
            .setBgResource(R.drawable.bg_toast)
            .setTextColor(Color.parseColor("#FFFFFF")).setTextSize(14)
        // English is forced only when no language has been applied before, so an earlier choice is
        // kept across restarts.
        if (!LanguageUtils.isAppliedLanguage()) LanguageUtils.applyLanguage(Locale.ENGLISH)

        ActivityUtils.addActivityLifecycleCallbacks(object :
            Utils.ActivityLifecycleCallbacks() {
        })
        // A swim.baseUrl system property, when set, replaces the built-in server address.
        OkExt.baseUrl("okhttp", System.getProperty("swim.baseUrl") ?: "http://203.0.113.10:8899/")
            .headers(
                Pair("Platform", "Android"),
                Pair("Locale", LanguageUtils.getAppContextLanguage().language),
                Pair(
                    "phone_system",
                    DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel() + " Android " + DeviceUtils.getSDKVersionName()
                ),
                Pair("machine_code", DeviceUtils.getUniqueDeviceId()),
                Pair("systemLocale", LanguageUtils.getSystemLanguage().language)
            )
            .interceptors(RefreshTokenInterceptor())
            // global request failures are ignored
            .setGlobalFailHandler { }
        // Library log output is switched off for the whole app.
        LogUtils.getConfig().setLogSwitch(false)
        DirManager.init()//初始化文件目录
    }
}
