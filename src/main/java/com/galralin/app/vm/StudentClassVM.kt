/*
 * Fetches class, student and assessment data for the staff main page and exposes each result as
 * observable state. Each endpoint pairs a StateLiveData with a same-named function that runs the
 * request and posts its outcome there, so screens observe the property and call the function to
 * refresh it. The paged student list goes through load() instead, which reads the filter fields
 * set beforehand. In those fields an empty string or -1 means that filter is left out of the
 * request.
 */
package com.galralin.app.vm

import com.lxj.androidktx.base.PageListVM
import com.lxj.androidktx.core.toast
import com.lxj.androidktx.livedata.StateLiveData
import com.lxj.androidktx.okhttp.get
import com.lxj.androidktx.okhttp.http
import com.lxj.androidktx.okhttp.post
import com.galralin.app.base.BaseResponse
import com.galralin.app.entity.AssessmentEntity
import com.galralin.app.entity.AssessmentResultEntity
import com.galralin.app.entity.AssessmentSkillEntity
import com.galralin.app.entity.ClassDetailEntity
import com.galralin.app.entity.SubmitAccessEntity
import com.galralin.app.entity.SysStudentVo
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class StudentClassVM : PageListVM<SysStudentVo>() {

    /**
     * These filters apply only to load(), which reads them each time it builds a request, so set
     * them before triggering a page load.
     */
    var termId = ""
    var weekDays = ""
    var campusId = ""
    /**
     * -1 marks "no filter": load() sends timeFrame and weekNum only when they differ from -1.
     */
    var timeFrame = -1
    var weekNum = -1

    // 每个技能的评估结果
    val getAssessmentList = StateLiveData<AssessmentSkillEntity>()
    /**
     * The property and the function share a name and are told apart by call syntax. The id is sent
     * under the key classDetailId.
     */
    fun getAssessmentList(id: String) = getAssessmentList.launchAndSmartPost {
        "employee/mainpage/allSkill".http()
            .params("classDetailId" to id)
            .postJson<AssessmentSkillEntity>()
    }

    // 提交学生考核结果
    val submitAssessmentStill = StateLiveData<Boolean>()
    /**
     * The whole SubmitAccessEntity is passed as the request parameters.
     */
    fun submitAssessmentStill(entity: SubmitAccessEntity) = submitAssessmentStill.launchAndSmartPost {
        "employee/mainpage/evaluateStudent".http()
            .params(entity)
            .postJson<Boolean>()
    }

    // 根据课程id查询该课程下的学生
    val classStudentList = StateLiveData<List<SysStudentVo>>()
    fun classStudentList(detailId: String) = classStudentList.launchAndSmartPost {
        "employee/mainpage/classStudents".http()
            .params("classDetailId" to detailId)
            .postJson<List<SysStudentVo>>()
    }

    // 考核结果
    val getAssessmentResult = StateLiveData<AssessmentResultEntity>()
    fun getAssessmentResult(studentId: String, termId: String) = getAssessmentResult.launchAndSmartPost {
        "employee/mainpage/assessMentResult".http()
            .params("studentId" to studentId, "termId" to termId)
            .postJson<AssessmentResultEntity>()
    }

    // 评估学生
    val evaluateStudent = StateLiveData<List<AssessmentEntity>>()
    /**
     * Unlike load(), this takes its filters as arguments and sends every one of them, even empty
     * strings and -1, instead of reading the fields.
     */
    fun evaluateStudent(
        termId: String,
        campusId: String,
        timeFrame: Int,
        weekDays: String,
        studentName: String,
        weekNum: Int,
        evaluateStatus: Int,
    ) = evaluateStudent.launchAndSmartPost(listEmptyIsEmpty = true) {
        "employee/mainpage/assessmentStudents".http()
            .params("termId" to termId)
            .params("dayOfWeek" to weekDays)
            .params("timeFrame" to timeFrame)
            .params("weekNum" to weekNum)
            .params("evaluateStatus" to evaluateStatus)
            .params("campusId" to campusId)
            .params("name" to studentName)
            .postJson<List<AssessmentEntity>>()
    }

    // 今日排班及查询
    val todayShift = StateLiveData<List<ClassDetailEntity>>()
    /**
     * Uses the same filters as evaluateStudent without status and name. weekDays goes out under
     * the key dayOfWeek.
     */
    fun todayShift(
        termId: String,
        campusId: String,
        timeFrame: Int,
        weekDays: String,
        weekNum: Int
    ) = todayShift.launchAndSmartPost(listEmptyIsEmpty = true) {
        "employee/mainpage/classList".http()
            .params("termId" to termId)
            .params("dayOfWeek" to weekDays)
            .params("timeFrame" to timeFrame)
            .params("weekNum" to weekNum)
            .params("campusId" to campusId)
            .postJson<List<ClassDetailEntity>>()
    }

    // 添加注释
    val addStudentComment = StateLiveData<Boolean>()
    fun addStudentComment(studentId: String, remarkContent: String) = addStudentComment.launchAndSmartPost {
        // Awaits the raw BaseResponse instead of using postJson, so the success flag and message
        // can be read here.
        val response = "employee/mainpage/addStudentRemark".http()
            .params(mapOf("studentId" to studentId, "remarkContent" to remarkContent), true)
            .post<BaseResponse<Any>>()
            .await()
        // The server's message is toasted only on success. A failed response shows nothing from
        // this method.
        if (response != null && response.success()) {
            toast(response.msg)
        }
        // A null response counts as failure, so false is posted.
        response?.success() ?: false
    }


    override fun load() {
        GlobalScope.launch {

            val params = HashMap<String, Any>()
            // page is kept by PageListVM, and the page size is fixed at 10.
            params["current"] = page
            params["size"] = 10
            // termId is always sent, even when empty, unlike the other filters.
            params["termId"] = termId

            // 仅在设置了筛选条件时才带上对应参数
            if (weekDays.isNotEmpty()) {
                params["weekDays"] = weekDays
            }
            // For example, timeFrame = 2 adds timeFrame=2 to the map, while the default -1 adds
            // nothing.
            if (timeFrame != -1) {
                params["timeFrame"] = timeFrame
            }
            if (weekNum != -1) {
                params["weekNum"] = weekNum
            }
            if (campusId.isNotEmpty()) {
                params["campusId"] = campusId
            }

            // This endpoint uses GET, while the other requests in this class use POST.
            val response = "employee/mainpage/allStudent".http()
                .params(params)
                .get<BaseResponse<List<SysStudentVo>>>()
                .await()
            // A null response passes null data to processData.
            processData(response?.data, true)
        }
    }
}
