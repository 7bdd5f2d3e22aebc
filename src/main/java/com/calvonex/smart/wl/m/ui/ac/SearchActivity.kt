/*
 * The history list is read from SearchConfig when the screen starts, and tapping an entry puts it
 * in the field and runs search. search trims the keyword, rewrites the stored history, shows the
 * loading dialog and sends the request. The request's callback either fills the result list or
 * shows an error, and both paths dismiss the dialog.
 */
package com.calvonex.smart.wl.m.ui.ac

import android.support.v7.widget.LinearLayoutManager
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calvonex.smart.dbls.m.util.GlideApp
import com.calvonex.smart.wl.m.R
import com.calvonex.smart.wl.m.base.BaseActivity
import com.calvonex.smart.wl.m.bean.ExhibitBean
import com.calvonex.smart.wl.m.bean.SearchRecord
import com.calvonex.smart.wl.m.repository.HttpManager
import com.calvonex.smart.wl.m.repository.callback.OnResultCallBack
import com.calvonex.smart.wl.m.repository.subscriber.HttpSubscriber
import com.calvonex.smart.wl.m.util.SearchConfig

import kotlinx.android.synthetic.main.activity_search.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * Keyword search of exhibits. Every searched keyword goes to the front of the kept history.
 */
class SearchActivity : BaseActivity() {
    private val adapter by lazy { ResultAdapter() }
    private val historyAdapter by lazy { HistoryAdapter() }

    override fun getLayoutId(): Int = R.layout.activity_search

    override fun initData() {
        ivLeft.setOnClickListener { finish() }
        rvHistory.layoutManager = LinearLayoutManager(this)
        rvHistory.adapter = historyAdapter
        historyAdapter.setNewData(SearchConfig.searchRecord.list)
        // Reads the adapter's current data, which every search replaces with the new history.
        historyAdapter.setOnItemClickListener { _, _, position ->
            etSearch.setText(historyAdapter.data[position])
            search()
        }
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter
        tvSearch.setOnClickListener { search() }
    }

    private fun search() {
        val keyword = etSearch.text.toString().trim()
        // A blank keyword sends nothing; the field's hint says what to enter.
        if (keyword.isEmpty()) {
            toast(etSearch.hint)
            return
        }
        // Any earlier copy is removed before the keyword goes in at index 0, so a repeated keyword
        // moves to the front and is not kept twice: with [b, a, c], searching a gives [a, b, c].
        val list = SearchConfig.searchRecord.list.filter { it != keyword }.toMutableList()
        list.add(0, keyword)
        // A new SearchRecord is assigned rather than the old list being changed, so the stored
        // record is replaced as a whole.
        SearchConfig.searchRecord = SearchRecord(list)
        historyAdapter.setNewData(list)

        showLoading()
        HttpManager.exhibitSearch(HttpSubscriber(object : OnResultCallBack<List<ExhibitBean>> {
            override fun onSuccess(t: List<ExhibitBean>) {
                dismissLoading()
                adapter.setNewData(t)
                // The listener is set again with each result, so a tap reads the list that was
                // shown at that time.
                adapter.setOnItemClickListener { _, _, position ->
                    startActivity<DetailActivity>("EXHIBIT_ID" to t[position].exhibit_id)
                }
            }

            override fun onError(code: Int, errorMsg: String) {
                dismissLoading()
                // HttpSubscriber's network failures start with 网络, so any of them shows the
                // no-network text; server messages are shown as they are.
                if (errorMsg.startsWith("网络")) {
                    toast(getString(R.string.search_no_net))
                } else {
                    toast(errorMsg)
                }
            }
        }, lifecycle), keyword)
    }

    inner class ResultAdapter : BaseQuickAdapter<ExhibitBean, BaseViewHolder>(R.layout.item_search_result) {
        override fun convert(helper: BaseViewHolder, item: ExhibitBean) {
            // The same placeholder image covers both the loading and a failed load.
            GlideApp.with(mContext).load(item.exhibit_list_app).placeholder(R.mipmap.ic_default_banner).error(R.mipmap.ic_default_banner).centerCrop().into(helper.getView<ImageView>(R.id.ivTop))
            helper.setText(R.id.tvTitle, item.exhibit_name)
        }
    }

    inner class HistoryAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_search_history) {
        override fun convert(helper: BaseViewHolder, item: String) {
            helper.setText(R.id.tvKeyword, item)
        }
    }
}
