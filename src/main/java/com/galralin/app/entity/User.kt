package com.galralin.app.entity

import com.galralin.app.tools.CommonUtils

/**
 * Every field is nullable so a partial record still builds; the getters below supply defaults.
 */
data class User(
    var accountName: String?,//accountName 可空;
    var firstName : String?,
    var accountNumber: String?,//accountNumber 可空;
    var assess: String?,//assess 可空评估;
    var avatar: String?,//avatar 可空头像地址;
    var birthday: String?,//birthday 可空生日;
    var bsbNumber: String?,//bsbNumber 可空;
    var campusList: MutableList<Campus>?,//campusList 可空campus list;
    var commonHourCost: Int?,//commonHourCost 可空;
    var createBy: String?,//createBy 可空;
    var createTime: String?,//createTime 可空;
    var education: Int?,//education 可空（0=大学，其他=博士）;
    var email: String?,//email 可空;
    var emergencyContactName: String?,//emergencyContactName 可空;
    var emergencyContactPhone: String?,//emergencyContactPhone 可空;
    var emergencyContactRelation: String?,//emergencyContactRelation 可空;
    var employeeClass: Int?,//employeeClass 可空员工类别：3=非老师;
    var employeeName: String?, //employeeName 可空;
    var employeeSign: String?,//employeeSign 可空;
    var employeeType: Int?,//employeeType 可空员工类型;
    var fundAbn: String?,//fundAbn 可空;
    var fundName: String?,//fundName 可空;
    var fundUsl: String?,//fundUsl 可空;
    var homeAddress: String?,//homeAddress 可空;
    var id: String?,//id 可空;
    var individualResume: String?,//individualResume 可空;
    var isDeleted: Int?,//isDeleted 可空;
    var jobPosition: String?,//jobPosition 可空;
    var jobType: String?,//jobType 可空;
    var medicalHistory: String?,//medicalHistory 可空;
    var mobileNumber: String?,//mobileNumber 可空;
    var overtimeHourCost: Int?,//overtimeHourCost 可空;
    var phone: String?,//phone 可空;
    var qualificationDueDate: String?,//qualificationDueDate 可空;
    var qualifications: String?,//qualifications 可空;
    var sex: Int?,//sex 可空;
    var skillList: MutableList<Skill>?,//skillList 可空技能列表;
    var qualificationVoList: MutableList<QualificationEntity>?,
    var status: String?,//status 可空;
    var superannuationNumbe: String?,//superannuationNumbe 可空;
    var taxFileNumber: String?,//taxFileNumber 可空;
    var teachingAge: Int?,//teachingAge 可空;
    var trainingCost: Int?,
    var trainingHours: Int?,
    var updateBy: String?,//updateBy 可空;
    var updateTime: String?,//updateTime 可空;
    var visaType: Int?,//visaType 可空参数值：0=visaType1、其他=visaType2;
    var workDay: String?//workDay 可空;
){

    val sexText : String?
    get() = CommonUtils.getSexText(sex)
    // Any value other than 0, including null, yields "博士", so a missing education never reads as
    // empty.
    val educationText : String? get() = if(education==0) "大学" else "博士"

      // As with education, null falls into the non-zero branch and yields "visaType2".
      val visaTypeText : String? get() = if(visaType==0) "visaType1" else "visaType2"

    val isTeacherType : Boolean
        get(){
            // A null employeeClass also counts as a teacher; only the exact value 3 makes this
            // false.
            return employeeClass!=3
        }

    // Joins campus names with commas and no spaces, e.g. two campuses "A" and "B" give "A,B". A
    // null list, or an empty one, gives "", and a null campusName is written as "null".
    fun toCampusName():String{
        var campusNames = ""
        if(campusList!=null){
            // The list is re-read through campusList!! on each pass, so setting the property to
            // null from another thread mid-loop would throw.
            for(i in 0 until campusList!!.size){
                if(i==0){
                    campusNames = "${campusNames}${campusList!![i].campusName}"
                }else{
                    campusNames = "${campusNames},${campusList!![i].campusName}"
                }
            }
        }
        return campusNames
    }

}
