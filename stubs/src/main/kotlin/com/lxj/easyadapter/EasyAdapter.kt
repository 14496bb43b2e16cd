// Stand-in for the EasyAdapter library's EasyAdapter and ViewHolder, written from the app's call sites.
package com.lxj.easyadapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun <T : View> getView(id: Int): T = itemView.findViewById(id)
    fun setText(id: Int, text: CharSequence?): ViewHolder = apply { getView<TextView>(id).text = text }
}

/** A RecyclerView adapter over the caller's own list; a bind with payloads goes to [payloadBinder] only. */
open class EasyAdapter<T>(
    data: List<T>,
    private val layoutId: Int,
    private val onBind: (ViewHolder, T, Int) -> Unit,
    private val payloadBinder: ((ViewHolder, T, Int, List<Any>) -> Unit)? = null
) : RecyclerView.Adapter<ViewHolder>() {
    var data: List<T> = data

    @JvmName("setDataList")
    fun setData(list: List<T>) { data = list }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = onBind(holder, data[position], position)

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isNotEmpty() && payloadBinder != null) payloadBinder.invoke(holder, data[position], position, payloads)
        else onBindViewHolder(holder, position)
    }
}
