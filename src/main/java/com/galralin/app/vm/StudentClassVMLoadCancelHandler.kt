/*
 * Cleans up a cancelled request when invoked: drops its entry from the shared request cache by
 * tag, then cancels the OkHttp call.
 */
package com.galralin.app.vm

import com.lxj.androidktx.okhttp.OkExt
import com.lxj.androidktx.okhttp.RequestWrapper
import kotlinx.coroutines.CompletableDeferred
import okhttp3.Call

internal class StudentClassVMLoadCancelHandler(private val deferred: CompletableDeferred<*>
                          , private val reqWrapper: RequestWrapper
                          , private val call: Call) : (Throwable?) -> Unit{
    override fun invoke(cause: Throwable?) {
        // Normal completion or failure leaves both untouched.
        if (deferred.isCancelled) {
            OkExt.requestCache.remove(reqWrapper.tag())
            call.cancel()
        }
    }

}
