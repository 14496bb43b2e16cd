/*
 * Shows the user's shifts for one term and campus as a pull-to-refresh list, where each shift row
 * holds a nested list of its weeks. The term and campus ids start from the CommonUtils defaults
 * and are copied into CampusVM. getData then asks the view model to load scheduleList, and the
 * StateLayout observer set up in initData draws the summary and the rows when the result arrives.
 * The term and campus popups change the ids, update their labels and call setParam. setParam
 * pushes the ids to the view model and starts a refresh, whose listener calls getData again.
 */
package com.galralin.app.ui.activity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lxj.androidktx.core.bindData
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.color
import com.lxj.androidktx.core.divider
import com.lxj.androidktx.core.getVM
import com.lxj.androidktx.core.observeState
import com.lxj.androidktx.core.startActivity
import com.lxj.androidktx.core.string
import com.lxj.androidktx.widget.ShapeTextView
import com.lxj.easyadapter.EasyAdapter
import com.lxj.easyadapter.ViewHolder
import com.lxj.statelayout.StateLayout
import com.lxj.xpopup.XPopup
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.galralin.app.R
import com.galralin.app.base.AdapterPtActivity
import com.galralin.app.entity.ClassScheduleDetailVo
import com.galralin.app.entity.ShiftEntity
import com.galralin.app.tools.CommonUtils
import com.galralin.app.tools.Tool
import com.galralin.app.ui.popup.FilterCampusPopup
import com.galralin.app.ui.popup.FilterTermPopup
import com.galralin.app.vm.CampusVM

