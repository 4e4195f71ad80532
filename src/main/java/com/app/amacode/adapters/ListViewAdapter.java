/*
 * Binds post records to post_card rows in a list and handles the like toggle, purchase prompt and
 * picture preview for each row. The mode given at construction picks what a row shows: mode 1
 * shows each post's approval and publish status, mode 2 shows a like button and count. Pictures
 * are fetched from Parse files in the background, and tags on the image views make late callbacks
 * skip rows that were reused for another post. Like changes are saved to a PostLikes object
 * attached to the post, after which a RefreshPosts event is posted and the list redrawn, and the
 * post owner is sent a push through a cloud function. A banner ad is shown or hidden each time a
 * row is bound.
 */
package com.app.amacode.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.amacode.FullScreenPreview;
import com.app.amacode.PurchaseActivity;
import com.app.amacode.R;
import com.app.amacode.events.RefreshPosts;
import com.app.amacode.models.PostLikes;
import com.app.amacode.models.Posts;
import com.app.amacode.utilities.Utils;
import com.appodeal.ads.Appodeal;
import com.parse.FunctionCallback;
import com.parse.GetDataCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ListViewAdapter extends ArrayAdapter<Posts> {

    /**
     * Screen width in pixels from Utils.getScreenWidth; MAX_HEIGHT gets the same value, so the
     * picture frames sized from them stay square.
     */
    int MAX_WIDTH = 0;
    int MAX_HEIGHT = 0;
    private List<Posts> dataList;
    private Activity activity;
    private int lastPosition = -1;
    /**
     * Row mode chosen by the caller: 1 for status rows, 2 for like rows. Any other value enters
     * neither branch in getView, so the status and like views keep whatever visibility the layout
     * or a reused row left.
     */
    private int dataCode = 0;

    /**
     * Becomes true once any bound row has package 1 and never resets for this adapter, so its
     * value depends on which rows have been drawn so far. It is passed to PurchaseActivity as
     * basic_availed.
     */
    private boolean basicPkgAvailed = false;

    /**
     * The context must be an Activity, since it is cast and later used to start activities and
     * read resources; any other context throws ClassCastException here. The banner SDK is set up
     * again on each construction.
     */
    public ListViewAdapter(Context context, int textViewResourceId,
                           List<Posts> objects,int code) {
        super(context, textViewResourceId, objects);
        this.activity = (Activity) context;
        this.dataList = objects;
        this.dataCode=code;

        MAX_WIDTH = Utils.getScreenWidth(activity);
        MAX_HEIGHT = MAX_WIDTH;

        initBannerSdk();
    }

    /**
     * Points the SDK at the R.id.appodealBannerView view, initializes it for banner ads and starts
     * caching one, so the show calls in getView have an ad to display.
     */
    public void initBannerSdk(){

        String APP_KEY = "YOUR_APPODEAL_APP_KEY";
        Appodeal.setBannerViewId(R.id.appodealBannerView);
        Appodeal.initialize(activity, APP_KEY, Appodeal.BANNER);
        Appodeal.cache(activity, Appodeal.BANNER);
        Appodeal.setTesting(false);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every view state below has to be set again for each post; a branch
        // that skips a view leaves the previous post's state on it.
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.post_card, null);
        }
        final Posts p = getItem(position);
        if (p != null) {

            // Banner is shown on every fifth post
            if(position>0&&position%5==0){
                // Positions 5, 10, 15 and so on show the banner; position 0 and all others hide
                // it. Each bind calls show or hide, so the banner state follows the row bound most
                // recently.
                Appodeal.show(activity, Appodeal.BANNER_VIEW);
            }else {
                Appodeal.hide(activity, Appodeal.BANNER_VIEW);
            }

            RelativeLayout layout = v.findViewById(R.id.root);
            final RelativeLayout userPicRL = v.findViewById(R.id.user_pic_rl);
            final CircleImageView countryPc = v.findViewById(R.id.country_pic);
            final CircleImageView userPic = v.findViewById(R.id.user_pic);
            final TextView snapchatId = v.findViewById(R.id.snapchat_id);
            final TextView instaId = v.findViewById(R.id.insta_id);
            final TextView status=v.findViewById(R.id.post_status);
            final TextView pkgName=v.findViewById(R.id.pkg_name);
            final LinearLayout likeBtn=v.findViewById(R.id.like_btn);
            final ImageView likeIcon=v.findViewById(R.id.like_icon);
            final TextView likeCount=v.findViewById(R.id.like_count);

            // Mode 1: status text replaces the like button. Approved posts with package 0 prompt a
            // purchase (the tap is handled below), approved posts with a package read Published
            // and show the package label, and unapproved posts read Approval Pending.
            if(dataCode==1) {
                likeBtn.setVisibility(View.GONE);
                status.setVisibility(View.VISIBLE);
                if (p.getPackageNo() == 1) {
                    basicPkgAvailed = true;
                }
                if (p.isPostApproved()) {
                    if (p.getPackageNo() == 0) {
                        pkgName.setVisibility(View.GONE);
                        status.setText("Buy A Package\nto Publish");
                        // getColor with a theme argument exists from API 23 (M); older devices use
                        // the one-argument form. The same split repeats for every color set in
                        // this method.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            status.setTextColor(activity.getResources().getColor(R.color.green_light, null));
                        } else {
                            status.setTextColor(activity.getResources().getColor(R.color.green_light));
                        }
                    }else{
                        pkgName.setVisibility(View.VISIBLE);
                        status.setText("Published");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            status.setTextColor(activity.getResources().getColor(R.color.colorPrimary, null));
                        } else {
                            status.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                        }
                    }
                } else {
                    status.setText("Approval Pending");
                    pkgName.setVisibility(View.GONE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        status.setTextColor(activity.getResources().getColor(R.color.red, null));
                    } else {
                        status.setTextColor(activity.getResources().getColor(R.color.red));
                    }
                }
            }else if(dataCode==2){
                // Mode 2: the like button and package label are shown and the status text hidden.
                likeBtn.setVisibility(View.VISIBLE);
                pkgName.setVisibility(View.VISIBLE);
                status.setVisibility(View.GONE);
                // A post with no likes object shows the empty icon and a blank count.
                if(p.getPostLikes()!=null){

                    List<String> likesList=p.getPostLikes().getList("likeByUsers");
                    // The filled icon shows only when the list exists and holds the current user's
                    // objectId; a logged-in user is assumed here.
                    if(likesList !=null && p.getPostLikes().getList("likeByUsers").contains(ParseUser.getCurrentUser().getObjectId())){
                        likeIcon.setImageResource(R.drawable.like);
                    }else{
                        likeIcon.setImageResource(R.drawable.no_like);
                    }
                    // A count of zero or less shows as blank rather than 0.
                    if(p.getPostLikes().getInt("noOfLikes")>0){
                        likeCount.setText(""+p.getPostLikes().getInt("noOfLikes"));
                    }else{
                        likeCount.setText("");
                    }
                }else{
                    likeIcon.setImageResource(R.drawable.no_like);
                    likeCount.setText("");
                }
            }

            // Attached in every mode, though in mode 1 the button is hidden. Each tap toggles the
            // current user's like; the icon and count change at once while the save runs in the
            // background.
            likeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Default push text uses the part of the username before the first '@'; it is
                    // replaced by the fullName field when the user record has one. fetchIfNeeded
                    // may load the user from the server; a failure is printed and the default text
                    // kept.
                    String pushMessage=ParseUser.getCurrentUser().getUsername().split("@")[0]+" likes your photo.";
                    try {
                        String fullName=ParseUser.getCurrentUser().fetchIfNeeded().getString("fullName");
                        if(fullName!=null)
                            pushMessage=fullName+" likes your photo.";
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // First like on this post: a new PostLikes object gets the current user's id
                    // in likeByUsers, noOfLikes incremented (to 1 on a new object), and postId
                    // pointing back to the post.
                    if(p.getPostLikes()==null) {

                        final ParseObject parseObject=ParseObject.create(PostLikes.class);
                        if(ParseUser.getCurrentUser()!=null) {
                            parseObject.add("likeByUsers", ParseUser.getCurrentUser().getObjectId());
                        }
                        parseObject.increment("noOfLikes");
                        parseObject.put("postId",p);
                        // Attached to the post at once, so a second tap before the save ends
                        // changes this object instead of creating another.
                        p.setPostLikes((PostLikes)parseObject);
                        // Failures of either save are only printed; the icon and count set below
                        // stay as shown, and the object stays attached to the post.
                        parseObject.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if(e==null){
                                    // After the first save succeeds the object is saved a second
                                    // time. Only that second success posts RefreshPosts and redraws
                                    // the list.
                                    System.out.println("==ssss==");
                                    p.getPostLikes().saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            if(e==null) {
                                                System.out.println("==like saved==");
                                                EventBus.getDefault().post(new RefreshPosts());
                                                notifyDataSetChanged();
                                            }else{
                                                System.out.println("==like not saved=="+e.getMessage());
                                            }
                                        }
                                    });

                                }else{
                                    System.out.println("==ssss=="+e.getMessage());
                                }
                            }
                        });
                        // Set before the save finishes. The count is 1 because this branch runs
                        // only when the post had no likes object.
                        likeIcon.setImageResource(R.drawable.like);
                        int newCount=1;
                        likeCount.setText(""+newCount);
                        // The push goes to the post's owner only when the post has a user.
                        if(p.getUser()!=null){
                            sendPush(p.getUser().getObjectId(),pushMessage);
                        }

                    }else {

                        // The current user already liked the post: their id is removed from the
                        // stored list, and the list is written back under the same key so the
                        // change goes with the save.
                        if (p.getPostLikes().getList("likeByUsers").contains(ParseUser.getCurrentUser().getObjectId())) {
                            p.getPostLikes().getList("likeByUsers").remove(ParseUser.getCurrentUser().getObjectId());
                            p.getPostLikes().put("likeByUsers",p.getPostLikes().getList("likeByUsers"));
                            // The count and icon change only when noOfLikes is above zero; with a
                            // count of zero the id is still removed but the icon stays as it was.
                            // Example: 3 likes becomes 2 and shows 2; 1 becomes 0 and shows a
                            // blank count.
                            if (p.getPostLikes().getInt("noOfLikes") > 0) {
                                int newCount = p.getPostLikes().getInt("noOfLikes") - 1;
                                p.getPostLikes().put("noOfLikes", newCount);
                                likeIcon.setImageResource(R.drawable.no_like);
                                if (newCount > 0) {
                                    likeCount.setText("" + newCount);
                                } else {
                                    likeCount.setText("");
                                }
                            }


                        } else {
                            // Not yet liked by this user: the id is appended, the count
                            // incremented and the owner notified. Example: 2 likes becomes 3 and
                            // the count shows 3.
                            p.getPostLikes().getList("likeByUsers").add(ParseUser.getCurrentUser().getObjectId());
                            p.getPostLikes().put("likeByUsers",p.getPostLikes().getList("likeByUsers"));
                            p.getPostLikes().increment("noOfLikes");
                            likeIcon.setImageResource(R.drawable.like);
                            int newCount=p.getPostLikes().getInt("noOfLikes");
                            likeCount.setText("" + newCount);
                            if(p.getUser()!=null){
                                sendPush(p.getUser().getObjectId(),pushMessage);
                            }

                        }
                        // Both the unlike and like paths save through this one call; on success
                        // RefreshPosts is posted on the default EventBus and the rows redrawn, on
                        // failure the message is only printed.
                        p.getPostLikes().saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if(e==null) {
                                    System.out.println("==like saved==");
                                    EventBus.getDefault().post(new RefreshPosts());
                                    notifyDataSetChanged();
                                }else{
                                    System.out.println("==like not saved=="+e.getMessage());
                                }
                            }
                        });


                    }




                }
            });

            // Only an approved post with package 0 reacts to a tap, matching the Buy A Package
            // label; it opens PurchaseActivity with the basic_availed flag and the post's
            // objectId. In mode 2 the status view is gone, so it cannot be tapped.
            status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(p.isPostApproved()){
                        if(p.getPackageNo()==0) {
                            Intent i = new Intent(activity, PurchaseActivity.class);
                            i.putExtra("basic_availed",basicPkgAvailed);
                            i.putExtra("objectId",p.getObjectId());
                            activity.startActivity(i);
                        }
                    }
                }
            });


            // Each social id is shown only when present and non-empty; otherwise its line is
            // removed from the layout.
            if (p.getSnapchatId() != null && p.getSnapchatId().length() > 0) {
                snapchatId.setText("Snapchat Id: " + p.getSnapchatId());
                snapchatId.setVisibility(View.VISIBLE);
            } else {
                snapchatId.setVisibility(View.GONE);
            }
            if (p.getInstagramId() != null && p.getInstagramId().length() > 0) {
                instaId.setVisibility(View.VISIBLE);
                instaId.setText("Instagram Id: " + p.getInstagramId());
            } else {
                instaId.setVisibility(View.GONE);
            }

            final ParseFile cFile = p.getCountryImage();
            // A row reused for another post drops the downloads it started for this one.
            countryPc.setTag(cFile);
            if (cFile != null) {
                cFile.getDataInBackground(new GetDataCallback() {
                    @Override
                    public void done(byte[] bytes, ParseException e) {
                        if (countryPc.getTag() != cFile) {
                            return;
                        }
                        // On success the flag is made visible and the downloaded bytes decoded
                        // into a bitmap; on error it is hidden.
                        countryPc.setVisibility(View.VISIBLE);
                        if (e == null) {
                            Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            countryPc.setImageBitmap(bmp);
                        } else {
                            countryPc.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                // A post without a country image hides the flag.
                countryPc.setVisibility(View.GONE);
            }


            final ParseFile uFile = p.getUserPicture();
            // Same reuse guard as the flag: the row remembers by reference which file it is
            // waiting for, and a callback for any other file returns early.
            userPic.setTag(uFile);
            if (uFile != null) {

               uFile.getDataInBackground(new GetDataCallback() {
                   @Override
                   public void done(byte[] data, ParseException e) {
                       if (userPic.getTag() != uFile) {
                           return;
                       }
                       // The package frame and label are applied only after the picture downloads;
                       // on error only the placeholder is set, and the frame and label keep their
                       // previous state.
                       if(e == null){
                           Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                           userPic.setImageBitmap(bmp);

                           // Picture frame size and label depend on the purchased package
                           if(p.getPackageNo()==0)
                           {
                               // Sizes traced for a 1080-pixel-wide screen: packages 0 and 1 use
                               // the dp_normal dimension, 2 (silver) 360 by 360, 3 (gold) 540 by
                               // 540, 4 (VIP) 1080/1.3 cast to 830 by 830. Any other package
                               // number leaves the frame and label from the row's previous post.
                               pkgName.setText("");
                               userPic.requestLayout();
                               userPicRL.getLayoutParams().width = (int)activity.getResources().getDimension(R.dimen.dp_normal);
                               userPicRL.getLayoutParams().height = (int)activity.getResources().getDimension(R.dimen.dp_normal);
                               userPicRL.setBackgroundResource(R.drawable.hollow_transparent);
                           }else if(p.getPackageNo()==1)
                           {
                               userPic.requestLayout();
                               userPicRL.getLayoutParams().width = (int)activity.getResources().getDimension(R.dimen.dp_normal);
                               userPicRL.getLayoutParams().height = (int)activity.getResources().getDimension(R.dimen.dp_normal);
                               userPicRL.setBackgroundResource(R.drawable.hollow_transparent);
                               pkgName.setText("Normal User");
                               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                   pkgName.setTextColor(activity.getResources().getColor(R.color.white, null));
                               } else {
                                   pkgName.setTextColor(activity.getResources().getColor(R.color.white));
                               }
                           }else if(p.getPackageNo()==2)
                           {
                               userPic.requestLayout();
                               userPicRL.getLayoutParams().width = MAX_WIDTH/3;
                               userPicRL.getLayoutParams().height = MAX_HEIGHT/3;
                               userPicRL.setBackgroundResource(R.drawable.hollo_silver);
                               pkgName.setText("Silver User");
                               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                   pkgName.setTextColor(activity.getResources().getColor(R.color.silver, null));
                               } else {
                                   pkgName.setTextColor(activity.getResources().getColor(R.color.silver));
                               }
                           }else if(p.getPackageNo()==3)
                           {
                               userPic.requestLayout();
                               userPicRL.getLayoutParams().width = MAX_WIDTH/2;
                               userPicRL.getLayoutParams().height = MAX_HEIGHT/2;
                               userPicRL.setBackgroundResource(R.drawable.hollo_gold);
                               pkgName.setText("Gold User");
                               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                   pkgName.setTextColor(activity.getResources().getColor(R.color.gold, null));
                               } else {
                                   pkgName.setTextColor(activity.getResources().getColor(R.color.gold));
                               }
                           }else if(p.getPackageNo()==4)
                           {
                               userPic.requestLayout();
                               // Dividing by 1.3 gives about 77 percent of the screen width; the
                               // int cast drops the fraction.
                               userPicRL.getLayoutParams().width = (int)(MAX_WIDTH/1.3);
                               userPicRL.getLayoutParams().height = (int)(MAX_HEIGHT/1.3);
                               userPicRL.setBackgroundResource(R.drawable.hollo_vip);
                               pkgName.setText("VIP User");
                               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                   pkgName.setTextColor(activity.getResources().getColor(R.color.colorPrimary, null));
                               } else {
                                   pkgName.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                               }
                           }

                       }else{
                           userPic.setImageResource(R.drawable.placeholder);
                       }
                   }
               });
            }else{
                // Set at once, since there is nothing to download.
                userPic.setImageResource(R.drawable.placeholder);
                // No picture: the plain frame and no label, as a new row has.
                pkgName.setText("");
                userPicRL.getLayoutParams().width = (int)activity.getResources().getDimension(R.dimen.dp_normal);
                userPicRL.getLayoutParams().height = (int)activity.getResources().getDimension(R.dimen.dp_normal);
                userPicRL.setBackgroundResource(R.drawable.hollow_transparent);
            }

            // The picture file goes to FullScreenPreview through its static imageFile field before
            // the activity starts, not through the Intent; it is null when the post has no
            // picture.
            userPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i=new Intent(activity,FullScreenPreview.class);
                    FullScreenPreview.imageFile=p.getUserPicture();
                    activity.startActivity(i);
                }
            });
        }
        return v;
    }

    /**
     * getCount and getItem read dataList rather than the list given to the superclass, so
     * replacing it here changes what the rows show; the redraw call makes the list view pick it
     * up.
     */
    public void setDataList(List<Posts> list) {
        dataList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Posts getItem(int position) {
        return dataList.get(position);
    }

    /**
     * Asks the pushAndroid cloud function to notify userId, with the recipient id under the key
     * someKey and the text under data. The result is only logged, an error is not retried, and the
     * like save does not wait for it.
     */
    private void sendPush(String userId, String pushMessage){

        HashMap<String, Object> params = new HashMap<>();
        params.put("someKey", userId);
        params.put("data", pushMessage);
        ParseCloud.callFunctionInBackground("pushAndroid", params, new FunctionCallback<String>() {
            @Override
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
