/*
 * Shows the list of classes on the main screen and lets the user filter it by term and week,
 * campus, weekdays and time frame, scan a check-in QR code, open related screens and switch the
 * app language. The filter values live in this fragment's fields. Each filter popup's callback
 * updates a field and its label, then calls setParam, which copies every filter into MainClassVM
 * and starts a refresh that reloads the list. initView sets this up in order: it seeds today's
 * weekday, pushes the defaults into the VM, binds the list to the VM, then wires the listeners and
 * the unread-message badge.
 */
package com.galralin.app.ui.fragment

import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import com.blankj.utilcode.util.AdaptScreenUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.LanguageUtils
import com.lxj.androidktx.base.BaseFragment
import com.lxj.androidktx.core.bindData
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.color
import com.lxj.androidktx.core.divider
import com.lxj.androidktx.core.getVM
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.load
import com.lxj.androidktx.core.startActivity
import com.lxj.androidktx.core.string
import com.lxj.androidktx.core.toJson
import com.lxj.androidktx.core.toast
import com.lxj.androidktx.core.vertical
import com.lxj.androidktx.core.visible
import com.lxj.androidktx.qrcode.QrCodeUtil
import com.lxj.xpopup.XPopup
import com.galralin.app.R
import com.galralin.app.entity.MainClassEntity
import com.galralin.app.tools.CommonUtils
import com.galralin.app.tools.Extension.toIds
import com.galralin.app.ui.activity.CheckInActivity
import com.galralin.app.ui.activity.ClassDetailActivity
import com.galralin.app.ui.activity.MessageActivity
import com.galralin.app.ui.activity.MyShiftActivity
import com.galralin.app.ui.activity.MyStudentActivity
import com.galralin.app.ui.popup.FilterCampusPopup
import com.galralin.app.ui.popup.FilterTermWeekPopup
import com.galralin.app.ui.popup.FilterTimeFramePopup
import com.galralin.app.ui.popup.FilterWeekPopup
import com.galralin.app.vm.MainClassVM
import com.galralin.app.vm.MessageVM
import kotlinx.android.synthetic.main.fragment_main.*
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

class MainFragment : BaseFragment() {
    var termId = ""
    var campusId = ""
    var weekNum: Int = CommonUtils.getCurrentWeekNum()
    /**
     * Starts at -1 and is only replaced by the value FilterTimeFramePopup hands back.
     */
    var timeFrame: Int = -1
    /**
     * Holds Calendar day-of-week numbers (Sunday is 1, Saturday is 7). initView seeds it with
     * today, and the weekday popup replaces the whole list.
     */
    var weekList =
        mutableListOf<Int>()
    /**
     * Lazy, so getVM first runs when initView touches the VM, after the fragment has its view.
     */
    private val mainClassVM: MainClassVM by lazy {
        getVM(
            MainClassVM::class.java
        )
    }
    private val messageVM: MessageVM by lazy {
        getVM(
            MessageVM::class.java
        )
    }

    override fun getLayoutId(): Int = R.layout.fragment_main
    override fun initView() {
        // This must come before initParam, which reads weekList. For example, on a Wednesday the
        // list starts as [4].
        weekList.add(Calendar.getInstance().get(Calendar.DAY_OF_WEEK))
        initParam()
        // Only pull-to-refresh is used here, with no paging.
        smartRefresh.setEnableLoadMore(false)
        // Ties the VM's loading to the list, refresh layout and state layout. It is done before
        // bindData so the adapter uses the VM's list.
        mainClassVM.bindRecyclerView(
            this,
            recyclerView,
            smartRefresh,
            stateLayout,
            true,
            true
        )
        // Tablets get an 8dp gap between items; other devices get 8pt through AdaptScreenUtils.
        recyclerView.vertical()
            .divider(color(R.color.trans), if (DeviceUtils.isTablet()) ConvertUtils.dp2px(8f) else AdaptScreenUtils.pt2Px(8f))
            .bindData(
                mainClassVM.listData.value ?: ArrayList<MainClassEntity>(),
                R.layout.item_main
            ) { holder, entity, _ ->
                holder.setText(R.id.tv_term_name, entity.termName ?: "")
                    .setText(R.id.tv_campus_name, entity.campusName ?: "")
                    .setText(R.id.tv_class_type, entity.classSubTypeText)
                    .setText(R.id.tv_product_name, entity.productName ?: "")
                    .setText(R.id.tv_info, entity.info)
                    .setText(R.id.tv_term_type, entity.termType)
                    .setText(R.id.tv_trial_white_yellow, entity.studentInfo)
                    .setText(R.id.tv_student_num, string(R.string.student_num).format(entity.studentNum ?: 0))
                holder.getView<ImageView>(R.id.iv_cover)
                    .load(entity.cover, R.mipmap.place_holder_square)
                // Serializes the whole entity to JSON and passes it under the "Detail" key.
                holder.itemView.click {
                    startActivity<ClassDetailActivity>("Detail" to entity.toJson())
                }
            }
        initListener()
        // Counts above 99 show as "99" (150 becomes "99", 5 stays "5"). Zero or below hides the
        // badge. A null unReadCount leaves the badge as it was.
        messageVM.unReadNum.observe(this) {
            it.unReadCount?.run {
                if (this > 0) {
                    val num = if (this > 99) "99" else "$this"
                    tv_message.visible()
                    tv_message.text = num
                } else tv_message.gone()
            }
        }
        // The request is made after the observer is registered, so its result reaches the badge.
        messageVM.unReadNum()
    }

