/*
 * Holds one family's contact and account record as plain values with no logic of its own; data
 * class equality compares all fields.
 */
package com.galralin.app.entity

/**
 * Every property is nullable and lacks a default, so each constructor call must pass all of them,
 * null included.
 */
data class Family(
    val accountBalance: Int?,
    val crnNo: Int?,
    val email: String?,
    val emergencyContactName: String?,
    val emergencyContactPhone: String?,
    val familyAddress: String?,
    val familyCity: String?,
    val familyCountry: String?,
    val familyPhone: String?,
    val familyProvince: String?,
    val fatherFirstName: String?,
    val fatherSurname: String?,
    val id: Int?,
    val intentionCampus: String?,
    val motherFirstName: String?,
    val motherSurname: String?,
    val patriarchSign: String?,
    val receiveEmail: Int?,
    val receiveSms: Int?
)
