/*
 * Holds shared campus, week and term lists as StateLiveData, each filled by a background GET that
 * runs only while logged in and posts successful data to observers. Term loading saves the
 * selected term id, then chains into week loading, which saves the selected week's number. Profile
 * loading updates the stored user and then fires a "RefreshUser" event.
 */
package com.galralin.app.vm

import com.jeremyliao.liveeventbus.LiveEventBus
import com.lxj.androidktx.livedata.StateLiveData
import com.lxj.androidktx.okhttp.get
import com.lxj.androidktx.okhttp.http
import com.galralin.app.base.BaseResponse
import com.galralin.app.entity.CampusEntity
import com.galralin.app.entity.TermsEntity
import com.galralin.app.entity.User
import com.galralin.app.entity.WeekEntity
import com.galralin.app.tools.CommonUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object AppVM {
    val campusList=StateLiveData<List<CampusEntity>>()
    val weekList=StateLiveData<List<WeekEntity>>()
    val termList=StateLiveData<List<TermsEntity>>()

    fun getCampusList(){
        if(!UserHelper.isLogin())return
        GlobalScope.launch {
            val resp = "employee/campus/getList".http().get<BaseResponse<List<CampusEntity>>>().await()
            if(resp!=null && resp.success()){
                // If a successful response carries null data, nothing is posted and observers keep
                // their previous list.
                resp.data?.let { campusList.postValueAndSuccess(it) }
            }
        }
    }

    // Loads the term's weeks and saves the one flagged current.
    fun getWeekList(termId: String = CommonUtils.getDefaultTermId()){
        if(!UserHelper.isLogin())return
        GlobalScope.launch {
            val resp = "employee/term/getWeekList".http().params(mapOf("termId" to termId)).get<BaseResponse<List<WeekEntity>>>().await()
            if(resp!=null && resp.success()){
                // If several weeks are flagged selected, the last one's number is saved; a
                // selected week with a null weekNum saves 1.
                resp.data?.let { list ->
                    list.forEach { if (it.isSelected == 1) CommonUtils.saveCurrentWeekNum(it.weekNum ?: 1) }
                    weekList.postValueAndSuccess(list)
                }
            }
        }
    }

    fun getTermList(){
        if(!UserHelper.isLogin())return
        GlobalScope.launch {
            val resp = "employee/term/getList".http().get<BaseResponse<List<TermsEntity>>>().await()
            if(resp!=null && resp.success()){
                val data = resp.data
                if(data!=null){
                    // If several terms are flagged selected, the last one's id is the one left
                    // saved.
                    data.forEach {
                            if(it.isSelected==1){
                                CommonUtils.saveCurrentTermId(it.id?:"")
                            }
                    }
                    AppVM.termList.postValueAndSuccess(data)
                    // The default termId is evaluated at this call, after saveCurrentTermId has
                    // run.
                    AppVM.getWeekList()
                }
            }
        }
    }

    fun getInfo() {
        if(!UserHelper.isLogin())return
        GlobalScope.launch {
            val resp = "employee/user/getEmployeeInfo".http().get<BaseResponse<User>>().await()
            // Unlike the list loaders, success() is not checked, so any non-null data updates the
            // stored user.
            if(resp!=null){
                resp.data?.let {
                    UserHelper.updateUser(it)
                    LiveEventBus.get<String>("RefreshUser").post("")
                }
            }
        }
    }
}
