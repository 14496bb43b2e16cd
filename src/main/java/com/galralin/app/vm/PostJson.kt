package com.galralin.app.vm

import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.lxj.androidktx.okhttp.OkExt
import com.lxj.androidktx.okhttp.RequestWrapper
import com.lxj.androidktx.okhttp.post
import com.galralin.app.base.BaseResponse

/**
 * Posts the collected parameters as a JSON body and returns the answer's data, null on failure.
 * The answer is parsed here: a TypeToken made inside post<BaseResponse<T>>() loses T when passed
 * through two inline functions.
 */
suspend inline fun <reified T> RequestWrapper.postJson(): T? =
    params(emptyMap<String, Any?>(), true).post<JsonElement>().await()?.let {
        // The anonymous TypeToken is built where T is reified, so Gson fills data as T rather than
        // as a map. A JSON null, or a missing data field, gives null.
        OkExt.gson().fromJson<BaseResponse<T>>(it, object : TypeToken<BaseResponse<T>>() {}.type)?.data
    }
