/*
 * Holds an upload's nullable key and link, plus a mutable local string.
 */
package com.galralin.app.ui.activity

data class UploadEntity(val key: String? = "", val link: String? = "", var local: String = "")
