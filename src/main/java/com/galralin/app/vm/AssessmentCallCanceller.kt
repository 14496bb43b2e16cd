/*
 * Cancels the OkHttp call and drops its tag-keyed request cache entry once the deferred is
 * cancelled.
 */
package com.galralin.app.vm

import com.lxj.androidktx.okhttp.OkExt
import com.lxj.androidktx.okhttp.RequestWrapper
import kotlinx.coroutines.CompletableDeferred
import okhttp3.Call

class AssessmentCallCanceller(
    private val deferred: CompletableDeferred<*>,
    private val reqWrapper: RequestWrapper,
    private val call: Call
) :
    (Throwable?) -> Unit {


    override fun invoke(cause: Throwable?) {
        // Ordinary completion or failure leaves both untouched.
        if (deferred.isCancelled) {
            OkExt.requestCache.remove(reqWrapper.tag())
            call.cancel()
        }
    }
}
