/*
 * Fetches the user's viewing record from HttpManager.myLooked and shows it in an expandable list,
 * or an empty-state label when nothing comes back. initData sets up the back button and title,
 * then calls getData, whose subscriber is bound to the activity lifecycle. On success the list t
 * feeds MyFootAdapter. Every group is expanded and group clicks are swallowed, so the list stays
 * fully open. Tapping a child opens DetailActivity with that entry's exhibit_id, and errors become
 * toasts.
 */
package com.calvonex.smart.wl.m.ui.ac

import android.view.View
import com.calvonex.smart.wl.m.R
import com.calvonex.smart.wl.m.base.BaseActivity
import com.calvonex.smart.wl.m.bean.MyFootPrint
import com.calvonex.smart.wl.m.repository.HttpManager
import com.calvonex.smart.wl.m.repository.callback.OnResultCallBack
import com.calvonex.smart.wl.m.repository.subscriber.HttpSubscriber
import com.calvonex.smart.wl.m.ui.adapter.MyFootAdapter
import kotlinx.android.synthetic.main.activity_my_footprint.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class MyFootprintActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_my_footprint
    }
    /**
     * Assigned only in the non-empty success branch, so reading it before a non-empty result
     * arrives throws UninitializedPropertyAccessException.
     */
    lateinit var exAdapter: MyFootAdapter

    override fun initData() {
        ivLeft.setOnClickListener { finish() }

        tvTitle.text=resources.getString(R.string.person_record)

        getData()
    }

    private fun getData(){
        HttpManager.myLooked(HttpSubscriber(
                object: OnResultCallBack<List<MyFootPrint>> {
                    override fun onSuccess(t: List<MyFootPrint>) {

                        // An empty result only shows tvNoData, and the list view is left without
                        // an adapter.
                        if (t.isEmpty()){
                            tvNoData.visibility = View.VISIBLE
                        }else {
                            tvNoData.visibility = View.GONE
                            // Passing null removes the default expand/collapse arrow, since groups
                            // here cannot be collapsed.
                            elv.setGroupIndicator(null)

                            exAdapter= MyFootAdapter(t,this@MyFootprintActivity)
                            elv.setAdapter(exAdapter)
                            // Expands every index from 0 to t.size - 1, so with three groups
                            // expandGroup runs for 0, 1 and 2.
                            for (i in t.indices){
                                elv.expandGroup(i)
                            }
                            //  不响应分组点击
                            elv.setOnGroupClickListener { _, _, _, _ ->
                                true
                            }

                            // Both positions index the same list t given to the adapter.
                            elv.setOnChildClickListener { _, _, groupPosition, childPosition, _ ->
                                startActivity<DetailActivity>("EXHIBIT_ID" to t[groupPosition].list[childPosition].exhibit_id,"from" to "first")
                                true
                            }

                        }
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        // A message with this prefix is replaced by the localized no-network text,
                        // and any other message is shown as received.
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
