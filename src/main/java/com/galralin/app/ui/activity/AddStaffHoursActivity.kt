/*
 * Lets the user build, edit and save a list of staff work-hour rows, each with a date, campus,
 * work type, begin time and end time. The rows live in dataList, which is handed to the
 * RecyclerView in initView; each row's pickers write straight into its StaffHourTime and refresh
 * that row's duration and the total in tv_total. Save checks every row, converts the rows to
 * SubmitHourNewEntity and passes them with editId to MainHourVM, whose result either closes the
 * screen or leaves it open. With a non-zero edit id, the rows are first loaded through
 * getHourDetail.
 */
package com.galralin.app.ui.activity

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.view.View
import android.widget.TextView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lxj.androidktx.core.bindData
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.getVM
import com.lxj.androidktx.core.invisible
import com.lxj.androidktx.core.string
import com.lxj.androidktx.core.toast
import com.lxj.androidktx.core.visible
import com.lxj.easyadapter.EasyAdapter
import com.lxj.xpopup.XPopup
import com.galralin.app.R
import com.galralin.app.base.AdapterPtActivity
import com.galralin.app.entity.StaffHourTime
import com.galralin.app.entity.SubmitHourNewEntity
import com.galralin.app.tools.CommonUtils
import com.galralin.app.tools.Tool
import com.galralin.app.ui.popup.FilterCampusPopup
import com.galralin.app.ui.popup.WorkTypePopup
import com.galralin.app.vm.MainHourVM
import kotlinx.android.synthetic.main.activity_addstaffhours.*

class AddStaffHoursActivity : AdapterPtActivity() {
    // The list given to the adapter in initView; save, the totals and the edit-load all read or
    // fill it.
    private val dataList = mutableListOf<StaffHourTime>()
    // Defaults to 0 when no extra is passed, which means a new entry; any other value loads
    // existing detail and is sent with the submit.
    private val editId by lazy { intent.getIntExtra(EDIT_ID, 0) }

    private val hourVM by lazy { getVM<MainHourVM>() }
    override fun initData() {
        iv_end.invisible()
        ll_right.visible()
        tv_right.text = "+Save"
        tv_right.click {
            if (dataList.isEmpty()) {
                toast("请添加工时")
                return@click
            }
            // Nothing is sent until every row has passed; any failed check returns from the click
            // handler before the loading dialog, so a partly built list is dropped.
            var submitData = mutableListOf<SubmitHourNewEntity>()
            dataList.forEach {
                // Checks run in a fixed order of date, campus, work type, begin and end, so only
                // the first missing field of the first incomplete row is reported.
                if (!checkDate(it)) {
                    toast("请选择日期")
                    return@click
                }
                if (!checkCampus(it)) {
                    toast("请选择校区")
                    return@click
                }
                if (!checkWorkType(it)) {
                    toast("请选择工作类型")
                    return@click
                }
                if (!checkBeginTime(it)) {
                    toast("请选择开始时间")
                    return@click
                }
                if (!checkEndTime(it)) {
                    toast("请选择结束时间")
                    return@click
                }
                submitData.add(SubmitHourNewEntity(
                    it.campusId.toInt(), it.beginTime, it.endTime, it.workDate, it.workType!!.type
                ))
            }
            loadingDialog.show()
            hourVM.submitHourNew(submitData, editId)
        }

        hourVM.submitHourNew.observe(this) {
            // Dismissed for every result, because the dialog was shown at 69 before the request.
            loadingDialog.dismiss()
            // A false result means the submit failed; the screen stays open so the rows can be
            // corrected and saved again.
            if (it == true) {
                finish()
                // Posts an empty payload on the RefreshMainHour channel so any listeners can
                // reload after this screen closes.
                LiveEventBus.get<String>("RefreshMainHour").post("")
            }
        }
    }

    // These checks treat an empty field, or a null work type, as not yet chosen.
    private fun checkDate(entity: StaffHourTime): Boolean {
        return entity.workDate.isNotEmpty()
    }

