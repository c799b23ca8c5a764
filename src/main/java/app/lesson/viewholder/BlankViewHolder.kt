/*
 * RecyclerView holder that binds nothing and only shows its layout.
 */
package app.lesson.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class BlankViewHolder(view: View) : RecyclerView.ViewHolder(view)
