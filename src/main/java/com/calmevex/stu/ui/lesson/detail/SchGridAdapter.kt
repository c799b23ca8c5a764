/*
 * Binds each string of schList into a cell inflated from the layout id passed in, so one adapter
 * serves both phone and pad cell layouts. Text alignment follows the column: left, center, then
 * right.
 */
package com.calmevex.stu.ui.lesson.detail

import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class SchGridAdapter(private val schList: List<String>, private val layoutResId: Int):RecyclerView.Adapter<ClassSchViewHolder>() {

    override fun onBindViewHolder(
        holder: ClassSchViewHolder,
        position: Int
    ) {
        holder.textView.text = schList[position]
        // 根据所在列设置不同的 gravity
        val gravity = when(position % 3) {
            // This assumes a three-column grid: position 4 gives 4 % 3 = 1, the middle column, so
            // its text is centered.
            0 -> Gravity.LEFT
            1 -> Gravity.CENTER
            else -> Gravity.RIGHT
        }
        holder.textView.gravity = gravity
    }


    override fun getItemCount(): Int = schList.size

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ClassSchViewHolder {
        // attachToRoot is false so that RecyclerView attaches the view itself while parent still
        // supplies the layout params.
        val view = LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)
        return ClassSchViewHolder(view)
    }
}
