/*
 * Builds a vertical layout of the question text over the answer view from createAnswer, and tags
 * the layout with the question so getView can recognise it later.
 */
package com.tornelia.icedroidplus.core.domain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.global.domain.Row;

/**
 * Comment-card row: the question, then the view the guest answers it with. A cached view is
 * reused only when it shows the same question.
 */
abstract class CommentCardQuestionRow extends Row<CommentCardQuestion> {

    CommentCardQuestionRow(Context context, LayoutInflater inflater, CommentCardQuestion item) {
        super(context, inflater, item);
    }

    @Override
    public View getView(int position, View cachedView, ViewGroup parent) {
        // An identity check on the tag: a recycled view that shows another question, or one not
        // built here, is discarded and rebuilt. Reusing it would show answer widgets that write
        // into a different question.
        if (cachedView != null && cachedView.getTag() == mItem) {
            return cachedView;
        }
        LinearLayout row = new LinearLayout(mContext);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setTag(mItem);
        TextView question = new TextView(mContext);
        question.setText(mItem.question);
        row.addView(question);
        row.addView(createAnswer());
        return row;
    }

    /**
     * The view that takes the answer and writes it back to the question.
     */
    protected abstract View createAnswer();
}
