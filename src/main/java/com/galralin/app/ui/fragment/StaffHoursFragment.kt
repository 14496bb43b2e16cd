/*
 * Shows a staff work-hours screen: an editable weekly template where each weekday row can open a
 * morning and an afternoon block with two campus/hour slots each, plus a summary list of earlier
 * reports with a per-item action button. initView parses the template into HourEntity objects and
 * binds row listeners that write user input and flags straight into those objects. initData wires
 * the title bar, the submit button and the MainHourVM observers. On submit it reads the adapter's
 * data back and converts every flagged slot into a SubmitHourEntity. A successful submission or a
 * "RefreshMainHour" event calls smartRefresh.autoRefresh(), and the summary list is bound through
 * hourVM.bindRecyclerView.
 */
package com.galralin.app.ui.fragment

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ClipboardUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lxj.androidktx.base.PagerLazyFragment
import com.lxj.androidktx.core.bindData
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.color
import com.lxj.androidktx.core.divider
import com.lxj.androidktx.core.getVM
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.startActivity
import com.lxj.androidktx.core.string
import com.lxj.androidktx.core.toJson
import com.lxj.androidktx.core.toast
import com.lxj.androidktx.core.visible
import com.lxj.androidktx.widget.ShapeTextView
import com.lxj.easyadapter.EasyAdapter
import com.galralin.app.R
import com.galralin.app.entity.HourEntity
import com.galralin.app.entity.SubmitHourEntity
import com.galralin.app.tools.CommonUtils
import com.galralin.app.tools.Extension
import com.galralin.app.tools.Tool
import com.galralin.app.ui.activity.AddStaffHoursActivity
import com.galralin.app.ui.activity.amDownCampusClick
import com.galralin.app.ui.activity.amTopCampusClick
import com.galralin.app.ui.activity.pmDownCampusClick
import com.galralin.app.ui.activity.pmTopCampusClick
import com.galralin.app.vm.MainHourVM
import kotlinx.android.synthetic.main.fragment_staff_hours.*

class StaffHoursFragment : PagerLazyFragment() {
    // Created on first access; the same instance serves the submission, both term queries and the
    // summary list binding.
    private val hourVM: MainHourVM by lazy { getVM() }

    // Filled only by the queryWeekTerm observer; until that result arrives it stays an empty
    // string and the week number stays 1.
    private var currentTermId = ""      //当前学期id
    private var currentWeekNum = 1      //当前周次

    override
    fun getLayoutId(): Int = R.layout.fragment_staff_hours

