/*
 * Reads a comment card form: its texts, destination address and list of questions, which
 * CommentCardQuestion parses.
 */
package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentCard {
    public static final String TAG = "CommentCard";
    public String title;
    public String subtitle;
    public String destinationEmail;
    public String description;
    public String link;
    public List<CommentCardQuestion> questions;

    /**
     * Always returns an object; fields are filled in the order shown, so after a missing key the
     * rest, including questions, stay null.
     */
    public static CommentCard parseJson(String result) {
        CommentCard comments = new CommentCard();
        try {
            JSONObject obj = new JSONObject(result);
            comments.title = obj.getString("MainTitle");
            comments.subtitle = obj.getString("SubTitle");
            comments.destinationEmail = obj.getString("DestinationEmailAddress");
            comments.description = obj.getString("Description");
            comments.link = obj.getString("Link");
            comments.questions = CommentCardQuestion.parseJsonList(obj.getJSONArray("CommentCardInfoList"));
        } catch (JSONException e) {
            IceLogger.e(TAG, "Parsing failed", e);
        }
        return comments;
    }
}
