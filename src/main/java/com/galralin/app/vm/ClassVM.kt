/*
 * Serves the class screens with four requests: the lessons of a given week that need covering,
 * taking one of them over, a student's check-in lessons, and assigning a student to a lesson.
 * Reads post the response's data, or null. Writes post a Boolean that is false both on an
 * unsuccessful answer and when no answer arrives. Each request has its own StateLiveData, so the
 * four results never overwrite one another.
 */
package com.galralin.app.vm

import androidx.lifecycle.ViewModel
import com.lxj.androidktx.livedata.StateLiveData
import com.lxj.androidktx.okhttp.get
import com.lxj.androidktx.okhttp.http
import com.lxj.androidktx.okhttp.post
import com.galralin.app.base.BaseResponse
import com.galralin.app.entity.AbsentEntity
import com.galralin.app.entity.MainClassEntity

class ClassVM : ViewModel() {
    // Lessons whose teacher is absent.
    val takeOverClassDetail = StateLiveData<List<AbsentEntity>>()
    /**
     * weekNum is sent as a number alongside the two ids.
     */
    fun takeOverClassDetail(termId: String, campusId: String, weekNum: Int) {
        takeOverClassDetail.launchAndSmartPost {
            "employee/class/takeOverClassList".http()
                .params(mapOf("termId" to termId, "campusId" to campusId, "weekNum" to weekNum))
                .get<BaseResponse<List<AbsentEntity>>>().await()?.data
        }
    }

    val takeOverClass = StateLiveData<Boolean>()
    fun takeOverClass(id: String, employeeId: String) {
        takeOverClass.launchAndSmartPost {
            val resp = "employee/class/takeOverClass".http()
                .params(mapOf("id" to id, "employeeId" to employeeId), true).post<BaseResponse<Any>>().await()
            resp?.success() ?: false
        }
    }

    val checkInList = StateLiveData<List<MainClassEntity>>()
    fun checkInList(studentId: String) {
        checkInList.launchAndSmartPost {
            "employee/class/checkInList".http().params(mapOf("studentId" to studentId))
                .get<BaseResponse<List<MainClassEntity>>>().await()?.data
        }
    }

    val classAssign = StateLiveData<Boolean>()
    fun classAssign(studentId: String, classDetailId: String, classId: String) {
        classAssign.launchAndSmartPost {
            val resp = "employee/class/classAssign".http()
                .params(mapOf("studentId" to studentId, "classDetailId" to classDetailId, "classId" to classId), true)
                .post<BaseResponse<Any>>().await()
            resp?.success() ?: false
        }
    }
}
