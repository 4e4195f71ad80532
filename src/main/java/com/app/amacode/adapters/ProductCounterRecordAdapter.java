/*
 * Fills one ListView row per UsersDealsClicks record with the user's display name and tap count,
 * reading items from its own list field so that setDataLists can swap the data.
 */
package com.app.amacode.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.app.amacode.R;
import com.app.amacode.models.UsersDealsClicks;
import com.parse.ParseException;

import java.util.List;

public class ProductCounterRecordAdapter extends ArrayAdapter<UsersDealsClicks> {

    private Activity activity;
    private List<UsersDealsClicks> list;

    public ProductCounterRecordAdapter(Context context, int resource, List<UsersDealsClicks> lst) {
        super(context, resource, lst);
        this.activity = (Activity) context;
        this.list = lst;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            // Inflated without a parent when there is no reused row; otherwise the old row is
            // reused as it is.
            v = vi.inflate(R.layout.counter_hsitory_items, null);
        }

        UsersDealsClicks record = getItem(position);

        if (record != null) {
            TextView userTV = v.findViewById(R.id.user);
            TextView scoreTV = v.findViewById(R.id.score);

            try {
                // fetchIfNeeded is the blocking form and may load the user over the network. It
                // throws ParseException, which is caught below with both texts left as they were.
                String fullName = record.getUserId().fetchIfNeeded().getString("fullName");
                if (fullName != null && fullName.length() > 0) {
                    userTV.setText(fullName);
                } else {
                    userTV.setText(record.getUserId().fetchIfNeeded().getUsername().split("@")[0]);
                }
                scoreTV.setText("" + record.getNoOfTaps());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return v;
    }

    /**
     * This method sets the data list and notifies the data set changed.
     *
     * @param records
     */
    public void setDataLists(List<UsersDealsClicks> records) {
        list = records;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Reads the field, not the superclass array, so the list set by setDataLists is the one
        // counted; it must not be null.
        return list.size();
    }

    @Override
    public UsersDealsClicks getItem(int position) {
        return list.get(position);
    }
}
