package com.galralin.app.vm

import com.lxj.androidktx.okhttp.get
import com.lxj.androidktx.okhttp.http
import com.galralin.app.base.BaseResponse
import com.galralin.app.entity.AssessmentResultEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 测评结果
 */
suspend fun StudentClassVM.getAssessmentResult(studentId: String, termId: String): AssessmentResultEntity? = withContext(Dispatchers.IO) {
    "employee/studentLevel/sysStudentLevelDetail".http()
        .params(
            mapOf(
                "studentId" to studentId,
                "termId" to termId,
            )
        )
        .get<BaseResponse<AssessmentResultEntity>>()
        .await()
        ?.data
}
