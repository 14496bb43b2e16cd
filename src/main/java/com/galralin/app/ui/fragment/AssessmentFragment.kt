/*
 * Shows a pull-to-refresh list of student assessment entries, filtered by term, week number,
 * campus, weekdays, time frame, student name and evaluation status. The filter values live in
 * mutable fields on the fragment. Each filter popup writes its choice into those fields, updates
 * the matching label and calls autoRefresh, whose listener sends a new
 * StudentClassVM.evaluateStudent request built from the current fields. The list is rebuilt
 * whenever that request's state reports success. Tapping a row opens ApprovalDetailActivity for
 * that entry.
 */
package com.galralin.app.ui.fragment

import android.content.Intent
import android.widget.ImageView
import com.blankj.utilcode.util.AdaptScreenUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.DeviceUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lxj.androidktx.base.PagerLazyFragment
import com.lxj.androidktx.core.bindData
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.color
import com.lxj.androidktx.core.divider
import com.lxj.androidktx.core.getVM
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.load
import com.lxj.androidktx.core.observeState
import com.lxj.androidktx.core.string
import com.lxj.androidktx.core.toBundle
import com.lxj.androidktx.core.toJson
import com.lxj.androidktx.core.visible
import com.lxj.xpopup.XPopup
import com.galralin.app.R
import com.galralin.app.tools.CommonUtils
import com.galralin.app.tools.Extension.toIds
import com.galralin.app.ui.activity.ApprovalDetailActivity
import com.galralin.app.ui.popup.AssessmentSearchPopup
import com.galralin.app.ui.popup.FilterCampusPopup
import com.galralin.app.ui.popup.FilterTermWeekPopup
import com.galralin.app.ui.popup.FilterTimeFramePopup
import com.galralin.app.ui.popup.FilterWeekPopup
import com.galralin.app.vm.StudentClassVM
import kotlinx.android.synthetic.main.fragment_assessment.*

class AssessmentFragment: PagerLazyFragment() {
    // getVM runs on first access, which is either the refresh listener or initData's first
    // request.
    private val studentClassVM by lazy {
        getVM(StudentClassVM::class.java)
    }

    override fun getLayoutId() = R.layout.fragment_assessment

    override fun initView() {
        initParam()
        // This listener is the only code that builds a request from the filter fields. The popups
        // never call the VM themselves; they go through autoRefresh so the refresh spinner and the
        // request stay in step.
        smartRefresh.setOnRefreshListener {
            studentClassVM.evaluateStudent(
                termId = termId,
                campusId = campusId,
                timeFrame = timeFrame,
                weekDays = weekList.toIds(),
                studentName = studentName,
                weekNum = weekNum,
                evaluateStatus = evaluateStatus
            )
        }
        // The whole result arrives as one list, so only pull-to-refresh is enabled.
        smartRefresh.setEnableLoadMore(false)
        // The search popup edits every filter except weekNum in one go. timeFrame is handed over
        // as a string and comes back as frameTime, so frameTime must be an integer string (for
        // example "-1" becomes -1), because toInt throws on anything else.
        iv_filter.click {
            XPopup.Builder(requireContext())
                .autoFocusEditText(false)
                .autoOpenSoftInput(false)
                .asCustom(AssessmentSearchPopup(requireContext(),evaluateStatus,termId,campusId,weekList,
                    timeFrame.toString(),studentName
                ){evaluateStatus,termId,campusId,weekList,frameTime,studentName ->
                    this@AssessmentFragment.termId = termId
                    this@AssessmentFragment.campusId = campusId
                    this@AssessmentFragment.weekList = weekList
                    this@AssessmentFragment.evaluateStatus = evaluateStatus
                    this@AssessmentFragment.timeFrame = frameTime.toInt()
                    stv_time.text = CommonUtils.getTimeFrameName(this@AssessmentFragment.timeFrame)
                    this@AssessmentFragment.studentName = studentName
                    stv_term_week.text = CommonUtils.getTermName(termId)
                    stv_campus.text = CommonUtils.getCampusName(campusId)
                    // The label is made by passing the weekday names through the same toIds
                    // extension that turns weekList into the request parameter.
                    stv_days.text = CommonUtils.getMultiWeeksName(weekList).toIds()
                    smartRefresh.autoRefresh()
                }).show()
        }
        // The term popup returns a week number as well as a term, but only the term gets a label
        // here. weekNum changes silently and is used on the next request.
        stv_term_week.click{
            XPopup.Builder(requireContext())
                .atView(it)
                .asCustom(FilterTermWeekPopup(requireContext(),termId,weekNum){ termId,weekNum ->
                    this@AssessmentFragment.termId = termId
                    stv_term_week.text = CommonUtils.getTermName(this@AssessmentFragment.termId)
                    this@AssessmentFragment.weekNum = weekNum
                    smartRefresh.autoRefresh()
                })
                .show()
        }
        // A single-choice campus filter; the label is looked up again from the new id.
        stv_campus.click{
            XPopup.Builder(requireContext())
                .atView(it)
                .asCustom(FilterCampusPopup(requireContext(),campusId){
                    this@AssessmentFragment.campusId = it
                    stv_campus.text = CommonUtils.getCampusName(this@AssessmentFragment.campusId)
                    smartRefresh.autoRefresh()
                })
                .show()
        }
        // The popup's list replaces weekList entirely and is not merged with the old selection.
        stv_days.click {
            XPopup.Builder(requireContext())
                .atView(it)
                .asCustom(FilterWeekPopup(requireContext(), weekList) {
                    weekList = it
                    stv_days.text = CommonUtils.getMultiWeeksName(weekList).toIds()
                    smartRefresh.autoRefresh()
                }).show()
        }
        // Only timeFrame is changed here; its label comes from CommonUtils.getTimeFrameName.
        stv_time.click {
            XPopup.Builder(requireContext())
                .atView(it)
                .asCustom(FilterTimeFramePopup(requireContext(), timeFrame){
                    this@AssessmentFragment.timeFrame = it
                    stv_time.text = CommonUtils.getTimeFrameName(this@AssessmentFragment.timeFrame)
                    smartRefresh.autoRefresh()
                }).show()
        }
    }

