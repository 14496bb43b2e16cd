/*
 * One class session with its date, status, week number and headcounts, all nullable.
 */
package com.galralin.app.entity

data class ClassDetail(
    val classDate: String?,
    val classId: Int?,
    val classStatus: Int?,
    val currentNum: Int?,//当前人数
    val id: Int?,
    val maxnum: Int?,//最大人数
    val weekNum: Int?
)
