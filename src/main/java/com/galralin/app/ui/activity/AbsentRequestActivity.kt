/*
 * Lets the user file an absence request and see past requests. Start and end are each picked
 * through a date dialog followed by a time dialog, and the reason is typed in a popup. Submit
 * checks these inputs and asks AbsentVM for class info; that result opens a confirmation popup,
 * and confirming it sends the actual request. LiveData observers registered in initView close the
 * loading dialog and, on success, clear the form and reload both the monthly absence count and the
 * record list. The m-prefixed fields hold the picked values used to check the order of start and
 * end, while the text views hold the strings sent to the view model.
 */
package com.galralin.app.ui.activity

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.AdaptScreenUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.SpanUtils
import com.lxj.androidktx.core.bindData
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.color
import com.lxj.androidktx.core.divider
import com.lxj.androidktx.core.getVM
import com.lxj.androidktx.core.string
import com.lxj.androidktx.core.toast
import com.lxj.androidktx.widget.ShapeTextView
import com.lxj.statelayout.StateLayout
import com.lxj.xpopup.XPopup
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.galralin.app.R
import com.galralin.app.base.AdapterPtActivity
import com.galralin.app.entity.AbsentEntity
import com.galralin.app.ui.popup.ConfirmAbsentPopup
import com.galralin.app.ui.popup.EditContentPopup
import com.galralin.app.vm.AbsentVM
import java.util.Calendar
import java.util.Date

@SuppressLint("SetTextI18n")
class AbsentRequestActivity : AdapterPtActivity() {

    /**
     * Built lazily on first access, so initData and the observers in initView share one view model
     * instance.
     */
    val absentVM by lazy { getVM(AbsentVM::class.java) }

    /**
     * Holds the last reason entered. It is passed back into EditContentPopup so reopening it shows
     * that text, and clearInput resets it.
     */
    var content : String = ""

    /**
     * These start at the current moment. Once a date is picked, the month is stored one-based
     * (monthOfYear + 1), which is why the picker is opened with mStartMonth - 1.
     */
    var mStartYear = Calendar.getInstance().get(Calendar.YEAR)  //获取年月日时分
    var mStartMonth = Calendar.getInstance().get(Calendar.MONTH)
    var mStartDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
    var mStartHours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
    var mStartMin = Calendar.getInstance().get(Calendar.MINUTE)

    /**
     * End fields use the same month convention as the start fields and are compared against them
     * on submit.
     */
    var mEndYear = Calendar.getInstance().get(Calendar.YEAR)  //获取年月日时分
    var mEndMonth = Calendar.getInstance().get(Calendar.MONTH)
    var mEndDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
    var mEndHours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
    var mEndMin = Calendar.getInstance().get(Calendar.MINUTE)

    override fun getLayoutId(): Int {
        return R.layout.activity_absentee_request
    }

    override fun isLightStatusBar(): Boolean {
        return false
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        // Rebuilds the month summary on each update: the label, then the formatted day count in
        // color_F36E00. A null value shows 0 days.
        absentVM.employeeAbsentDay.observe(this){
            SpanUtils.with(findViewById<ShapeTextView>(R.id.tv_month_days))
                .append(string(R.string.month_absence_report))
                .append(String.format(string(R.string.days),it?.monthAskOffDay ?: 0))
                .setForegroundColor(color(R.color.color_F36E00))
                .create()
        }
        // Requests the count that the observer above displays.
        absentVM.employeeAbsentDay()
        // The SmartRefreshLayout bound here is auto-refreshed after a successful submission to
        // reload this list.
        absentVM.bindRecyclerView(
            this,
            findViewById<RecyclerView>(R.id.recyclerView),
            findViewById<SmartRefreshLayout>(R.id.smartRefresh),
            findViewById<StateLayout>(R.id.stateLayout),
            hasMore = true,
            autoLoad = true,
            isGrid = true
        )
        //列表绑定适配器
        findViewById<RecyclerView>(R.id.recyclerView)
            .divider(color(R.color.trans), if (DeviceUtils.isTablet())ConvertUtils.dp2px(10f) else AdaptScreenUtils.pt2Px(10f))
            .bindData(absentVM.listData.value?:ArrayList<AbsentEntity>(),R.layout.item_absent_record){
                // Rows are separated by transparent dividers of 10dp on tablets and 10pt converted
                // to pixels elsewhere. Each row shows start, end and reason through format
                // strings, plus the status text as given; the position argument is unused.
                holder,it,_ ->
                holder.setText(R.id.tv_absent_start, String.format(string(R.string.absent_start),it.startTime))
                    .setText(R.id.tv_absent_end, String.format(string(R.string.absent_end),it.endTime))
                    .setText(R.id.tv_absent_request, String.format(string(R.string.absent_reason),it.askOffReason))
                    .setText(R.id.tv_audit_status, it.statusContent)
            }
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tv_middle_title).text = string(R.string.absentee_request)
        findViewById<TextView>(R.id.tv_stat_time).click {
            // The time dialog opens only from the date callback, so the label is written once both
            // are chosen. Setting minDate to now keeps past days from being selected.
            DatePickerDialog(this, { _, year, monthOfYear, dayOfMonth ->
                mStartYear = year
                // Stored one-based so it prints as a calendar month and fits the yyyyMMddHHmm
                // comparison on submit.
                mStartMonth = (monthOfYear + 1)
                mStartDay = dayOfMonth
                TimePickerDialog(this, { view, hourOfDay, minute ->
                    mStartHours = hourOfDay
                    mStartMin = minute
                    // Seconds are always written as 00. Submit checks this text, not the fields,
                    // for emptiness and sends it to the view model.
                    findViewById<TextView>(R.id.tv_stat_time).text = String.format("%s-%02d-%02d %02d:%02d:00",mStartYear,mStartMonth,mStartDay,mStartHours,mStartMin)
                }, mStartHours,mStartMin, true).show()
            }, mStartYear, (mStartMonth-1), mStartDay).apply { datePicker.minDate = Date().time }.show()
        }

