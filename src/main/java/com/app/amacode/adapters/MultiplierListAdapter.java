/*
 * Binds multiplier purchase offers to list rows and routes a tap back to the buying activity. Each
 * row shows the offer's title and text, and its purchase flags pick the icon and background: the
 * next offer to buy gets the buy icon, an already bought one a silver background with no icon. A
 * tap calls BuyMultiplierActivity.doPurchase with the row's position, but only for the next offer
 * in line.
 */
package com.app.amacode.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.amacode.BuyMultiplierActivity;
import com.app.amacode.R;
import com.app.amacode.models.MultiplierInAppDataObject;

import java.util.List;

public class MultiplierListAdapter extends ArrayAdapter<MultiplierInAppDataObject> {
    private Context mContext;
    private BuyMultiplierActivity mActivity;
    private List<MultiplierInAppDataObject> dataList;



    /**
     * context supplies resources for the row colors and mAct receives purchase requests; they are
     * passed separately, so they need not be the same object.
     */
    public MultiplierListAdapter(Context context,BuyMultiplierActivity mAct, int textViewResourceId,
                                  List<MultiplierInAppDataObject> objects) {
        super(context, textViewResourceId, objects);
        mContext=context;
        mActivity=mAct;
        this.dataList = objects;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows keep the previous offer's icon and background unless a branch below sets
        // them.
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.multiplier_list_item, null);
        }
        final MultiplierInAppDataObject item = getItem(position);
        if (item != null) {
            RelativeLayout butx=v.findViewById(R.id.buy_x);
            TextView title=v.findViewById(R.id.title);
            TextView text=v.findViewById(R.id.text);
            ImageView icon=v.findViewById(R.id.status);

            title.setText(item.getTitle());
            text.setText(item.getText());

            // When both flags are true the next-in-line state wins. An offer with neither flag
            // skips this block and keeps whatever icon and background the recycled row or layout
            // gave it.
            if(item.isNxtPurchased()||item.isPurchased()) {
               if(item.isNxtPurchased()){
                   icon.setVisibility(View.VISIBLE);
                   icon.setImageResource(R.drawable.buy_icon);
                   butx.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
               }else if(item.isPurchased()){
                   icon.setVisibility(View.GONE);
                   butx.setBackgroundColor(mContext.getResources().getColor(R.color.silver));
               }else{
                   icon.setVisibility(View.VISIBLE);
                   icon.setImageResource(R.drawable.ic_lock);
                   butx.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
               }
            }

            // Only the next multiplier in line can be bought
            butx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is passed as is, so the activity has to index the same list this
                    // adapter shows.
                    if(item.isNxtPurchased()) {
                        mActivity.doPurchase(position);
                    }
                }
            });



        }
        return v;
    }


    /**
     * Stores the new list and asks the list view to redraw.
     */
    public void setDataList(List<MultiplierInAppDataObject> deals) {
        dataList = deals;
        notifyDataSetChanged();
    }

}
