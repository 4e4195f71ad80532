/*
 * Shows friend search results as rows with a name, a profile picture and one action button whose
 * text and color follow the row's request flags. A tap on Add Friend saves a new Friends record
 * from the current user with requestStatus false. A tap on Approve Request finds the record the
 * other user sent and sets requestStatus true. After either save, the row is updated or removed, a
 * push message goes to the other user through the pushAndroid cloud function, and a RefreshFriends
 * event is posted on the default EventBus.
 */
package com.app.amacode.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.amacode.R;
import com.app.amacode.events.RefreshFriends;
import com.app.amacode.models.Friends;
import com.app.amacode.models.SearchUserObject;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.GetDataCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SearchFriendAdapter extends BaseAdapter {
    private Context context;
    /**
     * The rows shown. setFilter swaps in a fresh copy, and an approval removes entries from it.
     */
    private List<SearchUserObject> userList ;

    public SearchFriendAdapter(Context context, List<SearchUserObject> objects) {
        this.context = context;
        this.userList = objects;
    }

    @Override
    public View getView(final int position , View cell , ViewGroup parent) {
        if (cell == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; a reused cell keeps its views, which are reset below.
            cell = inflater.inflate(R.layout.row_card, null);
        }

        final SearchUserObject cObj = userList.get(position);
        final RelativeLayout addBtn = cell.findViewById(R.id.add_btn);
        final ProgressBar progressBar = cell.findViewById(R.id.progress);
        final TextView btnTxt = cell.findViewById(R.id.btn_txt);
        TextView titleTxt = cell.findViewById(R.id.name);
        final ImageView aImage = cell.findViewById(R.id.pic);

        // Clears the spinner left by an earlier tap on this cell, since the rebind after
        // notifyDataSetChanged comes through here.
        progressBar.setVisibility(View.GONE);
        btnTxt.setVisibility(View.VISIBLE);
        // A sent request takes priority over a received one, and the button text states the next
        // step for that flag.
        if (cObj.isRequestSent()) {
            btnTxt.setText("REQUEST\nSENT");
            addBtn.setBackgroundColor(context.getResources().getColor(R.color.grey_line));
            // setOnClickListener below makes the button clickable again, so the click handler's
            // own flag checks decide what a tap does; for a sent request a tap does nothing.
            addBtn.setClickable(false);
        } else if (cObj.isGotRequest()) {
            btnTxt.setText("APPROVE\nREQUEST");
            addBtn.setBackgroundColor(context.getResources().getColor(R.color.green_light));
            addBtn.setClickable(false);
        } else {
            btnTxt.setText("ADD\nFRIEND");
            addBtn.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            addBtn.setClickable(true);
        }

        try {
            // The first fetchIfNeeded loads the user's fields, which is why the getString calls
            // that follow can read them without fetching.
            if (cObj.getUser().fetchIfNeeded().getString("fullName") != null &&
                    cObj.getUser().fetchIfNeeded().getString("fullName").length() > 0) {
                titleTxt.setText(cObj.getUser().getString("fullName"));
            } else {
                titleTxt.setText(cObj.getUser().getString("username").split("@")[0]);
            }

            // A ParseException from any fetch here jumps to the catch, leaving the title and image
            // as the reused cell had them.
            final ParseFile fileObject = (ParseFile) cObj.getUser().fetchIfNeeded().get("profileImage");
            // A cell reused for another user drops this download when it ends.
            aImage.setTag(fileObject);

            // ShowImage
            if (fileObject != null) {
                // The demo picture covers the wait, so the cell does not show the previous user's
                // photo while the download runs.
                aImage.setImageResource(R.drawable.male_demo);
                fileObject.getDataInBackground(new GetDataCallback() {
                    @Override
                    public void done(byte[] data, ParseException error) {
                        // An image that cannot be decoded falls back to the demo picture, and so
                        // does a failed download.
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
            } else {
                aImage.setImageResource(R.drawable.male_demo);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Adds FriendRequest
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither flag set means Add Friend. A received request with none sent means
                // Approve. Sent requests match neither branch.
                if (!cObj.isRequestSent() && !cObj.isGotRequest()) {
                    btnTxt.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    // The new record links the current user to the friend with requestStatus
                    // false, which the approve path later sets to true.
                    ParseObject parseObject = ParseObject.create(Friends.class);
                    parseObject.put("user", ParseUser.getCurrentUser());
                    parseObject.put("friend", cObj.getUser());
                    parseObject.put("requestStatus", false);
                    parseObject.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                // Runs after the fetch completes. It marks the row as sent both on
                                // the view and on cObj, so later binds keep the grey, disabled
                                // state.
                                cObj.getUser().fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                                    @Override
                                    public void done(ParseObject user, ParseException e) {
                                        btnTxt.setText("REQUEST\nSENT");
                                        addBtn.setBackgroundColor(context.getResources().getColor(R.color.grey_line));
                                        addBtn.setClickable(false);
                                        cObj.setRequestSent(true);
                                        // The rebind resets the spinner and button text from the
                                        // updated flag.
                                        notifyDataSetChanged();

                                        String pushMessage = ParseUser.getCurrentUser().getUsername().split("@")[0] +
                                                " has sent you a friend request.";

                                        try {
                                            String fullName = ParseUser.getCurrentUser().fetchIfNeeded().getString("fullName");
                                            if (fullName != null)
                                                pushMessage = fullName + " has sent you a friend request.";
                                        } catch (ParseException e1) {
                                            e1.printStackTrace();
                                        }
                                        sendPush(cObj.getUser(), pushMessage);
                                        EventBus.getDefault().post(new RefreshFriends());
                                    }
                                });
                                // Runs as soon as the fetch starts, before its callback.
                                progressBar.setVisibility(View.GONE);
                            } else {
                                Log.d("LOGTAG", "Exception. " + e.getMessage());
                            }
                        }
                    });
                } else if (!cObj.isRequestSent() && cObj.isGotRequest()) {
                    btnTxt.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    // Finds the pending record the other user created, with them as user and the
                    // current user as friend; only the first match is approved.
                    ParseQuery<Friends> query = ParseQuery.getQuery(Friends.class);
                    query.whereEqualTo("friend", ParseUser.getCurrentUser());
                    query.whereEqualTo("user", cObj.getUser());
                    query.findInBackground(new FindCallback<Friends>() {
                        @Override
                        public void done(List<Friends> objects, ParseException e) {
                            if (e == null) {
                                if (objects != null && objects.size() > 0) {
                                    objects.get(0).put("requestStatus", true);
                                    objects.get(0).saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            // Once saved, removes this cell's user from the rows,
                                            // then pushes the approval to the requester.
                                            if (e != null) {
                                                // On failure the button text returns and the error
                                                // is shown in a toast, while the row and its flags
                                                // stay unchanged.
                                                btnTxt.setVisibility(View.VISIBLE);
                                                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            // Removes the first element equal to cObj from the
                                            // adapter's own list.
                                            userList.remove(cObj);
                                            notifyDataSetChanged();

                                            String pushMessage = ParseUser.getCurrentUser().getUsername().split("@")[0] +
                                                    " has approved your friend request.";
                                            sendPush(cObj.getUser(), pushMessage);
                                            EventBus.getDefault().post(new RefreshFriends());
                                        }
                                    });
                                }
                                // Hidden once the query returns, whether or not a match was found,
                                // while the save may still be running.
                                progressBar.setVisibility(View.GONE);
                            } else {
                                Log.d("LOGTAG", "Exception, while querying the Items List from Parse database." + e.getMessage());
                            }
                        }
                    });
                }
            }
        });
        return cell;
    }

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public Object getItem(int position) {
        return userList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when rows are removed or filtered.
        return position;
    }

    /**
     * This methods replaces the users with the given filtered list.
     *
     * @param users
     */
    public void setFilter(List<SearchUserObject> users) {
        // Copies into a new list, so removals on approval do not change the caller's list; passing
        // null throws at addAll.
        userList = new ArrayList<>();
        userList.addAll(users);
        notifyDataSetChanged();
    }

    /**
     * This method triggers a push notification from server side.
     * @param user
     * @param pushMessage
     */
    private void sendPush(ParseObject user, String pushMessage) {
        // someKey carries the recipient's objectId, and data carries the message text. pushAndroid
        // is called asynchronously, and its result is only logged.
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("someKey", user.getObjectId());
        params.put("data", pushMessage);

        ParseCloud.callFunctionInBackground("pushAndroid", params, new FunctionCallback<String>() {
            public void done(String object, ParseException e) {
                if (e == null) {
                    Log.i("log-", "PUSH SENT");
                } else {
                    Log.i("log-", "PUSH ERROR");
                }
            }
        });
    }
}
