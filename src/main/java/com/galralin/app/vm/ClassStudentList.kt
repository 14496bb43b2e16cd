/*
 * Fetches a class's students by detail id, returning null when the awaited response is null.
 */
package com.galralin.app.vm

import com.lxj.androidktx.okhttp.get
import com.lxj.androidktx.okhttp.http
import com.galralin.app.base.BaseResponse
import com.galralin.app.entity.SysStudentVo

suspend fun classStudentList(detailId: String): List<SysStudentVo>? =
    http("employee/class/getClassStudentList/$detailId").get<BaseResponse<List<SysStudentVo>>>().await()?.data