    private fun checkCampus(entity: StaffHourTime): Boolean {
        return entity.campusId.isNotEmpty()
    }

    private fun checkWorkType(entity: StaffHourTime): Boolean {
        return entity.workType != null
    }

    private fun checkBeginTime(entity: StaffHourTime): Boolean {
        return entity.beginTime.isNotEmpty()
    }

    private fun checkEndTime(entity: StaffHourTime): Boolean {
        return entity.endTime.isNotEmpty()
    }

    override fun initView() {
        super.initView()

        // Runs for each row; t is that row's StaffHourTime, so picker callbacks change the row
        // object itself and need no separate write-back.
        recyclerView.bindData<StaffHourTime>(
            dataList, R.layout.item_add_staff_hour
        ) { holder, t, position ->
            val tvDate: TextView = holder.getView(R.id.tv_date)
            val tvHour: TextView = holder.getView(R.id.tv_hour)
            val tvBegin: TextView = holder.getView(R.id.tv_begin)
            val tvEnd: TextView = holder.getView(R.id.tv_end)
            val tvType: TextView = holder.getView(R.id.tv_type)
            val tvCampus: TextView = holder.getView(R.id.tv_campus)
            tvDate.text = t.workDate
            tvHour.text = calculateHourAndMin(t)
            tvBegin.text = t.beginTime
            tvEnd.text = t.endTime
            tvType.text = t.workType?.text
            tvCampus.text = CommonUtils.getCampusName(t.campusId)

            tvDate.click {
                DatePickerDialog(
                    this@AddStaffHoursActivity,
                    { _, year, monthOfYear, dayOfMonth ->
                        val month = monthOfYear + 1
                        t.year = year
                        // The picker's month is 0-based and is stored unchanged so the dialog
                        // reopens on the same date; only the text uses month + 1, so a stored 2
                        // shows as "-03-".
                        t.month = monthOfYear
                        t.day = dayOfMonth

                        val date = String.format(
                            "%s-%02d-%02d",
                            t.year,
                            month,
                            t.day
                        )

                        tvDate.text = date
                        t.workDate = date
                    },
                    t.year, t.month, t.day
                ).show()
            }

            tvBegin.click {
                // The 24-hour picker stores the new start before verifyTime runs, so the check
                // compares it with the current end; when rejected, only the text is cleared and
                // startHour/startMinute keep the picked value.
                TimePickerDialog(
                    this@AddStaffHoursActivity, { _, hourOfDay, minute ->
                        t.startHour = hourOfDay
                        t.startMinute = minute
                        val timeStr = String.format("%02d:%02d", t.startHour, t.startMinute)
                        if (verifyTime(t)) {
                            tvBegin.text = timeStr
                            t.beginTime = timeStr
                        } else {
                            tvBegin.text = ""
                            t.beginTime = ""
                        }
                        // calculateHourAndMin also refreshes the overall total as a side effect.
                        tvHour.text = calculateHourAndMin(t)
                    }, t.startHour, t.startMinute, true
                ).show()
            }
            tvEnd.click {
                // Same flow as the begin picker, but for the end fields.
                TimePickerDialog(
                    this@AddStaffHoursActivity, { _, hourOfDay, minute ->
                        t.endHour = hourOfDay
                        t.endMinute = minute
                        val timeStr = String.format("%02d:%02d", t.endHour, t.endMinute)
                        if (verifyTime(t)) {
                            t.endTime = timeStr
                            tvEnd.text = timeStr
                        } else {
                            tvEnd.text = ""
                            t.endTime = ""
                        }
                        tvHour.text = calculateHourAndMin(t)
                    }, t.endHour, t.endMinute, true
                ).show()
            }

            tvType.click {
                // The popup is anchored at the tapped view and lists Tool.workList; the callback
                // stores the chosen type on the row.
                XPopup.Builder(this@AddStaffHoursActivity).atView(it)
                    .asCustom(WorkTypePopup(this@AddStaffHoursActivity, Tool.workList) {
                        t.workType = it
                        tvType.text = it.text
                    })
                    .show()
            }

            tvCampus.click {
                XPopup.Builder(this@AddStaffHoursActivity).atView(it)
                    .asCustom(FilterCampusPopup(this@AddStaffHoursActivity, t.campusId) {
                        t.campusId = it
                        tvCampus.text = CommonUtils.getCampusName(t.campusId)
                    })
                    .show()
            }

            holder.getView<View>(R.id.iv_delete).click {
                ((recyclerView.adapter as EasyAdapter<*>).data as MutableList<StaffHourTime>).removeAt(holder.layoutPosition)
                recyclerView.adapter?.notifyItemRemoved(holder.layoutPosition)
                calculateAllHour()
            }

        }

        tv_add.click {
            ((recyclerView.adapter as EasyAdapter<*>).data as MutableList<StaffHourTime>).add(0, StaffHourTime())
            recyclerView.adapter?.notifyItemInserted(0)
        }

        tv_middle_title.text = string(R.string.working_hours)

        if (editId != 0) {
            // The observer is registered before the request is made; loaded rows are appended
            // through transList and the whole list is redrawn.
            hourVM.getHourDetail.observe(this) {
                if (it != null) {
                    dataList.addAll(it.transList())
                    recyclerView.adapter?.notifyDataSetChanged()
                }
            }
            hourVM.getHourDetail(editId)
        }
    }

