/*
 * Shows EasyCodeUserScores records as ranked rows in a RecyclerView, each with the user's display
 * name, an ordinal place taken from the row position and a profile picture downloaded in the
 * background. The list order is the ranking; the adapter does no sorting. setData can switch on
 * showScores, which adds the user's current-week points under the name. Whole-row taps reach the
 * adapter's OnClickItemListener, copied into each holder on every bind, and setListener refreshes
 * all rows so visible holders get it.
 */
package com.app.amacode.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.amacode.R;
import com.app.amacode.models.EasyCodeUserScores;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;

import java.util.List;

public class EasyTop20WinnersListAdapter extends RecyclerView.Adapter<EasyTop20WinnersListAdapter.ViewHolder> {

	/**
	 * Holds the row's views and reports taps on the whole row, as its layout position, to the
	 * listener from its last bind.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        public TextView name, pos;
        public ImageView userPic;

        private OnClickItemListener listener;
        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            name = itemView.findViewById(R.id.user_name);
            pos = itemView.findViewById(R.id.position);
            userPic = itemView.findViewById(R.id.user_pic);
        }

        public void setListener(OnClickItemListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onClickItem(this.getLayoutPosition());
            }
        }
    }

    private List<EasyCodeUserScores> results;
    private Context mContext;

    private boolean showScores = false;

    public EasyTop20WinnersListAdapter(Context context, List<EasyCodeUserScores> data) {
        mContext = context;
        results = data;
    }

    public void setData(List<EasyCodeUserScores> data, boolean showScores) {
        this.showScores = showScores;
        results = data;
        notifyDataSetChanged();
    }

    @Override
    public EasyTop20WinnersListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(
                parent.getContext());
        View v = inflater.inflate(R.layout.easy_winners_list_items, parent, false);
        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        EasyCodeUserScores object = results.get(position);
        // Copying the listener on each bind is how holders created before setListener receive it.
        holder.setListener(listener);

        String fullName = object.getUserId().getString("fullName");
        if (fullName != null) {
            if (fullName.contains("@")) {
                String[] splitName = fullName.split("@");
                fullName = splitName[0];
            }
            // With showScores on, the name is followed by a line break and the week's points in
            // parentheses, such as "(120)".
            if (showScores) {
                holder.name.setText(fullName + "\n(" + object.getCurrentWeekPoints() + ")");
            } else {
                holder.name.setText(fullName);
            }

        } else {
            // A missing name shows as "---", with the same score suffix rule.
            fullName = "---";
            if (showScores) {
                holder.name.setText(fullName + "\n(" + object.getCurrentWeekPoints() + ")");
            } else {
                holder.name.setText(fullName);
            }

        }
        // Places are 1-based: position 0 is "1st", and from position 3 on the suffix is always
        // "th", so position 3 shows "4th".
        if (position == 0) {
            holder.pos.setText("1st");
        } else if (position == 1) {
            holder.pos.setText("2nd");
        } else if (position == 2) {
            holder.pos.setText("3rd");
        } else {
            int x = position + 1;
            String pos = x + "th";
            holder.pos.setText(pos);
        }

        final ParseFile fileObject = object.getUserId().getParseFile("profileImage");
        // The default picture shows until this user's own arrives; a download that ends after
        // the holder was bound to another user is dropped.
        holder.userPic.setImageResource(R.drawable.male_demo);
        holder.userPic.setTag(fileObject);
        if (fileObject != null) {
            // Loaded in the background. On failure the error is only logged and the view keeps
            // the default picture.
            fileObject.getDataInBackground(new GetDataCallback() {
                public void done(byte[] data, ParseException e) {
                    // Reference comparison of the tag drops results for a file this holder no
                    // longer shows.
                    if (holder.userPic.getTag() != fileObject) {
                        return;
                    }
                    if (e == null) {
                        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                        holder.userPic.setImageBitmap(bmp);
                    } else {
                        Log.d("test", "There was a problem downloading the data.");
                    }
                }
            });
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
        // Rebinds every row so visible holders pick up the new listener.
        notifyDataSetChanged();
    }
    public interface OnClickItemListener{
        void onClickItem(int position);
    }

    private OnClickItemListener listener;

    public List<EasyCodeUserScores> getData() {
        return results;
    }
}
