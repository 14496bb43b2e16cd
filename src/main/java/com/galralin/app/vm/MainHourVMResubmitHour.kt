/*
 * Posts corrected work-hour rows for one term and week and reports whether the server accepted
 * them. The list, termId and weekNum go into a params map passed with the true flag. They then
 * take the same path as the query request: a blocking call on OkExt.okHttpClient, tracked in
 * requestCache under the wrapper tag until finished, and cancelled and removed if the deferred is
 * cancelled. Any failure completes with null after calling globalFailHandler. The result is true
 * only when a response was parsed and its success() is true.
 */
package com.galralin.app.vm

import com.blankj.utilcode.util.NetworkUtils
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.lxj.androidktx.core.toast
import com.lxj.androidktx.okhttp.http
import com.lxj.androidktx.okhttp.OkExt
import com.galralin.app.base.BaseResponse
import com.galralin.app.entity.SubmitHourEntity

import java.io.File
import java.io.IOException

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.resubmitHour(list: List<SubmitHourEntity>, termId: String, weekNum: Int):Boolean {
    val wrapper = "employee/info/submitHisManhour".http()
        .params(mapOf(Pair("detailVoList", list),Pair("termId",termId),Pair("weekNum",weekNum)), true)
    val request = wrapper.buildPostRequest()
    val deferred: CompletableDeferred<BaseResponse<Any>?> = CompletableDeferred()
    if (!NetworkUtils.isConnected()) {
        // 判断网络是否可用，不可用则返回错误
        deferred.complete(null)
        OkExt.globalFailHandler?.invoke(IOException("Network is not available!"))
    } else {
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
            val response = call.execute()
            if (response.isSuccessful && response.body != null) {
                if (BaseResponse::class.java == String::class.java) {
                    deferred.complete(response.body!!.string() as BaseResponse<Any>?)
                } else if (BaseResponse::class.java == File::class.java) {
                    val file = File(wrapper.savePath)
                    if (!file.exists()) {
                        file.createNewFile()
                    }
                    response.body!!.byteStream().copyTo(file.outputStream())
                    deferred.complete(file as BaseResponse<Any>?)
                } else {
                    val json = response.body!!.string()
                    val builder = GsonBuilder().setDateFormat(OkExt.dateFormat)
                    if (OkExt.lenientJson) {
                        builder.setLenient()
                    }
                    // The anonymous TypeToken fixes the target as BaseResponse<Any>, so the
                    // payload stays as Gson's generic maps and lists. Only success() and msg are
                    // read afterwards.
                    deferred.complete(
                        builder.create().fromJson<BaseResponse<Any>>(
                            json,
                            object : TypeToken<BaseResponse<Any>>() {}.type
                        )
                    )
                }
            } else {
                // Closing the unread response releases the connection, and completing with null
                // here makes the function return false.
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
    // 提交成功时提示服务端返回的消息
    val resultJson = deferred.await()
    if (resultJson != null) {
        // A parsed response whose success() is false returns false with no toast and no
        // globalFailHandler call.
        if(resultJson.success()){
            toast(resultJson.msg)
        }
        return resultJson.success()
    }else{
        return false
    }

}
