/*
 * Loads one campus's shift schedule for a term into scheduleList. termId and campusId are plain
 * fields kept for callers; the request itself uses only the values passed to scheduleList.
 */
package com.galralin.app.vm

import androidx.lifecycle.ViewModel
import com.lxj.androidktx.livedata.StateLiveData
import com.lxj.androidktx.okhttp.get
import com.lxj.androidktx.okhttp.http
import com.galralin.app.base.BaseResponse
import com.galralin.app.entity.ShiftEntity

class CampusVM : ViewModel() {
    var termId = ""
    var campusId = ""

    // An empty list counts as empty, so the screen shows 0/0.
    val scheduleList = StateLiveData<List<ShiftEntity>>()
    fun scheduleList(termId: String, campusId: String) {
        scheduleList.launchAndSmartPost(listEmptyIsEmpty = true) {
            "employee/campus/getScheduleList".http().params(mapOf("termId" to termId, "campusId" to campusId))
                .get<BaseResponse<List<ShiftEntity>>>().await()?.data
        }
    }
}
