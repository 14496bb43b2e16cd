package com.galralin.app.entity

/**
 * Each entry carries a fixed Int type code; lookups by number depend on these values staying
 * unchanged.
 */
enum class AssessType(val type:Int) {

    // 评定
    Assessment(1),
    // 学段
    Term(2),
    // 校区
    Campus(3),
    // 星期
    Week(4),
    // 开课时间
    Time(5)
}
