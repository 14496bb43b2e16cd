/*
 * Fetches the work-hour detail for one id with a GET request and returns its data payload, or null
 * when offline, on a non-success response or on any exception. While the call runs it is kept in
 * OkExt.requestCache under the wrapper's tag, and the finally block removes it. A
 * LoadCancelHandler attached to the deferred cancels the call only if the deferred is cancelled.
 * Every failure is also reported to OkExt.globalFailHandler.
 */
package com.galralin.app.vm

import com.blankj.utilcode.util.NetworkUtils
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.lxj.androidktx.okhttp.OkExt
import com.lxj.androidktx.okhttp.http
import com.galralin.app.base.BaseResponse
import com.galralin.app.entity.HoursDetailEntity
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.CompletableDeferred
import okhttp3.Response

/**
 * Refers to the same class as LoadCancelHandler, so constructing it builds a LoadCancelHandler.
 */
typealias GetHourDetailCancelHandler = LoadCancelHandler

/**
 * Subclassing TypeToken keeps the generic argument BaseResponse<HoursDetailEntity> at runtime, so
 * Gson builds the entity instead of a raw map.
 */
class GetHourDetailTypeToken : TypeToken<BaseResponse<HoursDetailEntity>>()

suspend fun getHourDetail(id: Int): HoursDetailEntity? {
    val req = "employee/employeeWork/detail/$id".http()
    //构建okhttp请求
    val request = req.buildGetRequest()
    /**
     * Every path that reaches await below has already completed this deferred, so await returns at
     * once with the parsed response or null.
     */
    val deferred = CompletableDeferred<BaseResponse<HoursDetailEntity>?>()
    /**
     * The offline check runs before any call exists, so nothing is put into requestCache and the
     * fail handler gets a newly created IOException.
     */
    if (!NetworkUtils.isConnected()) {
        deferred.complete(null)
        OkExt.globalFailHandler?.invoke(IOException("Network is not available!"))
    } else {
        // The request is rebuilt with the wrapper's tag, so one key identifies the call both in
        // OkHttp and in requestCache.
        val call = OkExt.okHttpClient.newCall(request.newBuilder().tag(req.tag()).build())
        OkExt.requestCache.put(req.tag(), call)
        // This runs on any completion, but it only cancels the call and drops the cache entry when
        // the deferred was cancelled.
        deferred.invokeOnCompletion(GetHourDetailCancelHandler(deferred, req, call))
        try {
            // execute is synchronous, so this coroutine's thread waits here until the response or
            // an exception arrives.
            val response: Response = call.execute()
            if (response.isSuccessful && response.body!=null) {
                when (BaseResponse::class.java as Class<*>) {
                    String::class.java -> {
                        deferred.complete(response.body!!.string() as BaseResponse<HoursDetailEntity>)
                    }
                    File::class.java -> {
                        val file = File(req.savePath)
                        if (!file.exists()) {
                            file.createNewFile()
                        }
                        response.body!!.byteStream().copyTo(FileOutputStream(file))
                        deferred.complete(file as BaseResponse<HoursDetailEntity>)
                    }
                    else -> {
                        // Parses the body as JSON with OkExt's date format and optional lenient
                        // mode; string() reads the body fully and closes it.
                        deferred.complete(
                            GsonBuilder().setDateFormat(OkExt.dateFormat)
                                .apply {
                                    if (OkExt.lenientJson) setLenient()
                                }
                                .create()
                                .fromJson(response.body!!.string(), GetHourDetailTypeToken().type)
                        )
                    }
                }
            } else {
                // The body is never read on this path, so closing the response here releases it;
                // the fail handler gets null because there is no exception.
                response.close()
                deferred.complete(null)
                OkExt.globalFailHandler?.invoke(null)
            }
        } catch (e: Exception) {
            // This catches both transport errors from execute and Gson parse errors, turning each
            // into a null result.
            e.printStackTrace()
            deferred.complete(null)
            OkExt.globalFailHandler?.invoke(e)
        }finally {
            // This runs on every outcome, so a finished or failed call is never left in
            // requestCache.
            OkExt.requestCache.remove(req.tag())
        }
    }
    val response = deferred.await()
    return response?.data
}
