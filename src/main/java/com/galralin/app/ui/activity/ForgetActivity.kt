/*
 * Hosts a two-step password-reset flow in one container. Step one is shown first. When it reports
 * a sent link with a uuid and email, the container switches to step two and the title changes.
 * Either step closes the activity through its callback.
 */
package com.galralin.app.ui.activity

import com.lxj.androidktx.core.replace
import com.lxj.androidktx.core.string
import com.galralin.app.R
import com.galralin.app.base.AdapterPtActivity
import com.galralin.app.ui.fragment.ForgetFragmentOne
import com.galralin.app.ui.fragment.ForgetFragmentTwo
import kotlinx.android.synthetic.main.activity_forget.*

class ForgetActivity : AdapterPtActivity() {
    // Duration passed to smoothScrollTo when step two replaces step one.
    val SCROLL_DURATION = 500
    override fun isLightStatusBar() = false

    override fun initView() {
        super.initView()
        replace(R.id.container, ForgetFragmentOne().apply {
            onSendLink = { uuid, email ->
                replaceTwo(uuid, email)
            }
            onFinish = {
                finish()
            }
        })

    }

    private fun replaceTwo(uuid: String, email: String) {
        tv_all.text = string(R.string.reset_your_password)
        nsl.smoothScrollTo(0, 0, SCROLL_DURATION)
        // The factory takes email before uuid, the reverse of this method's parameter order.
        replace(R.id.container, ForgetFragmentTwo.create(email, uuid) {
            finish()
        })
    }

    override fun initData() {

    }

    override fun getLayoutId() = R.layout.activity_forget

}