    override fun initView() {
        // Serializing the template and parsing it back gives Gson-built HourEntity instances, so
        // the row listeners mutate these parsed objects rather than the objects weeklyHoursList
        // returned.
        val listString = CommonUtils.weeklyHoursList().toJson()
        val gson: Gson =
            GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
        // The anonymous TypeToken subclass keeps the generic type List<HourEntity> at runtime,
        // which a plain class literal would lose to erasure.
        val listType = object :
            TypeToken<List<HourEntity>>() {
        }.type

        val list = gson.fromJson<List<HourEntity>>(listString, listType)

        // One row per HourEntity; because the listeners below mutate t in place, the adapter's
        // data list is what the submit button later reads.
        recyclerView.divider(color(R.color.trans), Tool.px(10f))
            .bindData(
                list,
                R.layout.item_add_hours
            ) { holder, t, p ->
                holder.setText(R.id.tv_week, t.weekDay)

                // Opening the morning block only flips isAddAm and shows its panel; further taps
                // while it is already open do nothing.
                holder.getView<View>(R.id.stv_add_am).click {
                    if (!t.isAddAm) {
                        t.isAddAm = true
                        holder.getView<View>(R.id.ll_bottom_am).visible()
                    }
                }

                // Each campus picker receives the TextView it updates and the row entity t, so the
                // choice is stored on the same object the submit step reads.
                holder.getView<TextView>(R.id.stv_campus_top_am).click(
                    amTopCampusClick(requireContext(), holder.getView(R.id.stv_campus_top_am), t))

                holder.getView<TextView>(R.id.stv_campus_down_am).click(
                    amDownCampusClick(requireContext(), holder.getView(R.id.stv_campus_down_am), t))

                holder.getView<TextView>(R.id.stv_campus_top_pm).click(
                    pmTopCampusClick(requireContext(), holder.getView(R.id.stv_campus_top_pm), t))

                holder.getView<TextView>(R.id.stv_campus_down_pm).click(
                    pmDownCampusClick(requireContext(), holder.getView(R.id.stv_campus_down_pm), t))

                // Any value other than "0", "00" or "00:00" marks the slot as filled. For example,
                // typing "3" sets amTopHour to "3" and isHaveAmTop to true, and if amDownHour
                // already holds "2", isHaveAmDown also becomes true. The partner flag is only ever
                // raised here, never cleared.
                holder.getView<TextView>(R.id.et_hours_top_am).addTextChangedListener(object :
                    TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        t.amTopHour = s.toString()
                        if (t.amTopHour != "0" && t.amTopHour != "00" && t.amTopHour != "00:00") {
                            t.isHaveAmTop = true
                            if (t.amDownHour != "0" && t.amDownHour != "00" && t.amDownHour != "00:00") {
                                t.isHaveAmDown = true
                            }
                        } else {
                            t.isHaveAmTop = false
                        }
                    }

                    override fun beforeTextChanged(
                        s: CharSequence?, start: Int, count: Int, after: Int
                    ) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }
                })

                // Same rule as the top morning slot with the roles swapped: this slot's flag
                // follows its own text, and the top flag can only be raised.
                holder.getView<TextView>(R.id.et_hours_down_am)
                    .addTextChangedListener(object : TextWatcher {
                        override fun afterTextChanged(s: Editable?) {
                            t.amDownHour = s.toString()
                            if (t.amDownHour != "0" && t.amDownHour != "00" && t.amDownHour != "00:00") {
                                t.isHaveAmDown = true
                                if (t.amTopHour != "0" && t.amTopHour != "00" && t.amTopHour != "00:00") {
                                    t.isHaveAmTop = true
                                }

                            } else {
                                t.isHaveAmDown = false
                            }
                        }

                        override fun beforeTextChanged(
                            s: CharSequence?, start: Int, count: Int, after: Int
                        ) {

                        }

                        override fun onTextChanged(
                            s: CharSequence?, start: Int, before: Int, count: Int
                        ) {
                        }
                    })

                // Afternoon counterpart of the top morning watcher, driving isHavePmTop and
                // possibly raising isHavePmDown.
                holder.getView<TextView>(R.id.et_hours_top_pm).addTextChangedListener(object :
                    TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        t.pmTopHour = s.toString()
                        if (t.pmTopHour != "0" && t.pmTopHour != "00" && t.pmTopHour != "00:00") {
                            t.isHavePmTop = true

                            if (t.pmDownHour != "0" && t.pmDownHour != "00" && t.pmDownHour != "00:00") {
                                t.isHavePmDown = true
                            }

                        } else {
                            t.isHavePmTop = false
                        }
                    }

                    override fun beforeTextChanged(
                        s: CharSequence?, start: Int, count: Int, after: Int
                    ) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }
                })

                // Afternoon counterpart of the lower morning watcher, driving isHavePmDown and
                // possibly raising isHavePmTop.
                holder.getView<TextView>(R.id.et_hours_down_pm).addTextChangedListener(object :
                    TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        t.pmDownHour = s.toString()
                        if (t.pmDownHour != "0" && t.pmDownHour != "00" && t.pmDownHour != "00:00") {
                            t.isHavePmDown = true
                            if (t.pmTopHour != "0" && t.pmTopHour != "00" && t.pmTopHour != "00:00") {
                                t.isHavePmTop = true
                            }

                        } else {
                            t.isHavePmDown = false
                        }
                    }

                    override fun beforeTextChanged(
                        s: CharSequence?, start: Int, count: Int, after: Int
                    ) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }
                })

                // Closing the block resets the model first. Writing "00:00" into the fields then
                // fires the watchers, which store "00:00" again and keep both flags false, so the
                // model and the fields stay consistent.
                holder.getView<View>(R.id.stv_delete_am).click {
                    if (t.isAddAm) {
                        t.isAddAm = false
                        t.amTopHour = "00:00"
                        t.amDownHour = "00:00"
                        t.isHaveAmTop = false
                        t.isHaveAmDown = false

                        holder.getView<View>(R.id.ll_bottom_am).gone()
                        holder.getView<TextView>(R.id.et_hours_top_am).text =
                            "00:00"
                        holder.getView<TextView>(R.id.et_hours_down_am).text =
                            "00:00"
                    }
                }

                // Afternoon counterpart of the morning open button; it only acts while isAddPm is
                // false.
                holder.getView<View>(R.id.stv_add_pm).click {
                    if (!t.isAddPm) {
                        t.isAddPm = true
                        holder.getView<View>(R.id.ll_bottom_pm).visible()
                    }
                }

                // Afternoon counterpart of the morning close button, resetting the pm hours and
                // flags before clearing the fields.
                holder.getView<View>(R.id.stv_delete_pm).click {
                    if (t.isAddPm) {
                        t.isAddPm = false
                        t.pmTopHour = "00:00"
                        t.pmDownHour = "00:00"
                        t.isHavePmTop = false
                        t.isHavePmDown = false

                        holder.getView<View>(R.id.ll_bottom_pm).gone()
                        holder.getView<TextView>(R.id.et_hours_top_pm).text =
                            "00:00"
                        holder.getView<TextView>(R.id.et_hours_down_pm).text =
                            "00:00"
                    }
                }


            }.layoutManager = object : LinearLayoutManager(requireContext()) {
                // 列表嵌在页面中，自身不滚动
                override fun canScrollVertically(): Boolean = false
            }
    }

    // Sets up the title bar with an "+Add" action that opens AddStaffHoursActivity with no extras,
    // i.e. a new entry rather than an edit.
    override fun initData() {
        ll_right.visible()
        tv_middle_title.text = string(R.string.staff_hours)
        tv_right.text = "+Add"
        tv_right.click {
            startActivity<AddStaffHoursActivity>()
        }

        // Any String posted on "RefreshMainHour" reloads the page through autoRefresh; the
        // observer is bound to this fragment's lifecycle.
        LiveEventBus.get<String>("RefreshMainHour").observe(this, Observer {
            smartRefresh.autoRefresh()
        })

        // Each row yields up to four entries, in the order am top, am down, pm top, pm down,
        // tagged AM or PM and carrying the row's weekType. A row with only isHaveAmTop and
        // isHavePmDown set yields two entries. A slot whose flag is false is skipped whatever its
        // text, so an open block with unchanged "00:00" values sends nothing.
        tv_submit.click {
            val list = mutableListOf<SubmitHourEntity>()
            ((recyclerView.adapter as EasyAdapter<*>).data as List<HourEntity>).forEach {
                if (it.isHaveAmTop) {
                    list.add(
                        SubmitHourEntity(
                            it.amTopCampusId,
                            it.amTopHour,
                            Extension.AM,
                            it.weekType
                        )
                    )
                }
                if (it.isHaveAmDown) {
                    list.add(
                        SubmitHourEntity(
                            it.amDownCampusId,
                            it.amDownHour,
                            Extension.AM,
                            it.weekType
                        )
                    )
                }
                if (it.isHavePmTop) {
                    list.add(
                        SubmitHourEntity(
                            it.pmTopCampusId,
                            it.pmTopHour,
                            Extension.PM,
                            it.weekType
                        )
                    )
                }
                if (it.isHavePmDown) {
                    list.add(
                        SubmitHourEntity(
                            it.pmDownCampusId,
                            it.pmDownHour,
                            Extension.PM,
                            it.weekType
                        )
                    )
                }
            }
            // With no filled slot anywhere, the user is told to complete the hours and no request
            // is made.
            if (list.isEmpty()) {
                toast("请填写完整的工时后，再进行上报")
                return@click
            }

            hourVM.submitHour(list)
        }

        // Only a true result refreshes the page; false leaves the screen unchanged.
        hourVM.submitHour.observe(this, {
            if (it) {
                smartRefresh.autoRefresh()
            }
        })

        /**
         * 查询学期上报工时信息
         */
        hourVM.queryWeekTermHour.observe(this, {
            if (it != null) {
                // Shows term hours over full-year hours, e.g. 120 and 800 give "120/800", and
                // separately the hours reported last week.
                tv_all.text = it.termWorkHour.toString() + "/" + it.fullYearWorkHour.toString()
                tv_week.text = it.lastWeekReportHour.toString()
            }
        })

        /**
         * 当前周次信息
         */
        hourVM.queryWeekTerm.observe(this, {
            if (it != null) {
                // Builds a label such as "<termName> | " followed by the R.string.week pattern
                // formatted with currWeekNum.
                term_week.text =
                    "${it.termName}" + " | " + String.format(string(R.string.week), it.currWeekNum)
                currentWeekNum = it.currWeekNum
                currentTermId = it.id
            }
        })


        // Both queries are started after their observers are registered, and their results reach
        // the screen only through those observers.
        hourVM.queryWeekTermHour()
        hourVM.queryWeekTerm()

        // Registers another observer on the same channel, so each "RefreshMainHour" event calls
        // autoRefresh once per registered observer.
        LiveEventBus.get<String>("RefreshMainHour").observe(this, {
            smartRefresh.autoRefresh()
        })

        initRecyclerView()
    }

    /**
     * 初始化工时汇总的recyclerview
     */
    private fun initRecyclerView() {

        // Starts from the view model's current listData, or an empty list if none is loaded yet.
        recyclerView_summary.divider(color(R.color.trans), Tool.px(10f))
            .bindData(
                hourVM.listData.value ?: mutableListOf(),
                R.layout.item_summary
            ) { holder, manHourEntity, _ ->
                holder.setText(R.id.tv_title_time, manHourEntity.titleHour)
                    .setText(R.id.tv_info, manHourEntity.info)
                    .setText(R.id.time, manHourEntity.statusText)

                val button = holder.getView<View>(R.id.tv_status_button)
                // Items that are not approved get a filled main-colour button with white
                // "resubmit" text; approved items get a transparent outlined button offering to
                // copy the hours.
                when {
                    !manHourEntity.isApproved -> {
                        (button as ShapeTextView).setup(
                            solidColor = button.color(R.color.main_color),
                            strokeWidth = Tool.px(0f)
                        )
                        button.setTextColor(
                            button.color(
                                R.color.white
                            )
                        )
                        button.text = button.string(R.string.resubmit)
                    }
                    else -> {
                        (button as ShapeTextView).setup(
                            solidColor = button.color(R.color.trans),
                            strokeWidth = Tool.px(1f)
                        )
                        button.setTextColor(
                            button.color(
                                R.color.main_text_color
                            )
                        )
                        button.text = button.string(R.string.copy_hours)
                    }
                }

                // The click branches on the same isApproved test as the styling above, so the
                // label always matches the action: approved items copy titleHour to the clipboard,
                // others open AddStaffHoursActivity with EDIT_ID set to the item's id.
                button.click {
                    when {
                        manHourEntity.isApproved -> {
                            ClipboardUtils.copyText(manHourEntity.titleHour)
                            button.toast("复制成功")
                        }
                        else -> {
                            startActivity<AddStaffHoursActivity>(Pair("EDIT_ID", manHourEntity.id))
                        }
                    }
                }

                //拒绝原因
                val reason = holder.getView<TextView>(R.id.tv_status)
                // showReason() is called again for the text, so the shown value is whatever that
                // call returns the second time.
                if (manHourEntity.showReason().isEmpty()) {
                    reason.gone()
                } else {
                    reason.visible()
                    reason.text = manHourEntity.showReason()
                }


            }

        // Hands the summary list, smartRefresh and stateLayout to the view model together with
        // this fragment as owner.
        hourVM.bindRecyclerView(
            this,
            recyclerView_summary,
            smartRefresh,
            stateLayout,
            true,
            true
        )
    }
}
