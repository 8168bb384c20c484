/*
 * Binds each FavoriteItem of a list to Android's built-in two-line row. The base ArrayAdapter
 * inflates or reuses the row view, and getView then writes the item's Name and ChannelId into its
 * two text views.
 */
package com.fenrivan.movies32.v1.favorite;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the favourite list: the name above the channel id. Shows the list it is given, so
 * notifyDataSetChanged must follow a change made to that list.
 */
public class FavoriteAdapter extends ArrayAdapter<FavoriteItem> {

    public FavoriteAdapter(Context context, List<FavoriteItem> favoriteItems) {
        // Naming text1 as the base adapter's text field is needed because the two-line layout is
        // not itself a TextView. The text the base class puts there is overwritten in getView.
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, favoriteItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        FavoriteItem item = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.Name);
        ((TextView) view.findViewById(android.R.id.text2)).setText(item.ChannelId);
        return view;
    }
}
