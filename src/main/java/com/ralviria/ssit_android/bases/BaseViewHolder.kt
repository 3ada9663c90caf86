/*
 * Generic RecyclerView holder: subclasses fill views through setViews and return their item
 * through getObject, and when built with a listener a click reports the adapter position and that
 * item.
 */
package com.ralviria.ssit_android.bases

import android.support.v7.widget.RecyclerView
import android.view.View

import com.ralviria.ssit_android.interfaces.RecyclerViewClickListener

abstract class BaseViewHolder<T> : RecyclerView.ViewHolder, View.OnClickListener {
    private var listener: RecyclerViewClickListener<T>? = null
    abstract fun setViews(objectItem: T)
    abstract fun getObject(): T

    constructor(itemView: View) : super(itemView)

    constructor(itemView: View, listener: RecyclerViewClickListener<T>) : super(itemView) {
        this.listener = listener
    }

    override fun onClick(view: View) {
        // A holder built without a listener ignores clicks.
        if (listener != null)
            listener!!.onRecyclerItemClick(adapterPosition, getObject())
    }
}
