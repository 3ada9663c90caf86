/*
 * Lists stateroom inspection items in a RecyclerView, each row showing an item name and Good, Fair
 * and Poor buttons. Rows are bound from itemList, which the adapter shares with its caller and
 * rewrites in place when filter runs, while itemsCopy holds the full set taken at construction.
 * Tapping a status button writes the status onto the item itself, runs the base click handling,
 * then rebinds that row so setViews redraws the highlight.
 */
package com.ralviria.ssit_android.controllers.cabinDetails

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.ralviria.ssit_android.R
import com.ralviria.ssit_android.bases.BaseViewHolder
import com.ralviria.ssit_android.constants.CommonConstants
import com.ralviria.ssit_android.dao.SyncDBTransaction
import com.ralviria.ssit_android.interfaces.RecyclerViewClickListener
import com.ralviria.ssit_android.models.StateroomInspection

import io.realm.RealmObject

/**
 * The type parameter is not checked, but setViews, filter and onClick cast every item to
 * StateroomInspection, so itemList must hold only that type.
 */
class AdapterInspectionItem<T>(private val context: Context, private val itemList: MutableList<T>, private val listener: RecyclerViewClickListener<Any>) : RecyclerView.Adapter<AdapterInspectionItem<T>.ItemViewHolder>() {

    private var type: Int = 0
    private var syncDBTransaction: SyncDBTransaction<RealmObject>
    /**
     * Snapshot of itemList taken at construction; filter rebuilds from it, so items added to
     * itemList later disappear on the next filter call.
     */
    private val itemsCopy: MutableList<T> = ArrayList()

