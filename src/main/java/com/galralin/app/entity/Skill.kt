/*
 * Holds a tag record of id, name and type, each nullable.
 */
package com.galralin.app.entity

data class Skill(var id: String?, var tagName: String?, var tagType: String?)
