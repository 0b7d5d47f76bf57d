/*
 * Supplies the text answer view for the shared question row: an EditText seeded from the stored
 * answer that writes every edit straight back to the question, so the answer survives the row
 * being rebuilt.
 */
package com.tornelia.icedroidplus.core.domain;

import android.content.Context;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.tornelia.icedroidplus.core.utility.listeners.SimpleTextWatcher;

/**
 * Comment-card row whose question is answered with text.
 */
public class CommentCardFreeFormRow extends CommentCardQuestionRow {

    public CommentCardFreeFormRow(Context context, LayoutInflater inflater, CommentCardQuestion item) {
        super(context, inflater, item);
    }

    @Override
    protected View createAnswer() {
        EditText answer = new EditText(mContext);
        answer.setText(mItem.answer);
        answer.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Runs after each change; clearing the field stores an empty string, not null.
                mItem.answer = s.toString();
            }
        });
        return answer;
    }
}
