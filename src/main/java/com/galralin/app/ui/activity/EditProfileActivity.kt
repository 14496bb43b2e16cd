/*
 * Lets the signed-in user edit profile fields on a detached copy of the stored user, and saves the
 * copy only after the user signs. Each row opens a text popup, a list popup or a date picker. Its
 * callback writes the new value both to the copy and to that row's TextView. An avatar goes
 * through helperVM.uploadImg, and the returned key is kept on the copy. Submit opens SignActivity,
 * and the signature bytes are written to a cache PNG and passed to userVM.uploadSign. Its key
 * becomes employeeSign, then userVM.updateInfo sends the whole copy, and a successful update
 * triggers AppVM.getInfo.
 */
package com.galralin.app.ui.activity

import android.app.DatePickerDialog
import android.content.Intent
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import com.blankj.utilcode.util.FileIOUtils
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.getVM
import com.lxj.androidktx.core.load
import com.lxj.androidktx.core.string
import com.lxj.androidktx.core.toJson
import com.lxj.androidktx.core.toast
import com.lxj.androidktx.util.DirManager
import com.lxj.androidktx.widget.RoundImageView
import com.lxj.androidktx.widget.ShapeLinearLayout
import com.lxj.androidktx.widget.ShapeTextView
import com.lxj.xpopup.XPopup
import com.galralin.app.R
import com.galralin.app.base.AdapterPtActivity
import com.galralin.app.entity.User
import com.galralin.app.tools.CommonUtils
import com.galralin.app.tools.imageSelector.ImagePicker
import com.galralin.app.ui.popup.EditContentPopup
import com.galralin.app.ui.popup.EditListPopup
import com.galralin.app.vm.AppVM
import com.galralin.app.vm.HelperVM
import com.galralin.app.vm.UserHelper
import com.galralin.app.vm.UserVM
import java.util.Calendar
import java.util.Date

class EditProfileActivity : AdapterPtActivity() {

    /**
     * Owns the signature upload and the profile update; both results come back through the
     * LiveData observed in initData.
     */
    private val userVM by lazy { getVM(UserVM::class.java) }

    /**
     * Handles avatar image upload; its uploadImg LiveData delivers the uploaded image's link and
     * key.
     */
    internal val helperVM by lazy { getVM(HelperVM::class.java) }

