/*
 * Gson runtime type for a BaseResponse whose data payload is untyped Any.
 */
package com.galralin.app.vm

import com.google.gson.reflect.TypeToken
import com.galralin.app.base.BaseResponse

class ManHourDownloadTypeToken : TypeToken<BaseResponse<Any>>()
