/*
 * Shows KeyPoint items in a RecyclerView as section titles, word rows, sentence rows and a footer.
 * getItemViewType turns each item's type code into a view type, and onCreateViewHolder inflates
 * the layout passed in for that type, or the fixed footer layout, and picks a holder.
 * onBindViewHolder then fills titles and word-style rows. The grid span lookup and the spacing
 * decoration both call getItemViewType, so all three read the same list.
 */
package com.calmevex.stu.ui.keypoint

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.calmevex.stu.R
import com.calmevex.stu.data.models.KeyPoint

class KeyPointAdapter(
    private val sectionTitleLayoutId: Int,
    private val wordLayoutId: Int,
    private val sentenceLayoutId: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Replaced as a whole by setItems; it starts empty, so nothing shows until data arrives.
     */
    private var items: List<KeyPoint> = emptyList()

    /**
     * Keeps the caller's list itself and redraws every row, with no diffing or item animations.
     */
    fun setItems(newItems: List<KeyPoint>) {
        items = newItems
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    /**
     * Data codes and view type ids differ: data 0 becomes 2, data 2 becomes 1, and the presenter's
     * footer item with type 3 lands in else and becomes 4.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position].type) {
            0 -> TYPE_WORD
            1 -> TYPE_SENTENCE
            2 -> TYPE_SECTION_TITLE
            else -> TYPE_FOOTER
        }
    }

    /**
     * Sentence rows also get a WordViewHolder, so they are bound with an image and both names.
     * Footer holders match neither branch and stay as inflated.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is SectionTitleViewHolder -> {
                holder.sectionTitle.text = items[position].description

            }
            is WordViewHolder -> {
                val item = items[position]
                // A null pictureUrl is loaded as an empty string, and the disk cache keeps only
                // the decoded resource.
                Glide.with(holder.itemView.context)
                    .load(item.pictureUrl ?: "")
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(holder.coverImage)
                holder.englishName.text = item.word
                holder.chineseName.text = item.description
                Log.d("mlxcs", "当前pos:$position,当前type:${item.type}")
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutId = when (viewType) {
            TYPE_SECTION_TITLE -> sectionTitleLayoutId
            TYPE_WORD -> wordLayoutId
            TYPE_SENTENCE -> sentenceLayoutId
            else -> R.layout.key_point_footer
        }

        val view = LayoutInflater.from(parent.context)
            .inflate(layoutId, parent, false)

        // Sentence rows fall through to WordViewHolder, so the sentence layouts must contain the
        // views WordViewHolder looks up.
        return when (viewType) {
            TYPE_SECTION_TITLE -> SectionTitleViewHolder(view)
            TYPE_FOOTER -> FooterViewHolder(view, view)
            else -> WordViewHolder(view)
        }
    }

    /**
     * SectionSpanSizeLookup and ItemSpacingDecoration compare against these numbers literally, so
     * any change here must be made there too.
     */
    companion object {
        private const val TYPE_SECTION_TITLE = 1
        private const val TYPE_WORD = 2
        private const val TYPE_SENTENCE = 3
        private const val TYPE_FOOTER = 4
    }

    class FooterViewHolder(view: View, rootView: View) : RecyclerView.ViewHolder(rootView)
}
