package com.galralin.app.entity

/**
 * 描述: 日期上报课时+场馆信息
 */
class HourEntity(
    /**
     * 星期
     */
    var weekDay: String,
    var weekType: Int,
    /**
     * 上午上班场馆id
     */
    var amTopCampusId: String = "",
    /**
     * 上午下班场馆id
     */
    var amDownCampusId: String = "",
    /**
     * 下午上班场馆id
     */
    var pmTopCampusId: String = "",
    /**
     * 下午下班场馆id
     */
    var pmDownCampusId: String = "",
    /**
     * 上午上班场馆
     */
    var amTopCampusName: String = "",
    /**
     * 上午下班场馆
     */
    var amDownCampusName: String = "",
    /**
     * 下午上班场馆
     */
    var pmTopCampusName: String = "",
    /**
     * 下午下班场馆
     */
    var pmDownCampusName: String = "",
    /**
     * 上午上班课时
     */
    var amTopHour: String = "",
    /**
     * 上午下班课时
     */
    var amDownHour: String = "",
    /**
     * 下午上班课时
     */
    var pmTopHour: String = "",
    /**
     * 下午下班课时
     */
    var pmDownHour: String = "",
    /**
     * 上午新增
     */
    var isAddAm: Boolean = false,
    /**
     * 下午新增
     */
    var isAddPm: Boolean = false
) {
    /**
     * Until set, a slot counts as filled only when both the hour and the campus id are non-empty;
     * an hour without a campus, or a campus without an hour, reads as missing. The defaults are
     * empty strings, so a new entry has no slots.
     */
    @Transient private var amTopSet: Boolean? = null
    var isHaveAmTop: Boolean
        get() = amTopSet ?: (amTopHour.isNotEmpty() && amTopCampusId.isNotEmpty())
        set(v) { amTopSet = v }

    /**
     * Same rule for the morning off-duty slot: hour and campus id must both be set.
     */
    @Transient private var amDownSet: Boolean? = null
    var isHaveAmDown: Boolean
        get() = amDownSet ?: (amDownHour.isNotEmpty() && amDownCampusId.isNotEmpty())
        set(v) { amDownSet = v }

    /**
     * Afternoon on-duty slot, filled only with both hour and campus id.
     */
    @Transient private var pmTopSet: Boolean? = null
    var isHavePmTop: Boolean
        get() = pmTopSet ?: (pmTopHour.isNotEmpty() && pmTopCampusId.isNotEmpty())
        set(v) { pmTopSet = v }

    @Transient private var pmDownSet: Boolean? = null
    var isHavePmDown: Boolean
        get() = pmDownSet ?: (pmDownHour.isNotEmpty() && pmDownCampusId.isNotEmpty())
        set(v) { pmDownSet = v }
}
