// Stand-in for BaseRecyclerViewAdapterHelper 2.x's BaseQuickAdapter: written from this app's calls.
package com.chad.library.adapter.base

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

abstract class BaseQuickAdapter<T, K : BaseViewHolder>(private val layoutResId: Int) :
    RecyclerView.Adapter<K>() {

    fun interface OnItemClickListener {
        fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int)
    }

    fun interface OnItemChildClickListener {
        fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int)
    }

    protected lateinit var mContext: Context
    var data: List<T> = ArrayList()
        private set
    private var recyclerView: RecyclerView? = null
    private var headerLayout: LinearLayout? = null
    private var emptyLayout: FrameLayout? = null
    private var onItemClickListener: OnItemClickListener? = null
    internal var onItemChildClickListener: OnItemChildClickListener? = null

    internal val headerLayoutCount: Int get() = if ((headerLayout?.childCount ?: 0) > 0) 1 else 0

    private val showEmpty: Boolean get() = data.isEmpty() && emptyLayout != null

    abstract fun convert(helper: K, item: T)

    fun setNewData(data: List<T>) {
        this.data = data
        notifyDataSetChanged()
    }

    fun bindToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        recyclerView.adapter = this
    }

    fun setEmptyView(layoutResId: Int) {
        val rv = recyclerView!!
        emptyLayout = FrameLayout(rv.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            addView(LayoutInflater.from(rv.context).inflate(layoutResId, rv, false))
        }
        notifyDataSetChanged()
    }

    fun addHeaderView(header: View) {
        val layout = headerLayout ?: LinearLayout(header.context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            headerLayout = this
        }
        layout.addView(header)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    fun setOnItemChildClickListener(listener: OnItemChildClickListener) {
        onItemChildClickListener = listener
    }

    /**
     * With an empty list and an empty view set, this stub shows the header row above the empty
     * view; the library shows only the empty view unless header-and-empty display is turned on.
     */
    override fun getItemCount(): Int = headerLayoutCount + if (showEmpty) 1 else data.size

    override fun getItemViewType(position: Int): Int = when {
        position < headerLayoutCount -> HEADER_ROW
        showEmpty -> EMPTY_ROW
        else -> DATA_ROW
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): K {
        mContext = parent.context
        // This stub always builds a plain BaseViewHolder and casts it to K, so K must be
        // BaseViewHolder itself; the library creates an instance of the holder subclass named by
        // K.
        val holder = BaseViewHolder(when (viewType) {
            HEADER_ROW -> headerLayout!!
            EMPTY_ROW -> emptyLayout!!
            else -> LayoutInflater.from(mContext).inflate(layoutResId, parent, false)
        }) as K
        if (viewType == DATA_ROW) {
            holder.adapter = this
            holder.itemView.setOnClickListener { v ->
                onItemClickListener?.onItemClick(this, v, holder.layoutPosition - headerLayoutCount)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: K, position: Int) {
        if (getItemViewType(position) == DATA_ROW) convert(holder, data[position - headerLayoutCount])
    }

    /** Header and empty rows span the whole width of a grid. */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val manager = recyclerView.layoutManager as? GridLayoutManager ?: return
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int) = if (getItemViewType(position) == DATA_ROW) 1 else manager.spanCount
        }
    }

    private companion object {
        const val DATA_ROW = 0
        const val HEADER_ROW = 1
        const val EMPTY_ROW = 2
    }
}
