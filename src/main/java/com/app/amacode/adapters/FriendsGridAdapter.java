/*
 * Fills a grid with one cell per friendship ParseObject, each showing the other person's name,
 * username and round profile picture. A record holds two users, "user" and "friend"; when the
 * current user is "user" the cell shows "friend", otherwise it shows "user". Each user record is
 * obtained through fetchIfNeeded, which can load it from the server on the calling thread, and a
 * ParseException from it is only printed. Pictures are downloaded in the background, with a
 * default image shown until they arrive.
 */
package com.app.amacode.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.amacode.R;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class FriendsGridAdapter extends BaseAdapter {

    private Context context;
    private List<ParseObject> friendsList;

    public FriendsGridAdapter(Context context, List<ParseObject> objects) {
        this.context = context;
        this.friendsList = objects;
    }

    @Override
    public View getView(int position, View cell, ViewGroup parent) {

        // Inflates only when the grid passes no recycled cell.
        if (cell == null) {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            cell = mInflater.inflate(R.layout.cell_home, null);

        }
        final ParseObject cObj = friendsList.get(position);
        TextView titleTxt = cell.findViewById(R.id.name);
        TextView emailTxt = cell.findViewById(R.id.email);
        final CircleImageView aImage = cell.findViewById(R.id.pic);
        try {
            // Picks which side of the friendship to show; ParseUser.getCurrentUser() must not be
            // null here.
            if(ParseUser.getCurrentUser().equals(cObj.getParseUser("user"))){
                if(cObj.getParseUser("friend").fetchIfNeeded().getString("fullName") != null && cObj.getParseUser("friend").fetchIfNeeded().getString("fullName").length() > 0)
                    titleTxt.setText(cObj.getParseUser("friend").fetchIfNeeded().getString("fullName"));
                else
                    titleTxt.setText(cObj.getParseUser("friend").fetchIfNeeded().getString("username").split("@")[0]);
                emailTxt.setText(cObj.getParseUser("friend").fetchIfNeeded().getString("username"));

                ParseFile fileObject = (ParseFile) cObj.getParseUser("friend").fetchIfNeeded().get("profileImage");
                // A cell reused for another friend drops this download when it ends.
                aImage.setTag(fileObject);
                if(fileObject != null) {
                    // The default picture is set before the download so a recycled cell does not
                    // keep showing the previous friend's image.
                    aImage.setImageResource(R.drawable.male_demo);
                    fileObject.getDataInBackground(new GetDataCallback() {
                        public void done(byte[] data, ParseException error) {
                            // On error or a stale tag nothing changes; bytes that do not decode to
                            // an image fall back to the default picture.
                            if (error == null && aImage.getTag() == fileObject) {
                                Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                                if (bmp != null)
                                    aImage.setImageBitmap(bmp);
                                else
                                    aImage.setImageResource(R.drawable.male_demo);
                            }
                        }
                    });
                }else{
                    aImage.setImageResource(R.drawable.male_demo);
                }
            }
            else{
                // Same display rules as the branch above, applied to the "user" side.
                if(cObj.getParseUser("user").fetchIfNeeded().getString("fullName") != null && cObj.getParseUser("user").fetchIfNeeded().getString("fullName").length() > 0)
                    titleTxt.setText(cObj.getParseUser("user").fetchIfNeeded().getString("fullName"));
                else
                    titleTxt.setText(cObj.getParseUser("user").fetchIfNeeded().getString("username").split("@")[0]);
                emailTxt.setText(cObj.getParseUser("user").fetchIfNeeded().getString("username"));
                ParseFile fileObject = (ParseFile) cObj.getParseUser("user").fetchIfNeeded().get("profileImage");
                // A cell reused for another friend drops this download when it ends.
                aImage.setTag(fileObject);
                if(fileObject != null) {
                    aImage.setImageResource(R.drawable.male_demo);
                    fileObject.getDataInBackground(new GetDataCallback() {
                        public void done(byte[] data, ParseException error) {
                            if (error == null && aImage.getTag() == fileObject) {
                                Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                                if (bmp != null) {
                                    aImage.setImageBitmap(bmp);
                                } else {
                                    aImage.setImageResource(R.drawable.male_demo);
                                }
                            }
                        }
                    });
                }else{
                    aImage.setImageResource(R.drawable.male_demo);
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return cell;
    }

    @Override
    public int getCount() {
        return friendsList.size();
    }

    @Override
    public Object getItem(int position) {
        return friendsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, so they change when the list changes.
        return position;
    }
}
