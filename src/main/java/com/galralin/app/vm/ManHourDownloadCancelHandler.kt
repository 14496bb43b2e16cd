/*
 * Completion callback for a CompletableDeferred: if it was cancelled, it aborts the OkHttp call
 * and removes the call's requestCache entry by tag.
 */
package com.galralin.app.vm

import com.lxj.androidktx.okhttp.OkExt
import com.lxj.androidktx.okhttp.RequestWrapper
import kotlinx.coroutines.CompletableDeferred
import okhttp3.Call

class ManHourDownloadCancelHandler(private val deferred: CompletableDeferred<*>, private val reqWrapper: RequestWrapper, private val call: Call):
    Function1<Throwable?, Unit> {
    override fun invoke(cause: Throwable?) {
        if (deferred.isCancelled) {
            OkExt.requestCache.remove(reqWrapper.tag())
            call.cancel()
        }
    }
}
