package com.galralin.app.entity

/**
 * All four ids and the path are non-null Strings, so each must be supplied.
 */
data class SysStudentLevel(
    val levelId: String,//层级id
    val studentId: String,//学员id
    val termId: String,//学期id
    val videoPath: String,//视频路径
)
