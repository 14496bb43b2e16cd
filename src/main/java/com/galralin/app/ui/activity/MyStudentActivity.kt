/*
 * Shows a filterable list of students and lets a row be commented on. The four filter values live
 * in this activity's fields and start from the defaults in CommonUtils. Each popup callback
 * updates one field and its label, then calls setParam, which copies every filter into
 * StudentClassVM and asks the refresh layout to reload. Tapping a row opens AddCommentPopup, and
 * its submission goes through the view model. The addStudentComment observer then closes the
 * loading dialog and reloads the list when the result is true.
 */
package com.galralin.app.ui.activity

import android.widget.ImageView
import com.blankj.utilcode.util.AdaptScreenUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.DeviceUtils
import com.lxj.androidktx.core.bindData
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.color
import com.lxj.androidktx.core.divider
import com.lxj.androidktx.core.getVM
import com.lxj.androidktx.core.load
import com.lxj.androidktx.core.string
import com.lxj.xpopup.XPopup
import com.galralin.app.R
import com.galralin.app.base.AdapterPtActivity
import com.galralin.app.tools.CommonUtils
import com.galralin.app.tools.Extension.toIds
import com.galralin.app.ui.popup.AddCommentPopup
import com.galralin.app.ui.popup.FilterCampusPopup
import com.galralin.app.ui.popup.FilterTermPopup
import com.galralin.app.ui.popup.FilterTimeFramePopup
import com.galralin.app.ui.popup.FilterWeekPopup
import com.galralin.app.vm.StudentClassVM
import kotlinx.android.synthetic.main.activity_my_student.*

class MyStudentActivity : AdapterPtActivity() {

    // Created lazily through getVM on first use, so the filter setters, the comment call and the
    // list binding all go through this one property's instance.
    private val studentClassVM by lazy { getVM(StudentClassVM::class.java) }

    private var addCommentPosition = 0

    private var termId = ""
    private var campusId: String = ""
    // Starts at -1 and is sent to the view model unchanged until a time frame is picked in
    // FilterTimeFramePopup.
    private var timeFrame: Int = -1
    // Replaced wholesale by the list FilterWeekPopup returns rather than edited in place; setParam
    // converts it with toIds before handing it to the view model.
    private var weekList: MutableList<Int> = mutableListOf()

    override fun getLayoutId() = R.layout.activity_my_student

    override fun isLightStatusBar() = false

    override fun initView() {
        super.initView()
        tv_middle_title.text = string(R.string.my_student)
        initParam()
        initListener()
    }

    private fun initParam() {
        termId = CommonUtils.getDefaultTermId()
        campusId = CommonUtils.getDefaultCampusId()
        stv_term_week.text = CommonUtils.getTermName(termId)
        stv_campus.text = CommonUtils.getDefaultCampusName()
        // Passes false so only the view model fields are set and no refresh is started from here.
        setParam(false)
    }

    // Writes all four filters at once, so a change to one filter is sent along with the current
    // values of the others. With the default true it then triggers a reload through the refresh
    // layout.
    private fun setParam(isRefresh: Boolean = true) {
        studentClassVM.termId = termId
        studentClassVM.campusId = campusId
        studentClassVM.weekDays = weekList.toIds()
        studentClassVM.timeFrame = timeFrame
        if (isRefresh) smartRefresh.autoRefresh()
    }

    private fun initListener() {
        stv_term_week.click {
            // Each filter popup is anchored to the label that was tapped and receives the current
            // value of its filter.
            XPopup.Builder(this).atView(it)
                .asCustom(FilterTermPopup(this, termId) { id ->
                    termId = id
                    stv_term_week.text = CommonUtils.getTermName(termId)
                    setParam()
                }).show()
        }

        stv_campus.click {
            XPopup.Builder(this).atView(it)
                .asCustom(FilterCampusPopup(this, campusId) { id ->
                    campusId = id
                    stv_campus.text = CommonUtils.getCampusName(campusId)
                    setParam()
                }).show()
        }

        stv_days.click {
            XPopup.Builder(this).atView(it)
                .asCustom(FilterWeekPopup(this, weekList) { weeks ->
                    weekList = weeks
                    stv_days.text = CommonUtils.getMultiWeeksName(weekList).toIds()
                    setParam()
                }).show()
        }
        stv_time.click {
            XPopup.Builder(this).atView(it)
                .asCustom(FilterTimeFramePopup(this, timeFrame) { frame ->
                    timeFrame = frame
                    stv_time.text = CommonUtils.getTimeFrameName(timeFrame)
                    setParam()
                }).show()
        }
    }

    override fun initData() {
        // Rows are spaced by 5 dp on tablets and 5 pt elsewhere through AdaptScreenUtils. The
        // adapter starts from the view model's current list, or from an empty list when it holds
        // none yet.
        recyclerView.divider(color(R.color.trans), if (DeviceUtils.isTablet()) ConvertUtils.dp2px(5f) else AdaptScreenUtils.pt2Px(5f)).bindData(
            studentClassVM.listData.value ?: mutableListOf(),
            R.layout.item_student_info
        ) { holder, bean, index ->
            holder.setText(R.id.tv_name, bean.name).setText(R.id.tv_intro, bean.info).setText(R.id.tv_history, bean.medical).setText(R.id.tv_comments, bean.comment)
            holder.getView<ImageView>(R.id.imgIcon).load(bean.avatar, R.mipmap.icon_default_avatar)
            holder.itemView.click {
                // The loading dialog shown in this callback stays up until the addStudentComment
                // observer below dismisses it.
                XPopup.Builder(this).asCustom(AddCommentPopup(this) {
                    loadingDialog.show()
                    addCommentPosition = holder.layoutPosition
                    studentClassVM.addStudentComment(bean.id.toString(), it)
                }).show()
            }
        }

        // Closes the loading dialog on either outcome and reloads the list only on success, so the
        // new comment appears.
        studentClassVM.addStudentComment.observe(this, {
            loadingDialog.dismiss()
            if (it) smartRefresh.autoRefresh()
        })

        studentClassVM.run {
            bindRecyclerView(this@MyStudentActivity, recyclerView, smartRefresh, stateLayout, true, true)
        }
    }
}