        findViewById<TextView>(R.id.tv_end_time).click {
            DatePickerDialog(this, { _, year, monthOfYear, dayOfMonth ->
                mEndYear = year
                mEndMonth = (monthOfYear + 1)
                mEndDay = dayOfMonth
                // The time opens on the start time until an end time has been chosen.
                val chosen = findViewById<TextView>(R.id.tv_end_time).text.isNotEmpty()
                // chosen is read before this pick updates the label, so after clearInput the
                // dialog falls back to the start time again.
                TimePickerDialog(this, { view, hourOfDay, minute ->
                    mEndHours = hourOfDay
                    mEndMin = minute
                    findViewById<TextView>(R.id.tv_end_time).text = String.format("%s-%02d-%02d %02d:%02d:00",mEndYear,mEndMonth,mEndDay,mEndHours,mEndMin)
                }, if (chosen) mEndHours else mStartHours, if (chosen) mEndMin else mStartMin, true).show()
            }, mEndYear, (mEndMonth-1), mEndDay).apply { datePicker.minDate = Date().time }.show()
        }

        findViewById<TextView>(R.id.tv_reason).click {
            XPopup.Builder(this).asCustom(EditContentPopup(
                this,
                string(R.string.reason),
                content,
                {
                    // The callback mirrors the edited text into both the label and content.
                    findViewById<TextView>(R.id.tv_reason).text = it
                    content = it
                }
            )).show()
        }

        /**
         * --------------------------- V M 监 听 区 ---------------------------------
         */

        absentVM.employeeAbsent.observe(this){
            // Every result closes the loading dialog shown before employeeAbsent. Only true clears
            // the form, refetches the monthly count and auto-refreshes the list.
            loadingDialog.dismiss()
            if (it) {
                clearInput()
                absentVM.employeeAbsentDay()
                findViewById<SmartRefreshLayout>(R.id.smartRefresh).autoRefresh()
            }
        }

        absentVM.employeeAbsentClassInfo.observe(this){
            loadingDialog.dismiss()
            // A null result ends the flow without a popup and leaves the form filled for another
            // try.
            if (it == null) {
                return@observe
            } else {
                // Confirming reads the three labels at that moment and sends them; the result
                // arrives in the employeeAbsent observer above.
                XPopup.Builder(this).asCustom(ConfirmAbsentPopup(this, string(R.string.confirm_absence_request),it) {
                    loadingDialog.show()
                    absentVM.employeeAbsent(
                        findViewById<TextView>(R.id.tv_stat_time).text.toString(),
                        findViewById<TextView>(R.id.tv_end_time).text.toString(),
                        findViewById<TextView>(R.id.tv_reason).text.toString()
                    )
                }).show()
            }
        }


        /**
         * --------------------------- V M 监 听 区 ---------------------------------
         */

        findViewById<ShapeTextView>(R.id.tv_submit).click {
            // Checks run in the order start, end, reason, and stop at the first empty one with a
            // toast.
            if (findViewById<TextView>(R.id.tv_stat_time).text.isNullOrEmpty()) {
                toast("请选择开始时间")
                return@click
            }
            if (findViewById<TextView>(R.id.tv_end_time).text.isNullOrEmpty()) {
                toast("请选择结束时间")
                return@click
            }
            if (findViewById<TextView>(R.id.tv_reason).text.isNullOrEmpty()) {
                toast("请填写请假原因")
                return@click
            }
            // 按 yyyyMMddHHmm 比较时间先后
            if ((mStartYear * 10000L + mStartMonth * 100 + mStartDay) * 10000 + mStartHours * 100 + mStartMin > (mEndYear * 10000L + mEndMonth * 100 + mEndDay) * 10000 + mEndHours * 100 + mEndMin) {
                toast("开始时间必须小于结束时间")
                return@click
            }
            // Only class info is requested here; the real request waits for confirmation in the
            // popup opened by the employeeAbsentClassInfo observer.
            loadingDialog.show()
            absentVM.employeeAbsentClassInfo(
                findViewById<TextView>(R.id.tv_stat_time).text.toString(),
                findViewById<TextView>(R.id.tv_end_time).text.toString()
            )
        }

    }

    /**
     * The m fields keep their values, so the next pickers open on the last chosen dates.
     */
    private fun clearInput() {
        findViewById<TextView>(R.id.tv_reason).text = ""
        content = ""
        findViewById<TextView>(R.id.tv_stat_time).text = ""
        findViewById<TextView>(R.id.tv_end_time).text = ""
    }
}
