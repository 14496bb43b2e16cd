/*
 * Holds one absent lesson's schedule fields, all nullable, and joins them into a single
 * dot-separated summary line through the info property.
 */
package com.galralin.app.entity

import com.lxj.androidktx.AndroidKTX
import com.lxj.androidktx.core.string
import com.galralin.app.R
import com.galralin.app.tools.CommonUtils

data class AbsentClassInfo(
    val beginTime: String?,
    val campusName: String?,
    val classDate: String?,
    val classSubType: Int?,
    val classType: Int?,
    val endTime: String?,
    val weekDay: Int?,
    val weekNum: Int?
) {
    /**
     * Rebuilt on every read; a null weekDay falls back to 1, while other null fields are printed
     * as the text null.
     */
    val info: String get() {
        return String.format(
            "%s·%s-%s·%s·%s·%s·%s",
            CommonUtils.getWeekName(weekDay ?: 1),
            beginTime,
            endTime,
            String.format(AndroidKTX.context.string(R.string.week), weekNum),
            campusName,
            CommonUtils.getClassType(classSubType),
            CommonUtils.getLessonType(classType)
        )
    }
}
