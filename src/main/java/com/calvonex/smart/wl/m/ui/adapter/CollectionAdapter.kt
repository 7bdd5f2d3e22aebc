/*
 * Binds each Collect record to an item_rv_collection row with its cover image, name and date, and
 * makes the delete view a child click target.
 */
package com.calvonex.smart.wl.m.ui.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calvonex.smart.dbls.m.util.GlideApp
import com.calvonex.smart.wl.m.R
import com.calvonex.smart.wl.m.bean.Collect

class CollectionAdapter : BaseQuickAdapter<Collect, BaseViewHolder>(R.layout.item_rv_collection) {
    override fun convert(helper: BaseViewHolder, item: Collect) {
        val ivTop=helper.getView<ImageView>(R.id.ivTop)
        // The default banner shows while the image loads and also replaces it if loading fails.
        GlideApp.with(mContext).load(item.exhibit_list_app).placeholder(R.mipmap.ic_default_banner).error(R.mipmap.ic_default_banner).centerCrop().into(ivTop)
        helper.setText(R.id.tvTitle,item.exhibit_name)
        helper.setText(R.id.tvDate,item.datetime)
        // Taps on tvDelete reach the adapter's child-click listener rather than the row click.
        helper.addOnClickListener(R.id.tvDelete)
    }
}
