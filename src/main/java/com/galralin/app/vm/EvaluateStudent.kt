/*
 * Queries the student page list, always sending termId and each other filter only when set; empty
 * strings and -1 mark a filter as unset.
 */
package com.galralin.app.vm

import com.lxj.androidktx.okhttp.get
import com.lxj.androidktx.okhttp.http
import com.galralin.app.base.BaseResponse
import com.galralin.app.entity.AssessmentEntity

suspend fun evaluateStudent(
    termId: String,
    weekDays: String,
    timeFrame: Int,
    weekNum: Int,
    evaluateStatus: Int,
    campusId: String,
    studentName: String
): List<AssessmentEntity>? {
    val params: MutableMap<String, Any> = hashMapOf()
    params["termId"] = termId
    if (weekDays.isNotEmpty()) {
        params["weekDays"] = weekDays
    }
    // For the numeric filters, weekNum = -1 sends no key, but 0 is sent as weekNum=0.
    if (timeFrame != -1) {
        params["timeFrame"] = timeFrame
    }
    if (weekNum != -1) {
        params["weekNum"] = weekNum
    }
    if (evaluateStatus != -1) {
        params["evaluateStatus"] = evaluateStatus
    }
    if (campusId.isNotEmpty()) {
        params["campusId"] = campusId
    }
    if (studentName.isNotEmpty()) {
        params["studentName"] = studentName
    }
    // Returns null when the awaited response is null.
    return http("employee/student/getPageList")
        .params(params)
        .get<BaseResponse<List<AssessmentEntity>>>()
        .await()?.data
}
