/*
 * Models one message and builds lists of them from a JSON array whose keys each name a field.
 * After the raw strings are set, parseDateTime merges the date and time strings into a single Joda
 * DateTime, and parseContent renders the text as styled HTML with line breaks kept. Only the raw
 * strings are written to a Parcel, so both derived fields are computed again when a message is
 * read back. Parsing a list stops at the first message missing any key, keeping those already
 * added.
 */
package com.tornelia.icedroidplus.core.global.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;
import android.text.TextUtils;

import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;
import com.tornelia.icedroidplus.core.global.utility.IceHtmlRenderer;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class representing how ICE stores messages
 */
public class Message implements Parcelable {

    ///////////////////////////////////////////////////////////////////////////
    // Members
    ///////////////////////////////////////////////////////////////////////////

    public String messageId;
    public String messageFrom;
    public String messageTo;
    public String messageSubject;
    public String sendDate;
    public String sendTime;
    public String messageStatus;
    public String messageContent;

    /**
     * Derived from sendDate and sendTime by parseDateTime; null when sendDate is empty.
     */
    public DateTime sendDateTime;

    /**
     * Derived from messageContent by parseContent and rebuilt when read from a Parcel rather than
     * stored in it.
     */
    public Spanned parsedContent;

    ///////////////////////////////////////////////////////////////////////////
    // Public methods
    ///////////////////////////////////////////////////////////////////////////

    public static List<Message> parseJsonList(String json) {
        try {
            final JSONArray array = new JSONArray(json);
            return parseJsonList(array);
        }
        catch (JSONException e) {
            IceLogger.e("Messages Parsing", "Failed to parse messages array", e);
            // Returns a new mutable empty list on bad JSON, so callers may add to it.
            return new ArrayList<>(0);
        }
    }

    public static List<Message> parseJsonList(JSONArray a) {
        List<Message> messages = new ArrayList<>();

        try {
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);

                Message m = new Message();

                m.messageId = o.getString("MessageId");
                m.messageFrom = o.getString("MessageFrom");
                m.messageTo = o.getString("MessageTo");
                m.messageSubject = o.getString("MessageSubject");
                // The SendDateTime key fills sendDate, which parseDateTime reads with the M/d/yyyy
                // pattern.
                m.sendDate = o.getString("SendDateTime");
                m.sendTime = o.getString("SendTime");
                m.messageContent = o.getString("MessageContent");
                m.messageStatus = o.getString("MessageStatus");

                // parse date+time into joda bits
                m.parseDateTime();

                // Runs per message so each list entry is ready to display; a missing key above
                // skips this message entirely.
                m.parseContent();

                messages.add(m);
            }
        }
        catch (JSONException e) {
            IceLogger.e("Messages Parsing", "Failed to parse messages", e);
        }

        return messages;
    }

    /**
     * An empty date means no timestamp, whether or not a time is present.
     */
    public void parseDateTime() {
        if (TextUtils.isEmpty(sendDate)) {
            sendDateTime = null;
        }
        else {
            // The date alone is parsed first, and the time is laid over it. For example, sendTime
            // 2:05 PM sets the hour to 14 and the minute to 5 on the parsed day.
            sendDateTime = IceCalendarManager.getDateTimeFormatICS("M/d/yyyy").parseDateTime(sendDate);

            if (! TextUtils.isEmpty(sendTime)) {
                LocalTime time;

                try {
                    // On any Throwable, the same pattern is retried with the formatter from
                    // getDateTimeFormatWithLocale. A failure there is not caught, and sendDateTime
                    // keeps the date-only value set above.
                    time = IceCalendarManager.getDateTimeFormatICS("h:mm a").parseLocalTime(sendTime);
                }
                catch (Throwable t) {
                    time = IceCalendarManager.getDateTimeFormatWithLocale("h:mm a").parseLocalTime(sendTime);
                }

                // withTime returns a new DateTime, so the result must be reassigned.
                sendDateTime = sendDateTime.withTime(time);
            }
        }
    }

    public void parseContent() {
        if (TextUtils.isEmpty(messageContent)) {
            parsedContent = null;
        }
        else {
            // Newlines become <br> because HTML rendering would otherwise collapse them into
            // spaces.
            String s = messageContent.replace("\n", "<br>");

            parsedContent = IceHtmlRenderer.fromHtml(s);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Construction
    ///////////////////////////////////////////////////////////////////////////

    public Message() {

    }

    /**
     * Reads in writeToParcel's order, which puts messageContent before messageStatus, unlike the
     * JSON parse order. Both sides must change together.
     */
    public Message(Parcel in) {
        messageId = in.readString();
        messageFrom = in.readString();
        messageTo = in.readString();
        messageSubject = in.readString();
        sendDate = in.readString();
        sendTime = in.readString();
        messageContent = in.readString();
        messageStatus = in.readString();

        // Rebuilt here because parsedContent and sendDateTime are not written to the parcel.
        parseDateTime();
        parseContent();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(messageId);
        parcel.writeString(messageFrom);
        parcel.writeString(messageTo);
        parcel.writeString(messageSubject);
        parcel.writeString(sendDate);
        parcel.writeString(sendTime);
        parcel.writeString(messageContent);
        parcel.writeString(messageStatus);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Creator
    ///////////////////////////////////////////////////////////////////////////

    public static final Creator<Message> CREATOR = new Creator<Message>() {

        @Override
        public Message createFromParcel(Parcel parcel) {
            // Goes through the Parcel constructor, so unparcelled messages also get their derived
            // fields.
            return new Message(parcel);
        }

        @Override
        public Message[] newArray(int i) {
            return new Message[i];
        }
    };

}
