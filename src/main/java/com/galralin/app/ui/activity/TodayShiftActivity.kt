/*
 * Shows a teacher's daily roll: the classes for a chosen term, week number, campus, weekdays and
 * time frame, each listing its students. Filters come from the launching intent in initParam, can
 * be changed through popups anchored to the filter chips, and every change or pull-to-refresh goes
 * through getData, which rewrites the header labels and asks StudentClassVM.todayShift for a fresh
 * list. initData observes that result through the StateLayout and binds a nested student list per
 * class. Filter fields are shared state read by getData, so each popup callback assigns them
 * before calling it.
 */
package com.galralin.app.ui.activity

import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.AdaptScreenUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.DeviceUtils
import com.lxj.androidktx.core.bindData
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.color
import com.lxj.androidktx.core.divider
import com.lxj.androidktx.core.getVM
import com.lxj.androidktx.core.load
import com.lxj.androidktx.core.observeState
import com.lxj.androidktx.core.string
import com.lxj.androidktx.widget.ShapeTextView
import com.lxj.statelayout.StateLayout
import com.lxj.xpopup.XPopup
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.galralin.app.R
import com.galralin.app.base.AdapterPtActivity
import com.galralin.app.entity.SysStudentVo
import com.galralin.app.tools.CommonUtils
import com.galralin.app.tools.Extension.toIds
import com.galralin.app.ui.popup.AddCommentPopup
import com.galralin.app.ui.popup.FilterCampusPopup
import com.galralin.app.ui.popup.FilterTermWeekPopup
import com.galralin.app.ui.popup.FilterTimeFramePopup
import com.galralin.app.ui.popup.FilterWeekPopup
import com.galralin.app.vm.StudentClassVM
import com.galralin.app.vm.UserHelper

import com.lxj.easyadapter.EasyAdapter

class TodayShiftActivity : AdapterPtActivity() {
    /**
     * Intent extra keys; the public getters let launching screens put extras under the same names
     * while the constants stay private.
     */
    companion object {
        private const val TermId = "TermId"
        private const val CampusId = "CampusId"
        private const val WeekNum = "WeekNum"
        private const val WeekList = "WeekList"
        val termId get() = TermId
        val weekNum get() = WeekNum
        val campusId get() = CampusId
        val weekList get() = WeekList

    }

    private var termId = ""
    private var campusId =  ""
    /**
     * -1 is the getIntExtra default, so it also means no week was passed.
     */
    private var weekNum = -1
    /**
     * Never read from the intent, so the first request always sends -1 and the label falls back to
     * CommonUtils.all when no name is found.
     */
    private var timeFrame: Int = -1  //时间段
    /**
     * Selected weekdays, parsed from the WeekList extra string and later replaced by
     * FilterWeekPopup.
     */
    private var weekList: MutableList<Int> = mutableListOf()
    /**
     * Lazy, so the view model is fetched on first use, after the activity exists.
     */
    private val studentClassVM by lazy {
        getVM(StudentClassVM::class.java)
    }


