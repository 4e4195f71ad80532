/*
 * Binds a list of Posts to post_card rows in a RecyclerView. Each row shows social ids, a country
 * flag, and a user picture whose frame size, border and label depend on the post's package number.
 * The mode passed to the constructor decides whether each row also shows a publish status (mode 1)
 * or only the package label (mode 2). Both images load asynchronously from ParseFile downloads,
 * and each callback checks the view's tag so a reused row ignores results meant for its previous
 * post. Tapping the status of an approved post with package 0 opens PurchaseActivity, and tapping
 * the picture opens FullScreenPreview for that post's image.
 */
package com.app.amacode.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.amacode.FullScreenPreview;
import com.app.amacode.PurchaseActivity;
import com.app.amacode.R;
import com.app.amacode.models.Posts;
import com.app.amacode.utilities.Utils;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class PostsListAdapter extends RecyclerView.Adapter<PostsListAdapter.EventViewHolder> {

    /**
     * Cast from the constructor's Context. It is used for resources and colors, and as the launch
     * context of both activities.
     */
    private Activity activity;
    private List<Posts> dataList;
    /**
     * Highest position animated so far by setAnimation. Starting at -1 lets position 0 animate the
     * first time it is shown.
     */
    private int lastPosition = -1;
    /**
     * Display mode from the constructor: 1 adds the status line, and 2 hides it and shows the
     * package label. Any other value leaves both as the layout or the reused row left them.
     */
    private int dataCode = 0;
    /**
     * Adapter-wide flag, not per row. It turns true when any row with package 1 is bound, is never
     * reset, and its value at tap time is sent to PurchaseActivity.
     */
    private boolean basicPkgAvailed = false;

    /**
     * Screen width in pixels, set in the constructor. The frame sizes for packages 2 to 4 are
     * fractions of it.
     */
    int MAX_WIDTH = 0;
    int MAX_HEIGHT = 0;

    /**
     * This is the constructor of the current adapter class.
     *
     * @param activity
     * @param posts
     * @param code
     */
    public PostsListAdapter(Context activity, List<Posts> posts, int code) {
        // The Context must really be an Activity, or this cast throws ClassCastException.
        this.activity = (Activity) activity;
        // The list is kept by reference, not copied, so later changes by the caller show up at the
        // next bind.
        this.dataList = posts;
        this.dataCode = code;

        MAX_WIDTH = Utils.getScreenWidth(this.activity);
        // Height equals width, so every frame sized from these values is square; with a 1080 px
        // screen both bases are 1080.
        MAX_HEIGHT = MAX_WIDTH;
    }
    /**
     * This method replaces the data list of the adapter.
     */
    public void setDataList(List<Posts> list) {
        // Swaps the reference only; nothing here tells the RecyclerView that the items changed.
        dataList = list;
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public EventViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // attachToRoot is false, so the card gets layout params from the parent while RecyclerView
        // adds the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_card, parent, false);
        return new EventViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final EventViewHolder holder, final int position) {

        // Holders are reused for other positions, which is why each branch below sets visibility
        // and text explicitly.
        final Posts post = dataList.get(position);

        if (dataCode == 1) {
            holder.status.setVisibility(View.VISIBLE);

            if (post.getPackageNo() == 1) {
                // Sets the shared flag. It is never cleared, so one package 1 post bound anywhere
                // in the list affects every later purchase launch.
                basicPkgAvailed = true;
            }

            // Three outcomes. Approved without a package asks for a purchase in green. Approved
            // with a package shows Published in the primary color. Unapproved shows Approval
            // Pending in red with the label hidden.
            if (post.isPostApproved()) {
                if (post.getPackageNo() == 0) {
                    holder.pkgName.setVisibility(View.GONE);
                    holder.status.setText("Buy A Package\nto Publish");

                    // getColor(int, Theme) exists from API 23 (M), and older devices use the
                    // single-argument form; the same split repeats for each color below.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        holder.status.setTextColor(activity.getResources().getColor(R.color.green_light, null));
                    } else {
                        holder.status.setTextColor(activity.getResources().getColor(R.color.green_light));
                    }
                } else {
                    holder.pkgName.setVisibility(View.VISIBLE);
                    holder.status.setText("Published");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        holder.status.setTextColor(activity.getResources().getColor(R.color.colorPrimary, null));
                    } else {
                        holder.status.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                    }
                }
            } else {
                holder.status.setText("Approval Pending");
                holder.pkgName.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.status.setTextColor(activity.getResources().getColor(R.color.red, null));
                } else {
                    holder.status.setTextColor(activity.getResources().getColor(R.color.red));
                }
            }

        } else if (dataCode == 2) {
            holder.pkgName.setVisibility(View.VISIBLE);
            holder.status.setVisibility(View.GONE);
        }

        // The listener is set on every bind, replacing the one from the holder's previous post,
        // and it reads the post captured for this bind.
        holder.status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the approved package 0 case, the one labelled Buy A Package, leads
                // anywhere; other taps do nothing. The flag is read at tap time, so it reflects
                // every row bound until then.
                if (post.isPostApproved() && post.getPackageNo() == 0) {
                    Intent i = new Intent(activity, PurchaseActivity.class);
                    i.putExtra("basic_availed", basicPkgAvailed);
                    i.putExtra("objectId", post.getObjectId());
                    activity.startActivity(i);
                }
            }
        });

        // A null id and an empty id both hide the line instead of showing a bare label.
        if (post.getSnapchatId() != null && post.getSnapchatId().length() > 0) {
            holder.snapchatId.setText("Snapchat Id: " + post.getSnapchatId());
            holder.snapchatId.setVisibility(View.VISIBLE);
        } else {
            holder.snapchatId.setVisibility(View.GONE);
        }

        if (post.getInstagramId() != null && post.getInstagramId().length() > 0) {
            holder.instaId.setVisibility(View.VISIBLE);
            holder.instaId.setText("Instagram Id: " + post.getInstagramId());
        } else {
            holder.instaId.setVisibility(View.GONE);
        }

        //CountryFlag
        final ParseFile cFile = post.getCountryImage();
        // A holder rebound to another post drops the downloads it started for this one.
        holder.countryPc.setTag(cFile);
        if (cFile != null) {
            // The download runs in the background, and done is called later, possibly after the
            // holder has been rebound.
            cFile.getDataInBackground(new GetDataCallback() {
                public void done(byte[] data, ParseException e) {
                    if (holder.countryPc.getTag() != cFile) {
                        return;
                    }
                    // The flag becomes visible only once a result arrives, and it is hidden again
                    // if the download failed.
                    holder.countryPc.setVisibility(View.VISIBLE);
                    if (e == null) {
                        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                        holder.countryPc.setImageBitmap(bmp);
                    } else {
                        holder.countryPc.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            holder.countryPc.setVisibility(View.GONE);
        }

        // UserPic
        final ParseFile uFile = post.getUserPicture();
        // Same reference check as the flag: a later bind replaces this tag, and the callback below
        // then returns early.
        holder.userPic.setTag(uFile);
        if (uFile != null) {
            uFile.getDataInBackground(new GetDataCallback() {
                public void done(byte[] data, ParseException e) {
                    if (holder.userPic.getTag() != uFile) {
                        return;
                    }
                    if (e == null) {
                        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                        holder.userPic.setImageBitmap(bmp);
                        // The package number picks the frame. Packages 0 and 1 use the dp_normal
                        // size with a transparent ring, and 1 adds a Normal User label. Packages 2
                        // to 4 scale with the screen width: with MAX_WIDTH 1080, package 2 gives
                        // 1080 / 3 = 360, package 3 gives 1080 / 2 = 540, and package 4 gives 1080
                        // / 1.3 = 830.77, cast down to 830 pixels. Other numbers leave the frame
                        // as it was.
                        if (post.getPackageNo() == 0) {
                            holder.pkgName.setText("");
                            holder.userPic.requestLayout();
                            // The existing params object is edited in place rather than replaced
                            // with a new one.
                            holder.userPicRL.getLayoutParams().width = (int) activity.getResources().getDimension(R.dimen.dp_normal);
                            holder.userPicRL.getLayoutParams().height = (int) activity.getResources().getDimension(R.dimen.dp_normal);
                            holder.userPicRL.setBackgroundResource(R.drawable.hollow_transparent);
                        } else if (post.getPackageNo() == 1) {
                            holder.userPic.requestLayout();
                            holder.userPicRL.getLayoutParams().width = (int) activity.getResources().getDimension(R.dimen.dp_normal);
                            holder.userPicRL.getLayoutParams().height = (int) activity.getResources().getDimension(R.dimen.dp_normal);
                            holder.userPicRL.setBackgroundResource(R.drawable.hollow_transparent);
                            holder.pkgName.setText("Normal User");

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                holder.pkgName.setTextColor(activity.getResources().getColor(R.color.white, null));
                            } else {
                                holder.pkgName.setTextColor(activity.getResources().getColor(R.color.white));
                            }
                        } else if (post.getPackageNo() == 2) {
                            holder.userPic.requestLayout();
                            holder.userPicRL.getLayoutParams().width = MAX_WIDTH / 3;
                            holder.userPicRL.getLayoutParams().height = MAX_HEIGHT / 3;
                            holder.userPicRL.setBackgroundResource(R.drawable.hollo_silver);
                            holder.pkgName.setText("Silver User");

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                holder.pkgName.setTextColor(activity.getResources().getColor(R.color.silver, null));
                            } else {
                                holder.pkgName.setTextColor(activity.getResources().getColor(R.color.silver));
                            }
                        } else if (post.getPackageNo() == 3) {
                            holder.userPic.requestLayout();
                            holder.userPicRL.getLayoutParams().width = MAX_WIDTH / 2;
                            holder.userPicRL.getLayoutParams().height = MAX_HEIGHT / 2;
                            holder.userPicRL.setBackgroundResource(R.drawable.hollo_gold);
                            holder.pkgName.setText("Gold User");

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                holder.pkgName.setTextColor(activity.getResources().getColor(R.color.gold, null));
                            } else {
                                holder.pkgName.setTextColor(activity.getResources().getColor(R.color.gold));
                            }
                        } else if (post.getPackageNo() == 4) {
                            holder.userPic.requestLayout();
                            holder.userPicRL.getLayoutParams().width = (int) (MAX_WIDTH / 1.3);
                            holder.userPicRL.getLayoutParams().height = (int) (MAX_HEIGHT / 1.3);
                            holder.userPicRL.setBackgroundResource(R.drawable.hollo_vip);
                            holder.pkgName.setText("VIP User");

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                holder.pkgName.setTextColor(activity.getResources().getColor(R.color.colorPrimary, null));
                            } else {
                                holder.pkgName.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                            }
                        }
                    } else {
                        // A failed download shows the placeholder; the frame and label are not
                        // touched on this path.
                        holder.userPic.setImageResource(R.drawable.placeholder);
                    }
                }
            });
        } else {
            holder.userPic.setImageResource(R.drawable.placeholder);
            // No picture: the plain frame and no label, as a new row has.
            holder.pkgName.setText("");
            holder.userPicRL.getLayoutParams().width = (int) activity.getResources().getDimension(R.dimen.dp_normal);
            holder.userPicRL.getLayoutParams().height = (int) activity.getResources().getDimension(R.dimen.dp_normal);
            holder.userPicRL.setBackgroundResource(R.drawable.hollow_transparent);
        }

        holder.userPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, FullScreenPreview.class);
                // Hands the file over through a static field on FullScreenPreview, set before
                // startActivity. It is null when the post has no picture.
                FullScreenPreview.imageFile = post.getUserPicture();
                activity.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before any data arrives.
        return dataList != null ? dataList.size() : 0;
    }

    /**
     * This is the view holder class for the current adapter.
     */
    public static class EventViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout root;
        /**
         * Frame around the user picture; its width, height and background show the package.
         */
        RelativeLayout userPicRL;
        CircleImageView countryPc;
        CircleImageView userPic;
        TextView snapchatId;
        TextView instaId;
        TextView status;
        TextView pkgName;

        /**
         * Looks up every child view once per inflated card, so binds reuse the references instead
         * of searching the view tree again.
         */
        EventViewHolder(final View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            userPicRL = itemView.findViewById(R.id.user_pic_rl);
            countryPc = itemView.findViewById(R.id.country_pic);
            userPic = itemView.findViewById(R.id.user_pic);
            snapchatId = itemView.findViewById(R.id.snapchat_id);
            instaId = itemView.findViewById(R.id.insta_id);
            status = itemView.findViewById(R.id.post_status);
            pkgName = itemView.findViewById(R.id.pkg_name);
        }
    }

    /**
     * This methods displays animation on the given view.
     *
     * @param viewToAnimate
     * @param position
     */
    private void setAnimation(View viewToAnimate, int position) {

        // Only moving further down animates. A position at or above the last one is just recorded,
        // so rows scrolled back into view appear without the slide.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.abc_slide_in_bottom);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        } else {
            lastPosition = position;
        }
    }
}
