package com.galralin.app.entity

/**
 * 描述: 历史上报课时实体类
 */
data class HistoryHourEntity(
    val campusId: Int,
    val campusName: String,
    val employeeId: Int,
    val employeeName: String,
    val id: String,
    val isDeleted: Int,
    val manhourDate: String,//上报时间
    val reportManhour: Int,//上报课时数
    val termId: Int,
    val termName: String,
    val timeFrame: Int,//时间段
    val weekDay: Int,
    val weekNum: Int
)
