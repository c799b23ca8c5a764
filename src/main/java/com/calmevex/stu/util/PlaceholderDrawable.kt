package com.calmevex.stu.util

import android.graphics.Color
import android.graphics.drawable.ColorDrawable

/**
 * The light grey fill shown where a picture has not arrived yet.
 */
class PlaceholderDrawable : ColorDrawable(Color.parseColor("#F2F2F2"))
