/*
 * Converts design sizes to pixels, using dp on tablets and AdaptScreenUtils pt units elsewhere,
 * and holds a shared list of work types.
 */
package com.galralin.app.tools

import com.blankj.utilcode.util.AdaptScreenUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.DeviceUtils
import com.galralin.app.entity.WorkType

object Tool {

    /**
     * 10.ptt is dp2px(10f) on a tablet and pt2Px(10f) on other devices.
     */
    val Int.ptt: Int
        get() = if (DeviceUtils.isTablet()) ConvertUtils.dp2px(this.toFloat())
        else AdaptScreenUtils.pt2Px(this.toFloat())

    /**
     * Uses pt units even on tablets.
     */
    fun pt(v: Number) = AdaptScreenUtils.pt2Px(v.toFloat())

    // The rule of ptt for a Float.
    fun px(v: Float) = if (DeviceUtils.isTablet()) ConvertUtils.dp2px(v) else AdaptScreenUtils.pt2Px(v)

    fun dp2pxInt(v: Float) = ConvertUtils.dp2px(v)

    /**
     * The list is mutable and lives in a singleton, so a change is seen by every user of Tool.
     */
    val workList: MutableList<WorkType> = mutableListOf(
        WorkType.Admin, WorkType.Teaching, WorkType.Training, WorkType.Covered
    )
}
