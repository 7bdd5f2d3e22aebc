/*
 * Feeds an expandable list with footprint records. Each MyFootPrint is a group that shows its date
 * and a formatted count line. Each entry of its list is a child row with the exhibit name, hall
 * name and image. Counts, lookups and views all use the given positions as direct indices into
 * mFootPrints and its nested lists.
 */
package com.calvonex.smart.wl.m.ui.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView

import com.calvonex.smart.dbls.m.util.GlideApp
import com.calvonex.smart.wl.m.R
import com.calvonex.smart.wl.m.bean.MyFootPrint

class MyFootAdapter(internal var mFootPrints: List<MyFootPrint>, internal var mContext: Activity) : BaseExpandableListAdapter() {
    override fun getGroupCount(): Int {
        return mFootPrints.size
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return mFootPrints[groupPosition].list.size
    }

    override fun getGroup(groupPosition: Int): Any {
        return mFootPrints[groupPosition]
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return mFootPrints[groupPosition].list[childPosition]
    }

    /**
     * Ids are the positions themselves. A group's id is its index in mFootPrints, and a child's id
     * is its index within its group's list.
     */
    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        // A recycled row is reused as it is. Only when none is given is the group layout inflated,
        // with no parent attached.
        if (convertView == null) {
            convertView = mContext.layoutInflater.inflate(R.layout.item_exlvg_route, null)
        }

        val tvDate = convertView!!.findViewById<TextView>(R.id.tvDate)
        val tvReadInfo = convertView.findViewById<TextView>(R.id.tvReadInfo)
        tvDate.text = mFootPrints[groupPosition].date
        // percon_record_detail is used as a format string and filled in order with
        // exhibition_count, then exhibit_count. For example, counts 2 and 5 go into its first and
        // second placeholders.
        val resources=mContext.resources.getString(R.string.percon_record_detail)
        val format=String.format(resources,mFootPrints[groupPosition].exhibition_count,mFootPrints[groupPosition].exhibit_count)
        tvReadInfo.text=format
        return convertView
    }


    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        if (convertView == null) {
            convertView = mContext.layoutInflater.inflate(R.layout.item_exlvc_route, null)
        }


        // Every field is set on each call, so a recycled child view never keeps another entry's
        // name or image.
        val tvExName = convertView!!.findViewById<TextView>(R.id.tvExName)
        tvExName.text = mFootPrints[groupPosition].list[childPosition].exhibit_name

        val tvHallName = convertView.findViewById<TextView>(R.id.tvHallName)
        tvHallName.text = mFootPrints[groupPosition].list[childPosition].exhibition_name

        val ivTop = convertView.findViewById<ImageView>(R.id.ivTop)
        GlideApp.with(mContext).load(mFootPrints[groupPosition].list[childPosition].exhibit_list_app).placeholder(R.mipmap.ic_default_banner).error(R.mipmap.ic_default_banner).centerCrop().into(ivTop)


        return convertView
    }


    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }


}
