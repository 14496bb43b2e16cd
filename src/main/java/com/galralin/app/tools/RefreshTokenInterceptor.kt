/*
 * Adds the stored token to each request and inspects each reply as a BaseResponse JSON envelope.
 * The body is buffered and read from a copy of the buffer, so the returned response still carries
 * the whole body for the caller. The envelope's code decides between forcing a fresh login and
 * showing an error toast.
 */
package com.galralin.app.tools

import android.content.Intent
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.lxj.androidktx.AndroidKTX
import com.galralin.app.base.BaseResponse
import com.galralin.app.ui.activity.LoginActivity
import com.galralin.app.vm.UserHelper
import java.io.IOException
import java.nio.charset.Charset
import okhttp3.Interceptor
import okhttp3.Response

class RefreshTokenInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // Offline only shows a toast; the request still goes ahead.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort("没有网络链接")
        }
        var request = chain.request()
        // The raw token is the header value. addHeader appends rather than replaces, and with no
        // token the request is sent unchanged.
        val token = UserHelper.getToken()
        if (token != null) {
            request = request.newBuilder().addHeader("Authorization", token).build()
        }
        val response = chain.proceed(request)
        val source = response.body?.source()
        source?.request(Long.MAX_VALUE) // Buffer the entire body.
        val buffer = source?.buffer()
        // Reading the copy leaves the original buffer unconsumed for whoever reads the body next.
        val clone = buffer?.clone()
        // Decoded as UTF-8 whatever charset the response declares; a response without a body
        // yields null.
        val body = clone?.readString(Charset.forName("UTF-8"))
        // The export returns a file rather than JSON, so a parse failure there yields null instead
        // of throwing; on other paths a body that is not JSON yields null too.
        val baseResponse = when (response.request.url.toUrl().path) {
            "/employee/info/employeeManhourExport" -> {
                try {
                    body?.let {
                        // Dates in the envelope are parsed as "yyyy-MM-dd HH:mm:ss".
                        GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson<BaseResponse<Any>>(
                            it,
                            object : TypeToken<BaseResponse<Any>>() {}.type
                        )
                    }
                } catch (e: Exception) {
                    null
                }
            }
            else -> try {
                body?.let {
                    GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson<BaseResponse<Any>>(
                        it,
                        object : TypeToken<BaseResponse<Any>>() {}.type
                    )
                }
            } catch (e: Exception) {
                null
            }
        }


        // A 401 in the JSON body logs out, closes every activity and opens login in a new task;
        // the response is still returned. A successful export that is not JSON is the file itself.
        if (baseResponse?.code == 401) {
            UserHelper.logOut()
            ActivityUtils.finishAllActivities()
            val context = AndroidKTX.context
            val intent = Intent(context, LoginActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } else if (baseResponse?.code != 200 && !(baseResponse == null && response.isSuccessful && response.request.url.toUrl().path == "/employee/info/employeeManhourExport")) {
            // Keeps a failure while building the message from throwing out of the interceptor; the
            // generic text is shown instead.
            try {
                if (baseResponse == null) {
                    ToastUtils.showShort("Network connection failed, please check your network or try again later (${response.code})")
                } else {
                    ToastUtils.showShort(baseResponse.msg
                        ?: "Network connection failed, please check your network or try again later (${response.code})")
                }
            } catch (e: Exception) {
                ToastUtils.showShort("Network connection failed, please check your network or try again later (${response.code})")
            }
        }

        // Every branch returns the original response, so callers still see 401 replies and error
        // bodies.
        return response

    }
}
