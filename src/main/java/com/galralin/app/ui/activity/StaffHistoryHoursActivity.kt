/*
 * Lets staff review and resubmit the hours of one past week of a term. On start it builds a week
 * template and asks MainHourVM for that week's history. When the history arrives, each recorded
 * day is merged into the template and the list is bound, one row per day with up to two morning
 * and two afternoon slots of hours and campus. Row widgets write back into the same HourEntity
 * objects, which the submit button reads from the adapter and turns into SubmitHourEntity records.
 * A successful resubmission tells the main hours screen to reload and closes this one.
 */
package com.galralin.app.ui.activity

import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.AdaptScreenUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.DeviceUtils
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lxj.androidktx.core.bindData
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.color
import com.lxj.androidktx.core.divider
import com.lxj.androidktx.core.getVM
import com.lxj.androidktx.core.observeState
import com.lxj.androidktx.core.string
import com.lxj.androidktx.core.toJson
import com.lxj.androidktx.core.toast
import com.lxj.androidktx.core.visible
import com.lxj.androidktx.widget.ShapeTextView
import com.lxj.easyadapter.EasyAdapter
import com.lxj.easyadapter.ViewHolder
import com.lxj.statelayout.StateLayout
import com.galralin.app.R
import com.galralin.app.base.AdapterPtActivity
import com.galralin.app.entity.HourEntity
import com.galralin.app.entity.SubmitHourEntity
import com.galralin.app.tools.CommonUtils
import com.galralin.app.tools.Extension
import com.galralin.app.vm.MainHourVM

/**
 * Screen for one past week, chosen by the TermId and WeekNum extras; both values are passed
 * unchanged to the history request and the resubmission.
 */
class StaffHistoryHoursActivity : AdapterPtActivity() {
    private val mainHourVM by lazy { getVM(MainHourVM::class.java) }
    /**
     * A missing extra becomes an empty string here and 0 for weekNum, and those values are still
     * sent to the view model.
     */
    private val termId by lazy { intent.getStringExtra(TermId) ?: "" }//获取term id
    private val weekNum by lazy { intent.getIntExtra(WeekNum, 0) }//获取周数

    companion object {
        const val TermId = "TermId"
        const val WeekNum = "WeekNum"
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_middle_title).text = string(R.string.resubmit)

        // The JSON round trip through Gson builds new HourEntity objects for this screen, so rows
        // replaced or edited below are not the objects weeklyHoursList() returned.
        val weeklyHoursJson = CommonUtils.weeklyHoursList().toJson()
        val weeklyHoursList =
            GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
                .fromJson<List<HourEntity>>(
                    weeklyHoursJson,
                    object : TypeToken<List<HourEntity>>() {}.type
                ).toMutableList()

        //过往日期的数据
        findViewById<StateLayout>(R.id.stateLayout).observeState(
            this, mainHourVM.historyHourDetail, onSuccess = {
                //界面赋值
                mainHourVM.historyHourDetail.value?.groupBy { it.weekDay }?.forEach {
                    val weekDay = it.key
                    // Records are grouped by weekDay, so each group becomes one new row built from
                    // the day's name and number, with no hours or campus set before the records
                    // are applied.
                    HourEntity(CommonUtils.getWeekName(weekDay), weekDay).apply {
                        // Records go in list order; each AM record fills the top morning slot
                        // while isHaveAmTop reads false and the down slot otherwise, and PM
                        // records do the same with the afternoon flag. The top fields are written
                        // before the next record in the group is checked.
                        it.value.forEach { historyHourEntity ->
                            if (historyHourEntity.timeFrame == Extension.AM) {
                                //上午
                                if (!this.isHaveAmTop) {
                                    //上午上栏
                                    this.amTopHour = historyHourEntity.reportManhour.toString()
                                    this.amTopCampusId = historyHourEntity.campusId.toString()
                                    this.amTopCampusName = historyHourEntity.campusName
                                } else {
                                    //上午下栏
                                    this.amDownHour = historyHourEntity.reportManhour.toString()
                                    this.amDownCampusId = historyHourEntity.campusId.toString()
                                    this.amDownCampusName = historyHourEntity.campusName
                                }
                            } else {
                                //下午
                                if (!this.isHavePmTop) {
                                    //下午上栏
                                    this.pmTopHour = historyHourEntity.reportManhour.toString()
                                    this.pmTopCampusId = historyHourEntity.campusId.toString()
                                    this.pmTopCampusName = historyHourEntity.campusName
                                } else {
                                    //下午下栏
                                    this.pmDownHour = historyHourEntity.reportManhour.toString()
                                    this.pmDownCampusId = historyHourEntity.campusId.toString()
                                    this.pmDownCampusName = historyHourEntity.campusName
                                }
                            }
                        }
                    }.apply {
                        // Every template entry whose weekType equals this day's number is swapped
                        // for the filled row; for example, history for day 3 replaces the template
                        // entry with weekType 3, and a day that matches no entry is not shown.
                        weeklyHoursList.forEachIndexed { index, entity ->
                            if (weekDay == entity.weekType) {
                                weeklyHoursList[index] = this
                            }
                        }
                        // Runs once per history day, binding the list again after each
                        // replacement, so the last call shows every day merged so far. An empty
                        // history never reaches here and leaves the list unbound.
                        initRecycler(weeklyHoursList)
                    }
                }
            }
        )

