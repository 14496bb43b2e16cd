package com.galralin.app.entity

/**
 *Describe:资质书实体
 */
data class QualificationEntity(
    var qualificationDueDate: String,
    var qualificationName: String,
    var qualificationUrl: String,
    var uploadTime: String
)
