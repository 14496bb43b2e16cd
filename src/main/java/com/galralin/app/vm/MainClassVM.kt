/*
 * Fetches paged lists of class sessions and one class's student list over HTTP. Callers set the
 * filter fields first. load then builds query parameters from the current page and those filters
 * and hands the list to processData. classDetail fetches by id and feeds the classDetail live
 * data.
 */
package com.galralin.app.vm

import com.lxj.androidktx.base.PageListVM
import com.lxj.androidktx.livedata.StateLiveData
import com.lxj.androidktx.okhttp.get
import com.lxj.androidktx.okhttp.http
import com.galralin.app.base.BaseResponse
import com.galralin.app.entity.ClassDetailEntity
import com.galralin.app.entity.MainClassEntity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MainClassVM : PageListVM<MainClassEntity>(){

    /**
     * The values -1 and "" mean the filter is unset, and load leaves such filters out of the
     * request.
     */
    var timeFrame = -1
    var weekDays = ""
    var weekNum = -1
    var campusId = ""
    var termId = ""

    val classDetail = StateLiveData<ClassDetailEntity>()

    override fun load() {

        GlobalScope.launch {
            val map = hashMapOf<String, Any>(
                "current" to page,
                "size" to 10,
                "termId" to termId,
            )

            // Only filters that are set get added. For example, timeFrame 2 adds "timeFrame" to 2,
            // while weekNum -1 adds nothing. termId is always sent, even when empty.
            if (weekDays.length> 0)
                map["weekDays"] = weekDays
            if (timeFrame != -1)
                map["timeFrame"] = timeFrame
            if (weekNum != -1)
                map["weekNum"] = weekNum
            if (campusId.length > 0)
                map["campusId"] = campusId

            val resp  = http("employee/class/getTodayDetailList").params(map).get<BaseResponse<List<MainClassEntity>>>().await()

            processData(resp?.data, true)
        }
    }


    fun classDetail(detailId: String){
        classDetail.launchAndSmartPost {
            // The id goes into the URL path, and the block's result is the response's data, or
            // null when the response is null.
            val resp = http("employee/class/getClassStudentList/$detailId").get<BaseResponse<ClassDetailEntity>>().await()
            resp?.data
        }

    }


}
