/*
 * Shows the signed-in employee's evaluation scores for the default term in one text view. initView
 * sets the title. initData binds the state layout to UserVM.evaluation, then requests the
 * evaluation for the term CommonUtils.getDefaultTermId returns. On success all nine scores are
 * formatted into the kpi_scores string.
 */
package com.galralin.app.ui.activity

import android.widget.TextView
import com.lxj.androidktx.core.getVM
import com.lxj.androidktx.core.observeState
import com.lxj.androidktx.core.string
import com.lxj.statelayout.StateLayout
import com.galralin.app.R
import com.galralin.app.base.AdapterPtActivity
import com.galralin.app.tools.CommonUtils
import com.galralin.app.vm.UserVM

/**
 * The signed-in employee's evaluation for the default term: the total score and each part score.
 */
class KPIActivity : AdapterPtActivity() {
    private val userVM by lazy { getVM(UserVM::class.java) }

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tv_middle_title).text = string(R.string.kpi_title)
    }

    override fun initData() {
        findViewById<StateLayout>(R.id.stateLayout).observeState(this, userVM.evaluation, onSuccess = {
            userVM.evaluation.value?.run {
                // The arguments fill the kpi_scores placeholders by position: the total first,
                // then the part scores in alphabetical order. Reordering either side shifts every
                // value.
                findViewById<TextView>(R.id.tv_kpi).text = String.format(string(R.string.kpi_scores), totalScore,
                    attendanceScore, customerScore, familyScore, saleScore, skillScore, studentScore, teamScore, workFaultScore)
            }
        })
        userVM.evaluation(CommonUtils.getDefaultTermId())
    }

    override fun getLayoutId(): Int = R.layout.activity_kpi

    override fun isLightStatusBar(): Boolean = false
}