    override fun initData() {
        // Any post on the "RefreshAssessment" channel reloads the list, and the payload is
        // ignored. The observer is tied to this fragment's lifecycle.
        LiveEventBus.get<Any>("RefreshAssessment").observe(this){
            smartRefresh.autoRefresh()
        }
        // onFinish stops the spinner whatever the outcome. onSuccess rebinds the whole list each
        // time, falling back to an empty list when the value is null. Row spacing is 10dp on
        // tablets and 10pt on phones.
        stateLayout.observeState(this@AssessmentFragment,studentClassVM.evaluateStudent,onFinish = {
            smartRefresh.finishRefresh()
        }, onSuccess = {
            recyclerView.divider(color(R.color.trans), if (DeviceUtils.isTablet()) ConvertUtils.dp2px(10f) else AdaptScreenUtils.pt2Px(10f)).bindData (
                studentClassVM.evaluateStudent.value ?: mutableListOf(),
                R.layout.item_assessment_info
            ) { holder, t, _ ->
                holder.setText(R.id.tv_name,t.name)
                    .setText(R.id.tv_task,t.info)
                    .setText(R.id.tv_date,t.time)
                    .setText(R.id.stv_finish, if (t.isApproval){
                        string(R.string.approval_complete)
                    }else{
                        string(R.string.approval_incomplete)
                    })
                    .getView<ImageView>(R.id.iv_avatar)
                    .load(t.avatar,R.mipmap.icon_default_avatar)
                // Approved rows show "details" in main-text colour on white with a corner radius
                // of 1 unit. Pending rows show "assessment" in white on the main colour with a
                // radius of 0. Every attribute is set in both branches, so recycled views carry no
                // state over from an earlier row.
                holder.getView<com.lxj.androidktx.widget.ShapeTextView>(R.id.tv_status_button)
                    .apply {
                        val text = if (t.isApproval) {
                            string(R.string.details)
                        } else {
                            string(R.string.assessment)
                        }
                        setText(text)
                        val textColor = if (t.isApproval) {
                            color(R.color.main_text_color)
                        } else {
                            color(R.color.white)
                        }
                        setTextColor(textColor)
                        val bgColor = if (t.isApproval) {
                            color(R.color.white)
                        } else {
                            color(R.color.main_color)
                        }
                        // Tablets size the radius in dp and phones in pt, matching the divider
                        // spacing above.
                        val radius = if (t.isApproval) {
                            if (DeviceUtils.isTablet()) ConvertUtils.dp2px(1f) else AdaptScreenUtils.pt2Px(1f)
                        } else {
                            if (DeviceUtils.isTablet()) ConvertUtils.dp2px(0f) else AdaptScreenUtils.pt2Px(0f)
                        }
                        setup(backColor = bgColor, radius = radius)
                    }
                // The achieved / not-achieved badge appears only on approved rows. It is hidden
                // explicitly otherwise, so a recycled view cannot keep an old badge.
                val tvAchieved = holder.getView<com.lxj.androidktx.widget.ShapeTextView>(R.id.tv_achieved)
                if (t.isApproval){
                    tvAchieved.visible()
                    tvAchieved.text = if (t.isAchieved){
                        tvAchieved.string(R.string.achieved)
                    }else{
                        tvAchieved.string(R.string.not_achieved)
                    }
                }else{
                    tvAchieved.gone()
                }
                // termId is read when the row is tapped, so a term changed after binding is still
                // the one passed on.
                holder.itemView.click {
                    val intent = Intent(activity, ApprovalDetailActivity::class.java)
                    val bundle = arrayOf<Pair<String, Any?>>("AssessmentID" to t.id,
                        "IsApproval" to t.isApproval,
                        "TopUser" to t.toJson(),
                        "TermId" to termId).toBundle()
                    // The bundle is asserted non-null, so a null from toBundle would crash the
                    // click.
                    intent.putExtras(bundle!!)
                    startActivity(intent)
                }
            }
        })
        // The first load calls the VM directly instead of using autoRefresh, so no pull-down
        // animation shows on open.
        studentClassVM.evaluateStudent(
            termId = termId,
            campusId = campusId,
            timeFrame = timeFrame,
            weekDays = weekList.toIds(),
            studentName = studentName,
            weekNum = weekNum,
            evaluateStatus = evaluateStatus
        )
    }



    // Sets the default term and campus before any request. The campus label uses the default
    // campus name directly, not a lookup by id.
    private fun initParam() {
        termId = CommonUtils.getDefaultTermId()
        campusId = CommonUtils.getDefaultCampusId()
        stv_term_week.text = CommonUtils.getTermName(termId)
        stv_campus.text = CommonUtils.getDefaultCampusName()
    }

    // Filter state is shared by the popups, the refresh listener and the row click. termId and
    // campusId are overwritten in initParam. The other fields keep these starting values until a
    // popup changes them; an empty weekList is sent as-is through toIds.
    var termId = ""
    var campusId = ""
    var weekNum = CommonUtils.getCurrentWeekNum()
    var timeFrame = -1
    var studentName = ""
    var evaluateStatus = -1
    var weekList = mutableListOf<Int>()
}
