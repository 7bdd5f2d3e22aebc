/*
 * Shows each Message in an item_rv_message row as one text block, with the title above the
 * content, next to its time.
 */
package com.calvonex.smart.wl.m.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calvonex.smart.wl.m.R
import com.calvonex.smart.wl.m.bean.Message

class MessageAdapter : BaseQuickAdapter<Message, BaseViewHolder>(R.layout.item_rv_message) {
    override fun convert(helper: BaseViewHolder, item: Message) {
        helper.setText(R.id.tvMsg,"${item.title}\n${item.content}")
        helper.setText(R.id.tvDATE,item.time)

    }
}
