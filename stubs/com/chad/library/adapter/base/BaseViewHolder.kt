// Stand-in for BaseRecyclerViewAdapterHelper 2.x's BaseViewHolder: written from this app's calls.
package com.chad.library.adapter.base

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    internal var adapter: BaseQuickAdapter<*, *>? = null

    /**
     * A missing id throws here; the library returns null.
     */
    fun <T : View> getView(viewId: Int): T = itemView.findViewById<T>(viewId)!!

    fun setText(viewId: Int, value: CharSequence?): BaseViewHolder {
        getView<TextView>(viewId).text = value
        return this
    }

    fun addOnClickListener(viewId: Int): BaseViewHolder {
        getView<View>(viewId).setOnClickListener { v ->
            adapter?.let { it.onItemChildClickListener?.onItemChildClick(it, v, layoutPosition - it.headerLayoutCount) }
        }
        return this
    }
}
