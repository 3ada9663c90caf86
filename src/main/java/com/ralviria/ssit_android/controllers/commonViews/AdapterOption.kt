/*
 * Lists pickable options in a RecyclerView with a search filter, where each option is either a
 * Ship object or a plain string and ships can be selected one at a time. Like the cabin adapter,
 * it shows the caller's itemList, which filter rewrites from itemsCopy, the snapshot taken at
 * construction. The selected ship is tracked both by its own isSelected flag and by
 * lastSelectedPosition. Binding and filtering record that position and clicking updates it, so the
 * click handler can clear the previous choice without scanning the list. Strings are shown and
 * filtered but never marked selected.
 */
package com.ralviria.ssit_android.controllers.commonViews

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import com.ralviria.ssit_android.R
import com.ralviria.ssit_android.bases.BaseViewHolder
import com.ralviria.ssit_android.customviews.CustomTextViewBold
import com.ralviria.ssit_android.interfaces.RecyclerViewClickListener
import com.ralviria.ssit_android.models.Ship

class AdapterOption<T>(private val context: Context, private val itemList: MutableList<T>,
                       private val listener: RecyclerViewClickListener<Any>)
    : RecyclerView.Adapter<AdapterOption<T>.OptionViewHolder>()
{
    private var type : Int = 0
    /**
     * Index in itemList of the last selected or clicked row, or -1 while none is known.
     */
    private var lastSelectedPosition:Int = -1
    private val itemsCopy = mutableListOf<T>()

    init {
        itemsCopy.addAll(itemList)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_option_item, parent, false)
        return OptionViewHolder(itemView, this.listener)
    }

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int)
    {
        val item = this.itemList[position]

        holder.setViews(item as Any)
    }

    override fun getItemCount(): Int {
        return this.itemList.size
    }

    /**
     * Ships match on their shipcode, which must be non-null, and strings match on their own text,
     * both ignoring case. E.g. "ox" keeps a ship coded "OX" and the string "Box". Items of any
     * other type are dropped while a search is active.
     */
    fun filter(text: String)
    {
        this.itemList.clear()

        val allText = text.isEmpty()

        if (allText) {
            this.itemList.addAll(this.itemsCopy)
        } else {
            val newText = text.toLowerCase()

            for (item in this.itemsCopy)
            {
                if (item is Ship) {
                    val str = item.shipcode!!.toLowerCase()

                    if (str.contains(newText)) {
                        this.itemList.add(item)
                    }
                } else if (item is String) {
                    if (item.toLowerCase().contains(newText)) {
                        this.itemList.add(item)
                    }
                }
            }
        }
        this.lastSelectedPosition = this.itemList.indexOfFirst { it is Ship && it.isSelected }
        notifyDataSetChanged()
    }


    /**
     * ViewHolder class for option items
     **/
    inner class OptionViewHolder(itemView: View, listener: RecyclerViewClickListener<Any>):
            BaseViewHolder<Any>(itemView, listener)
    {
        init { itemView.setOnClickListener(this) }

        override fun getObject(): Any {
            return this@AdapterOption.itemList[this.adapterPosition] as Any
        }

        override fun setViews(objectItem: Any)
        {
            var itemTitle: String? = ""
            var isSelectedItem = false

            // A ship is titled by its name, even though filter searches its code.
            if (objectItem is Ship) {
                itemTitle = objectItem.shipname
                isSelectedItem = objectItem.isSelected
            } else if (objectItem is String) {
                itemTitle = objectItem
            }

            this@OptionViewHolder.itemView.findViewById<CustomTextViewBold>(R.id.tvItemName)
                    .text = itemTitle

            if (isSelectedItem) {
                this@AdapterOption.lastSelectedPosition = this.adapterPosition
            }

            this@OptionViewHolder.itemView.findViewById<RelativeLayout>(R.id.rlItemContainer)
                    .setBackgroundResource(if (isSelectedItem) R.color.grey_400_50 else R.color.white)
            this@OptionViewHolder.itemView.findViewById<ImageView>(R.id.ivSelection)
                    .visibility = if (isSelectedItem) View.VISIBLE else View.GONE
        }

        /**
         * Keeps at most one ship selected. Clicking row 5 while row 2 was selected clears row 2's
         * flag and redraws that row, flips row 5 to selected and records 5, and clicking a selected
         * ship again flips it off. The flags change before super.onClick, so the base handling sees
         * the new state.
         */
        override fun onClick(view: View) {

            if (this.getObject() is Ship) {
                if (this@AdapterOption.lastSelectedPosition >= 0
                        && this@AdapterOption.lastSelectedPosition != this.adapterPosition) {
                    (this@AdapterOption.itemList[this@AdapterOption.lastSelectedPosition] as Ship).isSelected = false
                    this@AdapterOption.notifyItemChanged(this@AdapterOption.lastSelectedPosition)
                }
                (this.getObject() as Ship).isSelected = !(this.getObject() as Ship).isSelected
            }
            this@AdapterOption.lastSelectedPosition = this.adapterPosition
            this@AdapterOption.notifyItemChanged(this.adapterPosition)

            super.onClick(view)
        }
    }
}