    /**
     * Seeds the date picker; the three fields default to today and are replaced by the parsed
     * birthday in initData, then by each date the user picks.
     */
    var mYear = Calendar.getInstance().get(Calendar.YEAR)
    // 1-based month, as stored by the date picker callback and parsed from the birthday
    var mMonth = Calendar.getInstance().get(Calendar.MONTH) + 1
    var mDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)

    /**
     * Only sets the toolbar title; all row setup and observers live in initData.
     */
    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tv_middle_title).text = string(R.string.edit_profile)
    }

    /**
     * The Activity Result API requires launchers to be registered before the activity is started,
     * so the signature launcher is registered once here and reused by the submit button.
     */
    override fun initData() {
        val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // Nothing happens when the result has no "bitmap" byte array extra, for example when
            // SignActivity is closed without signing.
            it.data?.getByteArrayExtra("bitmap")?.let { byteArray ->
                val fullPath = DirManager.getCacheDir() + "/" + System.currentTimeMillis() + ".png"
                // A failed write shows a hint and never starts the upload, so the loading dialog
                // is not left open.
                if (FileIOUtils.writeFileFromBytesByChannel(fullPath, byteArray, true)) {
                    // Dismissed by the uploadSign observer, which then shows it again for the
                    // profile update.
                    loadingDialog.show()
                    userVM.uploadSign(fullPath)
                } else {
                    toast(string(R.string.sign_tips))
                }
            }
        }

        // Deep copy of the current user; edits are applied to this copy
        val user = UserHelper.getUser()?.toJson()?.let {
            // A round trip through JSON gives an object separate from the stored user. If there is
            // no stored user, this is null, and every later user?. call is skipped.
            GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create()
                .fromJson<User>(it, object : TypeToken<User>() {}.type)
        }
        // Parses a "year-month-day" birthday; for example "1990-05-07" gives mYear 1990, mMonth 5
        // and mDay 7. A blank value or one with fewer than three parts leaves today's date, and
        // any extra parts are ignored.
        user?.birthday?.let {
            if (it.isNotEmpty() && !it.isBlank()) {
                val dateList = it.split("-")
                if (dateList.size > 2) {
                    // toInt throws on a non-numeric part, so the stored birthday must use plain
                    // digits.
                    mMonth = dateList[1].toInt()
                    mYear = dateList[0].toInt()
                    mDay = dateList[2].toInt()
                }
            }
        }

        // The dialog is always dismissed; only a non-null result changes the avatar. The link is
        // shown in the view, and the key is what gets saved on the copy.
        helperVM.uploadImg.observe(this) {
            loadingDialog.dismiss()
            it?.let {
                findViewById<RoundImageView>(R.id.riv_avatar).load(it.link ?: "", R.mipmap.icon_default_avatar)
                user?.avatar = it.key
            }
        }

        // Only the first picked image is uploaded; the loading dialog opened here is closed by the
        // uploadImg observer.
        findViewById<ShapeLinearLayout>(R.id.ll_avatar).click {
            ImagePicker.simplerSelector(this) {
                val path = ImagePicker.fetchResult(it?.get(0))
                loadingDialog.show()
                helperVM.uploadImg(path)
            }
        }

        // The popup is prefilled with the copy's current value; its callback stores the entered
        // text on the copy and mirrors it in the row.
        findViewById<RelativeLayout>(R.id.rl_first_name).click {
            XPopup.Builder(this)
                .asCustom(EditContentPopup(this, string(R.string.first_name), user?.firstName) {
                    user?.firstName = it
                    findViewById<TextView>(R.id.tv_first_name).text = it
                })
                .show()
        }

        // DatePickerDialog uses 0-based months, so the stored 1-based mMonth is lowered by one
        // when opening, and the callback's month is raised by one.
        findViewById<RelativeLayout>(R.id.rl_birth).click {
            val datePickerDialog = DatePickerDialog(
                this@EditProfileActivity,
                DatePickerDialog.OnDateSetListener { _, year: Int, monthOfYear: Int, dayOfMonth: Int ->
                    mYear = year
                    mMonth = monthOfYear + 1
                    mDay = dayOfMonth
                    // For example, year 1990, month 5 and day 7 are shown as "1990-05-07". The
                    // date is also set on the user copy that is saved.
                    findViewById<TextView>(R.id.tv_birth).text = String.format("%s-%02d-%02d", mYear, mMonth, mDay)
                    user?.birthday = findViewById<TextView>(R.id.tv_birth).text.toString()
                },
                mYear,
                mMonth - 1,
                mDay
            )
            // Caps selection at the current moment, so a future birthday can't be picked.
            datePickerDialog.datePicker.maxDate = Date().time
            datePickerDialog.show()
        }

        // Selection is matched by string id. For example, sex 2 marks the item whose id is "2",
        // while a null sex becomes "null" and marks nothing.
        findViewById<RelativeLayout>(R.id.rl_gender).click {
            val list = CommonUtils.getDefaultGenderList()
            list.find { it.id == user?.sex.toString() }?.isSelected = true
            XPopup.Builder(this)
                .asCustom(EditListPopup(this, string(R.string.gender), false, list) { selectList ->
                    user?.let {
                        // The selected item's id is parsed back to an Int; with nothing selected,
                        // sex becomes 0.
                        it.sex = selectList.find { item -> item.isSelected }?.id?.toInt() ?: 0
                    }
                    // The label comes from CommonUtils.getSexText, the copy's value, so it can
                    // differ from the stored sexText that setInfo shows.
                    findViewById<TextView>(R.id.tv_gender).text = CommonUtils.getSexText(user?.sex)
                })
                .show()
        }

        // Like every EditContentPopup row below, this changes only the local copy and the row
        // text; nothing reaches the server until submit.
        findViewById<RelativeLayout>(R.id.rl_mobile).click {
            XPopup.Builder(this)
                .asCustom(EditContentPopup(this, string(R.string.mobile), user?.mobileNumber) {
                    user?.mobileNumber = it
                    findViewById<TextView>(R.id.tv_mobile).text = it
                })
                .show()
        }

        findViewById<RelativeLayout>(R.id.rl_email_address).click {
            XPopup.Builder(this)
                .asCustom(EditContentPopup(this, string(R.string.email_address), user?.email) {
                    user?.email = it
                    findViewById<TextView>(R.id.tv_email_address).text = it
                })
                .show()
        }

        findViewById<RelativeLayout>(R.id.rl_emergency).click {
            XPopup.Builder(this)
                .asCustom(EditContentPopup(this, string(R.string.emergency_contact), user?.emergencyContactName) {
                    user?.emergencyContactName = it
                    findViewById<TextView>(R.id.tv_emergency).text = it
                })
                .show()
        }

        findViewById<RelativeLayout>(R.id.rl_relationship).click {
            XPopup.Builder(this)
                .asCustom(EditContentPopup(this, string(R.string.emergency_contact_relationship), user?.emergencyContactRelation) {
                    user?.emergencyContactRelation = it
                    findViewById<TextView>(R.id.tv_relationship).text = it
                })
                .show()
        }

        findViewById<RelativeLayout>(R.id.rl_emergency_no).click {
            XPopup.Builder(this)
                .asCustom(EditContentPopup(this, string(R.string.emergency_contact_no), user?.emergencyContactPhone) {
                    user?.emergencyContactPhone = it
                    findViewById<TextView>(R.id.tv_emergency_no).text = it
                })
                .show()
        }

        findViewById<RelativeLayout>(R.id.rl_address).click {
            XPopup.Builder(this)
                .asCustom(EditContentPopup(this, string(R.string.address), user?.homeAddress) {
                    user?.homeAddress = it
                    findViewById<TextView>(R.id.tv_address).text = it
                })
                .show()
        }

        findViewById<RelativeLayout>(R.id.rl_qualifications).click {

        }

        findViewById<RelativeLayout>(R.id.rl_tax_file).click {
            XPopup.Builder(this)
                .asCustom(EditContentPopup(this, string(R.string.tax_file_number), user?.taxFileNumber) {
                    user?.taxFileNumber = it
                    findViewById<TextView>(R.id.tv_tax_file).text = it
                })
                .show()
        }

        findViewById<RelativeLayout>(R.id.rl_account_name).click {
            XPopup.Builder(this)
                .asCustom(EditContentPopup(this, string(R.string.account_name), user?.accountName) {
                    user?.accountName = it
                    findViewById<TextView>(R.id.tv_account_name).text = it
                })
                .show()
        }

        findViewById<RelativeLayout>(R.id.rl_account_number).click {
            XPopup.Builder(this)
                .asCustom(EditContentPopup(this, string(R.string.account_number), user?.accountNumber) {
                    user?.accountNumber = it
                    findViewById<TextView>(R.id.tv_account_number).text = it
                })
                .show()
        }

        findViewById<RelativeLayout>(R.id.rl_bsb).click {
            XPopup.Builder(this)
                .asCustom(EditContentPopup(this, string(R.string.bsb_number), user?.bsbNumber) {
                    user?.bsbNumber = it
                    findViewById<TextView>(R.id.tv_bsb).text = it
                })
                .show()
        }

        findViewById<RelativeLayout>(R.id.rl_visa).click {

        }

        // Works the same way as the gender row: the current class is preselected by its string id,
        // and an empty selection stores 0.
        findViewById<RelativeLayout>(R.id.rl_employee_class).click {
            val list = CommonUtils.getDefaultEmployeeType()
            list.find { it.id == user?.employeeClass.toString() }?.isSelected = true
            XPopup.Builder(this)
                .asCustom(EditListPopup(this, string(R.string.employee_class), false, list) { selectList ->
                    user?.let {
                        it.employeeClass = selectList.find { item -> item.isSelected }?.id?.toInt() ?: 0
                    }
                    // Uses the same getEmployText mapping as setInfo, so the row reads the same
                    // before and after editing.
                    findViewById<TextView>(R.id.tv_employee_class).text = CommonUtils.getEmployText(user?.employeeClass)
                })
                .show()
        }

        findViewById<RelativeLayout>(R.id.rl_job).click {
            XPopup.Builder(this)
                .asCustom(EditContentPopup(this, string(R.string.job_position), user?.jobPosition) {
                    user?.jobPosition = it
                    findViewById<TextView>(R.id.tv_job).text = it
                })
                .show()
        }

        findViewById<RelativeLayout>(R.id.rl_superannuation).click {
            XPopup.Builder(this)
                .asCustom(EditContentPopup(this, string(R.string.superannuation_number), user?.superannuationNumbe) {
                    user?.superannuationNumbe = it
                    findViewById<TextView>(R.id.tv_superannuation).text = it
                })
                .show()
        }

        findViewById<RelativeLayout>(R.id.rl_fund_name).click {
            XPopup.Builder(this)
                .asCustom(EditContentPopup(this, string(R.string.fund_name), user?.fundName) {
                    user?.fundName = it
                    findViewById<TextView>(R.id.tv_fund_name).text = it
                })
                .show()
        }

        findViewById<RelativeLayout>(R.id.rl_fund_abn).click {
            XPopup.Builder(this)
                .asCustom(EditContentPopup(this, string(R.string.fund_abn), user?.fundAbn) {
                    user?.fundAbn = it
                    findViewById<TextView>(R.id.tv_fund_abn).text = it
                })
                .show()
        }

        findViewById<RelativeLayout>(R.id.rl_fund_usl).click {
            XPopup.Builder(this)
                .asCustom(EditContentPopup(this, string(R.string.fund_usl), user?.fundUsl) {
                    user?.fundUsl = it
                    findViewById<TextView>(R.id.tv_fund_usl).text = it
                })
                .show()
        }

        findViewById<RelativeLayout>(R.id.rl_my_shift).click {

        }

        findViewById<RelativeLayout>(R.id.rl_upload_qualifications).click {

        }

        findViewById<RelativeLayout>(R.id.rl_medical).click {
            XPopup.Builder(this)
                .asCustom(EditContentPopup(this, string(R.string.medical_history), user?.medicalHistory) {
                    user?.medicalHistory = it
                    findViewById<TextView>(R.id.tv_medical).text = it
                })
                .show()
        }

        // Submit does not save at once: signing comes first, then the signature upload, then
        // updateInfo with the copy.
        findViewById<ShapeTextView>(R.id.tv_submit).click {
            launcher.launch(Intent(this@EditProfileActivity, SignActivity::class.java))
        }

        // On success the user info is fetched again through AppVM; on failure the loader is only
        // dismissed and the edits stay on the copy.
        userVM.updateInfo.observe(this) {
            loadingDialog.dismiss()
            if (it) {
                AppVM.getInfo()
            }
        }

        // A null upload result ends the chain after dismissing the loader. Otherwise the signature
        // key is stored on the copy, and the full copy is sent as the profile update.
        userVM.uploadSign.observe(this) {
            loadingDialog.dismiss()
            it?.let {
                user?.employeeSign = it.key
                loadingDialog.show()
                userVM.updateInfo(user!!)
            }
        }

        // Fills the rows from the stored user once all observers and click handlers are in place.
        setInfo()

        // Each "RefreshUser" event redraws the rows from the stored user; the edited copy is not
        // replaced by this.
        LiveEventBus.get<String>("RefreshUser").observe(this) {
            setInfo()
        }
    }

    /**
     * Reads UserHelper's stored user rather than the local copy. When no user is stored, the views
     * are left unchanged.
     */
    private fun setInfo() {
        UserHelper.getUser()?.let {
            findViewById<RoundImageView>(R.id.riv_avatar).load(it.avatar, R.mipmap.icon_default_avatar)
            findViewById<TextView>(R.id.tv_employee_id).text = it.id
            findViewById<TextView>(R.id.tv_first_name).text = it.employeeName
            findViewById<TextView>(R.id.tv_birth).text = it.birthday
            // Shows the stored sexText directly, while the gender popup callback sets this row's
            // text through CommonUtils.getSexText.
            findViewById<TextView>(R.id.tv_gender).text = it.sexText
            findViewById<TextView>(R.id.tv_mobile).text = it.mobileNumber
            findViewById<TextView>(R.id.tv_email_address).text = it.email
            findViewById<TextView>(R.id.tv_emergency).text = it.emergencyContactName
            findViewById<TextView>(R.id.tv_relationship).text = it.emergencyContactRelation
            findViewById<TextView>(R.id.tv_emergency_no).text = it.emergencyContactPhone
            findViewById<TextView>(R.id.tv_address).text = it.homeAddress
            // Shows the stored educationText, visaTypeText and workDay fields, which have no edit
            // popup in this screen.
            findViewById<TextView>(R.id.tv_qualifications).text = it.educationText
            findViewById<TextView>(R.id.tv_tax_file).text = it.taxFileNumber
            findViewById<TextView>(R.id.tv_account_name).text = it.accountName
            findViewById<TextView>(R.id.tv_account_number).text = it.accountNumber
            findViewById<TextView>(R.id.tv_bsb).text = it.bsbNumber
            findViewById<TextView>(R.id.tv_visa).text = it.visaTypeText
            findViewById<TextView>(R.id.tv_employee_class).text = CommonUtils.getEmployText(it.employeeClass)
            findViewById<TextView>(R.id.tv_job).text = it.jobPosition
            findViewById<TextView>(R.id.tv_superannuation).text = it.superannuationNumbe
            findViewById<TextView>(R.id.tv_fund_name).text = it.fundName
            findViewById<TextView>(R.id.tv_fund_abn).text = it.fundAbn
            findViewById<TextView>(R.id.tv_fund_usl).text = it.fundUsl
            findViewById<TextView>(R.id.tv_my_shift).text = it.workDay
            findViewById<TextView>(R.id.tv_medical).text = it.medicalHistory
        }
    }

    /**
     * Supplies the layout that holds every row and TextView id looked up above.
     */
    override fun getLayoutId() = R.layout.activity_edit_profile

    override fun isLightStatusBar() = false
}
