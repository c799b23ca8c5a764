/*
 * Helpers for inflating views, building resource URIs, mapping LiveData, turning nullable dates
 * into display strings and filling placeholders in tracking URLs. Each one stands alone, and each
 * nullable formatter returns an empty string for null.
 */
package com.calmevex.stu.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.Period
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.temporal.ChronoUnit

/**
 * Passing this as the parent lets the inflater apply the parent's layout params, and attachToRoot
 * decides whether the view is also added to it.
 */
fun ViewGroup.inflate(layout: Int, attachToRoot: Boolean): View {
    return LayoutInflater.from(this.context).inflate(layout, this, attachToRoot)
}

fun Int.resourceToUriCopy(context: Context): Uri {
    return Uri.parse(
        ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
            context.getPackageName() +
            "/" +
            this)
}


fun Int.resourceToUri(context: Context): Uri {
    return Uri.parse(
        ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                context.getPackageName() +
                "/" +
                this)
}


/**
 * Delegates to Transformations.map, so the returned LiveData recomputes body each time the source
 * emits while it is observed.
 */
fun <X, Y> LiveData<X>.map(body: (X) -> Y): LiveData<Y> {
    return Transformations.map(this, body)
}


fun formatRelativeDateTime(dateTime: LocalDateTime?): String {
    dateTime?.let {
        val targetDate = dateTime.toLocalDate()
        val today = LocalDate.now()
        val timeStr = dateTime.toLocalTime().format(AppUtils.timeFormatter)
        // This takes the total day count between the two dates. Past dates
        // give negative values and fall to the else branch.
        val diff = ChronoUnit.DAYS.between(today, targetDate).toInt()

        // Only 0, 1 and 2 days ahead get a day label plus the time. For example, a value three
        // days ahead in the current year uses monthDayTimeFormatter, and one in another year uses
        // dateTimeFormatter.
        return when (diff) {
            0 -> "今天 $timeStr"
            1 -> "明天 $timeStr"
            2 -> "后天 $timeStr"
            else -> if (targetDate.year == today.year) dateTime.format(AppUtils.monthDayTimeFormatter) else dateTime.format(AppUtils.dateTimeFormatter)
        }
    } ?: return ""
}

fun formatDateTime(dateTime: LocalDateTime?): String {
    return dateTime?.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
        ?: ""
}

fun formatDate(date: LocalDate?): String {
    return date?.format(DateTimeFormatter.ofPattern("MM月dd日")) ?: ""
}


/**
 * Replaces every literal channelId=%d with eventId and every referrerId=%d with userId. For
 * example, "a=1&channelId=%d&referrerId=%d" with userId 42 and eventId 7 becomes
 * "a=1&channelId=7&referrerId=42".
 */
fun fillTrackingParams(url: String?, userId: Long, eventId: Int): String {
    url?.let {
        var trackingURL = url
        if (trackingURL.contains("channelId=%d")) {
            trackingURL = trackingURL.replace("channelId=%d", "channelId=$eventId")
        }
        if (trackingURL.contains("referrerId=%d")) {
            trackingURL = trackingURL.replace("referrerId=%d", "referrerId=$userId")
        }
        return trackingURL
    } ?: return ""
}
