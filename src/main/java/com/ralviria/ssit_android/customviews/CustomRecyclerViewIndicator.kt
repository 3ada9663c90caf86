/*
 * Draws page dots over a RecyclerView after its items are drawn. There is one dot per adapter
 * item, centred horizontally near the bottom edge. The first visible item's dot is filled and the
 * others are outlined.
 */
package com.ralviria.ssit_android.customviews

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

/**
 * Draws one dot per page under a paged RecyclerView, the dot of the page shown filled.
 */
class CustomRecyclerViewIndicator : RecyclerView.ItemDecoration() {

    private val radius = 8f
    private val spacing = 32f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val count = parent.adapter?.itemCount ?: 0
        // With no adapter, or with 0 or 1 items, nothing is drawn.
        if (count < 2) return
        val current = (parent.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        // The dots are spacing apart and centred as a row: with width 400 and 3 items, startX is
        // (400 − 64) / 2 = 168, which puts the dots at 168, 200 and 232.
        val startX = (parent.width - spacing * (count - 1)) / 2
        // The dots sit three radii, 24 px, above the bottom edge.
        val y = parent.height - radius * 3
        for (i in 0 until count) {
            paint.style = if (i == current) Paint.Style.FILL else Paint.Style.STROKE
            paint.color = Color.DKGRAY
            canvas.drawCircle(startX + i * spacing, y, radius, paint)
        }
    }
}
