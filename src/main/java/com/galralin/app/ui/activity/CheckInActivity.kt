/*
 * Lists the classes a student can check into and lets the user check into one. ClassVM holds both
 * the list and the assignment result as observable state: initData registers the list binding and
 * the assignment observer, then requests the list. Tapping an item's check-in button shows the
 * loading dialog and calls classAssign. A successful result shows a toast and requests the list
 * again, which rebinds the RecyclerView.
 */
package com.galralin.app.ui.activity

import android.widget.TextView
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
import com.lxj.androidktx.core.toast
import com.lxj.androidktx.core.vertical
import com.lxj.statelayout.StateLayout
import com.galralin.app.R
import com.galralin.app.base.AdapterPtActivity
import com.galralin.app.entity.MainClassEntity
import com.galralin.app.vm.ClassVM
import android.widget.ImageView

class CheckInActivity : AdapterPtActivity() {
    companion object {
        const val StudentId = "StudentId"
    }

    private val classVM by lazy { getVM(ClassVM::class.java) }

    /**
     * A missing extra falls back to an empty string, which is still sent to both view-model
     * requests.
     */
    private val studentId by lazy { intent.getStringExtra(StudentId) ?: "" }

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tv_middle_title).text = "Check In"
    }

    override fun initData() {
        // observeState drives the StateLayout from checkInList, and the list is bound only on
        // success with at least one item.
        findViewById<StateLayout>(R.id.stateLayout).observeState(
            this,
            classVM.checkInList,
            onSuccess = {
                if (classVM.checkInList.value?.isNotEmpty() == true) {
                    findViewById<RecyclerView>(R.id.recyclerView).vertical()
                        .divider(
                            color(R.color.trans),
                            if (DeviceUtils.isTablet()) ConvertUtils.dp2px(8f)
                            else AdaptScreenUtils.pt2Px(8f)
                        )
                        .bindData(
                            classVM.checkInList.value!!,
                            R.layout.item_check_in
                        ) { holder, t: MainClassEntity, position ->
                            holder.setText(R.id.tv_period, t.termName ?: "")
                                .setText(R.id.tv_class_name, t.campusName ?: "")
                                .setText(R.id.tv_student, t.classSubTypeText)
                                .setText(R.id.tv_info, t.productName ?: "")
                                .setText(R.id.tv_class_time, t.info)
                                .setText(R.id.tv_term_type, t.termType)
                                .setText(R.id.tv_student_name, t.studentInfo)
                            holder.getView<ImageView>(R.id.iv_cover)
                                .load(t.checkCover, R.mipmap.place_holder_square)
                            holder.getView<TextView>(R.id.tv_check_in).click {
                                loadingDialog.show()
                                // Sends the student plus this item's id and classId as strings;
                                // the loading dialog stays up until the classAssign observer runs.
                                classVM.classAssign(
                                    studentId,
                                    t.id.toString(),
                                    t.classId.toString()
                                )
                            }
                        }
                }
            }
        )

        classVM.classAssign.observe(this) {
            // The dialog is dismissed for both outcomes, but only true reloads the list so that
            // the new check-in state appears.
            loadingDialog.dismiss()
            if (it) {
                toast("Check in successfully")
                classVM.checkInList(studentId)
            }
        }

        // Initial request, issued once both observers are in place.
        classVM.checkInList(studentId)
    }

    override fun isLightStatusBar(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_check_in
    }
}
