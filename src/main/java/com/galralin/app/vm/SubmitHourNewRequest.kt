/*
 * Posts the hour details to the server as a new or edited work record, and returns whether the
 * server reported success.
 */
package com.galralin.app.vm

import com.lxj.androidktx.core.toast
import com.lxj.androidktx.okhttp.http
import com.lxj.androidktx.okhttp.post
import com.galralin.app.base.BaseResponse
import com.galralin.app.entity.SubmitHourNewEntity
import kotlinx.coroutines.coroutineScope

// An id of 0 adds a new work record, any other id edits that record.
suspend fun MainHourVM.submitHourNew(
	id: Int,
	list: MutableList<SubmitHourNewEntity>
):Boolean {
	val path =
		if (id==0)"employee/employeeWork/add"
		else "employee/employeeWork/edit"
	// Only edits send the id alongside the detail list.
	val params =
		if (id==0)mapOf("detailList" to list)
		else mapOf("id" to id,"detailList" to list)
	return coroutineScope {
		val response: BaseResponse<Any>? =
			path.http()
				.params(params, true)
				.post<BaseResponse<Any>>()
				.await()

		if (response != null && response.success()) {
			toast(response.msg)
		}
		// A null response counts as failure, so the caller gets false.
		response?.success() ?: false
	}
}
