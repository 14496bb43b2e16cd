/*
 * Fetches a class schedule from employee/mainpage/todayClassSchedule as a list of
 * ClassDetailEntity. Optional filters go into the GET parameters only when they differ from their
 * sentinels. The call runs synchronously while it is registered in OkExt.requestCache, and its
 * body is parsed with Gson into a BaseResponse. Any failure tells OkExt.globalFailHandler and
 * yields null.
 */
package com.galralin.app.vm

import com.blankj.utilcode.util.NetworkUtils
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.lxj.androidktx.okhttp.OkExt
import com.lxj.androidktx.okhttp.http
import com.galralin.app.base.BaseResponse
import com.galralin.app.entity.ClassDetailEntity
import java.io.IOException
import kotlinx.coroutines.CompletableDeferred

/**
 * An empty string or -1 means the filter is not sent; termId has no sentinel and is always sent,
 * even when empty.
 */
suspend fun todayShiftRequest(termId: String, weekDays: String, timeFrame: Int, weekNum: Int,campusId: String): List<ClassDetailEntity>?
{
    val params = hashMapOf<String, Any>()
    params["termId"] = termId
    // For example, weekDays "", timeFrame 2, weekNum -1 and campusId "c1" send only termId,
    // timeFrame=2 and campusId=c1.
    if (weekDays.isNotEmpty()) {
        params["weekDays"] = weekDays
    }
    if (timeFrame != -1) {
        params["timeFrame"] = timeFrame
    }
    if (weekNum != -1) {
        params["weekNum"] = weekNum
    }
    if (campusId.isNotEmpty()) {
        params["campusId"] = campusId
    }
    val wrapper = "employee/mainpage/todayClassSchedule".http().params(params)
    // 将请求对象封装到 deferred 对象中
    val request = wrapper.buildGetRequest()
    val deferred = CompletableDeferred<BaseResponse<List<ClassDetailEntity>>?>()
    if (!NetworkUtils.isConnected()) {
        deferred.complete(null)
        OkExt.globalFailHandler?.invoke(IOException("Network is not available!"))
    } else {
        // 首先发起一个请求, 去执行网络请求
        val call = OkExt.okHttpClient.newCall(request.newBuilder().tag(wrapper.tag()).build())
        OkExt.requestCache[wrapper.tag()] =call
        // 如果被取消，则移除缓存并取消当前 call
        deferred.invokeOnCompletion {
            if (deferred.isCancelled) {
                OkExt.requestCache.remove(wrapper.tag())
                call.cancel()
            }
        }
        // 执行请求，并处理http相关内容
        try {
            // execute() blocks until the server answers, so the deferred is already complete when
            // await runs below.
            val response = call.execute()
            if (response.isSuccessful && response.body != null) {
                val content = response.body!!.string()
                val data = GsonBuilder()
                    .setDateFormat(OkExt.dateFormat)
                    .run { if (OkExt.lenientJson) this.setLenient() else this }
                    .create().fromJson<BaseResponse<List<ClassDetailEntity>>>(
                        content,
                        object : TypeToken<BaseResponse<List<ClassDetailEntity>>>() {}.type
                    )
                deferred.complete(data)
            } else {
                // An unsuccessful or bodiless response is closed without being read, and the
                // handler gets null rather than an exception.
                response.close()
                deferred.complete(null)
                OkExt.globalFailHandler?.invoke(null)
            }
        } catch (e: Exception) {
            // Network and JSON parse errors both land here and become null.
            e.printStackTrace()
            deferred.complete(null)
            OkExt.globalFailHandler?.invoke(e)
        } finally {
            // The cache entry is removed on every path, so a finished call is never left under its
            // tag.
            OkExt.requestCache.remove(wrapper.tag())
        }
    }
    // This is null when offline, on an HTTP failure or exception, and also when the parsed
    // response carries no data.
    return deferred.await()?.data
}
