/*
 * Describes one requirement entry tied to a student level, with its content, state and remark plus
 * creation and update audit fields.
 */
package com.galralin.app.entity

data class LevelItem(
    val createBy: String,
    val createTime: String,
    val id: String,
    val isDeleted: Int,
    val levelRequirementsId: Int,
    val remark: String,
    val requirementsContent: String,
    val state: Int,
    val studentLevelId: Int,
    val updateBy: String,
    val updateTime: String
)
