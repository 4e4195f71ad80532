/*
 * Shows a list of Bonus records as colored cards in a RecyclerView, each with its points, day
 * title, a lock overlay and a claim button. The constructor casts its context to
 * EasyCodesActivity, and pressing the button on an unlocked card hands the row position and its
 * points to that activity's setPoints. Whole-card taps go to an OnClickItemListener held by the
 * adapter and copied into each holder on every bind. setData and setListener both end with
 * notifyDataSetChanged, so every visible row is rebound with the new list or listener.
 */
package com.app.amacode.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.amacode.EasyCodesActivity;
import com.app.amacode.R;
import com.app.amacode.models.Bonus;
import com.app.amacode.utilities.FontManager;

import java.util.List;

public class BonusListAdapter extends RecyclerView.Adapter<BonusListAdapter.ViewHolder> {

	/**
	 * Caches the card's child views once per inflated item and reports taps on the whole item, as
	 * the holder's current layout position, to whatever listener the last bind gave it.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public CardView cardView;
        public TextView point, tv, day;
        public Button getBonusBtn;
        public RelativeLayout lockLayout;

        private OnClickItemListener listener;
        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            cardView = itemView.findViewById(R.id.cardView);
            point = itemView.findViewById(R.id.points);
            tv = itemView.findViewById(R.id.tv);
            day = itemView.findViewById(R.id.day_title);
            getBonusBtn = itemView.findViewById(R.id.get_bonus_btn);
            lockLayout = itemView.findViewById(R.id.lock_layout);

            // Fonts are set here rather than in onBindViewHolder because a recycled holder keeps
            // them across binds.
            FontManager.applyFutureFont(itemView.getContext(), itemView.findViewById(R.id.day_title));
            FontManager.applyMotionFont(itemView.getContext(), itemView.findViewById(R.id.points));
            FontManager.applyMotionFont(itemView.getContext(), itemView.findViewById(R.id.tv));
        }

        public void setListener(OnClickItemListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // With no listener set yet, taps are ignored.
                listener.onClickItem(this.getLayoutPosition());
            }
        }
    }

    private List<Bonus> results;
    private Context mContext;

    private EasyCodesActivity activity;
    private boolean showScores = false;

    public BonusListAdapter(Context context, List<Bonus> data) {
        mContext = context;
        // Fails with a ClassCastException at construction if the context is not an
        // EasyCodesActivity.
        activity = (EasyCodesActivity) context;
        results = data;
    }

    public void setData(List<Bonus> data, boolean showScores) {
        this.showScores = showScores;
        // The list is stored by reference, so later changes to it show after the next refresh.
        results = data;
        notifyDataSetChanged();
    }

    @Override
    public BonusListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(
                parent.getContext());
        View v = inflater.inflate(R.layout.bonus_card, parent, false);
        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Bonus object = results.get(position);
        // Copying the adapter's listener on each bind is how a listener set after the holder was
        // created reaches it.
        holder.setListener(listener);
        // Colors are fixed for positions 0 to 6; any later position falls to the default, so
        // position 7 or 9 gets the same material_blue as position 0.
        switch (position){
            case 0:
                holder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.material_blue));
                break;
            case 1:
                holder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.material_green));
                break;
            case 2:
                holder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.material_red));
                break;
            case 3:
                holder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.material_voilet));
                break;
            case 4:
                holder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.login_bg_border));
                break;
            case 5:
                holder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
                break;
            case 6:
                holder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.red));
                break;
            default:
                holder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.material_blue));
                break;
        }

        holder.point.setText(object.getPoints());
        holder.day.setText(object.getDay());
        // Setting a click listener makes the overlay clickable, so taps on a locked card are taken
        // by the overlay and do nothing.
        if(object.isLocked()){
            holder.lockLayout.setVisibility(View.VISIBLE);
            holder.lockLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }else{
            holder.lockLayout.setVisibility(View.GONE);
            holder.getBonusBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured at bind time, not re-read when the button is
                    // pressed.
                    activity.setPoints(position, object.getPoints());
                }
            });
        }

        // A claimed bonus hides the button whether or not the card is locked.
        if(object.isAvailed()){
            holder.getBonusBtn.setVisibility(View.GONE);
        }else{
            holder.getBonusBtn.setVisibility(View.VISIBLE);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null list counts as no rows.
        if(results != null)
            return results.size();
        else
            return 0;
    }

    public void setListener(OnClickItemListener listener) {
        this.listener = listener;
        // Rebinding every row is needed because holders only receive the listener in
        // onBindViewHolder.
        notifyDataSetChanged();
    }
    public interface OnClickItemListener{
        void onClickItem(int position);
    }

    /**
     * Shared by all holders; null until setListener is called.
     */
    private OnClickItemListener listener;

    public List<Bonus> getData() {
        // Returns the adapter's own list, not a copy.
        return results;
    }
}
