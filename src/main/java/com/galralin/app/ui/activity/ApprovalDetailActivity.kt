/*
 * Shows one student's assessment in one of two modes, chosen by an intent flag: a report form,
 * where the user ticks level requirements, may attach a video and then submits, or a read-only
 * result that lists achieved and not-achieved requirements. initView fills the header from a JSON
 * extra and wires the submit, upload and picker handlers. initData picks the mode, binds the
 * matching list when its state layout reports success, and only then starts the load. The tick
 * state lives on the requirement objects held in getAssessmentList's value, which the submit
 * handler reads back. The video key from the upload observer is sent along with the submission.
 */
package com.galralin.app.ui.activity

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.jeremyliao.liveeventbus.LiveEventBus
import com.luck.picture.lib.config.PictureMimeType
import com.lxj.androidktx.core.bindData
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.getVM
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.load
import com.lxj.androidktx.core.observeState
import com.lxj.androidktx.core.startActivity
import com.lxj.androidktx.core.string
import com.lxj.androidktx.core.visible
import com.lxj.easyadapter.EasyAdapter
import com.galralin.app.R
import com.galralin.app.base.AdapterPtActivity
import com.galralin.app.entity.AssessmentEntity
import com.galralin.app.entity.SubmitAccessEntity
import com.galralin.app.entity.SysStudentLevel
import com.galralin.app.entity.SysStudentLevelItem
import com.galralin.app.tools.imageSelector.ImagePicker
import com.galralin.app.vm.HelperVM
import com.galralin.app.vm.StudentClassVM
import kotlinx.android.synthetic.main.activity_assessment_report.*

class ApprovalDetailActivity : AdapterPtActivity() {
    // Intent extra keys; callers must put values under these exact strings.
    companion object {
        const val IsApproval = "IsApproval"
        const val AssessmentID = "AssessmentID"
        const val TermId = "TermId"
        const val TopUser = "TopUser"
    }

    private val studentClassVM by lazy { getVM(this, StudentClassVM::class.java) }
    internal val helperVM by lazy { getVM(this, HelperVM::class.java) }
    // A missing extra gives false, so the screen opens in report mode.
    private val isApproval by lazy { intent.getBooleanExtra(IsApproval, false) }
    // A missing id becomes an empty string and is still sent in the requests.
    private val assessmentId by lazy { intent.getStringExtra(AssessmentID) ?: "" }
    private val termId by lazy { intent.getStringExtra(TermId) ?: "" }
    // Set in the submit click and read later, when the submission observer fires.
    private var isPass = false
    // Stays empty until an upload result arrives, so a submit before then sends no video key.
    private var videoPath = ""
    override fun initView() {
        super.initView()
        tv_middle_title.text = if (isApproval) string(R.string.assessment_result) else string(R.string.assessment_report)
        intent.getStringExtra(TopUser)?.let {
            // Dates in the JSON must match this pattern to be parsed.
            val data: AssessmentEntity? = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson<AssessmentEntity>(it, object : TypeToken<AssessmentEntity>() {}.type)

            data?.let { item ->
                if (isApproval) {
                    tv_time.visible()
                    tv_status.visible()
                    tv_status.text = string(R.string.approval_complete)
                    tv_time.text = item.time
                } else {
                    tv_status.gone()
                    tv_time.gone()
                }
                riv_avatar.load(item.avatar, R.mipmap.icon_default_avatar)
                tv_name.text = item.name
                tv_info.text = item.info
            }
        }
        // Only a true result acts: listeners of "RefreshAssessment" are told to reload, the result
        // screen gets the pass flag, and this screen closes.
        studentClassVM.submitAssessmentStill.observe(this, { data ->
            if (data) {
                LiveEventBus.get<String>("RefreshAssessment").post(null)
                startActivity<ApprovalResultActivity>(pairs = arrayOf("IsPass" to isPass))
                finish()
            }
        })
        tv_submit.click {
            val data = studentClassVM.getAssessmentList.value
            // the student passes only when every requirement is selected
            isPass = true
            // An empty or missing list leaves isPass true; with three requirements and two ticked
            // it ends false.
            data?.levelRequirements?.forEach {
                if (!it.isSelected) {
                    isPass = false
                }
            }
            // Each requirement is sent with 1 if ticked and 0 if not, together with the level,
            // assessment, term and video key.
            studentClassVM.submitAssessmentStill(SubmitAccessEntity(SysStudentLevel(data?.level?.id.toString(), assessmentId, termId, videoPath), data?.levelRequirements?.map {
                SysStudentLevelItem(it.id, it.requirementsContent, if (it.isSelected) 1 else 0, it.levelId.toString())
            }))
        }
        // Closes the dialog opened when a video was picked; a null result leaves the previous
        // videoPath.
        helperVM.upload.observe(this, { data ->
            loadingDialog.dismiss()
            data?.let { videoPath = it.key ?: "" }
        })
        rl_upload.click {
            // Only the first picked file is used; frame(0) shows its first frame as the thumbnail.
            ImagePicker.simplerSelector(this, PictureMimeType.ofVideo()) {
                loadingDialog.show()
                val path = ImagePicker.fetchResult(it?.get(0))
                Glide.with(this).setDefaultRequestOptions(RequestOptions().frame(0).centerCrop()).load(path).into(riv_upload)
                helperVM.upload(path)
            }
        }
    }


    override fun initData() {
        if (!isApproval) {
            ll_report.visible()
            fl_bottom.visible()
            stateLayout.observeState(this, studentClassVM.getAssessmentList, onSuccess = {

                recyclerView.bindData(studentClassVM.getAssessmentList.value?.levelRequirements
                        ?: arrayListOf(), R.layout.layout_item_report, { holder, t, _, _ ->
                    holder.getView<ImageView>(R.id.iv_skill).isSelected = t.isSelected
                }) { holder, t, i ->
                    val view = holder.getView<View>(R.id.view_line)
                    // Hides the divider under the last row only.
                    if (i == (recyclerView.adapter as EasyAdapter<*>).data.size - 1) {
                        view.gone()
                    } else {
                        view.visible()
                    }
                    holder.setText(R.id.tv_name, t.requirementsContent)
                            .getView<ImageView>(R.id.iv_skill).apply {
                                isSelected = t.isSelected
                                // The toggle is written back into the entity so that submit sees
                                // it; all rows are then refreshed with the "refresh" payload.
                                click(0L) {
                                    this.isSelected = !this.isSelected
                                    t.isSelected = this.isSelected
                                    recyclerView.adapter?.notifyItemRangeChanged(0, (recyclerView.adapter as EasyAdapter<*>).data.size, "refresh")
                                }
                            }
                }
            })
            // Starts after the observer is attached, so the result reaches the binding above.
            studentClassVM.getAssessmentList(assessmentId)
        } else {
            ll_result.visible()
            stateLayout.observeState(this, studentClassVM.getAssessmentResult, onSuccess = {
                studentClassVM.getAssessmentResult.value?.let {
                    recyclerView_achieved.bindData(it.achievedList, R.layout.layout_item_result) { holder, t, _ ->
                        holder.setText(R.id.tv_text, t.requirementsContent)
                    }
                    recyclerView_not_achieved.bindData(it.notAchievedList, R.layout.layout_item_result) { holder, t, _ ->
                        holder.setText(R.id.tv_text, t.requirementsContent)
                    }
                }
            })
            // The result request needs both the assessment id and the term id.
            studentClassVM.getAssessmentResult(assessmentId, termId)
        }
    }


    // Both modes share this layout and show only their own section.
    override fun getLayoutId() = R.layout.activity_assessment_report

    override fun isLightStatusBar() = false
}
