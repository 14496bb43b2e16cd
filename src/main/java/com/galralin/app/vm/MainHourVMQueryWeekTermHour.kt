/*
 * Fetches the current term's week hour record with a blocking GET on the shared OkExt client and
 * returns its data field. It returns null when offline, on a non-success status or on any
 * exception. The call is stored in OkExt.requestCache under the wrapper's tag while it runs and is
 * removed in finally. A completion handler cancels the call and drops the entry if the deferred is
 * cancelled. Every failure path completes the deferred with null and then notifies
 * OkExt.globalFailHandler when one is set.
 */
package com.galralin.app.vm

import com.blankj.utilcode.util.NetworkUtils
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.lxj.androidktx.okhttp.http
import com.lxj.androidktx.okhttp.OkExt
import com.galralin.app.base.BaseResponse
import com.galralin.app.entity.WeekTermHour

import java.io.File
import java.io.IOException

import kotlinx.coroutines.CompletableDeferred

internal suspend fun queryWeekTermHour(): WeekTermHour? {
    val wrapper = "employee/employeeWork/endTermBeginEndHour".http()
    val request = wrapper.buildGetRequest()
    val deferred: CompletableDeferred<BaseResponse<WeekTermHour>?> = CompletableDeferred()
    if (!NetworkUtils.isConnected()) {
        // 判断网络是否可用，不可用则返回错误
        deferred.complete(null)
        OkExt.globalFailHandler?.invoke(IOException("Network is not available!"))
    } else {
        // The tag goes on the request so the call can be matched to the same key used in
        // requestCache.
        val newRequest = request.newBuilder().tag(wrapper.tag()).build()
        val call = OkExt.okHttpClient.newCall(newRequest)
        OkExt.requestCache[wrapper.tag()] = call
        deferred.invokeOnCompletion {
            if (deferred.isCancelled) {
                OkExt.requestCache.remove(wrapper.tag())
                call.cancel()
            }
        }
        try {
            // execute blocks the current thread until the response arrives, so this suspend
            // function holds its thread while waiting.
            val response = call.execute()
            if (response.isSuccessful && response.body != null) {
                if (BaseResponse::class.java == String::class.java) {
                    deferred.complete(response.body!!.string() as BaseResponse<WeekTermHour>?)
                } else if (BaseResponse::class.java == File::class.java) {
                    val file = File(wrapper.savePath)
                    if (!file.exists()) {
                        file.createNewFile()
                    }
                    response.body!!.byteStream().copyTo(file.outputStream())
                    deferred.complete(file as BaseResponse<WeekTermHour>?)
                } else {
                    val json = response.body!!.string()
                    // Gson uses the app-wide date format, and accepts malformed JSON when
                    // lenientJson is set. The TypeToken keeps the WeekTermHour type argument that
                    // erasure would otherwise drop.
                    val builder = GsonBuilder().setDateFormat(OkExt.dateFormat)
                    if (OkExt.lenientJson) {
                        builder.setLenient()
                    }
                    deferred.complete(
                        builder.create().fromJson<BaseResponse<WeekTermHour>>(
                            json,
                            object : TypeToken<BaseResponse<WeekTermHour>>() {}.type
                        )
                    )
                }
            } else {
                // On a non-2xx status or a missing body the response is closed to free the
                // connection, and the handler gets null because there is no exception.
                response.close()
                deferred.complete(null)
                OkExt.globalFailHandler?.invoke(null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            deferred.complete(null)
            OkExt.globalFailHandler?.invoke(e)
        } finally {
            // 请求结束，移除缓存
            OkExt.requestCache.remove(wrapper.tag())
        }
    }
    // await returns at once because every branch above has already completed the deferred. A null
    // response or null data both yield null.
    return deferred.await()?.data
}
