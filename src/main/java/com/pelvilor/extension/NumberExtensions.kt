package com.pelvilor.extension

import android.content.Context
import android.util.TypedValue
import com.google.android.exoplayer2.C
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Gives back the String that shows the playback progress or the length of the currently playing item
 *
 * @receiver current progress in milliseconds in case of Progress Label
 * @return time in format (HOUR)(:)(MIN in 2 digit):(SEC in 2 digit)(including ":" sign if HOUR is nonzero), or a zero duration if the receiver is the unset time marker
 */
fun Number.formattedMillisecondsDuration(): String {
    // C.TIME_UNSET marks an unset time and is treated as zero
    val durationInMilliseconds: Long? = toLong().takeIf { it != C.TIME_UNSET }
    // Adding 500 before dividing rounds to the nearest second, so 1499 ms gives 1 s and 1500 ms
    // gives 2 s.
    val seconds = ((durationInMilliseconds ?: 0L) + 500) / 1000
    val minutes = seconds / 60 % 60
    val hours = seconds / 3600
    return if (hours > 0) {
        // Minutes are zero-padded after the hour. For example, 3725000 ms gives 3725 s, which is
        // 1 hour, 2 minutes and 5 seconds: 1:02:05.
        String.format("%d:%02d:%02d", hours, minutes, seconds % 60)
    } else {
        String.format("%2d:%02d", minutes, seconds % 60)
    }
}

/**
 * The receiver is in seconds. Hours appear once total minutes reach 60, and both hours and
 * minutes-under-an-hour are space-padded to width 2.
 */
fun Number.formattedSecondsDuration(): String {
    val longDurationInSeconds = toLong()
    val seconds = String.format("%02d", longDurationInSeconds % 60)
    val minutes = String.format("%2d", longDurationInSeconds / 60)
    val totalMinutes = longDurationInSeconds / 60
    return if (totalMinutes < 60) {
        "$minutes:$seconds"
    } else {
        val hours = String.format("%2d", totalMinutes / 60)
        val minutesOfHour = String.format("%02d", totalMinutes % 60)
        "$hours:$minutesOfHour:$seconds"
    }
}

fun Number.formattedHeaderDate(): String {
    // The receiver is epoch seconds and is scaled to milliseconds for Date.
    val date = Date(toMilliseconds())
    val sdf = SimpleDateFormat("EEEE \\ MM.dd.yyyy", Locale.getDefault())
    return sdf.format(date).toUpperCase()
}

fun Number.formattedFooterBannerDate(): String {
    val date = Date(toMilliseconds())
    val sdf = SimpleDateFormat("EEE \\ MM.dd.yyyy", Locale.getDefault())
    return sdf.format(date).toUpperCase()
}

fun Number.toSeconds(): Long {
    return toLong() / 1000
}

fun Number.toMilliseconds(): Long {
    return toLong() * 1000
}

fun Number.formattedSecondsElapsedTime(): String {
    // The receiver is epoch seconds. The elapsed time is truncated to whole seconds.
    val elapsedTime = (Date().time - Date(toLong().toMilliseconds()).time).toSeconds()

    val minutes: Long = elapsedTime / 60

    if (minutes == 0L) {
        return "" + elapsedTime + " seconds ago"
    }

    val hours = minutes / 60
    if (hours == 0L) {
        return if (minutes == 1L) {
            "" + minutes + " minute ago"
        } else {
            "" + minutes + " minutes ago"
        }
    }

    val days = hours / 24
    if (days == 0L) {
        return if (hours == 1L) {
            "" + hours + " hour ago"
        } else {
            "" + hours + " hours ago"
        }
    }

    val weeks = days / 7
    if (weeks == 0L) {
        return if (days == 1L) {
            "" + days + " day ago"
        } else {
            "" + days + " days ago"
        }
    }

    // A month is counted as 4 weeks, but years come from days / 365. So 364 days (52 weeks) gives
    // "13 months ago" until day 365.
    val months = weeks / 4
    if (months == 0L) {
        return if (weeks == 1L) {
            "" + weeks + " week ago"
        } else {
            "" + weeks + " weeks ago"
        }
    }

    val years = days / 365
    if (years == 0L) {
        return if (months == 1L) {
            "" + months + " month ago"
        } else {
            "" + months + " months ago"
        }
    }

    return if (years == 1L) {
        "" + years + " year ago"
    } else {
        "" + years + " years ago"
    }
}

fun Number.dpToPx(context: Context): Int {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, toFloat(), context.resources.displayMetrics
    ).toInt()
}

fun Number.spToPx(context: Context): Int {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP, toFloat(), context.resources.displayMetrics
    ).toInt()
}

fun Number.dpToSp(context: Context): Int {
    // Pixels are divided by scaledDensity. Both conversions truncate toward zero.
    return (dpToPx(context).toFloat() / context.resources.displayMetrics.scaledDensity).toInt()
}

fun Number.toDayHour(): String {
    val date = Date(toMilliseconds())
    val sdf = SimpleDateFormat("h:mm a", Locale.getDefault())
    return sdf.format(date)
}

/**
 * Returns a Float. For example, width 1080 at 16:9 gives 607.5.
 */
fun Int.getHeightToAspectRatio(widthAspectRatio: Float, heightAspectRatio: Float) =
    this * heightAspectRatio / widthAspectRatio
