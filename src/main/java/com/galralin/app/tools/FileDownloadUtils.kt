/*
 * Downloads an employee man-hour export as a PDF into the app's download directory. It blocks a
 * second download of the same export by keeping the URLs of downloads in progress in a string set
 * in preferences. downloadFile checks its input, marks the URL and builds a GET through the http()
 * wrapper with a save path. It enqueues the request on the shared OkExt client and records the
 * call in OkExt.requestCache under the wrapper's tag until a reply arrives. The body is streamed
 * to the save path. An HttpCallback then shows the outcome in a toast, clears the mark and runs
 * finish on the UI thread.
 */
package com.galralin.app.tools

import android.os.Handler
import android.os.Looper
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ViewUtils
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.lxj.androidktx.AndroidKTX
import com.lxj.androidktx.core.putStringSet
import com.lxj.androidktx.core.sp
import com.lxj.androidktx.core.string
import com.lxj.androidktx.core.toast
import com.lxj.androidktx.core.toastLong
import com.lxj.androidktx.okhttp.HttpCallback
import com.lxj.androidktx.okhttp.OkExt
import com.lxj.androidktx.okhttp.http
import com.lxj.androidktx.util.DirManager
import com.galralin.app.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.io.copyTo
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

object FileDownloadUtils {
    private val tag = "FileDownloadUtils"

    /**
     * Files land at "<downloadDir>/<name>.pdf".
     */
    private val cacheDir = DirManager.downloadDir

    private val cacheKey = "cacheKey"

    private val mHandler = Handler(Looper.getMainLooper())

    /**
     * Preference key for the in-progress set; a URL left in it keeps blocking new downloads of
     * that export.
     */
    private val setKey = "downloading-file-urls"

    /**
     * Works on a copy because the set that getStringSet returns must not be modified in place. It
     * then stores the whole set again. Adding a URL that is already present, or removing one that
     * is absent, leaves the set unchanged.
     */
    internal fun setDownloading(url: String, downloading: Boolean) {
        val set: HashSet<String> = getDownloadingUrls().clone() as HashSet<String>
        if (downloading) {
            set.add(url)
        } else {
            set.remove(url)
        }
        sp().putStringSet(setKey, set)
    }

    /**
     * Yields an empty set when the key has never been written.
     */
    private fun getDownloadingUrls(): HashSet<String> {
        return sp().getStringSet(setKey, HashSet())!! as HashSet<String>
    }

    private fun isDownloading(url: String): Boolean {
        return getDownloadingUrls().contains(url)
    }

    private fun isLegalLink(url: String): Boolean {
        return url.startsWith("https://") || url.startsWith("http://")
    }


    /**
     * name only sets the file name. termId, weekNum and employeeId form the query. finish runs on
     * the UI thread after any outcome except the empty-input return.
     */
    fun downloadFile(
        name: String,
        termId: String,
        weekNum: Int,
        employeeId: String,
        finish: (() -> Unit)? = null
    ) {
        // Nothing is marked yet, and finish is not called on this path; an empty employeeId still
        // passes.
        if (name.isEmpty() || termId.isEmpty()) {
            toast(AndroidKTX.context.string(R.string.download_link_error))
            return
        }
        // This URL is the dedupe key. Two calls for the same term, week and employee collide even
        // with different names.
        val url = "employee/info/employeeManhourExport?termId=${termId}&weekNum=${weekNum}&employeeId=${employeeId}"
        val downloading = isDownloading(url)
        if (downloading) {
            LogUtils.dTag(tag, "已经在下载了 url = $url")
            toast(AndroidKTX.context.string(R.string.already_downloading))
            ViewUtils.runOnUiThread { finish?.invoke() }
            return
        }
        toast(AndroidKTX.context.string(R.string.start_download))
        // Marked before the request. Each later path clears the mark through the callback,
        // including the offline check below.
        setDownloading(url, true)

        var callback: HttpCallback<File> = object : HttpCallback<File> {
            override fun onSuccess(data: File) {
                try {
                    // A missing or zero-length file counts as a failure and is deleted.
                    if (data.exists() && data.length() > 0) {
                        val msg = AndroidKTX.context.string(R.string.file_download_success)
                            .format(data.absolutePath)
                        toastLong(msg)
                    } else {
                        FileUtils.delete(data)
                        toast(AndroidKTX.context.string(R.string.download_failed))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    toast(AndroidKTX.context.string(R.string.download_failed))
                } finally {
                    // The finally block clears the mark and schedules finish even if showing the
                    // toast throws.
                    setDownloading(url, false)
                    if (finish != null) {
                        ViewUtils.runOnUiThread { finish.invoke() }
                    }
                }
            }

            override fun onFail(error: IOException) {
                super.onFail(error)
                toast(AndroidKTX.context.string(R.string.download_failed))
                setDownloading(url, false)
                if (finish != null) {
                    ViewUtils.runOnUiThread { finish.invoke() }
                }
            }
        }

        // The save path is read back in onResponse, when the body is written.
        val refWrapper = url.http()
            .savePath("$cacheDir/$name.pdf")
        val getRequest = refWrapper.buildGetRequest()
        //检测网络
        if (!NetworkUtils.isConnected()) {
            //返回网络没有连接
            callback.onFail(IOException("Network is not available!"))
        } else {
            // Tagging the request with the wrapper's tag matches the key used in requestCache.
            val request = getRequest.newBuilder().tag(refWrapper.tag()).build()
            //处理异步方法
            val call = OkExt.okHttpClient.newCall(request)
            // The entry exists only while the call is in flight; onFailure and onResponse both
            // remove it first.
            OkExt.requestCache[refWrapper.tag()] = call
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    OkExt.requestCache.remove(refWrapper.tag())
                    callback.onFail(e)
                    // The optional global handler runs after this download's own failure handling.
                    OkExt.globalFailHandler?.invoke(e)
                }

                override fun onResponse(call: Call, response: Response) {

                    OkExt.requestCache.remove(refWrapper.tag())


                    // For example, a 404 closes the response and fails with a message that
                    // contains the URL and "http code: 404".
                    if (!response.isSuccessful || response.body == null) {
                        response.close()
                        callback.onFail(
                            IOException(
                                "request to ${getRequest.url} is fail; http code: ${response.code}!"
                            )
                        )
                        return
                    }

                    //返回字符串，就不处理了
                    if (File::class.java == String::class.java) {
                        callback.onSuccess(response.body!!.string() as File)
                        return
                    }


                    // Always true for File, so the body is streamed into the save path and the
                    // Gson branch below is never reached. A failed write fails the download, and
                    // both streams are closed either way.
                    if (File::class.java == File::class.java) {
                        val file = File(refWrapper.savePath)
                        try {
                            // FileOutputStream truncates an existing file, so an earlier download
                            // with the same name is overwritten.
                            if (!file.exists())
                                file.createNewFile()
                            val input = response.body!!.byteStream()
                            input.use { FileOutputStream(file).use { input.copyTo(it) } }
                        } catch (e: IOException) {
                            callback.onFail(e)
                            return
                        }
                        callback.onSuccess(file)
                        return
                    }

                    val gson = GsonBuilder().setDateFormat(OkExt.dateFormat)
                        .run { if (OkExt.lenientJson) setLenient() else this }
                        .create()
                    val data = gson.fromJson<File>(
                        response.body!!.string(),
                        object : TypeToken<File>() {}.type
                    )
                    callback.onSuccess(data)
                }
            })
        }
    }

}
