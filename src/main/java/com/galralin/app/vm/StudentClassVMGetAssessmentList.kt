package com.galralin.app.vm

import com.lxj.androidktx.okhttp.get
import com.lxj.androidktx.okhttp.http
import com.galralin.app.base.BaseResponse
import com.galralin.app.entity.AssessmentSkillEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 测评列表
 */
suspend fun StudentClassVM.getAssessmentList(id: String): AssessmentSkillEntity? = withContext(Dispatchers.IO) {
    "employee/studentLevel/${id}".http()
        .get<BaseResponse<AssessmentSkillEntity>>()
        .await()
        ?.data
}
