/*
 * Binds a list of Constructor_Items2 to grid cells. getView reuses the recycled cell when one is
 * passed in and otherwise inflates item_shortcut, then sets the image resource and title of the
 * item at that position.
 */
package com.drabetia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Grid cells of Fragment_Shortcuts: each shows its item's image and title.
 */
class Adapter_ShortCuts extends ArrayAdapter<Constructor_Items2> {

    public Adapter_ShortCuts(Context context, ArrayList<Constructor_Items2> data) {
        super(context, R.layout.item_shortcut, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating with attachToRoot false leaves it to the grid to add the cell, which avoids
        // adding it twice.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_shortcut, parent, false);
        Constructor_Items2 item = getItem(position);
        ((ImageView) row.findViewById(R.id.item_image)).setImageResource(item.getImage());
        ((TextView) row.findViewById(R.id.item_text)).setText(item.getTitle());
        return row;
    }
}
