/*
 * Named TypeToken that keeps the BaseResponse<Any> type for Gson parsing.
 */
package com.galralin.app.vm

import com.google.gson.reflect.TypeToken
import com.galralin.app.base.BaseResponse

public class MainHourVMSubmitHourPostType : TypeToken<BaseResponse<Any>>() {
}