    /**
     * tv_time is first set to the "all" text here and then rewritten by getData inside initParam;
     * listeners are attached only after the first request is sent.
     */
    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tv_middle_title).setText(string(R.string.daily_roll_teacher))
        findViewById<TextView>(R.id.tv_teacher).setText(string(R.string.instructor).format(UserHelper.getUser()?.employeeName))
        findViewById<TextView>(R.id.tv_time).setText(string(R.string.time).format(string(R.string.title_all)))
        findViewById<TextView>(R.id.tv_lesson).setText(string(R.string.string_lesson2_text))
        initParam()
        initListener()
    }

    private fun initParam() {
        // Missing extras become an empty string or -1 instead of null, so later formatting never
        // receives null.
        termId = intent.getStringExtra(TermId) ?: ""
        campusId = intent.getStringExtra(CampusId) ?: ""
        weekNum = intent.getIntExtra(WeekNum, -1)
        weekList = CommonUtils.weekIdsToList(intent.getStringExtra(WeekList) ?: "")
        findViewById<ShapeTextView>(R.id.stv_term_week).setText(CommonUtils.getTermName(termId))
        findViewById<ShapeTextView>(R.id.stv_campus).setText(CommonUtils.getCampusName(campusId))
        findViewById<ShapeTextView>(R.id.stv_days).setText(
            string(R.string.week2).format(CommonUtils.getMultiWeeksName(weekList).toIds())
        )
        // The time label shows CommonUtils.all whenever the frame name is empty or only
        // whitespace.
        findViewById<ShapeTextView>(R.id.stv_time).setText(string(R.string.time).format(CommonUtils.getTimeFrameName(timeFrame).ifEmpty { CommonUtils.all }.ifBlank { CommonUtils.all }))
        getData()
    }

    /**
     * Public entry point for refresh and every filter change; the result comes back through the
     * todayShift LiveData, not a return value.
     */
    fun getData() {
        findViewById<TextView>(R.id.tv_week).setText(string(R.string.week4).format(weekNum))
        findViewById<TextView>(R.id.tv_term).setText(string(R.string.term).format(CommonUtils.getTermName(termId)))
        findViewById<TextView>(R.id.tv_week_days).setText(string(R.string.week2).format(
            CommonUtils.getMultiWeeksName(weekList).toIds()))
        findViewById<TextView>(R.id.tv_time).setText(string(R.string.time).format(CommonUtils.getTimeFrameName(timeFrame).ifEmpty { CommonUtils.all }.ifBlank { CommonUtils.all }))
        findViewById<TextView>(R.id.tv_campus).setText(string(R.string.string_campus2).format(CommonUtils.getCampusName(campusId)))
        // Weekdays are sent in the toIds form, alongside the other current filter fields.
        studentClassVM.todayShift(termId, campusId, timeFrame, weekList.toIds(), weekNum)
    }

    private fun initListener() {
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshListener {
            getData()
        }
        // The day's list is loaded whole, so paging is turned off.
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setEnableLoadMore(false)
        findViewById<ShapeTextView>(R.id.stv_term_week).click {
            // The popup returns term and week together; the term chip is updated here, while the
            // week label is rewritten in getData.
            XPopup.Builder(this).atView(it).asCustom(FilterTermWeekPopup(this, termId, weekNum) { term, week ->
                termId = term
                findViewById<ShapeTextView>(R.id.stv_term_week).setText(CommonUtils.getTermName(termId))
                weekNum = week
                getData()
            }).show()
        }

        findViewById<ShapeTextView>(R.id.stv_campus).click {
            XPopup.Builder(this).atView(it).asCustom(FilterCampusPopup(this, campusId) { campus->
                campusId = campus
                findViewById<ShapeTextView>(R.id.stv_campus).setText(CommonUtils.getCampusName(campusId))
                getData()
            }).show()
        }
        findViewById<ShapeTextView>(R.id.stv_days).click {
            // The popup receives the current selection and its callback replaces weekList with the
            // list it returns.
            XPopup.Builder(this).atView(it).asCustom(FilterWeekPopup(this, weekList) {
                weekList = it
                findViewById<ShapeTextView>(R.id.stv_days).setText(CommonUtils.getMultiWeeksName(weekList).toIds())
                getData()
            }).show()
        }

        findViewById<ShapeTextView>(R.id.stv_time).click {
            XPopup.Builder(this).atView(it).asCustom(FilterTimeFramePopup(this, timeFrame) { frame ->
                timeFrame = frame
                // Unlike the other time labels, this one checks only ifBlank, which also covers an
                // empty name.
                findViewById<ShapeTextView>(R.id.stv_time).setText(string(R.string.time).format(CommonUtils.getTimeFrameName(timeFrame).ifBlank { CommonUtils.all }))
                getData()
            }).show()
        }

    }

    /**
     * Observers are registered here so that both the comment result and the list result update the
     * screen.
     */
    override fun initData() {
        studentClassVM.addStudentComment.observe(this, Observer {
            // Dismissed on both success and failure; it was shown when the comment was submitted.
            loadingDialog.dismiss()
            if (it) {
                // autoRefresh fires the refresh listener, which calls getData so the new comment
                // appears.
                findViewById<SmartRefreshLayout>(R.id.smartRefresh).autoRefresh()
            }
        })

        // onSuccess rebuilds the outer list from the LiveData value; onFinish stops the refresh
        // animation.
        findViewById<StateLayout>(R.id.stateLayout).observeState(this, studentClassVM.todayShift, onSuccess = {
            studentClassVM.todayShift.value?.let {list ->
                findViewById<TextView>(R.id.tv_lesson).setText(string(R.string.string_lesson2).format(list.size))
                // Item spacing is 5 dp on tablets and 5 pt otherwise; the class count fills the
                // tv_lesson text.
                findViewById<RecyclerView>(R.id.recyclerView).divider(color(R.color.trans), if (DeviceUtils.isTablet()) ConvertUtils.dp2px(5f) else AdaptScreenUtils.pt2Px(5f)).bindData(list, R.layout.item_today_schedule, onBind = {holder, t, pos->
                    holder.setText(R.id.tv_title, t.productName ?: "")
                        .setText(R.id.tv_subtitle, t.getTodayInfo (pos))
                    val rv = holder.getView<RecyclerView>(R.id.recyclerView_child)
                    if(rv.adapter == null) {
                        // Each row view gets its child adapter only once; a recycled row takes the
                        // else branch and swaps data instead of stacking new adapters. A null
                        // student list binds as empty.
                        rv.divider(rv.color(R.color.trans), if (DeviceUtils.isTablet()) ConvertUtils.dp2px(10f) else AdaptScreenUtils.pt2Px(10f)).bindData(t.sysStudentVoList ?: arrayListOf(), R.layout.item_student_info_today, onBind = { holder, t, pos->
                            holder.setText(R.id.tv_title, t.name).setText(R.id.tv_subtitle, t.info).setText(R.id.tv_history, t.medical).setText(R.id.tv_comments, t.comment).getView<ImageView>(R.id.iv).load(t.avatar, R.mipmap.icon_default_avatar)
                            holder.itemView.click {
                                // Here t is the student, shadowing the class item; its id is sent
                                // as a string together with the entered comment text.
                                XPopup.Builder(this).asCustom(AddCommentPopup(this, onComment = {
                                    studentClassVM.addStudentComment(t.id.toString(), it)
                                    loadingDialog.show()
                                })).show()
                            }
                        })

                    } else {
                        (rv.adapter as EasyAdapter<SysStudentVo>).setData(t.sysStudentVoList ?: arrayListOf())
                        // The whole student list was replaced, so a full data-set notification is
                        // used.
                        rv.adapter?.notifyDataSetChanged()
                    }
                })
            }
        }, onFinish = {
            findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh()
        })
    }


    /**
     * Layout inflated by the base activity.
     */
    override fun getLayoutId() = R.layout.activity_today_shift


    /**
     * Returns false so the status bar does not use the light style.
     */
    override fun isLightStatusBar() = false
}
