/*
 * Binds ThemeBean entries to item_rv_zl rows with a cover image from exhibition_img, the
 * exhibition name and an address line.
 */
package com.calvonex.smart.wl.m.ui.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calvonex.smart.dbls.m.util.GlideApp
import com.calvonex.smart.wl.m.R
import com.calvonex.smart.wl.m.bean.ThemeBean

class ZLZXAdapter : BaseQuickAdapter<ThemeBean, BaseViewHolder>(R.layout.item_rv_zl) {
    override fun convert(helper: BaseViewHolder, item: ThemeBean) {

        val ivTop = helper.getView<ImageView>(R.id.ivTop)
        GlideApp.with(mContext).load(item.exhibition_img).placeholder(R.mipmap.ic_default_banner).error(R.mipmap.ic_default_banner).centerCrop().into(ivTop)

        helper.setText(R.id.tvTitle, item.exhibition_name)
        // The address is prefixed with the localized hall_place label and a colon, giving the
        // label, then ":", then exhibition_address.
        helper.setText(R.id.tvDesc, mContext.getString(R.string.hall_place) +":" + item.exhibition_address)
    }
}
