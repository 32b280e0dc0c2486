/*
 * Adapts a list of Constructor_Items to item_file rows. The constructor initialises the
 * process-wide image loader if nothing has done so yet. getView then hands each item's image
 * string to that loader, sets the title, and colours the row from the item's selected flag.
 */
package com.drabetia;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * Rows of the file and folder choosers. The image strings are "drawable://" ids and "file://"
 * URIs, which the image loader reads; a selected row gets its own colour.
 */
class Fragment_FileGridAdapter extends ArrayAdapter<Constructor_Items> {

    /**
     * Same list reference given to the ArrayAdapter, and getView reads from it, so changes to its
     * items show once the adapter is notified.
     */
    public final ArrayList<Constructor_Items> data;

    public Fragment_FileGridAdapter(Context context, ArrayList<Constructor_Items> data) {
        super(context, R.layout.item_file, data);
        this.data = data;
        // The check stops a second adapter from initialising the shared ImageLoader again; passing
        // the application context keeps an activity from being held by it.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_file, parent, false);
        Constructor_Items item = data.get(position);
        ImageLoader.getInstance().displayImage(item.getImage(), (ImageView) row.findViewById(R.id.item_image));
        ((TextView) row.findViewById(R.id.item_text)).setText(item.getTitle());
        row.setBackgroundColor(item.getSelected() ? getContext().getResources().getColor(R.color.selected) : Color.TRANSPARENT);
        return row;
    }
}
