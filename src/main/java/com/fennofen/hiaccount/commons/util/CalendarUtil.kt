/*
 * Opens the device calendar's event editor, prefilled from a string-keyed map with title,
 * location, notes, start and end times, and the alarm flag set. Nothing is saved directly: the
 * user confirms or discards the event in the editor that the intent opens.
 */
package com.fennofen.hiaccount.commons.util

import android.content.Context
import android.content.Intent
import android.provider.CalendarContract

import com.google.gson.internal.LinkedTreeMap

class CalendarUtil(private var context: Context) {
    fun createEventInteractively(args: LinkedTreeMap<String, Any>) {
        // All six keys must be present with these exact types, or a cast exception stops the call
        // before any intent is built.
        val title: String = args["title"] as String
        val location: String = args["location"] as String
        val notes: String = args["notes"] as String
        // Times are epoch milliseconds held as Double and truncated by toLong below, for example
        // 1500000000000.9 becomes 1500000000000.
        val startTime: Double = args["startTime"] as Double
        val endTime: Double = args["endTime"] as Double
        val options: LinkedTreeMap<String, Any> = args["options"] as LinkedTreeMap<String, Any>

        val intent = Intent(Intent.ACTION_EDIT)
            .setType("vnd.android.cursor.item/event")
            .putExtra(CalendarContract.Events.TITLE, title)
            .putExtra(CalendarContract.Events.HAS_ALARM, 1)
            .putExtra(
                CalendarContract.EXTRA_EVENT_BEGIN_TIME,
                startTime.toLong()
            )
            .putExtra(
                CalendarContract.EXTRA_EVENT_END_TIME,
                endTime.toLong()
            )
            .putExtra(CalendarContract.Events.EVENT_LOCATION, location)
            .putExtra(CalendarContract.Events.DESCRIPTION, notes)
        // Throws ActivityNotFoundException if no installed app handles the edit intent.
        context.startActivity(intent)
    }
}
