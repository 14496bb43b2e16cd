// Stand-in for AndroidKTX's SharedPreferences and Gson helpers: sp(), putX (committed at once), toJson, deepCopy.
package com.lxj.androidktx.core

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.lxj.androidktx.AndroidKTX

private val gson = Gson()

fun sp(name: String = AndroidKTX.context.packageName): SharedPreferences =
    AndroidKTX.context.getSharedPreferences(name, Context.MODE_PRIVATE)

fun SharedPreferences.putString(key: String, value: String?) = edit().putString(key, value).commit()
fun SharedPreferences.putInt(key: String, value: Int) = edit().putInt(key, value).commit()
fun SharedPreferences.putBoolean(key: String, value: Boolean) = edit().putBoolean(key, value).commit()
fun SharedPreferences.putStringSet(key: String, value: Set<String>?) = edit().putStringSet(key, value).commit()
/** Stores [value] as JSON; null stores null. */
fun SharedPreferences.putObject(key: String, value: Any?) = putString(key, value?.let { gson.toJson(it) })

fun Any?.toJson(): String = gson.toJson(this)

/** A Gson copy of the same runtime type; a collection becomes a new mutable ArrayList of copies. */
@Suppress("UNCHECKED_CAST")
fun <T> T.deepCopy(): T {
    val src: Any = this ?: return this
    return if (src is Collection<*>) ArrayList(src.map { it.deepCopy() }) as T
    else gson.fromJson(gson.toJson(src), src.javaClass) as T
}
