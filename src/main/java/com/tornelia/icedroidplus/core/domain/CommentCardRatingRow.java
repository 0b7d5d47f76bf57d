/*
 * Supplies the star-rating answer view, which stores the rating on the question as a whole-number
 * string.
 */
package com.tornelia.icedroidplus.core.domain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;


/**
 * Comment-card row whose question is answered with one to five stars.
 */
public class CommentCardRatingRow extends CommentCardQuestionRow {

    public CommentCardRatingRow(Context context, LayoutInflater inflater, CommentCardQuestion item) {
        super(context, inflater, item);
    }

    @Override
    protected View createAnswer() {
        RatingBar rating = new RatingBar(mContext);
        rating.setNumStars(5);
        rating.setStepSize(1);
        // A null rating shows zero stars; a stored "4" shows four.
        rating.setRating(mItem.rating == null ? 0 : Float.parseFloat(mItem.rating));
        // A step size of 1 gives whole values, so a rating of 3.0 is stored as "3".
        rating.setOnRatingBarChangeListener((bar, value, fromUser) -> mItem.rating = Integer.toString((int) value));
        rating.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return rating;
    }
}