    init {
        this.syncDBTransaction = SyncDBTransaction(this.context)
        itemsCopy.addAll(this.itemList)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): AdapterInspectionItem<T>.ItemViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_cabin_inspection_item, viewGroup, false)
        return ItemViewHolder(view, this.listener)
    }

    override fun onBindViewHolder(itemViewHolder: ItemViewHolder, i: Int) {
        // The position i indexes the filtered itemList, not itemsCopy.
        itemViewHolder.setViews(itemList[i]!!)
    }

    override fun getItemCount(): Int {
        return this.itemList.size
    }

    /**
     * Refills itemList with the items from itemsCopy whose colName contains text, ignoring case,
     * and an empty text restores every item. For example, "bath" keeps "Bathroom" and drops
     * "Closet".
     */
    fun filter(text: String) {
        itemList.clear()
        if (text.length == 0) {
            itemList.addAll(itemsCopy)
        } else {
            val txt = text.toLowerCase()
            for (item in itemsCopy) {
                // Items with no colName never match a non-empty filter.
                if ((item as StateroomInspection).colName != null)
                    if (item.colName?.toLowerCase()?.contains(txt)!!) {
                        itemList.add(item)
                    }
            }
        }
        // Refreshes the whole list because any number of rows may have been added or removed.
        notifyDataSetChanged()
    }

    inner class ItemViewHolder(itemView: View, listener: RecyclerViewClickListener<Any>) : BaseViewHolder<Any>(itemView, listener) {

        init {
            // The row and all three status buttons share one onClick, which tells them apart by
            // view id.
            itemView.setOnClickListener(this as View.OnClickListener)
            itemView.findViewById<TextView>(R.id.tvFair).setOnClickListener(this)
            itemView.findViewById<TextView>(R.id.tvGood).setOnClickListener(this)
            itemView.findViewById<TextView>(R.id.tvPoor).setOnClickListener(this)
        }

        override fun getObject(): Any {
            // Uses the holder's current adapter position in the filtered itemList, so the result
            // follows the row after filtering or moves.
            return this@AdapterInspectionItem.itemList[adapterPosition] as Any
        }

        /**
         * The status code chooses which button is filled with white text: "1" Good, "2" Fair, "3"
         * Poor. The other two keep outlines in their own colours, and any other code, including
         * null, shows all three outlined with the default side marker.
         */
        override fun setViews(objectItem: Any) {
            val item = objectItem as StateroomInspection
            itemView.findViewById<TextView>(R.id.tvInspection).text = item.colName
            // Every branch sets all three buttons, because a recycled holder would otherwise keep
            // the colours of the item it showed before.
            when (item.statusId) {
                CommonConstants.KEY_STATUS_GOOD -> {
                    itemView.findViewById<ImageView>(R.id.viewStatus).setImageResource(R.drawable.bg_round_rect_left_good)
                    itemView.findViewById<TextView>(R.id.tvGood).setBackgroundResource(R.drawable.bg_round_rect_good)
                    itemView.findViewById<TextView>(R.id.tvFair).setBackgroundResource(R.drawable.bg_round_rect_fair_outline)
                    itemView.findViewById<TextView>(R.id.tvPoor).setBackgroundResource(R.drawable.bg_round_rect_poor_outline)
                    itemView.findViewById<TextView>(R.id.tvGood).setTextColor(ContextCompat.getColor(context, R.color.white))
                    itemView.findViewById<TextView>(R.id.tvFair).setTextColor(ContextCompat.getColor(context, R.color.yellow_fair))
                    itemView.findViewById<TextView>(R.id.tvPoor).setTextColor(ContextCompat.getColor(context, R.color.red_poor))
                }
                CommonConstants.KEY_STATUS_FAIR -> {
                    itemView.findViewById<ImageView>(R.id.viewStatus).setImageResource(R.drawable.bg_round_rect_left_fair)
                    itemView.findViewById<TextView>(R.id.tvGood).setBackgroundResource(R.drawable.bg_round_good_outline)
                    itemView.findViewById<TextView>(R.id.tvFair).setBackgroundResource(R.drawable.bg_round_rect_fair)
                    itemView.findViewById<TextView>(R.id.tvPoor).setBackgroundResource(R.drawable.bg_round_rect_poor_outline)

                    itemView.findViewById<TextView>(R.id.tvGood).setTextColor(ContextCompat.getColor(context, R.color.green_good))
                    itemView.findViewById<TextView>(R.id.tvFair).setTextColor(ContextCompat.getColor(context, R.color.white))
                    itemView.findViewById<TextView>(R.id.tvPoor).setTextColor(ContextCompat.getColor(context, R.color.red_poor))
                }
                CommonConstants.KEY_STATUS_POOR -> {
                    itemView.findViewById<ImageView>(R.id.viewStatus).setImageResource(R.drawable.bg_round_rect_left_poor)
                    itemView.findViewById<TextView>(R.id.tvGood).setBackgroundResource(R.drawable.bg_round_good_outline)
                    itemView.findViewById<TextView>(R.id.tvFair).setBackgroundResource(R.drawable.bg_round_rect_fair_outline)
                    itemView.findViewById<TextView>(R.id.tvPoor).setBackgroundResource(R.drawable.bg_round_rect_poor)

                    itemView.findViewById<TextView>(R.id.tvGood).setTextColor(ContextCompat.getColor(context, R.color.green_good))
                    itemView.findViewById<TextView>(R.id.tvFair).setTextColor(ContextCompat.getColor(context, R.color.yellow_fair))
                    itemView.findViewById<TextView>(R.id.tvPoor).setTextColor(ContextCompat.getColor(context, R.color.white))
                }
                else -> {
                    itemView.findViewById<ImageView>(R.id.viewStatus).setImageResource(R.drawable.bg_round_rect_left_default)
                    itemView.findViewById<TextView>(R.id.tvGood).setBackgroundResource(R.drawable.bg_round_good_outline)
                    itemView.findViewById<TextView>(R.id.tvFair).setBackgroundResource(R.drawable.bg_round_rect_fair_outline)
                    itemView.findViewById<TextView>(R.id.tvPoor).setBackgroundResource(R.drawable.bg_round_rect_poor_outline)

                    itemView.findViewById<TextView>(R.id.tvGood).setTextColor(ContextCompat.getColor(context, R.color.green_good))
                    itemView.findViewById<TextView>(R.id.tvFair).setTextColor(ContextCompat.getColor(context, R.color.yellow_fair))
                    itemView.findViewById<TextView>(R.id.tvPoor).setTextColor(ContextCompat.getColor(context, R.color.red_poor))
                }
            }
        }

        /**
         * A tap on the row itself matches no branch, so the status stays the same but the base
         * handling and rebind still run.
         */
        override fun onClick(view: View) {
            when (view.id) {
                // Id and text are set together so statusId and statusTxt stay in step; tapping
                // tvFair, for example, gives "2" and "Fair".
                R.id.tvGood -> {
                    (getObject() as StateroomInspection).statusId = CommonConstants.KEY_STATUS_GOOD
                    (getObject() as StateroomInspection).statusTxt = CommonConstants.STATUS_GOOD
                }
                R.id.tvFair -> {
                    (getObject() as StateroomInspection).statusId = CommonConstants.KEY_STATUS_FAIR
                    (getObject() as StateroomInspection).statusTxt = CommonConstants.STATUS_FAIR
                }

                R.id.tvPoor -> {
                    (getObject() as StateroomInspection).statusId = CommonConstants.KEY_STATUS_POOR
                    (getObject() as StateroomInspection).statusTxt = CommonConstants.STATUS_POOR
                }
            }
            // The item's new status is already written when the base click handling runs.
            super.onClick(view)
            // Rebinds only this row so setViews repaints the buttons from the new statusId.
            notifyItemChanged(adapterPosition)
        }
    }
}
