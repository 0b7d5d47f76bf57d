/*
 * Holds one comment-card question with the guest's answer and builds the question list from the
 * server's JSON array. Parsing fills only id, type and question text; answer and rating stay null
 * until the answer rows write them.
 */
package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One question of the comment card, answered with text ("Free Form") or with a rating.
 */
public class CommentCardQuestion {
    public String id;
    public String type;
    public String question;
    public String answer;
    public String rating;

    public static List<CommentCardQuestion> parseJsonList(JSONArray array) {
        List<CommentCardQuestion> questions = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                CommentCardQuestion question = new CommentCardQuestion();
                // getString throws on a missing key, which ends the loop: questions parsed before
                // the bad entry are returned and later ones are dropped.
                question.id = json.getString("CommentItemId");
                question.type = json.getString("CommentItemType");
                question.question = json.getString("CommentItemText");
                questions.add(question);
            }
        } catch (JSONException e) {
            IceLogger.e("CommentCardQuestion", "Parsing failure", e);
        }
        return questions;
    }
}