        //请求历史周的界面
        mainHourVM.historyHourDetail(termId, weekNum)

        //刷新主界面的订阅
        mainHourVM.resubmitHour.observe(this) {
            // Only a success closes the screen; the main hours screen is told to reload before
            // this one closes, so it shows the resubmitted values.
            if (it == true) {
                // The event key string is what ties this post to its receiver, so it has to match
                // the key the main hours screen listens on.
                LiveEventBus.get<String>("RefreshMainHour").post("")
                finish()
            }
        }

        //提交数据
        findViewById<ShapeTextView>(R.id.tv_submit).click {
            // Built fresh on each tap, so a failed or repeated submit never carries rows over from
            // an earlier tap.
            val list = mutableListOf<SubmitHourEntity>()
            // The rows are read back from the adapter's data, which holds the same HourEntity
            // objects the watchers and campus pickers edit; an empty history binds no adapter.
            val adapter =
                findViewById<RecyclerView>(R.id.recyclerView).adapter as EasyAdapter<HourEntity>?
            adapter?.data?.forEach {
                // Each day gives up to four records, one per slot whose flag is set, tagged AM or
                // PM and keyed by weekType; a day with morning top, afternoon top and afternoon
                // down filled gives three.
                if (it.isHaveAmTop) {
                    list.add(
                        SubmitHourEntity(
                            campusId = it.amTopCampusId,
                            reportManhour = it.amTopHour,
                            timeFrame = Extension.AM,
                            weekDay = it.weekType
                        )
                    )
                }
                if (it.isHaveAmDown) {
                    list.add(
                        SubmitHourEntity(
                            campusId = it.amDownCampusId,
                            reportManhour = it.amDownHour,
                            timeFrame = Extension.AM,
                            weekDay = it.weekType
                        )
                    )
                }
                if (it.isHavePmTop) {
                    list.add(
                        SubmitHourEntity(
                            campusId = it.pmTopCampusId,
                            reportManhour = it.pmTopHour,
                            timeFrame = Extension.PM,
                            weekDay = it.weekType
                        )
                    )
                }
                if (it.isHavePmDown) {
                    list.add(
                        SubmitHourEntity(
                            campusId = it.pmDownCampusId,
                            reportManhour = it.pmDownHour,
                            timeFrame = Extension.PM,
                            weekDay = it.weekType
                        )
                    )
                }
            }
            // The list is empty when no row has any slot flagged or when no adapter was bound, so
            // nothing is sent to the view model in either case.
            if (list.isEmpty()) {
                toast("请填写完整的工时后，再进行上报")
            } else {
                //重新提交工时
                mainHourVM.resubmitHour(list, termId, weekNum)
            }
        }
    }

    override fun isLightStatusBar(): Boolean = false

    override fun getLayoutId() = R.layout.activity_history_hours

    private fun initRecycler(weeklyHoursList: MutableList<HourEntity>) {
        // The gap between rows is 10 dp on tablets and 10 pt converted to pixels elsewhere.
        findViewById<RecyclerView>(R.id.recyclerView).divider(
            color(R.color.trans),
            if (DeviceUtils.isTablet()) ConvertUtils.dp2px(10f) else AdaptScreenUtils.pt2Px(10f)
        ).bindData(weeklyHoursList, R.layout.item_add_hours) { holder: ViewHolder, t: HourEntity, _: Int ->
            holder.setText(R.id.tv_date_week_type, t.weekDay)
                .setText(
                    R.id.stv_campus_top_am,
                    t.amTopCampusName.let {
                        // A null or blank campus name shows the placeholder campus text instead.
                        // The same rule is used for each of the four slots.
                        if (it.isNullOrBlank()) {
                            string(R.string.string_campus_text)
                        } else {
                            it
                        }
                    }
                )//上午上栏校区名字
                .setText(
                    R.id.stv_campus_down_am,
                    t.amDownCampusName.let {
                        if (it.isNullOrBlank()) {
                            string(R.string.string_campus_text)
                        } else {
                            it
                        }
                    }
                )//上午下栏校区名字
                .setText(
                    R.id.stv_campus_top_pm,
                    t.pmTopCampusName.let {
                        if (it.isNullOrBlank()) {
                            string(R.string.string_campus_text)
                        } else {
                            it
                        }
                    }
                )//下午上栏校区名字
                .setText(
                    R.id.stv_campus_down_pm,
                    t.pmDownCampusName.let {
                        if (it.isNullOrBlank()) {
                            string(R.string.string_campus_text)
                        } else {
                            it
                        }
                    }
                )//下午下栏校区名字

            // Called before the model values are written into the recycled EditTexts and before
            // the new watchers for this row's entity are attached further down.
            holder.dropHourWatchers()
            holder.getView<EditText>(R.id.et_hours_top_am).setText(t.amTopHour)//上午上栏工时
            holder.getView<EditText>(R.id.et_hours_down_am).setText(t.amDownHour)//上午下栏工时
            holder.getView<EditText>(R.id.et_hours_top_pm).setText(t.pmTopHour)//下午上栏工时
            holder.getView<EditText>(R.id.et_hours_down_pm).setText(t.pmDownHour)//下午下栏工时

            //上午增加按钮
            holder.getView<View>(R.id.stv_add_am).click {
                // The isAddAm flag stops repeat taps; the lower morning block is shown only on the
                // first tap, and the flag lives on the entity rather than on the view.
                if (!t.isAddAm) {
                    t.isAddAm = true
                    holder.getView<View>(R.id.ll_bottom_am).visible()
                }
            }
            //上午上栏校区选择
            holder.getView<TextView>(R.id.stv_campus_top_am).click(
                amTopCampusClick(
                    this,
                    holder.getView<TextView>(R.id.stv_campus_top_am),
                    t
                )
            )
            //上午下栏校区选择
            holder.getView<TextView>(R.id.stv_campus_down_am).click(
                amDownCampusClick(
                    this,
                    holder.getView<TextView>(R.id.stv_campus_down_am),
                    t
                )
            )
            //下午上栏校区选择
            holder.getView<TextView>(R.id.stv_campus_top_pm).click(
                pmTopCampusClick(
                    this,
                    holder.getView<TextView>(R.id.stv_campus_top_pm),
                    t
                )
            )
            //下午下栏校区选择
            holder.getView<TextView>(R.id.stv_campus_down_pm).click(
                pmDownCampusClick(
                    this,
                    holder.getView<TextView>(R.id.stv_campus_down_pm),
                    t
                )
            )

            //上午
            //上栏工时
            holder.getView<TextView>(R.id.et_hours_top_am)
                .watchHours(amTopHourWatcher(t))
            //下栏工时
            holder.getView<TextView>(R.id.et_hours_down_am)
                .watchHours(amDownHourWatcher(t))
            //下午
            //上栏工时
            holder.getView<TextView>(R.id.et_hours_top_pm)
                .watchHours(pmTopHourWatcher(t))
            //下栏工时
            holder.getView<TextView>(R.id.et_hours_down_pm)
                .watchHours(pmDownHourWatcher(t))

            // The delete and afternoon add handlers are built from this row's entity and holder.
            holder.getView<View>(R.id.stv_delete_am).click(deleteAmClick(t, holder))
            holder.getView<View>(R.id.stv_add_pm).click(addPmClick(t, holder))
            holder.getView<View>(R.id.stv_delete_pm).click(deletePmClick(t, holder))

            // performClick fires the add listeners set above, so these checks must stay after the
            // click bindings; a day loaded with a second morning or afternoon slot then opens its
            // lower block the same way a tap would.
            if (t.isHaveAmDown) {
                //赋值过来上午下面有数据
                holder.getView<View>(R.id.stv_add_am).performClick()
            }
            if (t.isHavePmDown) {
                //赋值过来下午下面有数据
                holder.getView<View>(R.id.stv_add_pm).performClick()
            }
        }
    }
}
