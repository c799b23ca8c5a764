package com.calmevex.stu.util.camera

import android.graphics.Outline
import android.graphics.Rect
import android.view.View
import android.view.ViewOutlineProvider

class RoundRectOutlineProvider constructor(private val radius: Float) : ViewOutlineProvider() {
    override fun getOutline(view: View?, outline: Outline?) {
        val rect = Rect()
        view?.let { rect.set(0, 0, it.width, it.height) }
        // Keeps the view's full width and height, placed at 0,0. A null view gives an empty rect.
        val selfRect = Rect(0, 0, rect.right - rect.left - 0, rect.bottom - rect.top - 0)
        outline?.setRoundRect(selfRect, radius)
    }
}
