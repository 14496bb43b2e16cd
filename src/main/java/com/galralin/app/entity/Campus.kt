/*
 * Holds one campus record; every field is nullable, so any missing value stays null.
 */
package com.galralin.app.entity

/**
 * contentCover and remark are typed Any?, so their shape is not fixed here.
 */
data class Campus(
    val acrossBuyClass: Int?,
    val acrossMakeupClass: Int?,
    val campusName: String?,
    val contentCover: Any?,
    val createBy: String?,
    val createTime: String?,
    val dataIsolation: Int?,
    val id: String?,
    val isDeleted: Int?,
    val remark: Any?,
    val schoolStyle: String?,
    val updateBy: String?,
    val updateTime: String?
)
