/*
 * Shows system notices in a vertical RecyclerView backed by MessageAdapter. initData attaches the
 * layout manager and adapter before starting the request, so the list stays empty until
 * sysNoticeList succeeds and hands its result to setNewData. Errors are shown as toasts.
 */
package com.calvonex.smart.wl.m.ui.ac

import android.support.v7.widget.LinearLayoutManager
import com.calvonex.smart.wl.m.R
import com.calvonex.smart.wl.m.base.BaseActivity
import com.calvonex.smart.wl.m.bean.Message
import com.calvonex.smart.wl.m.repository.HttpManager
import com.calvonex.smart.wl.m.repository.callback.OnResultCallBack
import com.calvonex.smart.wl.m.repository.subscriber.HttpSubscriber
import com.calvonex.smart.wl.m.ui.adapter.MessageAdapter
import kotlinx.android.synthetic.main.activity_my_message.*
import org.jetbrains.anko.toast

class MyMessageActivity : BaseActivity() {

    /**
     * Lazy, so the adapter is created on first access in initData and the same instance later
     * receives the data in onSuccess.
     */
    private val adapter by lazy { MessageAdapter() }
    override fun getLayoutId(): Int {
        return R.layout.activity_my_message
    }

    override fun initData() {
        ivLeft.setOnClickListener { finish() }

        tvTitle.text=resources.getString(R.string.percon_msg)

        val manager = LinearLayoutManager(this)
        rv.layoutManager = manager
        rv.adapter = adapter

        getData()
    }

    private fun getData(){
        HttpManager.sysNoticeList(HttpSubscriber(
                object:OnResultCallBack<List<Message>>{
                    override fun onSuccess(t: List<Message>) {
                        // The whole result is passed straight in, and no empty-state view is
                        // toggled here, unlike the footprint screen.
                        adapter.setNewData(t)
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        // A message with this prefix becomes the localized no-network toast, and
                        // any other text is shown unchanged.
                        if (errorMsg.startsWith("网络")){
                            toast(getString(R.string.search_no_net))
                        }else{
                            toast(errorMsg)
                        }
                    }

                },
                lifecycle))
    }
}
