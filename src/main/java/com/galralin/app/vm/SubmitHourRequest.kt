package com.galralin.app.vm

import com.lxj.androidktx.core.toast
import com.lxj.androidktx.okhttp.http
import com.lxj.androidktx.okhttp.post
import com.galralin.app.base.BaseResponse
import com.galralin.app.entity.SubmitHourEntity
import kotlinx.coroutines.coroutineScope

// Posts the hour entries as JSON; the response message is shown only on success.
suspend fun MainHourVM.submitHour(
	list: MutableList<SubmitHourEntity>
): Boolean {
	return coroutineScope {
		val response: BaseResponse<Any>? =
			"employee/info/submitManhour".http()
				.params(mapOf("detailVoList" to list), true)
				.post<BaseResponse<Any>>()
				.await()

		// A null response and a response that isn't a success both show no toast, so the caller
		// has to report those failures itself.
		if (response != null && response.success()) {
			toast(response.msg)
		}

		// A null response counts as failure, so this returns false and never null.
		response?.success() ?: false
	}
}
