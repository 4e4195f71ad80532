/*
 * Shows one deal loaded from Parse by the id in the launching intent and lets the signed-in user
 * tap to lower its shared counter, with a waiting time between taps. Loading runs as a chain of
 * callbacks: getDealObject fetches the deal, getDealTapTime fetches every click record for it
 * ordered by tap count and picks this user's record on this device, timeDifference chooses between
 * tap button and countdown, and setViews fills the screen. Each tap plays a non-skippable video,
 * saves the lowered counter, then saveTapTime stores the user's next allowed time and tap count;
 * when the counter reaches 0 the click record with the most taps is written on the deal as winner.
 * The fields canTap, clickObject, dealObj and countDownTimer are shared by these callbacks and the
 * lifecycle methods, which cancel the countdown on pause and rebuild it on resume.
 */
package com.app.amacode;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.app.amacode.models.Deal;
import com.app.amacode.models.UsersDealsClicks;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.NonSkippableVideoCallbacks;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.parse.FindCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DealDetailViewActivity extends AppCompatActivity implements View.OnClickListener, NonSkippableVideoCallbacks {

    @Bind(R.id.deal_image)
    ImageView dealImage;

    @Bind(R.id.counter_value)
    TextView counterValue;

    @Bind(R.id.deal_description)
    TextView dealDescription;

    @Bind(R.id.progress)
    ProgressBar progress;

    @Bind(R.id.tap_btn)
    LinearLayout tapBtn;

    @Bind(R.id.timer)

    TextView timer;

    /**
     * Replaced each time timeDifference enters its waiting branch; onPause, onDestroy and
     * onBackPressed cancel it.
     */
    public CountDownTimer countDownTimer;
    @Bind(R.id.highest_taps)
    TextView highestTapText;
    @Bind(R.id.my_taps)
    TextView myTapText;
    @Bind(R.id.highest_ll)
    LinearLayout highestCountLL;
    @Bind(R.id.record_btn)
    Button recordHistoryBtn;
    @Bind(R.id.title)
    TextView title;
    /**
     * Milliseconds from the start date to the end date last given to timeDifference; a positive
     * value is the time left before the next tap.
     */
    private long diff = 0;
    /**
     * Parse objectId of the deal; the launching intent must carry extras, since onCreate reads the
     * "deal" extra without a null check.
     */
    private String dealId;
    private Deal dealObj;
    /**
     * setViews reads this flag, so timeDifference or getDealTapTime must set it before setViews
     * runs.
     */
    private boolean canTap = true;
    /**
     * The current user's click record for this deal on this device, or null until one is found or
     * first saved; saveTapTime creates it when null and updates it otherwise.
     */
    private UsersDealsClicks clickObject;
    /**
     * Value from Utilities.generateDeviceId, compared case-insensitively with click records and
     * written as winnerDeviceId.
     */
    private String deviceID = "";
    private InterstitialAd mInterstitialAd;

    private ProgressDialog progressDialog;

    /**
     * Seeded from the user's click record, raised before each deal save and lowered again if that
     * save fails.
     */
    int myTapCount = 0;


    /**
     * Builds and starts loading the interstitial that onNonSkippableVideoClosed shows after a
     * tap's video; the ad unit id comes from string resources.
     */
    private void loadInterstitialAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_full_screen));
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("97B900A97BE325D5F34C13A0A03B87B8").build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_detail_view);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must follow setContentView, because the binder finds the views in the inflated layout.
        ButterKnife.bind(this);
        tapBtn.setOnClickListener(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("loading...");

        // Initial state only; once loading finishes, timeDifference and setViews set the button,
        // spinner and timer again.
        tapBtn.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);


        dealId = getIntent().getExtras().getString("deal");
        deviceID = Utilities.generateDeviceId(this);

        // Starts the asynchronous load chain; the screen is filled only after both Parse queries
        // return.
        getDealObject();

        recordHistoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(DealDetailViewActivity.this, ProductCounterHistory.class);
                mIntent.putExtra("deal", dealId);
                startActivity(mIntent);
            }
        });

        loadInterstitialAd();
        // Registers this activity for video events so that a closed video can lead to the
        // interstitial.
        Appodeal.setNonSkippableVideoCallbacks(this);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the countdown that onPause cancelled, measuring from now to the stored tap time
        // so the remaining wait stays right; skipped while tapping is allowed or before a click
        // record exists.
        if (countDownTimer != null && !canTap && clickObject != null) {
            timeDifference(Calendar.getInstance().getTime(), clickObject.getTapTime());
        }

    }

    /**
     * Handles one tap: hides the button, lowers the counter by one and saves the deal, then
     * updates the click record and, if the counter has reached 0, settles the winner.
     */
    public void tapDecrement() {

        progress.setVisibility(View.VISIBLE);
        tapBtn.setVisibility(View.GONE);
        // The video starts here, but the counter update below runs at once and does not wait for
        // the video to end.
        Appodeal.show(this, Appodeal.NON_SKIPPABLE_VIDEO);


        System.out.println("==video shown==");
        // Changes only the local object; Parse sends it as an increment on save, so taps from
        // other users are added together and not overwritten.
        dealObj.increment("counter", -1);

        myTapCount++;
        System.out.println("==deal start==" + myTapCount);
        myTapText.setText(myTapCount + "");


        // The deal is saved first and the click record only after success, so a failed save leaves
        // the user's record unchanged.
        dealObj.saveInBackground(new SaveCallback() {
            @Override
            public void done(com.parse.ParseException e) {
                if (e == null) {
                    counterValue.setText(dealObj.getCounter() + "");
                    // Counter reached zero: the user with the most taps wins the deal (this tap saved first)
                    saveTapTime(new SaveCallback() {
                        @Override
                        public void done(com.parse.ParseException e) {
                    // The winner is settled only when the saved counter is exactly 0.
                    if (dealObj.getCounter() == 0) {
                        ParseQuery<UsersDealsClicks> query = ParseQuery.getQuery(UsersDealsClicks.class);
                        query.whereEqualTo("DealId", dealObj);
                        // Descending order puts the record with the most taps at index 0, and that
                        // record decides the winner.
                        query.addDescendingOrder("noOfTaps");
                        query.findInBackground(new FindCallback<UsersDealsClicks>() {
                            @Override
                            public void done(List<UsersDealsClicks> objects, com.parse.ParseException e) {
                                if (e == null) {
                                    if (objects != null && objects.size() > 0) {

                                        highestCountLL.setVisibility(View.VISIBLE);
                                        highestTapText.setText(objects.get(0).getNoOfTaps() + "");
                                        recordHistoryBtn.setVisibility(View.VISIBLE);

                                        // Only Parse user ids are compared here; if the top record
                                        // is the current user's, this device is written as winner
                                        // device.
                                        if (objects.get(0).getUserId().getObjectId().equalsIgnoreCase(ParseUser.getCurrentUser().getObjectId())) {
                                            dealObj.put("winnerUserId", ParseUser.getCurrentUser());
                                            dealObj.put("winnerDeviceId", deviceID);
                                            dealObj.saveInBackground(new SaveCallback() {
                                                @Override
                                                public void done(com.parse.ParseException e) {

                                                    progress.setVisibility(View.GONE);
                                                    tapBtn.setVisibility(View.GONE);
                                                    counterValue.setText("You have won this product.\nYou will get email from us to get this product.");
                                                    counterValue.setTextSize(16);
                                                    counterValue.setTextColor(getResources().getColor(R.color.red));

                                                }
                                            });
                                        } else {
                                            // Otherwise the top record's own user and device
                                            // become the winner fields.
                                            dealObj.put("winnerUserId", objects.get(0).getUserId());
                                            dealObj.put("winnerDeviceId", objects.get(0).getDeviceId());

                                            dealObj.saveInBackground(new SaveCallback() {
                                                @Override
                                                public void done(com.parse.ParseException e) {
                                                    progress.setVisibility(View.GONE);
                                                    tapBtn.setVisibility(View.GONE);
                                                    counterValue.setText("Someone has won this. Try others.");
                                                    counterValue.setTextSize(16);
                                                    counterValue.setTextColor(getResources().getColor(R.color.red));

                                                }
                                            });
                                        }
                                    }
                                }


                            }
                        });
                    }
                        }
                    });
                } else {
                    System.out.println("==deal error==" + e.getMessage());
                    Toast.makeText(DealDetailViewActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    // Drops the unsaved -1 on counter so the local deal matches the server again,
                    // and the local tap count is lowered to match.
                    dealObj.revert("counter");
                    myTapText.setText(--myTapCount + "");
                    progress.setVisibility(View.GONE);
                    tapBtn.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Stores the user's next allowed tap time and tap count, creating the click record on the
     * first tap, then passes the save result to afterSave. Example: with a deal's minutes of 30, a
     * tap at 10:00 stores 10:30 and the countdown starts at 00:30:00; with minutes 0 it stores
     * 11:00.
     */
    private void saveTapTime(final SaveCallback afterSave) {
        Calendar cal = Calendar.getInstance();

        // Next allowed tap time: deal's minutes, or one hour by default
        int min = dealObj.getMinutes();
        if (min != 0)
            cal.add(Calendar.MINUTE, min);
        else
            cal.add(Calendar.HOUR_OF_DAY, 1);
        if (clickObject == null) {
            // First tap: a new record linked to the user, device and deal; increment on the unset
            // noOfTaps starts it at 1.
            final ParseObject parseObject = ParseObject.create(UsersDealsClicks.class);
            parseObject.put("UserId", ParseUser.getCurrentUser());
            parseObject.put("DeviceId", deviceID);
            parseObject.put("DealId", dealObj);
            parseObject.put("TapTime", cal.getTime());
            parseObject.increment("noOfTaps");
            parseObject.saveInBackground(new SaveCallback() {
                @Override
                public void done(com.parse.ParseException e) {
                    if (e == null) {
                        // Kept only after a successful save, so after a failed first save the next
                        // tap creates a new record.
                        clickObject = (UsersDealsClicks) parseObject;
                    }
                    afterSave.done(e);
                }
            });
        } else {
            // Later taps move TapTime forward and add 1 to noOfTaps in the same save.
            clickObject.put("TapTime", cal.getTime());
            clickObject.increment("noOfTaps");
            clickObject.saveInBackground(new SaveCallback() {
                @Override
                public void done(com.parse.ParseException e) {
                    afterSave.done(e);
                }
            });
        }


        Calendar calNow = Calendar.getInstance();
        Date now = calNow.getTime();
        Date tapped = cal.getTime();

        // Starts the new countdown at once, without waiting for the background save above.
        timeDifference(now, tapped);


    }

    /**
     * Opens the deal's link in another app; does nothing until the deal has loaded.
     */
    public void viewProduct() {
        if (dealObj != null) {
            startWebView(dealObj.getDealLink());
        }
    }

    private void startWebView(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }


    /**
     * First loading step: shows the blocking dialog, fetches the deal by objectId and moves on to
     * getDealTapTime; each path that ends here dismisses the dialog, and with no network only a
     * toast is shown.
     */
    private void getDealObject() {
        if (Utilities.isNetworkAvailable(this)) {
            progressDialog.show();
            ParseQuery<Deal> query = ParseQuery.getQuery(Deal.class);
            query.whereEqualTo("objectId", dealId);
            query.findInBackground(new FindCallback<Deal>() {
                @Override
                public void done(List<Deal> list, com.parse.ParseException e) {
                    if (e == null) {
                        if (list != null && list.size() > 0) {
                            dealObj = list.get(0);
                            getDealTapTime();
                        } else {
                            progressDialog.dismiss();
                        }
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(DealDetailViewActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(this, "Unable to connect to internet.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Second loading step: reads all click records for the deal, most taps first, to find this
     * user's record and the top tap count, then calls setViews and dismisses the dialog opened by
     * getDealObject.
     */
    private void getDealTapTime() {
        if (Utilities.isNetworkAvailable(this)) {
            ParseQuery<UsersDealsClicks> query = ParseQuery.getQuery(UsersDealsClicks.class);
            query.whereEqualTo("DealId", dealObj);
            query.addDescendingOrder("noOfTaps");
            query.findInBackground(new FindCallback<UsersDealsClicks>() {
                @Override
                public void done(List<UsersDealsClicks> list, ParseException e) {
                    if (e == null) {

                        if (list != null && list.size() > 0) {
                            boolean isFound = false;
                            // Find this user's click record on this device
                            for (int i = 0; i < list.size(); i++) {
                                // A record matches only when both the device id and the Parse user
                                // id agree, so the same user on another device is treated as
                                // having no record.
                                if (list.get(i).getDeviceId().equalsIgnoreCase(deviceID) && list.get(i).getUserId().getObjectId().equalsIgnoreCase(ParseUser.getCurrentUser().getObjectId())) {
                                    myTapText.setText(list.get(i).getNoOfTaps() + "");
                                    myTapCount = list.get(i).getNoOfTaps();
                                    clickObject = list.get(i);
                                    Calendar cal = Calendar.getInstance();
                                    Date now = cal.getTime();
                                    Date tapped = clickObject.getTapTime();

                                    // Sets canTap and shows either the button or a countdown to
                                    // the stored tap time before setViews reads canTap.
                                    timeDifference(now, tapped);
                                    isFound = true;
                                    break;
                                }
                            }
                            // No matching record means this user has not tapped this deal on this
                            // device, so tapping is allowed at once.
                            if (!isFound) {
                                canTap = true;
                            }
                        } else {
                            canTap = true;
                        }
                        if (list != null) {
                            // Index 0 holds the highest noOfTaps because of the descending order;
                            // with no records the value is 0.
                            setViews(list.size() > 0 ? list.get(0).getNoOfTaps() : 0);
                        }
                    } else {
                        Toast.makeText(DealDetailViewActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Chooses the tap state from the gap between two dates: a counter of 0 hides the controls, a
     * past end date allows tapping, and a future one starts a one-second countdown over the
     * remaining milliseconds. The rest of the method only splits the gap into days, hours, minutes
     * and seconds for the log.
     */
    public void timeDifference(Date startDate, Date endDate) {
        // milliseconds
        long different = endDate.getTime() - startDate.getTime();
        diff = different;

        System.out.println("==startDate : " + startDate);
        System.out.println("==endDate : " + endDate);
        System.out.println("==different : " + different);
        if (dealObj.getCounter() == 0) {
            // A deal whose counter is 0 takes no more taps: neither the button nor the countdown comes back.
            canTap = false;
            timer.setVisibility(View.GONE);
            tapBtn.setVisibility(View.GONE);
        } else if (different < 0) {
            canTap = true;
            timer.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            tapBtn.setVisibility(View.VISIBLE);

        } else {
            System.out.println("==here===");
            canTap = false;
            timer.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
            tapBtn.setVisibility(View.GONE);


            // Ticks every 1000 ms for diff milliseconds; onFinish brings the tap button back.
            countDownTimer = new CountDownTimer(diff, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                    // Hours are not wrapped at 24: 3,725,000 ms gives 01:02:05 and 26 hours give
                    // 26:00:00.
                    String hms = String.format(Locale.ENGLISH, "%02d:%02d:%02d",
                            TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

                    timer.setText("Next tap in\n" + hms);

                }

                @Override
                public void onFinish() {
                    countDownTimer.cancel();
                    System.out.println("==finish==");
                    timer.setVisibility(View.GONE);
                    progress.setVisibility(View.GONE);
                    tapBtn.setVisibility(View.VISIBLE);

                    canTap = true;
                }
            };
            countDownTimer.start();

        }
        // Log-only breakdown: 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1 second; a negative
        // gap gives negative parts, since Java division truncates toward zero.
        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;

        System.out.printf(
                "===%d days, %d hours, %d minutes, %d seconds%n",
                elapsedDays,
                elapsedHours, elapsedMinutes, elapsedSeconds);
    }

    /**
     * Fills the screen from dealObj and shows either the finished state or the tap controls;
     * countSize is the highest tap count among the click records, shown only once the counter is
     * 0.
     */
    private void setViews(int countSize) {
        ParseFile fileObject = dealObj.getDealImage();

        if (fileObject != null) {
            // Downloads the image bytes in the background and decodes them to a bitmap; on error
            // the image view is left as it was.
            fileObject.getDataInBackground(new GetDataCallback() {
                @Override
                public void done(byte[] bytes, com.parse.ParseException e) {
                    if (e == null) {
                        Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                        dealImage.setImageBitmap(bmp);
                    }
                }
            });
        }
        if (dealObj.getTitle() != null) {
            title.setText(dealObj.getTitle());
        } else {
            title.setText("");
        }
        counterValue.setText(dealObj.getCounter() + "");
        dealDescription.setText(dealObj.getDealText());

        // A counter of 0 means the deal is over: the top tap count and the history button appear,
        // and if a winner was saved the result text replaces the counter.
        if (dealObj.getCounter() == 0) {
            highestCountLL.setVisibility(View.VISIBLE);
            highestTapText.setText(countSize + "");
            recordHistoryBtn.setVisibility(View.VISIBLE);
            if (dealObj.getWinnerDeviceId() != null && dealObj.getWinnerUserId() != null) {
                canTap = false;
                // Here the current user counts as winner only when both the saved device id and
                // the user id match, while tapDecrement compares only user ids.
                if (dealObj.getWinnerDeviceId().equalsIgnoreCase(deviceID) && dealObj.getWinnerUserId().getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
                    progress.setVisibility(View.GONE);
                    tapBtn.setVisibility(View.GONE);
                    timer.setVisibility(View.GONE);
                    counterValue.setText("You have won this product.\nYou will get email from us to get this product.");
                    counterValue.setTextSize(16);
                    counterValue.setTextColor(getResources().getColor(R.color.red));
                } else {
                    counterValue.setText("Someone has won this. Try others.");
                    counterValue.setTextSize(16);
                    counterValue.setTextColor(getResources().getColor(R.color.red));
                    progress.setVisibility(View.GONE);
                    tapBtn.setVisibility(View.GONE);
                    timer.setVisibility(View.GONE);
                }
            }
        } else {
            // Deal still open: canTap, set earlier by getDealTapTime or timeDifference, chooses
            // between the tap button and the countdown text.
            if (canTap) {
                progress.setVisibility(View.GONE);
                tapBtn.setVisibility(View.VISIBLE);
                timer.setVisibility(View.GONE);

            } else {
                progress.setVisibility(View.GONE);
                tapBtn.setVisibility(View.GONE);
                timer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tap_btn:

                tapDecrement();
                break;
        }
    }

    /**
     * Stops the countdown while the screen is hidden; onResume starts a new one from the stored
     * tap time.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Cancels the countdown so that its ticks stop changing the views once the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();

        }
    }

    /**
     * Cancels the countdown on back as well, after the default back handling has started finishing
     * the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (countDownTimer != null) {
            countDownTimer.cancel();

        }
    }

    /**
     * Sets up the Appodeal SDK for non-skippable video only, turns off its location permission
     * check and registers this activity for video callbacks.
     */
    private void initializeAppoDealAd() {
        String appKey = "YOUR_APPODEAL_APP_KEY";
        Appodeal.disableLocationPermissionCheck();
        Appodeal.confirm(Appodeal.NON_SKIPPABLE_VIDEO);
        Appodeal.initialize(this, appKey, Appodeal.NON_SKIPPABLE_VIDEO);
        Appodeal.setNonSkippableVideoCallbacks(this);
    }

    @Override
    public void onNonSkippableVideoLoaded() {
        System.out.println("==video loaded==");


    }

    @Override
    public void onNonSkippableVideoFailedToLoad() {

    }

    @Override
    public void onNonSkippableVideoShown() {

    }

    @Override
    public void onNonSkippableVideoFinished() {
        System.out.println("==video finished==");


    }

    @Override
    public void onNonSkippableVideoClosed(boolean isFinished) {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }

    }
}
