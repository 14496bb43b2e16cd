/*
 * Splash screen that starts the AppVM campus, term and info loads, then opens the next screen
 * based on login state.
 */
package com.galralin.app.ui.activity

import com.lxj.androidktx.core.postDelay
import com.lxj.androidktx.core.startActivity
import com.galralin.app.R
import com.galralin.app.base.AdapterPtActivity
import com.galralin.app.vm.AppVM
import com.galralin.app.vm.UserHelper

class SplashActivity : AdapterPtActivity() {
    override fun initData() {
    }

    override fun initView() {
        super.initView()
        AppVM.getCampusList()
        AppVM.getTermList()
        AppVM.getInfo()
        // The 3000 ms delay does not wait for those loads. Calling finish in either branch keeps
        // the splash off the back stack.
        postDelay(3000) {
            if (UserHelper.isLogin()) {
                startActivity<MainActivity>()
                finish()
            } else {
                startActivity<LoginActivity>()
                finish()
            }

        }

    }


    override fun getLayoutId() = R.layout.activity_splsah
}
