/*
 * Keeps the full generic response type for Gson despite type erasure.
 */
package com.galralin.app.vm

import com.google.gson.reflect.TypeToken
import com.galralin.app.base.BaseResponse
import com.galralin.app.entity.AssessmentSkillEntity

class AssessmentSkillToken : TypeToken<BaseResponse<AssessmentSkillEntity>>() {

}
