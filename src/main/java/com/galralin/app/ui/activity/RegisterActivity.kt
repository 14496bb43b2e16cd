/*
 * Runs registration as three fragments shown one after another in R.id.container. Each fragment's
 * onNext callback is set when the fragment is created and swaps in the next step, so these
 * callbacks fix the order one, two, three. Before steps two and three, the nsl scroll view is
 * moved back to the top.
 */
package com.galralin.app.ui.activity

import com.lxj.androidktx.core.replace
import com.galralin.app.R
import com.galralin.app.base.AdapterPtActivity
import com.galralin.app.ui.fragment.RegisterFragmentOne
import com.galralin.app.ui.fragment.RegisterFragmentThree
import com.galralin.app.ui.fragment.RegisterFragmentTwo
import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity : AdapterPtActivity() {

    override fun getLayoutId() = R.layout.activity_register

    override fun isLightStatusBar() = false

    // Duration in milliseconds of the scroll back to the top before each new step.
    val SCROLL_DURATION = 500

    override fun initView() {
        super.initView()
        replace(R.id.container, RegisterFragmentOne().apply {
            onNext = {
                replaceTwo()
            }
        })
    }

    private fun replaceTwo() {
        nsl.smoothScrollTo(0, 0, SCROLL_DURATION)
        replace(R.id.container, RegisterFragmentTwo().apply {
            onNext = {
                replaceThree()
            }
        })
    }

    private fun replaceThree() {
        nsl.smoothScrollTo(0, 0, SCROLL_DURATION)
        replace(R.id.container, RegisterFragmentThree().apply {
            onComplete = {  }
        })
    }

    override fun initData() {

    }

}
