package com.tornelia.icedroidplus.core.domain;

import android.content.Context;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.global.domain.Row;
import com.tornelia.icedroidplus.core.utility.listeners.SimpleTextWatcher;

/**
 * Comment-card row whose question is answered with text.
 */
public class CommentCardFreeFormRow extends Row<CommentCardQuestion> {

    public CommentCardFreeFormRow(Context context, LayoutInflater inflater, CommentCardQuestion item) {
        super(context, inflater, item);
    }

    @Override
    public View getView(int position, View cachedView, ViewGroup parent) {
        if (cachedView != null && cachedView.getTag() == mItem) {
            return cachedView;
        }
        LinearLayout row = new LinearLayout(mContext);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setTag(mItem);
        TextView question = new TextView(mContext);
        question.setText(mItem.question);
        row.addView(question);
        EditText answer = new EditText(mContext);
        answer.setText(mItem.answer);
        answer.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                mItem.answer = s.toString();
            }
        });
        row.addView(answer);
        return row;
    }
}
