/*
 * Cancellation cleanup for the submission request, with the same logic as the load handler; the
 * cause passed in is ignored and only the deferred's state counts.
 */
package com.galralin.app.vm

import com.lxj.androidktx.okhttp.OkExt
import com.lxj.androidktx.okhttp.RequestWrapper
import kotlinx.coroutines.CompletableDeferred
import okhttp3.Call

internal class StudentClassVMSubmitAssessmentStillCancelHandler(private val deferred: CompletableDeferred<*>
                       , private val reqWrapper: RequestWrapper
                       , private val call: Call) : (Throwable?) -> Unit{
    override fun invoke(cause: Throwable?) {
        if (deferred.isCancelled) {
            // The cache entry is keyed by the wrapper's tag; afterwards the OkHttp call itself is
            // cancelled.
            OkExt.requestCache.remove(reqWrapper.tag())
            call.cancel()
        }
    }

}
