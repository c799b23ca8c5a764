package com.calmevex.stu.util

/**
 * Tells Chinese (Han) characters from others, for the name input filters.
 */
object ChineseCharUtil {

    @JvmStatic
    fun isChineseChar(c: Char): Boolean =
        Character.UnicodeScript.of(c.code) == Character.UnicodeScript.HAN

    /** True when the text is not empty and every character in it is Chinese. */
    @JvmStatic
    fun isChineseText(text: CharSequence): Boolean =
        text.isNotEmpty() && text.all { isChineseChar(it) }
}
