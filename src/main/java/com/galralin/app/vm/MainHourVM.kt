/*
 * A view model for work-hour records that pairs each server endpoint with a StateLiveData field of
 * the same name. Each public method starts a request inside launchAndSmartPost on its field,
 * awaits the BaseResponse and returns a value to post. Fetch methods return the response's data,
 * and submit and edit methods return a Boolean success flag. The paged list is loaded separately
 * by load(), which passes each page's rows to processData inherited from PageListVM. Screens
 * observe the field and call the method with the same name.
 */
package com.galralin.app.vm

import com.lxj.androidktx.base.PageListVM
import com.lxj.androidktx.core.toast
import com.lxj.androidktx.livedata.StateLiveData
import com.lxj.androidktx.okhttp.get
import com.lxj.androidktx.okhttp.http
import com.lxj.androidktx.okhttp.post
import com.galralin.app.base.BaseResponse
import com.galralin.app.entity.CurrentTermWeekEntity
import com.galralin.app.entity.HistoryHourEntity
import com.galralin.app.entity.HourReportEntity
import com.galralin.app.entity.HoursDetailEntity
import com.galralin.app.entity.ManHourEntity
import com.galralin.app.entity.SubmitHourEntity
import com.galralin.app.entity.SubmitHourNewEntity
import com.galralin.app.entity.WeekTermHour
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Only load() uses the PageListVM machinery (page and processData); the other methods ignore the
 * page list.
 */
class MainHourVM : PageListVM<ManHourEntity>() {
    val getHourDetail = StateLiveData<HoursDetailEntity>()

    /**
     * 获取该id工时详情
     */
    fun getHourDetail(id: Int) {
        getHourDetail.launchAndSmartPost {
            val jsonBean = "employee/employeeWork/get".http()
                .params(mapOf("id" to id)).get<BaseResponse<HoursDetailEntity>>().await()
            // A null response posts null instead of throwing here, so observers must handle an
            // empty detail.
            jsonBean?.data
        }
    }


    val submitHour = StateLiveData<Boolean>()

    /**
     * 工时绑定
     */
    fun submitHour(list: List<SubmitHourEntity>
    ) {
        submitHour.launchAndSmartPost {
            val jsonBean = "employee/employeeWork/batch/add".http()
                .params(mapOf("list" to list), true).post<BaseResponse<Any>>().await()
            // The Elvis turns a missing response into false, so a null response is reported the
            // same way as a server-side failure.
            jsonBean?.success() ?: false
        }
    }

    val submitHourNew = StateLiveData<Boolean>()
    /**
     * 工时绑定
     */
    fun submitHourNew(list: List<SubmitHourNewEntity>, id: Int = 0) {
        submitHourNew.launchAndSmartPost {
            val jsonBean = "employee/employeeWork/add".http()
                .params(
                    mapOf(
                        (if (id != 0) "id" else "employeeId") to id,
                        "detailList" to list), true).post<BaseResponse<Any>>().await()
            jsonBean?.success() ?: false
        }
    }

    val editHour = StateLiveData<Boolean>()
    /**
     * mianban 工时编辑
     *
     */
    fun editHour(id: Int, list: List<SubmitHourNewEntity>) {
        editHour.launchAndSmartPost {
            // Uses the same endpoint as submitHourNew, sending "id" as its edit mode does, which sets
            // an edit apart from a new submission.
            val jsonBean = "employee/employeeWork/add".http()
                .params(
                    mapOf(
                        "id" to id,
                        "detailList" to list), true).post<BaseResponse<Any>>().await()
            // The server's message is shown only on success; a failed edit shows no toast here and
            // posts false.
            if (jsonBean != null && jsonBean.success()) toast(jsonBean.msg)
            jsonBean?.success() ?: false
        }
    }

    val resubmitHour = StateLiveData<Boolean>()
    /**
     * 工时重新提交
     */
    fun resubmitHour(list: List<SubmitHourEntity>, termId: String, weekNum: Int) {
        resubmitHour.launchAndSmartPost {
            val jsonBean = "employee/employeeWork/list/add".http()
                .params(
                    mapOf(
                        "employeeId" to 0,
                        "termNo" to termId,
                        "weekNum" to weekNum,
                        "weList" to list), true).post<BaseResponse<Any>>().await()
            jsonBean?.success() ?: false
        }
    }

    /**
     * 工时历史
     */
    val historyHourDetail = StateLiveData<List<HistoryHourEntity>>()

    fun historyHourDetail(termId: String, weekNum: Int) {
        // Unlike most calls here, this one passes explicit arguments to launchAndSmartPost, as
        // manHourReport also does.
        historyHourDetail.launchAndSmartPost(null, false, true) {
            val jsonBean = "employee/employeeWork/myreport".http()
                .params(
                    mapOf(
                        "termNo" to termId,
                        "weekNum" to weekNum,
                    )).get<BaseResponse<List<HistoryHourEntity>>>().await()
            jsonBean?.data
        }
    }

    /**
     * 查询当前的学期和周次
     */
    val queryWeekTerm = StateLiveData<CurrentTermWeekEntity>()
    fun queryWeekTerm() {
        queryWeekTerm.launchAndSmartPost {
            val jsonBean = "employee/employeeWork/getCurrentTermWeek".http()
                .get<BaseResponse<CurrentTermWeekEntity>>().await()
            jsonBean?.data
        }
    }

    /**
     * 查询学期和周次的起始工时和结束工时
     */
    val queryWeekTermHour = StateLiveData<WeekTermHour>()
    fun queryWeekTermHour() {
        queryWeekTermHour.launchAndSmartPost {
            val jsonBean = "employee/employeeWork/endTermBeginEndHour".http()
                .get<BaseResponse<WeekTermHour>>().await()
            jsonBean?.data
        }
    }

    /**
     * 周工时查询
     */
    val manHourReport = StateLiveData<List<HourReportEntity>>()

    fun manHourReport(termId: String, weekNum: Int) {
        manHourReport.launchAndSmartPost(null, false, true) {
            // This endpoint reads its term and week from the keys "term" and "week", not the
            // "termNo" and "weekNum" used by the history and download requests.
            val jsonBean = "employee/employeeWork/findEmployeeWorkReport".http()
                .params(
                    mapOf(
                        "term" to termId,
                        "week" to weekNum,
                    )).get<BaseResponse<List<HourReportEntity>>>().await()
            jsonBean?.data
        }
    }

    val manHourDownload = StateLiveData<Any>()

    /**
     * 周工时下载查询
     */
    fun manHourDownload(termId: String, weekNum: Int, employeeId: String) {
        manHourDownload.launchAndSmartPost {
            val jsonBean = "employee/employeeWork/downloadWeekHour".http()
                .params(
                    mapOf(
                        "termNo" to termId,
                        "weekNum" to weekNum,
                        "employeeId" to employeeId,
                    )).get<BaseResponse<Any>>().await()
            // The data is posted untyped as Any, so the observer must know its shape.
            jsonBean?.data
        }
    }

    override fun load() {
        // GlobalScope ties the request to no lifecycle, so it keeps running after the view model
        // is cleared. Pages have a fixed size of 10, and the current page number comes from
        // PageListVM.
        GlobalScope.launch {
            val jsonBean = "employee/employeeWork/getPageList".http()
                .params(hashMapOf("pageNum" to page, "pageSize" to 10))
                .get<BaseResponse<ManHourEntity>>().await()
            // List rows arrive in the response's rows field, not data, and a null response passes
            // null rows to processData.
            processData(jsonBean?.rows, true)
        }
    }
}
