/*
 * Gson type token for a response whose data is untyped.
 */
package com.galralin.app.vm

import com.google.gson.reflect.TypeToken
import com.galralin.app.base.BaseResponse

internal class StudentClassVMSubmitAssessmentStillTypeToken : TypeToken<BaseResponse<Any>>()
