/*
 * Profile tab that fills avatar, ID, phone and name from UserHelper.getUser and redraws whenever a
 * "RefreshUser" event is posted. Its rows open other screens, and one logs the user out back to
 * the login screen.
 */
package com.galralin.app.ui.fragment

import android.content.Intent
import com.blankj.utilcode.util.SpanUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lxj.androidktx.base.PagerLazyFragment
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.load
import com.lxj.androidktx.core.string
import com.galralin.app.R
import com.galralin.app.ui.activity.AbsentRequestActivity
import com.galralin.app.ui.activity.EditProfileActivity
import com.galralin.app.ui.activity.KPIActivity
import com.galralin.app.ui.activity.LoginActivity
import com.galralin.app.ui.activity.ShiftCoverActivity
import com.galralin.app.vm.UserHelper
import kotlinx.android.synthetic.main.fragment_me.*

class MeFragment : PagerLazyFragment() {



    override fun initData() {
       // Bound to this fragment's lifecycle; the posted string is ignored and the user is simply
       // re-read.
       LiveEventBus.get<String>("RefreshUser").observe(this){
           setUserInfo()
       }
        setUserInfo()


    }

    // When getUser returns null nothing is set, so the views keep their layout defaults.
    private fun setUserInfo() {
        UserHelper.getUser()?.let {
            riv_avatar.load(it.avatar, R.mipmap.icon_default_avatar)

            // tv_info gets two lines: "ID:" plus the id (empty when null), then the phone through
            // string_phone, or an empty second line when phone is null or empty.
            SpanUtils.with(tv_info)
                .append("ID:" + (it.id ?: ""))
                .appendLine()
                .append(if (it.phone.isNullOrEmpty()) "" else String.format(string(R.string.string_phone, it.phone ?: "")))
                .create()

            tv_name.text = it.employeeName ?:""
        }
    }


    override fun initView() {


        // UserHelper.logOut runs before LoginActivity starts, and finishing the host activity
        // drops it from the back stack.
        tv_login_out.click{
            UserHelper.logOut()
            startActivity(Intent(activity, LoginActivity::class.java))
            activity?.finish()
        }
        sl_edit.click{
            startActivity(Intent(activity, EditProfileActivity::class.java))
        }
        sl_cover_shift.click{
            startActivity(Intent(activity, ShiftCoverActivity::class.java))
        }
        sl_absent.click{
            startActivity(Intent(activity, AbsentRequestActivity::class.java))
        }
        sl_kpi.click{
            startActivity(Intent(activity, KPIActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_me
    }
}
