package com.galralin.app.entity

class TermsEntity(
    val id: String?, val termName: String?, val endDay: String?,
    val startDay: String?, val termBegin: String?, val termYear: String?,
    val isSelected: Int?, var isUserSelected: Boolean = false
)
