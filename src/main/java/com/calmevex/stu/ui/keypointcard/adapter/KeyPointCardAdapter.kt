/*
 * Binds key points to cards in a RecyclerView and repeats the list endlessly when it holds more
 * than one point. Each point's type selects a word or sentence layout, and the device selects a
 * phone or tablet layout. Positions wrap onto the list by modulo. Each bound view stores its raw
 * position in its tag, which the click listeners read. Font sizes come from measuring text in
 * caller-supplied helper TextViews, which each measurement overwrites. Sentence titles and all
 * descriptions cache their size per string, while word titles are measured on every bind.
 */
package com.calmevex.stu.ui.keypointcard.adapter

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.calmevex.stu.R
import com.calmevex.stu.data.models.KeyPoint
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.widget.RoundCornerImageView

class KeyPointCardAdapter(
    private val mContext: Context,
    private val calcTextView: TextView,
    private val calcLineTextViewArray: Array<TextView>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Replaced only by setKeyPoints, which keeps the caller's list reference.
     */
    private var keyPoints: List<KeyPoint> = emptyList()
    /**
     * Size per displayed string, in dip; entries are never removed, so a string measured once
     * keeps that size on every later bind, also after setKeyPoints.
     */
    private val textSizeCache = HashMap<String, Float>()
    fun getKeyPoints(): List<KeyPoint> {
        return keyPoints
    }

    fun setKeyPoints(list: List<KeyPoint>) {
        keyPoints = list
        // Item count and the modulo index both depend on the list size, so every position can
        // change meaning and everything is rebound.
        notifyDataSetChanged()
    }

    /**
     * Receives the raw adapter position read from the clicked view's tag, not a list index; with
     * several points it can exceed the list size, e.g. position 7 with 3 points refers to index 1.
     */
    var onItemClickListener: ((Int) -> Unit)? = null

    override fun getItemCount(): Int {
        // An empty list shows no cards; a single card is shown once; otherwise the cards repeat endlessly
        return if (keyPoints.isEmpty()) 0 else if (keyPoints.size != 1) Int.MAX_VALUE else 1
    }

    /**
     * Positions wrap onto the list, e.g. 3 points and position 7 give index 1. An empty list
     * reports no items.
     */
    override fun getItemViewType(position: Int): Int {
        // Type 0 makes onCreateViewHolder build a word card; any other type builds a sentence
        // card.
        return if (keyPoints.isEmpty()) {
            0
        } else keyPoints[position % keyPoints.size].type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Guards the modulo below against division by zero.
        if (keyPoints.isEmpty())
            return
        // Same wrap-around as getItemViewType, so the point bound here matches the layout chosen
        // for this position.
        val data = keyPoints[position % keyPoints.size]
        if (holder is WordViewHolder) {
            bindWord(data, holder)
        } else if (holder is SentenceViewHolder) {
            bindSentence(data, holder)
        }
        // Rewritten on every bind because holders are recycled; the click listeners read it when
        // clicked, so they report the position currently shown.
        holder.itemView.tag = position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        lateinit var viewHolder: RecyclerView.ViewHolder
        if (viewType == 0) {
            // Phone and tablet use separate layouts; each must contain ctlContainer and the ids
            // the view holders look up.
            if (DeviceUtils.isPhone()) {
                val wordView =
                    LayoutInflater.from(mContext).inflate(
                        R.layout.key_point_card_phone_word_item,
                        parent,
                        false
                    )
                // The tag is read at click time and is set only by onBindViewHolder.
                wordView.findViewById<View>(R.id.ctlContainer)
                    .setOnClickListener(View.OnClickListener {
                        onItemClickListener?.invoke(
                            wordView.tag as Int
                        )
                    })
                viewHolder = WordViewHolder(wordView)
            } else {
                val wordView =
                    LayoutInflater.from(mContext).inflate(
                        R.layout.key_point_card_tablet_word_item,
                        parent,
                        false
                    )
                wordView.findViewById<View>(R.id.ctlContainer)
                    .setOnClickListener { onItemClickListener?.invoke(wordView.tag as Int) }
                viewHolder = WordViewHolder(wordView)
            }

        } else {
            if (DeviceUtils.isPhone()) {
                val sentenceView =
                    LayoutInflater.from(mContext).inflate(
                        R.layout.key_point_card_phone_sentence_item,
                        parent,
                        false
                    )
                sentenceView.findViewById<View>(R.id.ctlContainer)
                    .setOnClickListener { onItemClickListener?.invoke(sentenceView.tag as Int) }
                viewHolder = SentenceViewHolder(sentenceView)
            } else {
                val sentenceView =
                    LayoutInflater.from(mContext).inflate(
                        R.layout.key_point_card_tablet_sentence_item,
                        parent,
                        false
                    )
                sentenceView.findViewById<View>(R.id.ctlContainer)
                    .setOnClickListener { onItemClickListener?.invoke(sentenceView.tag as Int) }
                viewHolder = SentenceViewHolder(sentenceView)
            }

        }
        return viewHolder
    }

    /**
     * Picks a dip size by laying the text out in calcTextView at a start size and stepping down by
     * estimated line count. maxLines 0: phone 30 for one line, else 28 for two lines at 28 or 24
     * beyond; tablet 41, 39, 34. maxLines 1: phone 20 for up to two lines, else 17 for three lines
     * at 17 or 14 beyond; tablet 31, 23, 19. Any other maxLines, or text counting zero lines such
     * as an empty string, gives 12. Leaves calcTextView with the last size, text and gravity set.
     */
    private fun fitTextSize(text: String, maxLines: Int): Float {
        var result = 12f
        if (maxLines == 0) {
            calcTextView.gravity = Gravity.CENTER
            if (DeviceUtils.isPhone()) {
                calcTextView.setTextSize(
                    TypedValue.COMPLEX_UNIT_DIP,
                    30f
                )
                calcTextView.text = text
                if (1 == countLines(text)) {
                    result = 30f
                } else if (countLines(text) >= 2) {
                    calcTextView.setTextSize(
                        TypedValue.COMPLEX_UNIT_DIP,
                        28f
                    )
                    calcTextView.text = text
                    result = when (countLines(text)) {
                        2 -> {
                            28f
                        }

                        else -> {
                            24f
                        }
                    }
                }
            } else {
                calcTextView.setTextSize(
                    TypedValue.COMPLEX_UNIT_DIP,
                    41f
                )
                calcTextView.text = text
                if (1 == countLines(text)) {
                    result = 41f
                } else if (countLines(text) >= 2) {
                    calcTextView.setTextSize(
                        TypedValue.COMPLEX_UNIT_DIP,
                        39f
                    )
                    calcTextView.text = text
                    result = when (countLines(text)) {
                        2 -> {
                            39f
                        }

                        else -> {
                            34f
                        }
                    }
                }
            }
        } else if (maxLines == 1) {
            calcTextView.gravity = Gravity.START
            if (DeviceUtils.isPhone()) {
                calcTextView.setTextSize(
                    TypedValue.COMPLEX_UNIT_DIP,
                    20f
                )
                calcTextView.text = text
                // Phone example: text 1.5 view widths long at 20 dip counts 2 lines and keeps 20;
                // at 2.4 widths it counts 3, so it is remeasured at 17.
                if (2 == countLines(text) || 1 == countLines(text)) {
                    result = 20f
                } else if (countLines(text) >= 3) {
                    calcTextView.setTextSize(
                        TypedValue.COMPLEX_UNIT_DIP,
                        17f
                    )
                    calcTextView.text = text
                    result = when (countLines(text)) {
                        3 -> {
                            17f
                        }

                        else -> {
                            14f
                        }
                    }
                }
            } else {
                calcTextView.setTextSize(
                    TypedValue.COMPLEX_UNIT_DIP,
                    31f
                )
                calcTextView.text = text
                if (2 == countLines(text) || 1 == countLines(text)) {
                    result = 31f
                } else if (countLines(text) >= 3) {
                    calcTextView.setTextSize(
                        TypedValue.COMPLEX_UNIT_DIP,
                        23f
                    )
                    calcTextView.text = text
                    result = when (countLines(text)) {
                        3 -> {
                            23f
                        }

                        else -> {
                            19f
                        }
                    }
                }
            }
        }
        return result
    }

    // Estimated number of lines the text takes in calcTextView at its current size and width
    private fun countLines(text: String): Int {
        // Rounds text width over view width up: with a 300 px view, 650 px of text gives 2 plus 1
        // for the remainder, 3 lines, while 600 px gives exactly 2. Word wrapping is not taken
        // into account, and the view must already be measured.
        return if (calcTextView.paint.measureText(text) % calcTextView.measuredWidth > 0) (calcTextView.paint.measureText(
            text
        ) / calcTextView.measuredWidth).toInt() + 1 else (calcTextView.paint.measureText(text) / calcTextView.measuredWidth).toInt()
    }

    /**
     * Ignores the text and returns a fixed dip size: maxLines 0 gives 16 on phone or 22 on tablet,
     * 1 gives 13 or 17, anything else 12.
     */
    private fun defaultTextSize(text: String, maxLines: Int): Float {
        var textSize = 12f
        if (maxLines == 0) {
            textSize = if (DeviceUtils.isPhone()) 16f else 22f
        } else if (maxLines == 1) {
            textSize = if (DeviceUtils.isPhone()) 13f else 17f
        }
        return textSize
    }

    /**
     * Views are looked up once per holder; both holders use the same ids and differ only in type,
     * which onBindViewHolder uses to pick the binder.
     */
    class SentenceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val pictureView: RoundCornerImageView = itemView.findViewById(R.id.rivKeyPointCardSrc)
        val enNameView: TextView = itemView.findViewById(R.id.ctvKeyPointCardEnName)
        val cnNameView: TextView = itemView.findViewById(R.id.tvKeyPointCardCnName)
    }

    class WordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val pictureView: RoundCornerImageView = itemView.findViewById(R.id.rivKeyPointCardSrc)
        val enNameView: TextView = itemView.findViewById(R.id.ctvKeyPointCardEnName)
        val cnNameView: TextView = itemView.findViewById(R.id.tvKeyPointCardCnName)
    }

    // Lays the text out in the helper views and takes the size of the first one that keeps every word whole
    private fun measureFontFit(enName: String): Array<Float> {
        // Returns a line code and a size in pixels. It gives 3 with the first helper's size if
        // that helper breaks no word, otherwise 2 with the second's, otherwise 1 with the last's.
        // lineCount and layout are read right after setting the text, so the helpers must already
        // be laid out.
        val fittedTextSize: Float
        val textLines: Int

        // Needs at least two helper views; with exactly two, the last one is the same view as
        // index 1.
        val mTvOneLine = calcLineTextViewArray.first()
        val mTvTwoLine = calcLineTextViewArray[1]
        val mTvThreeLine = calcLineTextViewArray.last()
        mTvOneLine.text = enName
        mTvTwoLine.text = enName
        mTvThreeLine.text = enName

        val originText = enName.split(" ")

        var justLines: MutableList<String> = ArrayList()
        // Collects the words of every laid-out line, dropping empty pieces left by line-ending
        // spaces. A word split across lines adds a piece: "take off" laid out as "take of" and "f"
        // gives 3 pieces against 2 words, so the check fails.
        for (i in 0 until mTvOneLine.lineCount) {
            val lineText = getLineText(mTvOneLine, enName, i).split(" ")
            justLines.addAll(lineText)
            justLines = justLines.filter { (it.length > 0) }.toMutableList()
        }
        if (originText.size == justLines.size) {
            textLines = 3
            fittedTextSize = mTvOneLine.textSize
        } else {
            justLines = ArrayList()
            for (i in 0 until mTvTwoLine.lineCount) {
                val lineText = getLineText(mTvTwoLine, enName, i).split(" ").toList()
                justLines.addAll(lineText)
                justLines = justLines.filter { (it.length > 0) }.toMutableList()
            }
            if (originText.size == justLines.size) {
                textLines = 2
                fittedTextSize = mTvTwoLine.textSize
            } else {
                textLines = 1
                fittedTextSize = mTvThreeLine.textSize
            }
        }



        return arrayOf(textLines.toFloat(), fittedTextSize)
    }

    private fun getLineText(mTextView: TextView, text: String, i: Int): String {
        // Offsets come from a layout built from this same text, so they index it directly; the
        // slice keeps any trailing space.
        val lineStart = mTextView.layout.getLineStart(i)
        val lineEnd = mTextView.layout.getLineEnd(i)
        return text.substring(lineStart, lineEnd)
    }

    /**
     * Fixes the view at 316 dip wide and at most three lines with an end ellipsis. The size is in
     * pixels because measureFontFit returns TextView.textSize values. Auto-sizing is turned off so
     * the view keeps that size.
     */
    private fun applySentenceTextStyle(textView: TextView, fontSize: Float) {
        val layoutParams = textView.layoutParams
        layoutParams.width = AppUtils.dipToPx(316)
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        textView.layoutParams = layoutParams
        textView.maxLines = 3
        textView.ellipsize = TextUtils.TruncateAt.END
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize)
        TextViewCompat.setAutoSizeTextTypeWithDefaults(
            textView,
            TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE
        )
    }

    /**
     * Same as applySentenceTextStyle but 230 dip wide, used for word cards on phones.
     */
    private fun applyWordTextStyle(textView: TextView, fontSize: Float) {
        val layoutParams = textView.layoutParams
        layoutParams.width = AppUtils.dipToPx(230)
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        textView.layoutParams = layoutParams
        textView.maxLines = 3
        textView.ellipsize = TextUtils.TruncateAt.END
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize)
        TextViewCompat.setAutoSizeTextTypeWithDefaults(
            textView,
            TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE
        )
    }

    private fun bindSentence(data: KeyPoint, holder: SentenceViewHolder) {
        // RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha, halving decoded image
        // memory.
        Glide.with(mContext)
            .load(data.pictureUrl)
            .format(DecodeFormat.PREFER_RGB_565)
            .into(holder.pictureView)
        holder.enNameView.maxLines = 4
        // Cached per title text, so the measuring in fitTextSize runs once per distinct sentence
        // title.
        if (!textSizeCache.containsKey(data.word)) {
            textSizeCache[data.word] = fitTextSize(data.word, 1)
        }
        // The cast holds because the entry was inserted just above if it was missing.
        holder.enNameView.setTextSize(
            TypedValue.COMPLEX_UNIT_DIP,
            textSizeCache[data.word] as Float
        )
        holder.enNameView.ellipsize = TextUtils.TruncateAt.END
        holder.enNameView.gravity = Gravity.START

        holder.enNameView.text = data.word
        holder.enNameView.setTextColor(Color.parseColor("#252629"))
        // Sentence-card descriptions use defaultTextSize with 1: 13 dip on phone, 17 on tablet.
        if (!textSizeCache.containsKey(data.description)) {
            textSizeCache[data.description] = defaultTextSize(data.description, 1)
        }
        holder.cnNameView.setTextSize(
            TypedValue.COMPLEX_UNIT_DIP,
            textSizeCache[data.description] as Float
        )
        holder.cnNameView.setTextColor(Color.parseColor("#85878D"))
        holder.cnNameView.text = data.description
    }

    private fun bindWord(data: KeyPoint, holder: WordViewHolder) {
        Glide.with(mContext)
            .load(data.pictureUrl)
            .format(DecodeFormat.PREFER_RGB_565)
            .into(holder.pictureView)
        // Measured on each bind without caching; only the size at index 1 is used here.
        val result = measureFontFit(data.word)
        if (DeviceUtils.isPhone()) {
            applyWordTextStyle(holder.enNameView, result[1])
        } else {
            applySentenceTextStyle(holder.enNameView, result[1])
        }
        holder.enNameView.setTextColor(Color.parseColor("#252629"))
        holder.enNameView.text = data.word
        // Word-card descriptions use defaultTextSize with 0: 16 dip on phone, 22 on tablet.
        if (!textSizeCache.containsKey(data.description)) {
            textSizeCache[data.description] = defaultTextSize(data.description, 0)
        }
        holder.cnNameView.setTextSize(
            TypedValue.COMPLEX_UNIT_DIP,
            textSizeCache[data.description] as Float
        )
        holder.cnNameView.setTextColor(Color.parseColor("#85878D"))
        holder.cnNameView.text = data.description
    }
}
