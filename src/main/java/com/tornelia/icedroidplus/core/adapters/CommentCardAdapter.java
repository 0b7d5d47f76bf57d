/*
 * Lists comment card questions and draws each one as a free-form row or a rating row, depending on
 * its type. Every getView call builds a new row object for the question and lets it fill in or
 * reuse the recycled view.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tornelia.icedroidplus.core.domain.CommentCardFreeFormRow;
import com.tornelia.icedroidplus.core.domain.CommentCardQuestion;
import com.tornelia.icedroidplus.core.domain.CommentCardRatingRow;

import java.util.List;

public class CommentCardAdapter extends BaseAdapter {

	public static final String TAG = CommentCardAdapter.class.getSimpleName();

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Holds the caller's list itself, not a copy, so the count and items follow later changes to
	 * that list.
	 */
	private List<CommentCardQuestion> data;

	public CommentCardAdapter(Context context, List<CommentCardQuestion> commentCardQuestions) {
		this.context = context;
		this.data = commentCardQuestions;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Only the exact text "Free Form" selects the free-form type; any other value, including a
		// different letter case, is treated as a rating question.
		if (data.get(position).type.equals("Free Form")) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == 0) {
			// Type 0 views are recycled only into type 0 positions, so convertView here always
			// comes from the free-form layout.
			return new CommentCardFreeFormRow(context, inflater, data.get(position)).getView(position, convertView, parent);
		} else {
			return new CommentCardRatingRow(context, inflater, data.get(position)).getView(position, convertView, parent);
		}
	}

}
