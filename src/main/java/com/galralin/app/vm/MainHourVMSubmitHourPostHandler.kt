/*
 * Completion handler that acts only when the deferred was cancelled: it removes the wrapper's tag
 * from OkExt.requestCache and cancels the call. The Throwable is ignored.
 */
package com.galralin.app.vm

import com.lxj.androidktx.okhttp.OkExt
import com.lxj.androidktx.okhttp.RequestWrapper

import kotlinx.coroutines.CompletableDeferred

import okhttp3.Call

public class MainHourVMSubmitHourPostHandler(
    private val deferred: CompletableDeferred<*>,
    private val wrapper: RequestWrapper,
    private val call: Call
) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        if (deferred.isCancelled) {
            OkExt.requestCache.remove(wrapper.tag())
            call.cancel()
        }
    }

}
