/*
 * Constant names for app events; each value equals the name of its constant.
 */
package com.galralin.app.base

object Event {
    /*是否登录*/
    const val OnLoginChange = "OnLoginChange"

    /*刷新用户信息*/
    const val RefreshUser = "RefreshUser"

    const val RefreshAssessment = "RefreshAssessment"

    const val RefreshMainHour = "RefreshMainHour"
}
