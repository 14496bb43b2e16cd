/*
 * Shows the hour report for one term and week, taken from the launching intent, as a list whose
 * entries download their files when tapped. A request to the view model fills manHourReport. The
 * state layout observes it, rebinds the list on success and stops the pull-to-refresh when the
 * request finishes. The initial load, pull-to-refresh and the term/week popup all request with the
 * current termId and weekNum fields, so those fields are the state every request reads.
 */
package com.galralin.app.ui.activity

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.DeviceUtils
import com.lxj.androidktx.core.bindData
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.color
import com.lxj.androidktx.core.divider
import com.lxj.androidktx.core.getVM
import com.lxj.androidktx.core.observeState
import com.lxj.androidktx.core.string
import com.lxj.androidktx.widget.ShapeTextView
import com.lxj.statelayout.StateLayout
import com.lxj.xpopup.XPopup
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.galralin.app.R
import com.galralin.app.base.AdapterPtActivity
import com.galralin.app.tools.CommonUtils
import com.galralin.app.tools.FileDownloadUtils
import com.galralin.app.tools.Tool
import com.galralin.app.ui.popup.FilterTermWeekPopup
import com.galralin.app.vm.MainHourVM
import kotlin.properties.Delegates

class HourReportActivity : AdapterPtActivity() {

    companion object {
        /**
         * Intent extra keys for the term and week. A missing term becomes an empty string and a
         * missing week becomes 0.
         */
        const val TermId = "TermId"
        const val WeekNum = "WeekNum"
    }

    override fun getLayoutId(): Int = R.layout.activity_hour_report
    override fun isLightStatusBar() = false

    private lateinit var termId: String
    /**
     * Reading weekNum before initView assigns it throws IllegalStateException, just as reading the
     * lateinit termId would.
     */
    private var weekNum: Int by Delegates.notNull()

    private val mainHourVM by lazy { getVM(MainHourVM::class.java) }

    override fun initView() {
        super.initView()
        termId = intent.getStringExtra(TermId) ?: ""
        weekNum = intent.getIntExtra(WeekNum, 0)

        findViewById<TextView>(R.id.tv_middle_title).text = string(R.string.roster_report)

        val stateLayout = findViewById<StateLayout>(R.id.stateLayout)
        // On success the list is rebuilt from the view model's current value, so a refresh
        // replaces the old entries.
        stateLayout.observeState(this, mainHourVM.manHourReport, onSuccess = {
            mainHourVM.manHourReport.value?.let {
                findViewById<RecyclerView>(R.id.recyclerView)
                    .divider(
                        color(R.color.trans),
                        if (DeviceUtils.isTablet()) ConvertUtils.dp2px(10f) else Tool.pt(10f)
                    )
                    .bindData(it, R.layout.item_hour_report) { holder, t, _ ->
                        // Tapping an entry downloads its report file
                        holder.setText(com.lxj.xpopupext.R.id.tv_content, t.info).itemView.click {
                            // The dialog stays up until the download callback dismisses it.
                            loadingDialog.show()
                            FileDownloadUtils.downloadFile(
                                t.info,
                                t.termId,
                                t.weekNum,
                                t.employeeId
                            ) {
                                loadingDialog.dismiss()
                            }
                        }
                    }
            }
        }, onFinish = {
            findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh()
        })
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).apply {
            setEnableLoadMore(false)
            // Pulling repeats the request with whatever term and week were last chosen in the
            // popup.
            setOnRefreshListener { mainHourVM.manHourReport(termId, weekNum) }
        }
        findViewById<ShapeTextView>(R.id.stv_term_week).apply {
            text = CommonUtils.getTermName(termId)
            click {
                XPopup.Builder(this@HourReportActivity)
                    .atView(it)
                    .asCustom(FilterTermWeekPopup(this@HourReportActivity, termId, weekNum) { id, week ->
                        termId = id
                        this@HourReportActivity.findViewById<ShapeTextView>(R.id.stv_term_week).text =
                            CommonUtils.getTermName(termId)
                        weekNum = week
                        this@HourReportActivity.findViewById<SmartRefreshLayout>(R.id.smartRefresh).autoRefresh()
                    }).show()
            }
        }
    }

    override fun initData() {
        // The first load uses the term and week from the intent.
        mainHourVM.manHourReport(termId, weekNum)
    }

}
