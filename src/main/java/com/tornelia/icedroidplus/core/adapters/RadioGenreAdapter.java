/*
 * Lists radio genres, showing each item's genre text in the shared radio_item layout. The
 * constructor copies the genres before getting the inflater. Each row is inflated once, coloured
 * with the theme's radio item selector and then reused through the holder in its tag, so a bind
 * only replaces the text with the genre at that position.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.RadioGenre;

import java.util.ArrayList;
import java.util.List;

public class RadioGenreAdapter extends BaseIceAdapter {
    private List<RadioGenre> data = new ArrayList<>();
    private LayoutInflater inflater;

    public RadioGenreAdapter(Context context, List<RadioGenre> Genres) {
        super(context);
        // Copies the references, so the caller's list can change without affecting the rows; a
        // null list throws.
        data.addAll(Genres);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        RadioItemHolder holder;

        if (convertView == null) {
            view = inflater.inflate(R.layout.radio_item, parent, false);
            holder = new RadioItemHolder();
            holder.text = (TextView) view.findViewById(R.id.radioItem_item);
            // Styling happens only on inflation, and a reused row keeps its colour.
            holder.text.setTextColor(mTheme.radioItemTextSelector(context));
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (RadioItemHolder) view.getTag();
        }

        // Reads the genre field; the layout matches the country and station adapters.
        holder.text.setText(data.get(position).genre);
        return view;
    }

    private static class RadioItemHolder {
        TextView text;
    }
}
