/*
 * Shows the user's messages in a list where each row can be swiped open to reveal a delete button.
 * A click on that button is checked against the view model's list, confirmed in a dialog, and then
 * sent to MessageVM as a delete request by message id. The chosen row index is kept in
 * deletePosition until the deleteMessage result arrives. The observer then removes that row from
 * the list and tells the adapter. The loading dialog shown on confirm is dismissed by that same
 * observer, whether or not the delete succeeded.
 */
package com.galralin.app.ui.activity

import android.util.Log
import android.view.ViewGroup
import android.widget.ImageView
import com.blankj.utilcode.util.AdaptScreenUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.DeviceUtils
import com.lxj.androidktx.core.bindData
import com.lxj.androidktx.core.getVM
import com.lxj.androidktx.core.load
import com.lxj.androidktx.core.string
import com.lxj.easyadapter.ViewHolder
import com.lxj.xpopup.XPopup
import com.galralin.app.R
import com.galralin.app.base.AdapterPtActivity
import com.galralin.app.entity.MessageEntity
import com.galralin.app.vm.MessageVM
import com.yanzhenjie.recyclerview.SwipeMenuItem
import kotlinx.android.synthetic.main.activity_message.*
import java.util.concurrent.CopyOnWriteArrayList

class MessageActivity : AdapterPtActivity() {
    private val messageVM: MessageVM by lazy { getVM(MessageVM::class.java) }
    override fun isLightStatusBar(): Boolean = false
    override fun getLayoutId(): Int = R.layout.activity_message

    /**
     * Row index of the pending delete. It is set when the user confirms and read by the
     * deleteMessage observer.
     */
    private var deletePosition: Int = 0

    override fun initData() {
        messageVM.deleteMessage.observe(this) {
            loadingDialog.dismiss()
            if (it) {
                // The row is removed only on a true result; on false it stays and only the loading
                // dialog closes.
                val data = messageVM.listData.value as CopyOnWriteArrayList<MessageEntity>?
                data?.removeAt(deletePosition)
                recyclerView.adapter?.notifyItemRemoved(deletePosition)
            }
        }
    }

    override fun initView() {
        super.initView()
        tv_middle_title.text = getString(R.string.message)
        stateLayout.showContent()
        recyclerView.setSwipeMenuCreator({ _, swipeRightMenu, _ ->
            swipeRightMenu.addMenuItem(SwipeMenuItem(this).apply {
                height = ViewGroup.LayoutParams.MATCH_PARENT
                // The button is 110 units wide, converted from dp on tablets and from pt on all
                // other devices.
                width = if (DeviceUtils.isTablet()) ConvertUtils.dp2px(110F) else AdaptScreenUtils.pt2Px(110F)
                text = string(R.string.delete)
                setTextColorResource(R.color.white)
                setBackground(R.drawable.shape_delete_message)
            })
        })
        recyclerView.setOnItemMenuClickListener { menuBridge, adapterPosition ->
            menuBridge.closeMenu()
            // When the list is null or empty, or the position is negative or past the last index,
            // this logs and returns without a dialog, so get() below never runs with a bad index.
            if (messageVM.listData.value.isNullOrEmpty() || adapterPosition >= (messageVM.listData.value as CopyOnWriteArrayList<MessageEntity>?)?.size ?: 0 || adapterPosition < 0) {
                Log.e("MessageActivity", "adapterPosition out of index")
                return@setOnItemMenuClickListener
            }
            XPopup.Builder(this)
                .asConfirm(string(R.string.tips), this.string(R.string.tips_delete_message)) {
                    loadingDialog.show()
                    deletePosition = adapterPosition
                    messageVM.deleteMessage((messageVM.listData.value as CopyOnWriteArrayList<MessageEntity>?)?.get(adapterPosition)?.id ?: "")
                }.show()
        }
        messageVM.bindRecyclerView(this, recyclerView, smartRefresh, stateLayout, true, true)
        recyclerView.bindData(
            messageVM.listData.value ?: mutableListOf(),
            R.layout.layout_item_message
        ) { holder: ViewHolder, it: MessageEntity, _: Int ->
            holder.setText(R.id.tv_title, it.messageTitle ?: "")
                .setText(R.id.tv_date, it.createTime ?: "")
                .setText(R.id.tv_des, it.messageContent ?: "")
                .getView<ImageView>(R.id.iv_msg)
                .load(it.imgPath, R.mipmap.place_holder_square)

        }
    }
}
