/*
 * Shows an assessment result screen whose message and text colour depend on a boolean passed in
 * the launching intent.
 */
package com.galralin.app.ui.activity

import android.widget.TextView
import com.lxj.androidktx.core.color
import com.lxj.androidktx.core.string
import com.galralin.app.R
import com.galralin.app.base.AdapterPtActivity

class ApprovalResultActivity : AdapterPtActivity() {
    companion object {
        const val IsPass = "IsPass"
    }

    /**
     * Read once on first use; a missing extra counts as not passed.
     */
    private val isPass by lazy { intent.getBooleanExtra(IsPass, false) }

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tv_middle_title).text = string(R.string.assessment_result)
        // A pass shows the achieved text in main_text_color; anything else shows the incomplete
        // text in color_F36E00.
        findViewById<TextView>(R.id.tv_result).text = string(
            if (isPass) R.string.current_level_achieved else R.string.current_level_incomplete
        )
        findViewById<TextView>(R.id.tv_result).setTextColor(
            color(
                if (isPass) R.color.main_text_color else R.color.color_F36E00
            )
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_assessment_result
    }

    override fun initData() {

    }

    override fun isLightStatusBar(): Boolean {
        return false
    }
}
