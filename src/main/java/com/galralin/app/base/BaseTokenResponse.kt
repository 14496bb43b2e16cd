/*
 * Server reply that carries status fields and an optional token string.
 */
package com.galralin.app.base

data class BaseTokenResponse(
    var code: Int,
    var msg: String,
    var success: Boolean,
    var token: String? = null
)
