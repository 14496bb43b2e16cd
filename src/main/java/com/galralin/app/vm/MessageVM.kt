/*
 * Handles the message list: deleting one message, fetching the unread count, and loading pages of
 * ten through PageListVM. deleteMessage posts false when no answer arrives or the answer is
 * unsuccessful. unReadNum never posts null.
 */
package com.galralin.app.vm

import com.lxj.androidktx.base.PageListVM
import com.lxj.androidktx.livedata.StateLiveData
import com.lxj.androidktx.okhttp.get
import com.lxj.androidktx.okhttp.http
import com.lxj.androidktx.okhttp.post
import com.galralin.app.base.BaseResponse
import com.galralin.app.entity.MessageEntity
import com.galralin.app.entity.UnReadNum
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MessageVM : PageListVM<MessageEntity>() {
    val deleteMessage = StateLiveData<Boolean>()
    fun deleteMessage(id: String) {
        deleteMessage.launchAndSmartPost {
            val resp = "employee/message/delete".http().params(mapOf("id" to id), true).post<BaseResponse<Any>>().await()
            resp?.success() ?: false
        }
    }

    // A failed request posts UnReadNum(null), which leaves the badge as it is.
    val unReadNum = StateLiveData<UnReadNum>()
    fun unReadNum() {
        unReadNum.launchAndSmartPost {
            "employee/message/unReadNum".http().get<BaseResponse<UnReadNum>>().await()?.data ?: UnReadNum(null)
        }
    }

    override fun load() {
        // The page number comes from PageListVM; processData receives null when the request fails.
        GlobalScope.launch {
            val resp = "employee/message/getPageList".http()
                .params(mapOf("pageNum" to page, "pageSize" to 10))
                .get<BaseResponse<List<MessageEntity>>>().await()
            processData(resp?.data, true)
        }
    }
}
