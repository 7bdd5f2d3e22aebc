/*
 * Lists the user's collected exhibits in a two-column grid and refetches them on every resume, so
 * returning from the detail screen shows current data. getData loads the list through
 * HttpManager.myCollection and, on success, replaces the adapter data and rebinds both click
 * listeners to that list. Tapping an item's child view calls doLike with the exhibit id and 2, and
 * its success runs getData again. Tapping the item itself opens DetailActivity. Both requests show
 * a loading indicator and dismiss it on success or error.
 */
package com.calvonex.smart.wl.m.ui.ac

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView

import com.calvonex.smart.wl.m.R
import com.calvonex.smart.wl.m.base.BaseActivity
import com.calvonex.smart.wl.m.bean.Collect
import com.calvonex.smart.wl.m.repository.HttpManager
import com.calvonex.smart.wl.m.repository.callback.OnResultCallBack
import com.calvonex.smart.wl.m.repository.subscriber.HttpSubscriber
import com.calvonex.smart.wl.m.ui.adapter.CollectionAdapter

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class MyCollectActivity : BaseActivity() {
    /**
     * Created on first use in initData, which binds it to the RecyclerView.
     */
    private val adapter: CollectionAdapter by lazy { CollectionAdapter() }
    override fun getLayoutId(): Int = R.layout.activity_my_collect

    override fun initData() {
        findViewById<ImageView>(R.id.ivLeft).setOnClickListener { finish() }
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = resources.getString(R.string.percon_collect)
        findViewById<RecyclerView>(R.id.rv).layoutManager = GridLayoutManager(this, 2)
        adapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.rv))
        // The adapter shows this layout whenever the loaded list is empty.
        adapter.setEmptyView(R.layout.layout_empty_collect)
    }

    override fun onResume() {
        super.onResume()
        getData()
    }

    private fun getData() {
        showLoading()
        HttpManager.myCollection(HttpSubscriber(object : OnResultCallBack<List<Collect>> {
            override fun onError(code: Int, errorMsg: String) {
                dismissLoading()
                // An error whose message starts with this prefix is shown as the localized
                // no-network text; any other message is shown as it is.
                if (errorMsg.startsWith("网络")) {
                    toast(getString(R.string.search_no_net))
                } else {
                    toast(errorMsg)
                }
            }

            override fun onSuccess(t: List<Collect>) {
                dismissLoading()
                adapter.setNewData(t)
                // The listeners are set again on every success so that positions index the list
                // just loaded, not an older one.
                adapter.setOnItemChildClickListener { _, _, position ->
                    doLike(t[position].exhibit_id)
                }
                adapter.setOnItemClickListener { _, _, position ->
                    startActivity<DetailActivity>("EXHIBIT_ID" to t[position].exhibit_id, "from" to "first")

                }

            }
        }, lifecycle))
    }

    /**
     * The id comes from the exhibit_id of the current list. After success the grid is redrawn from
     * a fresh getData call.
     */
    fun doLike(id: Int) {
        showLoading()
        HttpManager.doLike(HttpSubscriber(object : OnResultCallBack<Int> {
            override fun onError(code: Int, errorMsg: String) {
                dismissLoading()
                if (errorMsg.startsWith("网络")) {
                    toast(getString(R.string.search_no_net))
                } else {
                    toast(errorMsg)
                }
            }

            override fun onSuccess(t: Int) {
                dismissLoading()
                getData()
            }
        }, lifecycle), id, 2)
    }
}
