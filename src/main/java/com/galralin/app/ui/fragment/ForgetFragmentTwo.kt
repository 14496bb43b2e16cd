/*
 * Second step of a password reset, holding the email and uuid passed in by create. A submit tap
 * checks the form, shows a loading popup and calls userVM.forgetPassword. The observer registered
 * in initData then closes the popup, saves the typed credentials and reports through onSubmit.
 */
package com.galralin.app.ui.fragment

import android.os.Bundle
import com.blankj.utilcode.util.RegexUtils
import com.lxj.androidktx.base.BaseFragment
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.getVM
import com.lxj.androidktx.core.string
import com.lxj.androidktx.core.toast
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.galralin.app.R
import com.galralin.app.vm.UserHelper
import com.galralin.app.vm.UserVM
import kotlinx.android.synthetic.main.layout_forget_step2.*

class ForgetFragmentTwo : BaseFragment() {


    // Receives true when the finish button is tapped and false after a reset result arrives;
    // create sets it directly rather than through the arguments bundle.
    var onSubmit: ((Boolean) -> Unit)? = null
    val userVM: UserVM by lazy {
        getVM(UserVM::class.java)
    }
    companion object {
        /**
         * Email and uuid travel in the arguments bundle and are read back in initView; the
         * callback is assigned straight onto the instance.
         */
        fun create(email:String, uuid:String, submit: ((Boolean)->Unit)? = null): ForgetFragmentTwo {
            val fragment = ForgetFragmentTwo()
            val bundle = Bundle()
            bundle.putString("uuid", uuid)
            bundle.putString("email", email)
            fragment.arguments = bundle
            fragment.onSubmit = submit
            return fragment
        }
    }

    // Filled from the "uuid" argument in initView, or empty when absent; it is the last argument
    // sent to forgetPassword.
    var UUID = ""
    var email = ""





    override fun initData() {
        // Every value this LiveData emits takes the same path: close the popup opened on submit,
        // store the typed email and password through UserHelper, toast, then report false.
        userVM.forgetPassword.observe(this){
            loadingDialog.dismiss()
            UserHelper.saveUserPass(et_email.text.toString(), et_password.text.toString())
            toast("重置密码成功，请重新登录")
            onSubmit?.invoke(false)
        }
    }


    override fun initView() {
        UUID = arguments?.getString("uuid") ?: ""
        email = arguments?.getString("email") ?: ""
        et_email.setText(email)

        tv_finish.click {
            onSubmit?.invoke(true)
        }

        tv_submit.click {
            // Checks run in order and stop at the first failure with a toast: email format,
            // non-empty code, both passwords 6 to 24 characters, then equality; a matching pair of
            // 5-character passwords still fails the length check.
            if (!RegexUtils.isEmail(et_email.text)) {
                toast(string(R.string.toast_check_email)); return@click
            }
            if (et_code.text.isNullOrEmpty()) {
                toast("请填写验证码"); return@click
            }
            if ((et_password.text?.length ?: 0) < 6  || (et_password.text?.length ?: 0) > 24
                || (et_confirm_password.text?.length ?: 0) < 6  || (et_confirm_password.text?.length ?: 0) > 24
            ) {
                toast(string(R.string.toast_check_password_length)); return@click
            }
            if (et_password.text.toString() != et_confirm_password.text.toString()) {
                toast("两次密码输入不相同");
                return@click }

            loadingDialog.show()
            // Argument order is code, confirm password, email, password, UUID.
            userVM.forgetPassword(et_code.text.toString(), et_confirm_password.text.toString(), et_email.text.toString(), et_password.text.toString(), UUID)
        }




    }



    // Built on first show; touches outside do not dismiss it, so only the observer closes it.
    val loadingDialog: LoadingPopupView by lazy { XPopup.Builder(requireContext())
        .animationDuration(200)
        .dismissOnTouchOutside(false)
        .asLoading() }

    override fun getLayoutId() = R.layout.layout_forget_step2
}
