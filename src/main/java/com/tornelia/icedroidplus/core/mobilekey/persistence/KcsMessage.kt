/*
 * Turns a digital-key SDK UserMessage into the app's Message. It copies the id and text, maps the
 * read flag to "Read" or "Unread", and formats the creation time, then calls parseContent.
 */
package com.tornelia.icedroidplus.core.mobilekey.persistence

import com.allatro.mobilesdk.digitalkey.api.UserMessage
import com.tornelia.icedroidplus.core.global.domain.Message
import org.joda.time.DateTime

/**
 * A message from the mobile-key cloud, shown among the hotel's messages.
 */
class KcsMessage(userMessage: UserMessage) : Message() {
    init {
        messageId = userMessage.id
        messageContent = userMessage.message
        messageStatus = if (userMessage.isRead) "Read" else "Unread"
        // Joda's DateTime from epoch milliseconds uses the device's default zone, so both strings
        // below show local time.
        sendDateTime = DateTime(userMessage.created.toEpochMilli())
        // M/d/yyyy writes the month and day without leading zeros; the time uses a 12-hour clock
        // with an AM/PM marker.
        sendDate = sendDateTime.toString("M/d/yyyy")
        sendTime = sendDateTime.toString("h:mm a")
        parseContent()
    }
}
