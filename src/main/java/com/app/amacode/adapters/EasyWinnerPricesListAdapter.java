/*
 * Shows EasyWinnersPrices entries as rows pairing a winner position with its prize text, in an
 * ArrayAdapter whose count and items come from dataList, so setDataList replaces what is shown.
 * The context is cast to Activity, so it must be one.
 */
package com.app.amacode.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.app.amacode.R;
import com.app.amacode.models.EasyWinnersPrices;

import java.util.List;

public class EasyWinnerPricesListAdapter extends ArrayAdapter<EasyWinnersPrices> {

    private Activity activity;
    private List<EasyWinnersPrices> dataList;

    public EasyWinnerPricesListAdapter(@NonNull Context context, int resource, @android.support.annotation.NonNull List<EasyWinnersPrices> items) {
        super(context, resource, items);
        this.activity = (Activity) context;
        this.dataList = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            // Inflated only when no recycled row is passed in.
            v = vi.inflate(R.layout.price_list_items, null);
        }
        EasyWinnersPrices p = getItem(position);
        if (p != null) {

            TextView pos =  v.findViewById(R.id.position);
            TextView price =  v.findViewById(R.id.price);

            // A winner position of 1 shows as "1- ", placed before the prize text.
            pos.setText(p.getWinnerPosition()+"- ");
            price.setText(p.getWinningPrice());

        }

        return v;
    }

    public void setDataList(List<EasyWinnersPrices> items) {
        // ArrayAdapter's own list from the constructor is left as is; only dataList drives the
        // rows.
        this.dataList = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public EasyWinnersPrices getItem(int position) {
        return dataList.get(position);
    }
}
