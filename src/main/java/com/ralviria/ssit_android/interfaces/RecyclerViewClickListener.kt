/*
 * Callback for a tapped list item, given its position and its object of type T.
 */
package com.ralviria.ssit_android.interfaces

interface RecyclerViewClickListener<T> {
    fun onRecyclerItemClick(position: Int, `object`: T)
}
