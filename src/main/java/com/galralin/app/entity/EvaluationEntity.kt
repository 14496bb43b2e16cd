package com.galralin.app.entity

/**
 * 员工评估
 */
data class EvaluationEntity(
    /**
     * 考勤得分
     */
    val attendanceScore: Int = 0,

    /**
     * 客户得分
     */
    val customerScore: Int = 0,

    /**
     * 员工 ID
     */
    val employeeId: Int = 0,

    /**
     * 家长沟通得分
     */
    val familyScore: Int = 0,

    /**
     * 评估 ID
     */
    val id: Int = 0,

    /**
     * 销售得分
     */
    val saleScore: Int = 0,

    /**
     * 技能得分
     */
    val skillScore: Int = 0,

    /**
     * 学员成绩得分
     */
    val studentScore: Int = 0,

    /**
     * 团队协作得分
     */
    val teamScore: Int = 0,

    /**
     * 学期 ID
     */
    val termId: Int = 0,

    /**
     * 综合得分
     */
    val totalScore: Int = 0,

    /**
     * 工作失职扣分
     */
    val workFaultScore: Int = 0
)
