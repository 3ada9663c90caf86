/*
 * Lets the user pinch-zoom the image. The view keeps its own matrix and zoom factor and applies
 * them through the MATRIX scale type once touching starts. Every touch event goes to a
 * ScaleGestureDetector, whose onScale step rescales that matrix around the gesture's focus.
 */
package com.ralviria.ssit_android.customviews

import android.content.Context
import android.graphics.Matrix
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector

/**
 * An ImageView that the user zooms with two fingers, between its fitted size and five times it.
 */
class CustomZoomImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    private var zoom = 1f
    private val zoomMatrix = Matrix()

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // The zoom is multiplied and clamped to 1–5. With zoom 4 and a factor of 1.5, 6
            // becomes 5, and the matrix scales by 5 / 4 = 1.25 around the fingers' focus point.
            val newZoom = (zoom * detector.scaleFactor).coerceIn(1f, 5f)
            zoomMatrix.postScale(newZoom / zoom, newZoom / zoom, detector.focusX, detector.focusY)
            zoom = newZoom
            imageMatrix = zoomMatrix
            return true
        }
    })

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (scaleType != ScaleType.MATRIX) {
            // The fitted matrix on screen is copied before switching to MATRIX, so zooming starts
            // from what is shown rather than from an identity matrix.
            zoomMatrix.set(imageMatrix)
            scaleType = ScaleType.MATRIX
        }
        scaleDetector.onTouchEvent(event)
        // Returning true keeps the later events of the gesture coming to this view.
        return true
    }
}
