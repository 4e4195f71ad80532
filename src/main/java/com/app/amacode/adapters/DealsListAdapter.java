/*
 * Fills a list with Deal rows, each showing the deal text, its counter and an image fetched in the
 * background from the deal's ParseFile. Row count and items come from dataList rather than from
 * the list ArrayAdapter was built with, so setDataList alone changes what is shown. The context
 * must be an Activity, since the constructor casts it.
 */
package com.app.amacode.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.amacode.R;
import com.app.amacode.models.Deal;
import com.app.amacode.utilities.Utils;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;

import java.util.List;

public class DealsListAdapter extends ArrayAdapter<Deal> {

    private Activity activity;
    private List<Deal> dataList;
    /**
     * Both limits are set from the screen width, giving a square bound.
     */
    int MAX_WIDTH = 0, MAX_HEIGHT = 0;

    public DealsListAdapter(@NonNull Context context, int resource, @android.support.annotation.NonNull List<Deal> items) {
        super(context, resource, items);
        this.activity = (Activity) context;
        this.dataList = items;
        MAX_WIDTH = Utils.getScreenWidth(activity);
        MAX_HEIGHT = MAX_WIDTH;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        // Inflates only when there is no recycled row to reuse.
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.deal_card_items, null);
        }
        Deal deal = getItem(position);
        if (deal != null) {

            final ImageView dealImage = v.findViewById(R.id.deal_image);
            final TextView dealText =  v.findViewById(R.id.deal_txt);
            final TextView counterText =  v.findViewById(R.id.counter_value);

            dealText.setText(deal.getDealText());
            // Concatenating with an empty string turns the counter into text for setText.
            counterText.setText(""+deal.getCounter());

            final ParseFile dFile = deal.getDealImage();
            // A row reused for another deal drops this download when it ends.
            dealImage.setTag(dFile);

            if (dFile != null) {
                dFile.getDataInBackground(new GetDataCallback() {
                    public void done(byte[] data, ParseException e) {
                        // Tags are compared by reference, so only the exact file this row last
                        // asked for may set its image.
                        if (dealImage.getTag() != dFile) {
                            return;
                        }
                        if (e == null) {
                            Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                            dealImage.setImageBitmap(bmp);
                        } else {
                            // A failed download shows the placeholder.
                            dealImage.setImageResource(R.drawable.placeholder);
                        }
                    }
                });
            } else {
                // With no image file, the placeholder also replaces any picture left from the
                // row's earlier deal.
                dealImage.setImageResource(R.drawable.placeholder);
            }

        }

        return v;
    }

    public void setDataList(List<Deal> deals) {
        // Replaces the list that getCount and getItem read; ArrayAdapter's own list from the
        // constructor is not changed.
        this.dataList = deals;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Deal getItem(int position) {
        return dataList.get(position);
    }
}