    private fun calculateHourAndMin(time: StaffHourTime): String {
        // Returns an empty duration until both times are set; otherwise it recomputes the total
        // and formats the row as hours:minutes.
        return if (time.beginTime.isEmpty() || time.endTime.isEmpty()) {
            ""
        } else {
            calculateAllHour()
            String.format("%02d:%02d", calculateHour(time), calculateMin(time))
        }
    }

    private fun calculateHour(time: StaffHourTime): Int {
        // Example: 09:50 to 11:20 gives 11 - 9 = 2, and since 20 < 50 one hour is borrowed, giving
        // 1.
        val hour = time.endHour - time.startHour
        // an hour is borrowed when the end minute is smaller than the start minute
        return if (time.endMinute < time.startMinute) hour - 1 else hour
    }

    private fun calculateMin(time: StaffHourTime): Int {
        calculateHour(time)
        // With a borrowed hour the minutes wrap: 09:50 to 11:20 gives 60 + 20 - 50 = 30, so the
        // row shows "01:30".
        val min = if (time.endMinute >= time.startMinute) {
            time.endMinute - time.startMinute
        } else {
            60 + time.endMinute - time.startMinute
        }
        return min
    }

    private fun calculateAllHour() {
        // Hours and minutes are summed separately and the minutes carried afterwards; rows of
        // 01:30 and 02:45 give 3 hours and 75 minutes, which become 4 and 15, shown as
        // "total:4:15".
        var allMin = 0
        var allHour = 0
        // Only rows with both a begin and an end time are summed; the others have no duration yet.
        dataList.filter { checkBeginTime(it) && checkEndTime(it) }.forEach {
            allMin += calculateMin(it)
            allHour += calculateHour(it)
        }
        allHour += allMin / 60
        allMin %= 60
        if (allMin > 0) {
            tv_total.text = "total:$allHour:$allMin"
        } else {
            // A whole number of hours is shown without a minutes part, for example "total:4".
            tv_total.text = "total:$allHour"
        }
    }

    private fun verifyTime(time: StaffHourTime): Boolean {
        // Only a start later than the end is rejected, with a toast; equal start and end pass and
        // give a duration of 00:00.
        val hourVerify = time.startHour > time.endHour
        val minVerify = time.startHour == time.endHour && time.startMinute > time.endMinute
        return if (hourVerify || minVerify) {
            toast("请选择正确的时间")
            false
        } else {
            true
        }
    }

    override fun getLayoutId() = R.layout.activity_addstaffhours

    override fun isLightStatusBar() = false

    companion object {
        /**
         * Intent extra key that editId reads; callers put the id of the record to edit under it.
         */
        const val EDIT_ID = "EDIT_ID"
    }
}
