/*
 * Completion callback that cancels an OkHttp call and drops its requestCache entry, but only if
 * its CompletableDeferred ended by cancellation.
 */
package com.galralin.app.vm

import com.lxj.androidktx.okhttp.OkExt
import com.lxj.androidktx.okhttp.RequestWrapper
import kotlinx.coroutines.CompletableDeferred
import okhttp3.Call

class LoadCancelHandler(private val deferred: CompletableDeferred<*>, private val reqWrapper: RequestWrapper, private val call: Call): Function1<Throwable?, Unit> {
    override fun invoke(cause: Throwable?) {
        if (deferred.isCancelled) {
            OkExt.requestCache.remove(reqWrapper.tag())
            call.cancel()
        }
    }
}
