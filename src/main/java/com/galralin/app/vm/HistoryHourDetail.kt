/*
 * Fetches the historical man-hour detail list for a termId and weekNum with a GET request and
 * returns the list, or null when offline, on a non-success response or on any exception. The call
 * is stored in OkExt.requestCache under the wrapper's tag while it runs and removed in finally. An
 * inline completion callback cancels the call if the deferred is cancelled. Failures go to
 * OkExt.globalFailHandler, with null passed for a non-success status.
 */
package com.galralin.app.vm

import com.blankj.utilcode.util.NetworkUtils
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.lxj.androidktx.okhttp.OkExt
import com.lxj.androidktx.okhttp.http
import com.galralin.app.base.BaseResponse
import com.galralin.app.entity.HistoryHourEntity
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.CompletableDeferred
import okhttp3.Response

suspend fun historyHourDetail(termId: String, weekNum: Int): List<HistoryHourEntity>? {
    // Both values go into the wrapper's params, which buildGetRequest then uses when it creates
    // the request.
    val req = "employee/info/selectEmployeeHisManhourDetailList".http().params(mapOf("termId" to termId, "weekNum" to weekNum))
    //构建okhttp请求
    val request = req.buildGetRequest()
    val deferred = CompletableDeferred<BaseResponse<List<HistoryHourEntity>>?>()
    if (!NetworkUtils.isConnected()) {
        deferred.complete(null)
        OkExt.globalFailHandler?.invoke(IOException("Network is not available!"))
    } else {
        // Tagging the rebuilt request with req.tag() ties the OkHttp call to the same key used in
        // requestCache.
        val call = OkExt.okHttpClient.newCall(request.newBuilder().tag(req.tag()).build())
        OkExt.requestCache.put(req.tag(), call)
        // This has the same logic as LoadCancelHandler: on normal completion it does nothing, and
        // on cancellation it removes the cache entry and aborts the call.
        deferred.invokeOnCompletion {
            if (deferred.isCancelled) {
                OkExt.requestCache.remove(req.tag())
                call.cancel()
            }
        }
        try {
            // The synchronous execute waits on the current thread; an IOException from it is
            // caught below.
            val response: Response = call.execute()
            if (response.isSuccessful && response.body!=null) {
                when (BaseResponse::class.java as Class<*>) {
                    String::class.java -> {
                        deferred.complete(response.body!!.string() as BaseResponse<List<HistoryHourEntity>>)
                    }
                    File::class.java -> {
                        val file = File(req.savePath)
                        if (!file.exists()) {
                            file.createNewFile()
                        }
                        response.body!!.byteStream().copyTo(FileOutputStream(file))
                        deferred.complete(file as BaseResponse<List<HistoryHourEntity>>)
                    }
                    else -> {
                        // string() consumes and closes the body, and a null or empty JSON result
                        // completes the deferred with null.
                        deferred.complete(
                            GsonBuilder().setDateFormat(OkExt.dateFormat)
                                .apply {
                                    if (OkExt.lenientJson) setLenient()
                                }
                                .create()
                                .fromJson(response.body!!.string(), object : TypeToken<BaseResponse<List<HistoryHourEntity>>>(){}.type)
                        )
                    }
                }
            } else {
                // The unread body is released by close(), and the fail handler receives null
                // because no exception exists.
                response.close()
                deferred.complete(null)
                OkExt.globalFailHandler?.invoke(null)
            }
        } catch (e: Exception) {
            // Any parse or network exception ends here with a null result and a report to the fail
            // handler.
            e.printStackTrace()
            deferred.complete(null)
            OkExt.globalFailHandler?.invoke(e)
        }finally {
            // This removes the tag on success, failure and exception alike.
            OkExt.requestCache.remove(req.tag())
        }
    }
    val response = deferred.await()
    return response?.data
}