    /**
     * Sets the labels and VM fields from the defaults. The campus label starts as CommonUtils.all
     * while campusId is still empty. No refresh is started here.
     */
    private fun initParam() {
        termId = CommonUtils.getDefaultTermId()
        stv_term_week.text = CommonUtils.getTermName(termId)
        stv_campus.text = CommonUtils.all
        stv_days.text = CommonUtils.getMultiWeeksName(weekList).toIds()
        mainClassVM.termId = termId
        mainClassVM.weekNum = weekNum
        mainClassVM.weekDays = weekList.toIds()
        mainClassVM.campusId = campusId
        mainClassVM.timeFrame = timeFrame
    }

    /**
     * Always pushes all five filters together, so the VM never mixes old and new values, then
     * calls autoRefresh to reload.
     */
    fun setParam() {
        mainClassVM.termId = termId
        mainClassVM.weekNum = weekNum
        mainClassVM.campusId = campusId
        mainClassVM.timeFrame = timeFrame
        mainClassVM.weekDays = weekList.toIds()
        smartRefresh.autoRefresh()
    }

    private fun initListener() {
        // Each popup is anchored to the tapped view and opens with the current value preselected.
        stv_term_week.click {
            XPopup.Builder(requireContext()).atView(it)
                .asCustom(
                    FilterTermWeekPopup(requireContext(),
                        termId,
                        weekNum) { id, week ->
                        termId = id
                        stv_term_week.text = CommonUtils.getTermName(termId)
                        weekNum = week
                        setParam()
                    }).show()
        }
        stv_campus.click {
            XPopup.Builder(requireContext()).atView(it)
                .asCustom(
                    FilterCampusPopup(requireContext(), campusId, true) { id ->
                        campusId = id
                        stv_campus.text = CommonUtils.getCampusName(campusId)
                        setParam()
                    }).show()
        }
        stv_days.click {
            XPopup.Builder(requireContext()).atView(it)
                .asCustom(
                    FilterWeekPopup(requireContext(), weekList) { list ->
                        weekList = list
                        stv_days.text = CommonUtils.getMultiWeeksName(weekList).toIds()
                        setParam()
                    }).show()
        }
        stv_time.click {
            XPopup.Builder(requireContext()).atView(it)
                .asCustom(
                    FilterTimeFramePopup(requireContext(),
                        timeFrame) { timeId ->
                        timeFrame = timeId
                        stv_time.text = CommonUtils.getTimeFrameName(timeFrame)
                        setParam()
                    }).show()
        }

        tv_shifts.click {
            startActivity<MyShiftActivity>()
        }
        tv_student.click {
            startActivity<MyStudentActivity>()
        }
        iv_message.click {
            startActivity<MessageActivity>()
        }

        // Registered inside initView, so it is in place before the fragment starts, as
        // registerForActivityResult requires.
        val activityResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            val code = QrCodeUtil.fetchResult(result.data)
            // Only codes with the "swim:" prefix open check-in. Only the second ':'-separated part
            // is passed, so "swim:12:3" gives StudentId "12".
            if(code.startsWith("swim:")){
                startActivity<CheckInActivity>("StudentId" to code.split(":")[1])
            }else toast("code is invalid")
        }
         iv_scan.click {
            QrCodeUtil.start(this, launcher = activityResultLauncher) // 启动扫一扫界面
        }

        tv_language.text = string(R.string.language_name)
        // After the user confirms, switches to English when the applied locale is CHINA, and to
        // CHINA otherwise (null included). The app then relaunches so the new language takes
        // effect.
        tv_language.click {
            XPopup.Builder(requireContext()).asConfirm(string(R.string.tips), string(R.string.change_language), {
                val locale: Locale? = LanguageUtils.getAppliedLanguage()
                LanguageUtils.applyLanguage(if (locale == Locale.CHINA) Locale.ENGLISH else Locale.CHINA)
                AppUtils.relaunchApp()
            }).show()
        }
    }

    /**
     * Left empty, because initView's VM binding and autoRefresh drive all loading.
     */
    override fun initData() {

    }
}
