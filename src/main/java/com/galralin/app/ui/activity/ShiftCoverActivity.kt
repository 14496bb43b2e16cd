/*
 * Lists classes whose teacher is absent and lets the user take one over, filtered by term, week
 * and campus. The term, campus and week fields hold the filter state, and each filter change ends
 * in smartRefresh.autoRefresh, whose refresh listener reloads takeOverClassDetail with those
 * values. The observed result fills the RecyclerView, and tapping an item opens a confirmation
 * popup that starts takeOverClass. A true takeover result triggers another refresh, so the list
 * reloads after each successful takeover.
 */
package com.galralin.app.ui.activity

import android.widget.ImageView
import android.widget.TextView
import com.lxj.androidktx.core.bindData
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.color
import com.lxj.androidktx.core.divider
import com.lxj.androidktx.core.getVM
import com.lxj.androidktx.core.load
import com.lxj.androidktx.core.observeState
import com.lxj.androidktx.core.string
import com.lxj.easyadapter.EasyAdapter
import com.lxj.xpopup.XPopup
import com.galralin.app.R
import com.galralin.app.base.AdapterPtActivity
import com.galralin.app.entity.AbsentEntity
import com.galralin.app.tools.CommonUtils
import com.galralin.app.tools.Tool
import com.galralin.app.ui.popup.ConfirmTipsPopup
import com.galralin.app.ui.popup.FilterCampusPopup
import com.galralin.app.ui.popup.FilterTermWeekPopup
import com.galralin.app.vm.ClassVM
import kotlinx.android.synthetic.main.activity_shift_cover.*

/**
 * 请假列表
 */
class ShiftCoverActivity : AdapterPtActivity() {

    // Created on first use through getVM, so the same instance serves the list request, the
    // takeover call and both observers.
    private val classVM: ClassVM by lazy { getVM(ClassVM::class.java) }
    // Current filter values, sent with each list request and used to name the term and campus in
    // the confirm dialog; weekNum starts at the current week, while termId and campusId are filled
    // by initParam.
    var termId = ""
    var campusId = ""
    var weekNum = CommonUtils.getCurrentWeekNum()

    override fun getLayoutId(): Int= R.layout.activity_shift_cover
    override fun isLightStatusBar(): Boolean = false

    override fun initData() {
        // onFinish stops the pull-to-refresh indicator when a load finishes, so refreshes started
        // by autoRefresh are closed here.
        stateLayout.observeState(this, classVM.takeOverClassDetail, onSuccess = {
            // 可换课的类表
            classVM.takeOverClassDetail.value?.apply {
                // The adapter and divider are set up only on the first successful load; later
                // loads hand the new list to the existing EasyAdapter and redraw it.
                if (recyclerView.adapter == null) {
                    recyclerView.divider(color(R.color.trans), Tool.dp2pxInt(10f))
                        .bindData(this, R.layout.item_shift_cover, onBind = { holder, info, _ ->
                            holder.getView<ImageView>(R.id.iv_teacher).load(info.coverImg, R.mipmap.place_holder_square)
                            holder.setText(R.id.tv_term, info.termName ?: "")
                                .setText(R.id.tv_campus, info.campusName ?: "")
                                .setText(R.id.tv_teacher, String.format(string(R.string.absent_teacher), info.employeeName ?: ""))
                                .setText(R.id.tv_type, info.classSubTypeText)
                                .setText(R.id.tv_class_name, info.productName ?: "")
                                .setText(R.id.tv_class_time, info.info)
                                .setText(R.id.tv_student, info.studentInfo)
                                .setText(R.id.tv_student_num, String.format(string(R.string.student_num), info.currentNum ?: 0))
                                .itemView.click {
                                    // 确认接班
                                    val title = string(R.string.confirm_current_shift)
                                    // The dialog names the term and campus from the current filter
                                    // selection, not from the tapped item's own termName and
                                    // campusName.
                                    val termName = CommonUtils.getTermName(termId)
                                    val campusName = CommonUtils.getCampusName(campusId)
                                    XPopup.Builder(this@ShiftCoverActivity)
                                        .asCustom(ConfirmTipsPopup(this@ShiftCoverActivity, title,
                                            info.getDialogInfo(campusName, termName)) {
                                            // The loading dialog stays open until the
                                            // takeOverClass observer below dismisses it; a null
                                            // item id is sent as an empty string.
                                            loadingDialog.show()
                                            classVM.takeOverClass(info.id ?:"", "${info.employeeId}")
                                        })
                                        .show()
                                }
                        })
                } else {
                    (recyclerView.adapter as EasyAdapter<AbsentEntity>).setData(this)
                    recyclerView.adapter?.notifyDataSetChanged()
                }
            }
        }, onFinish = {
            smartRefresh.finishRefresh()
        })
        // 请求列表数据
        classVM.takeOverClassDetail(this.termId, this.campusId, weekNum)

        // 监听接班结果,成功后刷新列表
        classVM.takeOverClass.observe(this){
            // Dismissed on any takeover result, but only a true result reloads the list.
            loadingDialog.dismiss()
            if(it){
                smartRefresh.autoRefresh()
            }
        }
    }

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tv_middle_title).text = string(R.string.absent_list)
        // 默认值
        initParam()

        // 学年学期周
        stv_term_week.click {
            // The current term and week are passed so the popup can show them as selected;
            // onSelect stores the new pair, updates the label and refreshes.
            val currentTermId = this.termId
            val currentWeek = this.weekNum
            XPopup.Builder(this).atView(it)
                .asCustom(FilterTermWeekPopup(this, currentTermId, currentWeek, onSelect = { termId, week ->
                    this.termId = termId
                    stv_term_week.text = CommonUtils.getTermName(this.termId)
                    this.weekNum = week
                    smartRefresh.autoRefresh()
                }))
                .show()
        }

        // 校区
        stv_campus.click {
            // The current campus is passed as the preselected value; onSelect stores the new id,
            // relabels the button and refreshes.
            val currentId = this.campusId
            XPopup.Builder(this)
                .atView(it)
                .asCustom(FilterCampusPopup(this@ShiftCoverActivity, currentId, onSelect = {
                    this.campusId = it
                    stv_campus.text = CommonUtils.getCampusName(this.campusId)
                    smartRefresh.autoRefresh()
                }))
                .show()
        }

        // Every reload, whether pulled by the user or started by autoRefresh after a filter change
        // or a takeover, goes through this listener with the current filter values.
        smartRefresh.setOnRefreshListener {
            classVM.takeOverClassDetail(this.termId, this.campusId, weekNum)
        }
    }

    // The term label is looked up from the default term id, while the campus label comes straight
    // from the default campus name rather than from campusId.
    private fun initParam(){
        this.termId = CommonUtils.getDefaultTermId()
        this.campusId = CommonUtils.getDefaultCampusId()
        stv_term_week.text = CommonUtils.getTermName(this.termId)
        stv_campus.text = CommonUtils.getDefaultCampusName()
    }
}
