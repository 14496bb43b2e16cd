// Stand-in for AndroidKTX's OkHttp DSL (OkExt, RequestWrapper, http(), get/post, HttpCallback), written from the app's call sites.
package com.lxj.androidktx.okhttp

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import okhttp3.Call
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File
import java.io.IOException
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap

object OkExt {
    var baseUrl = ""
    val headers = LinkedHashMap<String, String>()
    var dateFormat = "yyyy-MM-dd HH:mm:ss"
    var lenientJson = false
    val requestCache: MutableMap<Any, Call> = ConcurrentHashMap()
    private var failHandler: ((Exception?) -> Unit)? = null
    val globalFailHandler: ((Exception?) -> Unit)? get() = failHandler
    var okHttpClient: OkHttpClient = client(emptyList())
        private set

    private fun client(extra: List<Interceptor>) = OkHttpClient.Builder()
        .addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().apply { OkExt.headers.forEach { (k, v) -> header(k, v) } }.build())
        }
        .apply { extra.forEach { addInterceptor(it) } }
        .build()

    fun baseUrl(tag: String, url: String) = apply { baseUrl = url }
    fun headers(vararg pairs: Pair<String, String>) = apply { headers.putAll(pairs) }
    fun interceptors(vararg list: Interceptor) = apply { okHttpClient = client(list.toList()) }
    fun setGlobalFailHandler(handler: (Exception?) -> Unit) = apply { failHandler = handler }

    fun gson(): Gson = GsonBuilder().setDateFormat(dateFormat).apply { if (lenientJson) setLenient() }.create()
}

interface HttpCallback<T> {
    fun onSuccess(data: T)
    fun onFail(error: IOException) {}
}

fun String.http(baseUrl: String = OkExt.baseUrl) = RequestWrapper(this, baseUrl)
fun http(path: String) = path.http()

class RequestWrapper(val url: String, val baseUrl: String = OkExt.baseUrl) {
    val params = LinkedHashMap<String, Any?>()
    /** An object sent as the whole JSON body. */
    var body: Any? = null
    /** Send [params] (or [body]) as a JSON body on POST. */
    var jsonBody = false
    var savePath = ""
    private val tag = "$url#${System.identityHashCode(this)}"

    fun params(vararg pairs: Pair<String, Any?>) = apply { params.putAll(pairs) }
    fun params(map: Map<String, Any?>, isJson: Boolean = false) = apply { params.putAll(map); if (isJson) jsonBody = true }
    fun params(obj: Any) = apply { body = obj; jsonBody = true }
    fun savePath(path: String) = apply { savePath = path }
    fun tag(): String = tag

    private fun fullUrl() = if (url.startsWith("http://") || url.startsWith("https://")) url
        else baseUrl.trimEnd('/') + "/" + url.trimStart('/')

    private fun request(url: okhttp3.HttpUrl, body: RequestBody?) = Request.Builder().url(url)
        .apply { OkExt.headers.forEach { (k, v) -> header(k, v) } }
        .method(if (body == null) "GET" else "POST", body).tag(tag).build()

    fun buildGetRequest(): Request {
        val b = fullUrl().toHttpUrl().newBuilder()
        params.forEach { (k, v) -> if (v != null) b.addQueryParameter(k, v.toString()) }
        return request(b.build(), null)
    }

    fun buildPostRequest(): Request {
        val body: RequestBody = when {
            jsonBody -> OkExt.gson().toJson(this.body ?: params).toRequestBody("application/json; charset=utf-8".toMediaType())
            params.values.any { it is File } -> MultipartBody.Builder().setType(MultipartBody.FORM).apply {
                params.forEach { (k, v) ->
                    when (v) {
                        is File -> addFormDataPart(k, v.name, v.asRequestBody("application/octet-stream".toMediaType()))
                        null -> {}
                        else -> addFormDataPart(k, v.toString())
                    }
                }
            }.build()
            else -> FormBody.Builder().apply { params.forEach { (k, v) -> if (v != null) add(k, v.toString()) } }.build()
        }
        return request(fullUrl().toHttpUrl(), body)
    }

    /** Runs [request] on the IO dispatcher; the Gson-parsed body, or null after the global fail handler is told. */
    @PublishedApi
    internal fun <T> execute(request: Request, type: Type): Deferred<T?> = GlobalScope.async(Dispatchers.IO) {
        val call = OkExt.okHttpClient.newCall(request)
        OkExt.requestCache[tag] = call
        try {
            call.execute().use { resp ->
                val text = resp.body?.string()
                if (!resp.isSuccessful || text == null) {
                    OkExt.globalFailHandler?.invoke(null)
                    null
                } else OkExt.gson().fromJson<T>(text, type)
            }
        } catch (e: Exception) {
            OkExt.globalFailHandler?.invoke(e)
            null
        } finally {
            OkExt.requestCache.remove(tag)
        }
    }
}

inline fun <reified T> RequestWrapper.get(): Deferred<T?> = execute(buildGetRequest(), object : TypeToken<T>() {}.type)
inline fun <reified T> RequestWrapper.post(): Deferred<T?> = execute(buildPostRequest(), object : TypeToken<T>() {}.type)
