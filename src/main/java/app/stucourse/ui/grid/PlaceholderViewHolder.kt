/*
 * Bare holder for the header and empty-state rows, which bind nothing.
 */
package app.stucourse.ui.grid

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class PlaceholderViewHolder(view: View) : RecyclerView.ViewHolder(view)
