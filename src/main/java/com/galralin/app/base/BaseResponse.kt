/*
 * Wraps a server reply that holds either one data value or a list of rows.
 */
package com.galralin.app.base

data class BaseResponse<T>(
    var code: Int,
    var msg: String,
    var success: Boolean,
    var data: T? = null,
    var rows: List<T>? = null
) {
    /**
     * Returns true only when code is 200; the success field is not read.
     */
    fun success(): Boolean {
        return code == 200
    }
}
