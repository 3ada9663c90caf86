/*
 * Shows staterooms in a RecyclerView, each row giving the cabin name and counts of its good, fair
 * and poor inspections read from the local database. The adapter keeps two lists. itemList is the
 * caller's list; it is what is shown, and filter rewrites it in place. itemsCopy is the full set
 * that filter searches from. itemsCopy is filled from itemList at construction and changes only
 * through setItemsCopy, so new rooms must be passed there before filtering again. Row clicks go
 * through the holder to the shared click listener, and getObject returns the row from the
 * currently filtered list.
 */
package com.ralviria.ssit_android.controllers.cabinList

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ralviria.ssit_android.R
import com.ralviria.ssit_android.bases.BaseViewHolder
import com.ralviria.ssit_android.constants.CommonConstants
import com.ralviria.ssit_android.customviews.CustomTextView
import com.ralviria.ssit_android.customviews.CustomTextViewBold
import com.ralviria.ssit_android.dao.SyncDBTransaction
import com.ralviria.ssit_android.interfaces.RecyclerViewClickListener
import com.ralviria.ssit_android.models.Stateroom
import com.ralviria.ssit_android.models.StateroomInspection

import io.realm.RealmObject

/**
 * Adapter for cabin list
 */
class AdapterCabin<T>(private val context: Context, private val itemList: MutableList<T>,
                      private val listener: RecyclerViewClickListener<Any>)
    :RecyclerView.Adapter<AdapterCabin<T>.ItemViewHolder>()
{
    private var type:Int = 0
    private var syncDBTransaction = SyncDBTransaction<RealmObject>(this.context)
    /**
     * The full set of items that filter searches, while itemList holds only the current matches.
     */
    private val itemsCopy = mutableListOf<T>()

    init {
        itemsCopy.addAll(itemList)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_cabin_item, parent, false)
        return ItemViewHolder(itemView, this.listener)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int)
    {
        val item = this.itemList[position]

        holder.setViews(item as Any)
    }

    override fun getItemCount(): Int {
        return this.itemList.size
    }

    /**
     * Replaces only the search source; the visible list and the view stay as they are until the
     * next filter call.
     */
    fun setItemsCopy(copyList: MutableList<T>) {
        this.itemsCopy.clear()
        this.itemsCopy.addAll(copyList)
    }

    /**
     * Keeps rooms whose stateroom name contains the text, ignoring case; e.g. "12" keeps "A1203"
     * and "B112" but not "C210". Every element must be a Stateroom, and rooms with a null name are
     * never kept.
     */
    fun filter(text: String) {
        this.itemList.clear()

        val allText = text.isEmpty()

        if (allText) {
            this.itemList.addAll(this.itemsCopy)
        } else {
            val newText = text.toLowerCase()

            for (roomNumber in this.itemsCopy) {
                val stateroom = roomNumber as Stateroom
                if (stateroom.stateroom != null) {
                    val str = stateroom.stateroom!!.toLowerCase()
                    if (str.contains(newText)) {
                        this.itemList.add(roomNumber)
                    }
                }
            }
        }
        notifyDataSetChanged()
    }


    /**
     * ViewHolder class for cabin items
     **/
    inner class ItemViewHolder(itemView: View, listener: RecyclerViewClickListener<Any>):
            BaseViewHolder<Any>(itemView, listener)
    {
        init {
            itemView.setOnClickListener(this)
        }

        override fun getObject(): Any {
            return this@AdapterCabin.itemList[this.adapterPosition] as Any
        }

        override fun setViews(objectItem: Any)
        {
            val stateroom = objectItem as Stateroom

            this@ItemViewHolder.itemView.findViewById<CustomTextViewBold>(R.id.tvCabin)
                    .text = stateroom.stateroom

            // Each bind runs three database queries. They count StateroomInspection rows whose
            // listid is this room's id, split by statusId 1, 2 and 3 into the good, fair and poor
            // columns, and the room id must not be null.
            this@ItemViewHolder.itemView.findViewById<CustomTextView>(R.id.tvGood)
                    .text = syncDBTransaction.getRoomValues(StateroomInspection::class.java,
                            "listid", stateroom.id!!, "statusId", CommonConstants.KEY_STATUS_GOOD)?.size.toString()
            this@ItemViewHolder.itemView.findViewById<CustomTextView>(R.id.tvFair)
                    .text = syncDBTransaction.getRoomValues(StateroomInspection::class.java,
                            "listid", stateroom.id!!, "statusId", CommonConstants.KEY_STATUS_FAIR)?.size.toString()
            this@ItemViewHolder.itemView.findViewById<CustomTextView>(R.id.tvPoor)
                    .text = syncDBTransaction.getRoomValues(StateroomInspection::class.java,
                            "listid", stateroom.id!!, "statusId", CommonConstants.KEY_STATUS_POOR)?.size.toString()
        }
    }
}
