/*
 * Shows a bottom sheet that lets the user pick assessment filters and a student name, then hands
 * the chosen values back through a callback. The outer list has one section per filter group from
 * CommonUtils.getAssessmentList(), and each section hosts a nested list of options. The
 * constructor values mark the options that start out selected. Tapping an option updates both the
 * option's isSelected flag and the matching property. Only the confirm button passes the
 * properties to onConfirm.
 */
package com.galralin.app.ui.popup

import android.content.Context
import android.graphics.Color
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.AdaptScreenUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.ScreenUtils
import com.lxj.androidktx.core.bindData
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.color
import com.lxj.androidktx.core.divider
import com.lxj.androidktx.widget.ShapeEditText
import com.lxj.androidktx.widget.ShapeTextView
import com.lxj.easyadapter.EasyAdapter
import com.lxj.xpopup.core.BottomPopupView
import com.swimParent.app.ui.tools.GridDividerDecoration
import com.galralin.app.R
import com.galralin.app.entity.AssessType
import com.galralin.app.entity.AssessmentChild
import com.galralin.app.entity.AssessmentFilterEntity
import com.galralin.app.tools.CommonUtils

/**
 * The constructor properties hold the working filter state: they seed the initial selection and
 * each option click overwrites one of them, so onConfirm gets whatever was last tapped.
 */
class AssessmentSearchPopup(
    context: Context,
    var evaluateStatus: Int,
    var termId: String,
    var campusId: String,
    var week: MutableList<Int>,
    var frameTime: String,
    private var studentName: String,
    private val onConfirm: (Int, String, String, MutableList<Int>, String, String) -> Unit
) : BottomPopupView(context) {
    /**
     * Always 85% of the screen height, e.g. a 2000 px screen gives a 1700 px sheet.
     */
    override fun getPopupHeight(): Int {
        return (ScreenUtils.getScreenHeight() * 0.85).toInt()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_search_assessment
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<ShapeEditText>(R.id.et_student_name).setText(studentName)
        //父布局
        findViewById<RecyclerView>(R.id.recyclerView).run {
            // Spacing uses dp on tablets and pt-based adaptation elsewhere; the same rule sets the
            // 10-unit grid gap on the child lists.
            divider(color(R.color.trans), if (DeviceUtils.isTablet()) ConvertUtils.dp2px(20f) else AdaptScreenUtils.pt2Px(20f)).bindData<AssessmentFilterEntity>(CommonUtils.getAssessmentList(), R.layout.item_assessment_search) { holder, t, _ ->
                holder.setText(R.id.tv_title, t.title)
                //子布局
                val childLayout = holder.getView<RecyclerView>(R.id.recyclerView_child)
                // Marks the options that match the current property values on every bind of a
                // section; it only sets flags to true and never clears them.
                when (t.type) {
                    AssessType.Assessment ->
                        t.list.forEach { child ->
                            if (child.id == evaluateStatus.toString()) child.isSelected = true
                        }
                    AssessType.Term ->
                        t.list.forEach { child ->
                            if (child.id == termId) child.isSelected = true
                        }
                    AssessType.Campus ->
                        t.list.forEach { child ->
                            if (child.id == campusId) child.isSelected = true
                        }
                    AssessType.Week ->
                        t.list.forEach { child ->
                            if (week.contains(child.id.toInt())) child.isSelected = true
                        }
                    AssessType.Time ->
                        t.list.forEach {
                            if (it.id == frameTime) it.isSelected = true
                        }
                    else -> {}
                }
                // The child adapter is bound only on the first bind of a holder; later binds reuse
                // it and only refresh the selection flags above.
                if (childLayout.adapter == null) {
                    // A bind with a non-empty payload, such as the "refresh" sent after a click,
                    // restyles only the text and stroke colors and leaves the text and click
                    // handler as they are.
                    childLayout.bindData<AssessmentChild>(t.list, R.layout.item_assessment_search_child, { childHolder, childItem, _, payloads ->
                        if (payloads.isNotEmpty()) {
                            childHolder.getView<ShapeTextView>(R.id.tv_text).apply {
                                setTextColor(color(if (childItem.isSelected) R.color.main_color else R.color.main_text_color))
                                setup(strokeColor = Color.parseColor(if (childItem.isSelected) "#EEF8FF" else "#F3F3F4"))
                            }
                        }
                    }) { childHolder, childItem, _ ->
                        childHolder.getView<ShapeTextView>(R.id.tv_text).apply {
                            setText(childItem.name)
                            setTextColor(color(if (childItem.isSelected) R.color.main_color else R.color.main_text_color))
                            setup(strokeColor = Color.parseColor(if (childItem.isSelected) "#EEF8FF" else "#F3F3F4"))
                            click(0) {
                                // weeks allow multiple selection, the other filters only one
                                if (t.type == AssessType.Week) childItem.isSelected = !childItem.isSelected
                                else {
                                    (childLayout.adapter as EasyAdapter<*>).data.forEach { child ->
                                        (child as AssessmentChild).isSelected = false
                                    }
                                    childItem.isSelected = true
                                }
                                // Assessment ids are parsed to Int for evaluateStatus, while term,
                                // campus and time keep the id string.
                                when (t.type) {
                                    AssessType.Assessment ->
                                        evaluateStatus = childItem.id.toInt()
                                    AssessType.Term ->
                                        termId = childItem.id
                                    AssessType.Campus ->
                                        campusId = childItem.id
                                    AssessType.Week -> {
                                        // Rebuilds the week list from every selected option in
                                        // list order, e.g. options "1", "2", "3" with 1 and 3
                                        // selected give [1, 3]; deselecting all gives an empty
                                        // list.
                                        week = t.list.filter { child -> child.isSelected }.map { child ->
                                            child.id.toInt()
                                        }.toMutableList()
                                    }
                                    AssessType.Time ->
                                        frameTime = childItem.id
                                    else -> {}
                                }
                                (childLayout.adapter as EasyAdapter<AssessmentChild>).notifyItemRangeChanged(0, (childLayout.adapter as EasyAdapter<*>).data.size, "refresh")
                            }
                        }
                    }.addItemDecoration(GridDividerDecoration(if (DeviceUtils.isTablet()) ConvertUtils.dp2px(10f) else AdaptScreenUtils.pt2Px(10f), color(R.color.trans)))
                }
            }
        }
        //关闭按钮
        findViewById<ImageView>(R.id.iv_close).click {
            // Closes without calling onConfirm, so selections made so far are not reported.
            dismiss()
        }
        //确定
        findViewById<ShapeTextView>(R.id.tv_next).click {
            // onConfirm runs only after the dismiss animation ends, and the student name is read
            // from the input field at that moment.
            dismissWith {
                onConfirm(evaluateStatus, termId, campusId, week, frameTime, findViewById<ShapeEditText>(R.id.et_student_name).text.toString())
            }
        }
    }
}
