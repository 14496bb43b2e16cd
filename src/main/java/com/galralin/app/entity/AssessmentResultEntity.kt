/*
 * Holds one student's assessment result for a term and splits its level items into achieved and
 * not achieved, recomputing both lists by filtering on every read.
 */
package com.galralin.app.entity

data class AssessmentResultEntity(
    val adoptStatus: Int,
    val avatar: String,
    val campusName: String,
    val createBy: String,
    val createTime: String,
    val firstName: String,
    val id: String,
    val isBuy: Int,
    val isDeleted: Int,
    val lastLevelName: Any,
    val levelId: Int,
    val levelItemList: List<LevelItem>,
    val levelName: String,
    val nextLevelName: String,
    val remark: String,
    val sex: Int,
    val status: Int,
    val studentId: Int,
    val surname: String,
    val termId: Int,
    val termName: String,
    val termYear: Int,
    val updateBy: String,
    val updateTime: String,
    val videoPath: String
){
    /**
     * Keeps only items whose state is exactly 1; any other value counts as not achieved.
     */
    val achievedList: List<LevelItem>
        get() = levelItemList.filter { it.state == 1 }

    /**
     * This is the complement of achievedList, so each item lands in exactly one of the two lists.
     */
    val notAchievedList: List<LevelItem>
        get() = levelItemList.filter { it.state != 1 }
}
