/*
 * Immutable record pairing remark text with a student id; both fields may be null.
 */
package com.galralin.app.entity

data class SysStudentRemark(val remarkContent: String?, val studentId: Int?)