class MyShiftActivity : AdapterPtActivity() {
    private val campusVM: CampusVM by lazy {
        getVM(CampusVM::class.java)
    }
    /**
     * The current filter. The popups preselect from these, and the week detail click reads them
     * when it is tapped, so it always uses the filter showing at that moment.
     */
    var termId = ""
    var campusId = ""

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tv_middle_title).text = string(R.string.my_shifts)
        // initParam must set termId and campusId before the popup listeners can read them.
        initParam()
        initListener()
    }

    //首次
    private fun initParam() {
        termId = CommonUtils.getDefaultTermId()
        campusId = CommonUtils.getDefaultCampusId()
        findViewById<ShapeTextView>(R.id.stv_term_week).text = CommonUtils.getTermName(termId)
        findViewById<ShapeTextView>(R.id.stv_campus).text = CommonUtils.getDefaultCampusName()
        // The view model keeps its own copy of the filter ids, and setParam repeats this copy on
        // every later change.
        campusVM.termId = termId
        campusVM.campusId = campusId

        findViewById<TextView>(R.id.tv_term).text = String.format(string(R.string.shift_tips1), CommonUtils.getTermName(termId))

        // The first load is fetched directly, without the refresh animation that setParam uses for
        // later loads.
        getData()
    }
    //再次
    fun setParam(){
        campusVM.termId = termId
        campusVM.campusId = campusId

        findViewById<SmartRefreshLayout>(R.id.smartRefresh).autoRefresh()
    }


    private fun initListener() {
        findViewById<ShapeTextView>(R.id.stv_term_week).click {
            XPopup.Builder(this@MyShiftActivity).atView(it).asCustom(
                FilterTermPopup(this@MyShiftActivity, termId) { id ->
                    termId = id
                    findViewById<ShapeTextView>(R.id.stv_term_week).text = CommonUtils.getTermName(termId)
                    // A term change also rewrites the tips line. The campus callback below only
                    // updates the campus label.
                    findViewById<TextView>(R.id.tv_term).text = String.format(string(R.string.shift_tips1), CommonUtils.getTermName(termId))
                    setParam()
                }
            ).show()
        }
        findViewById<ShapeTextView>(R.id.stv_campus).click {
            XPopup.Builder(this@MyShiftActivity).atView(it).asCustom(
                FilterCampusPopup(this@MyShiftActivity, campusId) { id ->
                    campusId = id
                    findViewById<ShapeTextView>(R.id.stv_campus).text = CommonUtils.getCampusName(campusId)
                    setParam()
                }
            ).show()
        }
    }

    override fun initData() {
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).apply {
            // Load-more is off because each request returns the whole list for the chosen term and
            // campus.
            setEnableLoadMore(false)
            setOnRefreshListener {
                getData()
            }
        }
        // onSuccess draws the totals and rows, and onEmpty sets both counts to zero. onFinish
        // stops the refresh spinner whichever way the load ended.
        findViewById<StateLayout>(R.id.stateLayout)
            .observeState(this, campusVM.scheduleList, onSuccess = {
                campusVM.scheduleList.value?.let { list ->
                    //班数量和班期次数
                    var workDays = list.size
                    var workHours = 0
                    list.forEach {
                        workHours += it.totalClass ?: 0
                    }
                    findViewById<TextView>(R.id.tv_tips).text = String.format(
                        string(R.string.shift_tips2),
                        workDays,
                        workHours
                    )
                    // The outer list is bound again on every successful load, with the shift
                    // entities as its items.
                    findViewById<RecyclerView>(R.id.recyclerView)
                        .divider(color(R.color.trans), Tool.pt(5))
                        .bindData(list, R.layout.item_shift_info) { holder: ViewHolder, t: ShiftEntity, i: Int ->
                            holder.setText(
                                R.id.tv_campus_name,
                                String.format(string(R.string.string_campus), t.campusName)
                            ).setText(
                                R.id.tv_shift_work_day,
                                String.format(string(R.string.string_lesson), (t.totalClass ?: 0).toString())
                            )

                          holder.getView<RecyclerView>(R.id.recyclerView_child).run {
                              // Child lists are bound once, while the row's inner RecyclerView has
                              // no adapter; a recycled row gets this shift's weeks set on that
                              // adapter instead.
                              if (adapter == null){
                                  // In this block `t` is a ClassScheduleDetailVo, one week of the
                                  // shift, and it shadows the outer ShiftEntity. A null week list
                                  // binds as empty.
                                  divider(color(R.color.white), Tool.pt(1))
                                      .bindData(t.classScheduleDetailVoList ?: arrayListOf(), R.layout.item_shift_info_child) { holder: ViewHolder, t: ClassScheduleDetailVo, i: Int ->
                                          holder.setText(
                                              R.id.tv_week_name,
                                              String.format(string(R.string.week), t.weekNum)
                                          ).setText(
                                              R.id.tv_week_day,
                                              CommonUtils.getMultiIdsToWeekName(t.weekDays ?: "")
                                          ).setText(
                                              R.id.tv_days_hours,
                                              "${t.workDays}/${t.workHours}"
                                          )
                                          holder.getView<View>(R.id.tv_detail).click {
                                              // The week number and week days come from the tapped
                                              // week item. The term and campus come from the
                                              // activity's current filter fields.
                                              startActivity<TodayShiftActivity>(
                                                  TodayShiftActivity.termId to termId,
                                                  TodayShiftActivity.campusId to campusId,
                                                  TodayShiftActivity.weekNum to t.weekNum,
                                                  TodayShiftActivity.weekList to t.weekDays
                                              )
                                          }

                                      }
                              } else {
                                  (adapter as EasyAdapter<ClassScheduleDetailVo>).setData(t.classScheduleDetailVoList ?: arrayListOf())
                                  // setData only swaps the list, so the notify call redraws the
                                  // child rows with the new shift's weeks.
                                  adapter?.notifyDataSetChanged()
                              }
                          }

                        }

                }

            }, onEmpty = {
                findViewById<TextView>(R.id.tv_tips).text = String.format(
                    string(R.string.shift_tips2),
                    0,
                    0
                )
            }, onFinish = {
                findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh()
            })
    }

    /**
     * The result is not returned here; it arrives through campusVM.scheduleList, which is observed
     * in initData.
     */
    private fun getData() {
        campusVM.scheduleList(termId, campusId)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_shift
    }

    override fun isLightStatusBar(): Boolean {
        return false
    }

}
