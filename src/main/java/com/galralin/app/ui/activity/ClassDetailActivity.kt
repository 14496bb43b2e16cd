/*
 * Shows one class's details from a JSON intent extra and lists its students. The class entity is
 * parsed lazily, and initData fills the header fields from it. initData then ties the student list
 * to the state layout and requests the list. When the view model reports a true comment result,
 * the same request runs again, so the list refreshes.
 */
package com.galralin.app.ui.activity

import android.widget.ImageView
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.AdaptScreenUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.DeviceUtils
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.lxj.androidktx.core.bindData
import com.lxj.androidktx.core.color
import com.lxj.androidktx.core.divider
import com.lxj.androidktx.core.getVM
import com.lxj.androidktx.core.load
import com.lxj.androidktx.core.observeState
import com.lxj.androidktx.core.string
import com.lxj.easyadapter.ViewHolder
import com.galralin.app.R
import com.galralin.app.base.AdapterPtActivity
import com.galralin.app.entity.MainClassEntity
import com.galralin.app.entity.SysStudentVo
import com.galralin.app.vm.StudentClassVM
import kotlinx.android.synthetic.main.activity_class_detail.*

class ClassDetailActivity : AdapterPtActivity() {
    private val studentClassVM by lazy { getVM(StudentClassVM::class.java) }
    // Parsed on first access, which happens in initData. The !! throws if the caller did not put a
    // JSON string under the Detail key. Dates inside the JSON must match the given pattern for
    // Gson to read them.
    private val detail: MainClassEntity by lazy {
        GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson<MainClassEntity>(
            intent.getStringExtra(
                Detail
            )!!,
            object : TypeToken<MainClassEntity>() {}.type
        )
    }
    // Used by both student-list requests; a null id becomes an empty string instead of null.
    private val detailId by lazy { detail.id ?: "" }

    companion object {
        /**
         * Intent extra key that the caller must fill with the class serialized as JSON.
         */
        const val Detail = "Detail";
    }

    override fun isLightStatusBar() = false

    override fun initView() {
        super.initView()
        tv_middle_title.text = string(R.string.class_details)
    }

    override fun initData() {
        //班级信息
        tv_term.text = detail.termName // 学期
        tv_campus.text = detail.campusName ?: "" // 校区
        tv_class_type.text = detail.classSubTypeText // 课程类型
        tv_all.text = detail.productName // 课程名称        
        tv_info.text = detail.info // 简介
        //学生信息
        tv_student_info.text = detail.studentInfo // 简介
        // A null count is shown as 0; for example, studentNum = null formats the string resource
        // with 0.
        tv_student_num.text = String.format(string(R.string.student_num), detail.studentNum ?: 0)

        riv_cover.load(detail.cover, R.mipmap.place_holder_square)

        // Hides the loading dialog on any result, but reloads the list only when the result is
        // true.
        studentClassVM.addStudentComment.observe(this, Observer<Boolean> {
            loadingDialog.dismiss()
            if (it) studentClassVM.classStudentList(detailId)
        })

        stateLayout.observeState(
                this,
                studentClassVM.classStudentList,
                0L,
                null,
                {
                    // Reads the LiveData's current value instead of a lambda argument, so a null
                    // value binds nothing.
                    val data = studentClassVM.classStudentList.value
                    if (data != null) {
                        // Spacing is 5 dp on tablets and 5 pt on other devices. Each time this
                        // runs, the whole data set is bound again.
                        recyclerView.divider(color(R.color.trans), if (DeviceUtils.isTablet()) ConvertUtils.dp2px(5F) else AdaptScreenUtils.pt2Px(5F))
                                .bindData(data, R.layout.item_student_info) { holder: ViewHolder, student: SysStudentVo, i: Int ->
                                    holder.setText(R.id.tv_name, student.name)
                                            .setText(R.id.tv_info, student.newInfo)
                                            .setText(R.id.tv_history, student.medical)
                                            .setText(R.id.tv_comments, student.newComment)
                                            .getView<ImageView>(R.id.iv_avatar).load(student.avatar, R.mipmap.icon_default_avatar)
                                }
                    }
                }
        )

        // Runs after both observers are registered, so the first result reaches the state layout.
        studentClassVM.classStudentList(detailId)
    }

    override fun getLayoutId() = R.layout.activity_class_detail
}
