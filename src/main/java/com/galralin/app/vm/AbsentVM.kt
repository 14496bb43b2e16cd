/*
 * Requests the employee's leave data: the leave-day figures, the lessons inside a proposed leave
 * window, the submission of a new request and the paged list of past requests. Each one-off
 * request posts its result into its own StateLiveData through launchAndSmartPost, so calls of
 * different kinds never overwrite one another. The list instead goes through PageListVM: load
 * fetches the current page ten rows at a time and hands it to processData.
 */
package com.galralin.app.vm

import com.lxj.androidktx.base.PageListVM
import com.lxj.androidktx.livedata.StateLiveData
import com.lxj.androidktx.okhttp.get
import com.lxj.androidktx.okhttp.http
import com.lxj.androidktx.okhttp.post
import com.galralin.app.base.BaseResponse
import com.galralin.app.entity.AbsentClassInfo
import com.galralin.app.entity.AbsentDaysEntity
import com.galralin.app.entity.AbsentEntity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The employee's own leave requests, paged; times are "yyyy-MM-dd HH:mm:00" text.
 */
class AbsentVM : PageListVM<AbsentEntity>() {
    val employeeAbsentDay = StateLiveData<AbsentDaysEntity>()
    fun employeeAbsentDay() {
        employeeAbsentDay.launchAndSmartPost {
            "employee/employeeAbsent/absentDay".http().get<BaseResponse<AbsentDaysEntity>>().await()?.data
        }
    }

    // Own lessons inside the leave window.
    val employeeAbsentClassInfo = StateLiveData<List<AbsentClassInfo>>()
    fun employeeAbsentClassInfo(startTime: String, endTime: String) {
        employeeAbsentClassInfo.launchAndSmartPost {
            "employee/employeeAbsent/classInfo".http().params(mapOf("startTime" to startTime, "endTime" to endTime))
                .get<BaseResponse<List<AbsentClassInfo>>>().await()?.data
        }
    }

    val employeeAbsent = StateLiveData<Boolean>()
    fun employeeAbsent(startTime: String, endTime: String, reason: String) {
        employeeAbsent.launchAndSmartPost {
            val resp = "employee/employeeAbsent/add".http()
                .params(mapOf("startTime" to startTime, "endTime" to endTime, "askOffReason" to reason), true)
                .post<BaseResponse<Any>>().await()
            // A missing response becomes false rather than null, so the observer always receives a
            // Boolean outcome.
            resp?.success() ?: false
        }
    }

    override fun load() {
        // The request runs in GlobalScope rather than a scope tied to this view model. page is
        // PageListVM's current page number, and processData receives null when no answer arrives.
        GlobalScope.launch {
            val resp = "employee/employeeAbsent/getPageList".http()
                .params(mapOf("pageNum" to page, "pageSize" to 10))
                .get<BaseResponse<List<AbsentEntity>>>().await()
            processData(resp?.data, true)
        }
    }
}
