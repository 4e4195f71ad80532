/*
 * Runs a weekly tap-to-score screen backed by Parse. Each tap on the heart adds points to this
 * device's record for the current week, and a top-five leaderboard shows names, pictures and, late
 * in the week, scores. Every resume starts a chain of background calls: getServerDate, then
 * getCurrentWeek, which starts both getOrAddCurrentUserInfo and fetchAllUsersInfo. deviceID,
 * serverDate and currentWeekDate must be set before the later steps read them. A daily tapping
 * window lives in shared preferences as timerStarted, timerStoppedd and timerConsumed, and
 * UpdateTimer events on EventBus drive the countdown text.
 */
package com.app.amacode;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.app.amacode.dialogs.WinnerPricesDialog;
import com.app.amacode.events.UpdateTimer;
import com.app.amacode.models.UsersPointsVIPCode;
import com.app.amacode.models.VIPCodeWeeklyWinner;
import com.app.amacode.models.WeeklyPrices;
import com.app.amacode.utilities.SharedPrefers;
import com.app.amacode.utilities.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetDataCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Handles clicks on its own views and the OK button of WinnerPricesDialog. Most fields below are
 * filled by asynchronous Parse callbacks and read by later steps of the load chain.
 */
public class VIPCodeActivity extends AppCompatActivity implements View.OnClickListener, WinnerPricesDialog.MessageDialogClickListener {

    private LinearLayout muxBtn, lifeBtn;
    private TextView muxTV, minutesTV, timerTV;
    private TextSwitcher pointsTV;
    private ImageView heart;
    private TextView user1Name, user2Name, user3Name, user4Name, user5Name;
    private TextView myRankTV, ranksTV, historyBtn;
    private CircleImageView user1Pic, user2Pic, user3Pic, user4Pic, user5Pic;

    private AdView mAdView;

    /**
     * Offset of the next leaderboard page. fetchAllUsersInfo resets it to 0, and getAllObjects
     * raises it by 1000 for each full page.
     */
    private int skip = 0;
    /**
     * This week's records that have a user, sorted from highest to lowest points, so index i means
     * rank i + 1. Each fetch makes a new list, and that new identity is how callbacks from an
     * older fetch are detected.
     */
    private List<UsersPointsVIPCode> allUsersInfo;
    /**
     * Week key from the row flagged isCurrentWeek. It filters the leaderboard queries and decides
     * whether the device's record belongs to this week or must be rolled over.
     */
    private Date currentWeekDate;
    private ProgressBar mainProgress, winnerProgress, toppersProgress;
    private RelativeLayout rankRL;

    private TextView firstTV, secondTV, thirdTV, forthTV, fifthTV;

    /**
     * Prize texts from the first WeeklyPrices row. They stay empty strings until that query
     * succeeds.
     */
    private String first = "", second = "", third = "", forth = "", fifth = "";

    /**
     * This device's record for the current week. It is null until a lookup or creation succeeds,
     * and the clicks that need it do nothing while it is null.
     */
    private UsersPointsVIPCode currentUserInfo;
    /**
     * Device key used to find this device's record and its place in the leaderboard. It is
     * computed again on every resume.
     */
    private String deviceID;
    private boolean canTap = true;
    /**
     * Pulse played on each scoring tap, and the slide animations used by the points switcher.
     */
    private Animation heartBeat;
    private Animation up, down;
    /**
     * Kept so showAlert can skip building a second dialog while one is still showing.
     */
    private AlertDialog alert;
    /**
     * Friend rows whose requestStatus is true, rebuilt by each getFriends call.
     */
    private List<ParseObject> approvedFriends;

    /**
     * Day string from the cloud function, and the day last saved in preferences. getCurrentWeek
     * parses serverDate with the pattern yyyy-MM-dd.
     */
    private String serverDate = "", myDate = "";

    /**
     * True once more than five whole days have passed since the week's start day. It makes the
     * top-five labels add each score in parentheses.
     */
    private boolean showScores = false;

    /**
     * One Intent reused for every start and stop of TimerService, so both calls target the same
     * service.
     */
    private Intent serviceIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vipcode);

        // Paired with the unregister in onDestroy. Without it refreshData never receives timer
        // updates.
        EventBus.getDefault().register(this);

        serviceIntent = new Intent(this, TimerService.class);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mainProgress = findViewById(R.id.main_progress);
        winnerProgress = findViewById(R.id.winner_progress);
        toppersProgress = findViewById(R.id.toppers_progress);
        // All three spinners start hidden, and each is shown only while its own query runs.
        mainProgress.setVisibility(View.GONE);
        winnerProgress.setVisibility(View.GONE);
        toppersProgress.setVisibility(View.GONE);

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        heart = findViewById(R.id.heart);

        muxBtn = findViewById(R.id.mux_btn);
        lifeBtn = findViewById(R.id.life_btn);
        muxTV = findViewById(R.id.mux_tv);
        minutesTV = findViewById(R.id.min_tv);
        pointsTV = findViewById(R.id.points_tv);
        timerTV = findViewById(R.id.timer_tv);

        user1Pic = findViewById(R.id.user_1_pic);
        user2Pic = findViewById(R.id.user_2_pic);
        user3Pic = findViewById(R.id.user_3_pic);
        user4Pic = findViewById(R.id.user_4_pic);
        user5Pic = findViewById(R.id.user_5_pic);

        user1Name = findViewById(R.id.user_1_name);
        user2Name = findViewById(R.id.user_2_name);
        user3Name = findViewById(R.id.user_3_name);
        user4Name = findViewById(R.id.user_4_name);
        user5Name = findViewById(R.id.user_5_name);

        myRankTV = findViewById(R.id.my_rank_tv);
        historyBtn = findViewById(R.id.history_btn);
        ranksTV = findViewById(R.id.ranks_tv);
        rankRL = findViewById(R.id.users_rank_layout);

        firstTV = findViewById(R.id.win_1);
        secondTV = findViewById(R.id.win_2);
        thirdTV = findViewById(R.id.win_3);
        forthTV = findViewById(R.id.win_4);
        fifthTV = findViewById(R.id.win_5);

        heart.setOnClickListener(this);
        muxBtn.setOnClickListener(this);
        lifeBtn.setOnClickListener(this);
        historyBtn.setOnClickListener(this);

        // A TextSwitcher needs a factory to build the two TextViews it swaps between. setTextSize
        // uses pixel units because getDimension already returns pixels, so sp24 is not scaled
        // twice.
        pointsTV.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView myText = new TextView(VIPCodeActivity.this);
                myText.setGravity(Gravity.CENTER);
                myText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp24));
                myText.setTextColor(getResources().getColor(R.color.white));
                return myText;
            }
        });

        heartBeat = AnimationUtils.loadAnimation(VIPCodeActivity.this, R.anim.pulse_anim);
        up = AnimationUtils.loadAnimation(VIPCodeActivity.this, R.anim.slide_up);
        down = AnimationUtils.loadAnimation(VIPCodeActivity.this, R.anim.slide_down);

        // Every setText on the switcher now slides the new value in up and the old one out down.
        pointsTV.setInAnimation(up);
        pointsTV.setOutAnimation(down);

        // Prizes load once per creation. The user data chain starts in onResume instead, so it
        // runs again whenever the screen comes back.
        getWinnersPrices();
    }

    @Override
    public void onClick(View v) {

        final Intent intent;

        switch (v.getId()) {

            case R.id.heart:

                // Taps before the device record is loaded are ignored, because the point values
                // come from that record.
                if (currentUserInfo != null) {

                    // First tap of the day: the timer has not started, so the used time is set to
                    // 0 and TimerService is started before points are added.
                    if (!SharedPrefers.getBoolean(VIPCodeActivity.this, "timerStarted", false)) {

                        SharedPrefers.saveInteger(getApplicationContext(), "timerConsumed", 0);

                        startService(serviceIntent);

                        heart.startAnimation(heartBeat);

                        int previousPoints = currentUserInfo.getCurrentWeekPoints();

                        // Each tap adds miniHeartCounts / 10 plus friendsCount / 10 plus the
                        // multiplier, using integer division. For example, 40 points, 25 mini
                        // hearts, 9 friends and multiplier 3 give 40 + 2 + 0 + 3 = 45.
                        int heartBonus = currentUserInfo.getMiniHeartCounts() / 10;
                        int friendsBonus = currentUserInfo.getFriendsCount() / 10;
                        int newPoints = (previousPoints + heartBonus) + friendsBonus + currentUserInfo.getMultiplier();

                        // The total is put on the local object first, so the label and the save
                        // both use it even if the save later fails.
                        currentUserInfo.put("currentWeekPoints", newPoints);

                        pointsTV.setText(newPoints + "");

                        // Going past 100 points calls showAlert, which only prompts when no user
                        // is logged in.
                        if (newPoints > 100)
                            showAlert();

                        // On this first tap the save result is ignored and the leaderboard is not
                        // refreshed.
                        currentUserInfo.saveInBackground(new SaveCallback() {
                            public void done(ParseException e) {
                            }
                        });

                    } else if (!SharedPrefers.getBoolean(VIPCodeActivity.this, "timerStoppedd", false)) {

                        // Timer started but not yet stopped: the same scoring applies, but
                        // TimerService is not started again. With both flags set, the heart is
                        // only dimmed.
                        heart.startAnimation(heartBeat);

                        int previousPoints = currentUserInfo.getCurrentWeekPoints();

                        int heartBonus = currentUserInfo.getMiniHeartCounts() / 10;
                        int friendsBonus = currentUserInfo.getFriendsCount() / 10;
                        int newPoints = (previousPoints + heartBonus) + friendsBonus + currentUserInfo.getMultiplier();

                        currentUserInfo.put("currentWeekPoints", newPoints);

                        pointsTV.setText(newPoints + "");

                        if (newPoints > 100)
                            showAlert();

                        // After a successful save, the leaderboard is fetched again, but only when
                        // a user is logged in.
                        currentUserInfo.saveInBackground(new SaveCallback() {
                            public void done(ParseException e) {
                                if (e == null) {
                                    if (ParseUser.getCurrentUser() != null)
                                        fetchAllUsersInfo();
                                }
                            }
                        });
                    } else
                        heart.setAlpha(0.4f);
                }
                break;
            case R.id.history_btn:

                // Opens the rank history screen with isEasy set to false.
                intent = new Intent(VIPCodeActivity.this, RanksHistoryActivity.class);
                intent.putExtra("isEasy", false);
                startActivity(intent);

                break;
            case R.id.mux_btn:

                // Without a logged-in user, both purchase buttons open the login screen. With a
                // user but no record yet, the break leaves before startActivity, so nothing opens.
                if (ParseUser.getCurrentUser() == null)
                    intent = new Intent(VIPCodeActivity.this, LoginSignUpActivity.class);
                else if (currentUserInfo == null)
                    break;
                else {
                    intent = new Intent(VIPCodeActivity.this, BuyMultiplierActivity.class);
                    // Passes the current package number under the extra key mux.
                    intent.putExtra("mux", currentUserInfo.getMultiplierPkgNo());
                }
                startActivity(intent);
                break;
            case R.id.life_btn:

                if (ParseUser.getCurrentUser() == null)
                    intent = new Intent(VIPCodeActivity.this, LoginSignUpActivity.class);
                else if (currentUserInfo == null)
                    break;
                else {
                    intent = new Intent(VIPCodeActivity.this, BuyMinutesActivity.class);
                    // Passes the current minutes under the extra key min.
                    intent.putExtra("min", currentUserInfo.getMinutes());
                }
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Shows a login prompt that cannot be cancelled, only when no user is logged in and no earlier
     * prompt is still showing. Login Now opens the login screen. Close cancels the dialog and also
     * finishes this activity.
     */
    private void showAlert() {
        if (ParseUser.getCurrentUser() == null) {
            if (alert != null && alert.isShowing())
                return;
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder.setMessage("You must login/sign-up to proceed further, otherwise your score will not be considered amongst winners.");

            alertDialogBuilder.setCancelable(false).setPositiveButton("Login Now", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent(VIPCodeActivity.this, LoginSignUpActivity.class);
                    startActivity(intent);
                }
            });

            alertDialogBuilder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    finish();
                }
            });

            alert = alertDialogBuilder.create();
            alert.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdView != null) {
            // Releases the ad view and drops the EventBus registration made in onCreate, so no
            // event reaches a destroyed activity.
            mAdView.destroy();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The device key is computed before getServerDate, because the lookup and ranking steps it
        // triggers compare records against it.
        deviceID = Utilities.generateDeviceId(this);
        if (mAdView != null) {
            mAdView.resume();
        }
        // Every resume restarts the whole load chain, so changes saved while on other screens are
        // picked up on return.
        getServerDate();
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value;
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                value = true;
                break;
            default:
                value = super.onOptionsItemSelected(item);
                break;
        }
        return value;
    }

    /**
     * Copies the prize texts from the first WeeklyPrices row into the five fields and labels. With
     * no connection it shows a toast and makes no query, and an empty result leaves the fields as
     * they were.
     */
    private void getWinnersPrices() {
        if (Utils.isConnectingToInternet(this)) {
            winnerProgress.setVisibility(View.VISIBLE);
            ParseQuery<WeeklyPrices> query = ParseQuery.getQuery(WeeklyPrices.class);
            query.findInBackground(new FindCallback<WeeklyPrices>() {
                public void done(List<WeeklyPrices> objects, ParseException e) {
                    if (e == null) {
                        if (objects != null && objects.size() > 0) {
                            first = objects.get(0).getWinner1stPrice();
                            second = objects.get(0).getWinner2ndPrice();
                            third = objects.get(0).getWinner3rdPrice();
                            forth = objects.get(0).getWinner4thPrice();
                            fifth = objects.get(0).getWinner5thPrice();
                            firstTV.setText(first);
                            secondTV.setText(second);
                            thirdTV.setText(third);
                            forthTV.setText(forth);
                            fifthTV.setText(fifth);
                        }
                    } else {
                        Log.d("LOGTAG", "Exception, while querying the Items List from Parse database." + e.getMessage());
                    }
                    // The spinner is hidden on success, on an empty result and on error.
                    winnerProgress.setVisibility(View.GONE);
                }
            });
        } else {
            winnerProgress.setVisibility(View.GONE);
            Toast.makeText(this, "No internet connection.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The dialog gets only the first three prize texts, as they stand when this is called.
     */
    public void showWinnersPricesDialog() {
        WinnerPricesDialog messageDialogFragment = WinnerPricesDialog.newInstance(this, first, second, third);
        messageDialogFragment.show(getFragmentManager(), "dialog");
    }

    @Override
    public void onOkButtonClick(DialogFragment dialog, View whichButton) {
        // The dialog's OK button only closes it.
        dialog.dismiss();
    }

    /**
     * Counts the switcher's text from initialValue to finalValue over 1.5 seconds. Each frame
     * calls setText, so each step also plays the switcher's slide animations.
     */
    private void animateTextView(int initialValue, int finalValue, final TextSwitcher textview) {

        ValueAnimator valueAnimator = ValueAnimator.ofInt(initialValue, finalValue);
        valueAnimator.setDuration(1500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                textview.setText(valueAnimator.getAnimatedValue().toString());
            }
        });
        valueAnimator.start();
    }

    /**
     * Counts a TextView from initialValue to finalValue over one second and clears the heart's
     * pulse on every frame.
     */
    private void textViewAnimator(final int initialValue, final int finalValue, final TextView textview) {
        ValueAnimator animator = new ValueAnimator();
        animator.setObjectValues(initialValue, finalValue);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                textview.setText(String.valueOf(animation.getAnimatedValue()));
                heart.clearAnimation();
            }
        });
        // Rounds the linear value to the nearest integer. From 10 to 20 at fraction 0.25 it
        // computes 12.5 and returns 13.
        animator.setEvaluator(new TypeEvaluator<Integer>() {
            public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
                return Math.round(startValue + (endValue - startValue) * fraction);
            }
        });
        animator.setDuration(1000);
        animator.start();
    }

    /**
     * Asks the getServerDate cloud function for the server's day. If that day differs from the one
     * saved in preferences, it resets the daily timer flags, then continues with getCurrentWeek.
     * On error it hides the main spinner and the chain stops here.
     */
    private void getServerDate() {

        // The main spinner stays up until updateViewsData or an error path hides it.
        mainProgress.setVisibility(View.VISIBLE);

        HashMap<String, Object> params = new HashMap<String, Object>();

        ParseCloud.callFunctionInBackground("getServerDate", params, new FunctionCallback<String>() {
            @Override
            public void done(String s, ParseException e) {

                if (e == null) {

                    Log.d("Cloud Date==", s + "");

                    serverDate = s;

                    myDate = SharedPrefers.getString(VIPCodeActivity.this, "dateSaved", "");

                    System.out.println("==serverDate==" + serverDate);
                    System.out.println("==myDate==" + myDate);

                    // A new day: clearing timerStarted, timerStoppedd and timerConsumed opens a
                    // fresh tapping window. Saving the day means later resumes on the same day
                    // skip this reset.
                    if (!serverDate.equals(myDate)) {
                        SharedPrefers.saveBoolean(VIPCodeActivity.this, "timerStarted", false);
                        SharedPrefers.saveBoolean(VIPCodeActivity.this, "timerStoppedd", false);
                        SharedPrefers.saveInteger(VIPCodeActivity.this, "timerConsumed", 0);
                        SharedPrefers.saveString(VIPCodeActivity.this, "dateSaved", serverDate);
                    }

                    // Runs only after serverDate is set above, because getCurrentWeek parses that
                    // value.
                    getCurrentWeek();

                } else {
                    Log.d("Cloud Date==", e + "");
                    mainProgress.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Loads the row flagged isCurrentWeek and keeps its week date. It sets showScores from the
     * days elapsed since that date, then starts both the device lookup and the leaderboard fetch.
     * With no matching row, nothing more is called.
     */
    private void getCurrentWeek() {
        if (Utils.isConnectingToInternet(this)) {
            ParseQuery<VIPCodeWeeklyWinner> query = ParseQuery.getQuery(VIPCodeWeeklyWinner.class);
            query.whereEqualTo("isCurrentWeek", true);
            query.findInBackground(new FindCallback<VIPCodeWeeklyWinner>() {
                public void done(List<VIPCodeWeeklyWinner> objects, ParseException e) {
                    if (e == null) {
                        if (objects != null && objects.size() > 0) {
                            currentWeekDate = objects.get(0).getCurrentWeekDate();

                            try {

                                // Date.toString() prints in the pattern EE MMM dd HH:mm:ss z yyyy
                                // with English names. Parsing it back with that pattern and
                                // Locale.ENGLISH, then formatting as yyyy-MM-dd, gives the week's
                                // start day in the same form as serverDate.
                                SimpleDateFormat sdf = new SimpleDateFormat("EE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
                                Date parsedDate = sdf.parse(currentWeekDate.toString());
                                SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
                                String weekDayText = dayFormat.format(parsedDate);

                                System.out.println("==serverDate==" + serverDate);
                                System.out.println("==currentWeekDate==" + weekDayText);

                                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                                Date serverDay = df.parse(serverDate);
                                Date weekDay = df.parse(weekDayText);

                                // Whole days from the week's start day to the server's day. A gap
                                // of 6 days sets showScores; 5 or fewer clears it.
                                long days = getDateDiff(weekDay, serverDay, TimeUnit.DAYS);

                                System.out.println("==days==" + days);
                                if (days > 5)
                                    showScores = true;
                                else
                                    showScores = false;

                            } catch (java.text.ParseException e1) {
                                // If either day fails to parse, showScores keeps its earlier value
                                // and both loads below still run.
                                e1.printStackTrace();
                            }
                            // Both loads start at once and may finish in either order. Each reads
                            // the currentWeekDate set above.
                            getOrAddCurrentUserInfo();
                            fetchAllUsersInfo();
                        }
                    } else {
                        Log.d("LOGTAG", "Exception, while querying the Items List from Parse database." + e.getMessage());
                        mainProgress.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            mainProgress.setVisibility(View.GONE);
            Toast.makeText(this, "No internet connection.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns date2 minus date1 in the given unit. TimeUnit.convert truncates toward zero, so 6.5
     * days gives 6, and a date2 before date1 gives a negative count.
     */
    private long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
        long diffInMillies = date2.getTime() - date1.getTime();
        return timeUnit.convert(diffInMillies, TimeUnit.MILLISECONDS);
    }

    /**
     * Finds this device's record by androidDeviceId and uses the first match. A record already on
     * the current week is used as is, an older one is rolled over, and no record leads to
     * addNewUser. In each case updateViewsData runs once the record is in place.
     */
    private void getOrAddCurrentUserInfo() {
        if (Utils.isConnectingToInternet(this)) {
            ParseQuery<UsersPointsVIPCode> query = ParseQuery.getQuery(UsersPointsVIPCode.class);
            query.whereEqualTo("androidDeviceId", deviceID);
            query.findInBackground(new FindCallback<UsersPointsVIPCode>() {
                public void done(List<UsersPointsVIPCode> objects, ParseException e) {
                    if (e == null) {
                        if (objects != null && objects.size() > 0) {
                            final UsersPointsVIPCode item = objects.get(0);

                            // Equal week dates mean the record was created or rolled over for this
                            // same week.
                            if (item.getCurrentWeekDate().equals(currentWeekDate)) {
                                currentUserInfo = item;
                                // Links the record to the logged-in user when there is one, so it
                                // can appear in the leaderboard, which lists only records with a
                                // userId. Otherwise the email is set to an empty string.
                                if (ParseUser.getCurrentUser() != null) {
                                    item.put("emailId", ParseUser.getCurrentUser().getEmail());
                                    item.put("userId", ParseUser.getCurrentUser());
                                } else
                                    item.put("emailId", "");

                                // The save result is ignored, and the views update at once from
                                // the local object.
                                item.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                    }
                                });
                                updateViewsData();
                            } else {
                                // Rollover: the old week's points (as a string), date and position
                                // are added to the history arrays. Then the week date is replaced
                                // and the points go back to 0.
                                item.add("previousWeeksPoints", "" + item.getCurrentWeekPoints());
                                item.add("previousWeeksDates", item.getCurrentWeekDate());
                                item.add("previousWeeksPositions", item.getPosition());
                                item.put("currentWeekDate", currentWeekDate);
                                if (ParseUser.getCurrentUser() != null) {
                                    item.put("emailId", ParseUser.getCurrentUser().getEmail());
                                    item.put("userId", ParseUser.getCurrentUser());
                                } else
                                    item.put("emailId", "");
                                item.put("currentWeekPoints", 0);
                                // Only after the rollover saves does the record become current and
                                // the daily timer flags reset. If the save fails, none of this
                                // happens.
                                item.saveInBackground(new SaveCallback() {
                                    public void done(ParseException e) {
                                        if (e == null) {
                                            currentUserInfo = item;
                                            SharedPrefers.saveBoolean(VIPCodeActivity.this, "timerStarted", false);
                                            SharedPrefers.saveBoolean(VIPCodeActivity.this, "timerStoppedd", false);
                                            SharedPrefers.saveInteger(getApplicationContext(), "timerConsumed", 0);
                                            updateViewsData();
                                        }
                                    }
                                });
                            }
                        } else
                            addNewUser();
                    } else {
                        mainProgress.setVisibility(View.GONE);
                        Log.d("LOGTAG", "Exception, while querying the Items List from Parse database." + e.getMessage());
                    }
                }
            });
        } else {
            mainProgress.setVisibility(View.GONE);
            Toast.makeText(this, "No internet connection.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Creates this device's record for the current week with 0 points, 2 minutes and multiplier 1,
     * linked to the logged-in user if there is one. It is used only after the save succeeds.
     */
    private void addNewUser() {

        final ParseObject parseObject = ParseObject.create(UsersPointsVIPCode.class);
        if (ParseUser.getCurrentUser() != null) {
            parseObject.put("userId", ParseUser.getCurrentUser());
            parseObject.put("emailId", ParseUser.getCurrentUser().getEmail());
        } else
            parseObject.put("emailId", "");
        parseObject.put("androidDeviceId", deviceID);
        parseObject.put("currentWeekDate", currentWeekDate);
        parseObject.put("currentWeekPoints", 0);
        parseObject.put("minutes", 2);
        parseObject.put("multiplier", 1);
        parseObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    currentUserInfo = (UsersPointsVIPCode) parseObject;

                    // A new record starts with a fresh daily window, so the timer flags are
                    // cleared the same way as on rollover.
                    SharedPrefers.saveBoolean(VIPCodeActivity.this, "timerStarted", false);
                    SharedPrefers.saveBoolean(VIPCodeActivity.this, "timerStoppedd", false);
                    SharedPrefers.saveInteger(getApplicationContext(), "timerConsumed", 0);

                    updateViewsData();
                }
            }
        });
    }

    /**
     * Starts a fresh leaderboard load: it resets the page offset, replaces the list, and asks for
     * up to 1000 current-week records that have a userId, highest points first. include returns
     * the linked user with each record, and setUsersRanksView reads it for names and pictures.
     */
    private void fetchAllUsersInfo() {
        toppersProgress.setVisibility(View.VISIBLE);
        skip = 0;
        // The new list makes callbacks from any earlier load that is still running return without
        // touching this one.
        allUsersInfo = new ArrayList<>();

        ParseQuery<UsersPointsVIPCode> parseQuery = ParseQuery.getQuery(UsersPointsVIPCode.class);
        parseQuery.setLimit(1000);
        parseQuery.orderByDescending("currentWeekPoints");
        parseQuery.whereEqualTo("currentWeekDate", currentWeekDate);
        parseQuery.whereExists("userId");
        parseQuery.include("userId");
        parseQuery.findInBackground(getAllObjects());

    }

    /**
     * Builds the callback for one page. It captures the list that was current when the page was
     * requested, and drops its result if fetchAllUsersInfo has since replaced that list.
     */
    private FindCallback getAllObjects() {
        final List<UsersPointsVIPCode> fetchList = allUsersInfo;
        return new FindCallback<UsersPointsVIPCode>() {
            public void done(List<UsersPointsVIPCode> objects, ParseException e) {
                if (fetchList != allUsersInfo)
                    return;

                if (e == null) {

                    allUsersInfo.addAll(objects);

                    int limit = 1000;

                    // A full page of 1000 means more rows may follow. For 2300 records, pages of
                    // 1000, 1000 and 300 come back at offsets 0, 1000 and 2000, and only the short
                    // third page leads to setUsersRanksView. With exactly 2000 records, a third
                    // request returns 0 rows and ends the load.
                    if (objects.size() == limit) {
                        skip = skip + limit;
                        ParseQuery<UsersPointsVIPCode> query = ParseQuery.getQuery(UsersPointsVIPCode.class);
                        query.setSkip(skip);
                        query.orderByDescending("currentWeekPoints");
                        query.whereEqualTo("currentWeekDate", currentWeekDate);
                        query.whereExists("userId");
                        query.include("userId");
                        query.setLimit(limit);
                        // Each page gets a new callback built while the same list is current, so
                        // the stale check holds across pages.
                        query.findInBackground(getAllObjects());
                    } else {
                        setUsersRanksView();
                    }
                } else {
                    // On error the partial list stays but no ranks are drawn, and the error
                    // message appears as a toast.
                    toppersProgress.setVisibility(View.GONE);
                    Toast.makeText(VIPCodeActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * Turns a 1-based position into text: 1, 2 and 3 get st, nd and rd, and any other number gets
     * th, so 4 gives 4th; -1 gives an empty text. The text is saved as the record's position, and
     * the label is set when the save finishes, whether or not it succeeded.
     */
    private void setMyRank(final int index, int myPosition) {
        String rank = "";
        if (myPosition != -1) {
            if (myPosition == 1)
                rank = myPosition + "st";
            else if (myPosition == 2)
                rank = myPosition + "nd";
            else if (myPosition == 3)
                rank = myPosition + "rd";
            else
                rank = myPosition + "th";
        }
        final String finalRank = rank;
        allUsersInfo.get(index).put("position", rank);
        allUsersInfo.get(index).saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                myRankTV.setText(finalRank);
            }
        });
    }

    /**
     * Draws the leaderboard from allUsersInfo: first this device's own rank, then each top-five
     * slot with its name, optional score, saved position and picture. Slots past the list's size
     * keep whatever they showed before.
     */
    private void setUsersRanksView() {

        for (int i = 0; i < allUsersInfo.size(); i++) {

            // The list is sorted by points, so the first match's index plus one is the device's
            // rank. No match leaves the rank label unchanged.
            if (deviceID.equals(allUsersInfo.get(i).getAndroidDeviceId())) {
                int myPosition = i + 1;
                setMyRank(i, myPosition);
                break;
            }
        }

        try {
            String name;
            if (allUsersInfo != null && allUsersInfo.size() > 0) {
                // fetchIfNeeded fetches the user only when its data is not already present, which
                // include normally provides. A failure throws ParseException, which skips all
                // remaining slots.
                name = allUsersInfo.get(0).getUserId().fetchIfNeeded().getString("fullName");
                // A missing name shows as ---, and a name containing @ is cut to the text before
                // the first @.
                if (name == null)
                    name = "---";
                else if (name.contains("@")) {
                    String[] s = name.split("@");
                    name = s[0];
                }
                System.out.println("==1=" + name);

                // The score is added on a second line in parentheses only when showScores is set.
                if (showScores)
                    user1Name.setText(name + "\n(" + allUsersInfo.get(0).getCurrentWeekPoints() + ")");
                else
                    user1Name.setText(name);
                // The slot index alone sets the saved position text, so records tied on points
                // still get different positions.
                allUsersInfo.get(0).put("position", "1st");
                allUsersInfo.get(0).saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                    }
                });

                // The picture downloads in the background and is decoded into the slot's image. A
                // user with no profileImage leaves the slot's previous picture in place.
                ParseFile fileObject = allUsersInfo.get(0).getUserId().getParseFile("profileImage");

                if (fileObject != null) {
                    fileObject.getDataInBackground(new GetDataCallback() {
                        public void done(byte[] data, ParseException e) {
                            if (e == null) {
                                Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                                user1Pic.setImageBitmap(bmp);
                            } else {
                                Log.d("test",
                                        "There was a problem downloading the data.");
                            }
                        }
                    });
                }
            }

            // Slots two to five repeat the first slot's steps for indexes 1 to 4, each guarded by
            // the list's size.
            if (allUsersInfo != null && allUsersInfo.size() > 1) {
                name = allUsersInfo.get(1).getUserId().fetchIfNeeded().getString("fullName");
                if (name == null)
                    name = "---";
                else if (name.contains("@")) {
                    String[] s = name.split("@");
                    name = s[0];
                }
                System.out.println("==2=" + name);

                if (showScores)
                    user2Name.setText(name + "\n(" + allUsersInfo.get(1).getCurrentWeekPoints() + ")");
                else
                    user2Name.setText(name);
                allUsersInfo.get(1).put("position", "2nd");
                allUsersInfo.get(1).saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                    }
                });

                ParseFile fileObject = allUsersInfo.get(1).getUserId().getParseFile("profileImage");

                if (fileObject != null) {
                    fileObject.getDataInBackground(new GetDataCallback() {
                        public void done(byte[] data, ParseException e) {
                            if (e == null) {
                                Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                                user2Pic.setImageBitmap(bmp);
                            } else {
                                Log.d("test",
                                        "There was a problem downloading the data.");
                            }
                        }
                    });
                }
            }

            if (allUsersInfo != null && allUsersInfo.size() > 2) {
                name = allUsersInfo.get(2).getUserId().fetchIfNeeded().getString("fullName");
                if (name == null)
                    name = "---";
                else if (name.contains("@")) {
                    String[] s = name.split("@");
                    name = s[0];
                }
                System.out.println("==3=" + name);

                if (showScores)
                    user3Name.setText(name + "\n(" + allUsersInfo.get(2).getCurrentWeekPoints() + ")");
                else
                    user3Name.setText(name);
                allUsersInfo.get(2).put("position", "3rd");
                allUsersInfo.get(2).saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                    }
                });

                ParseFile fileObject = allUsersInfo.get(2).getUserId().getParseFile("profileImage");

                if (fileObject != null) {
                    fileObject.getDataInBackground(new GetDataCallback() {
                        public void done(byte[] data, ParseException e) {
                            if (e == null) {
                                Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                                user3Pic.setImageBitmap(bmp);
                            } else {
                                Log.d("test",
                                        "There was a problem downloading the data.");
                            }
                        }
                    });
                }
            }

            if (allUsersInfo != null && allUsersInfo.size() > 3) {
                name = allUsersInfo.get(3).getUserId().fetchIfNeeded().getString("fullName");
                if (name == null)
                    name = "---";
                else if (name.contains("@")) {
                    String[] s = name.split("@");
                    name = s[0];
                }
                System.out.println("==4=" + name);

                if (showScores)
                    user4Name.setText(name + "\n(" + allUsersInfo.get(3).getCurrentWeekPoints() + ")");
                else
                    user4Name.setText(name);
                allUsersInfo.get(3).put("position", "4th");
                allUsersInfo.get(3).saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                    }
                });

                ParseFile fileObject = allUsersInfo.get(3).getUserId().getParseFile("profileImage");

                if (fileObject != null) {
                    fileObject.getDataInBackground(new GetDataCallback() {
                        public void done(byte[] data, ParseException e) {
                            if (e == null) {
                                Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                                user4Pic.setImageBitmap(bmp);
                            } else {
                                Log.d("test",
                                        "There was a problem downloading the data.");
                            }
                        }
                    });
                }
            }

            if (allUsersInfo != null && allUsersInfo.size() > 4) {
                name = allUsersInfo.get(4).getUserId().fetchIfNeeded().getString("fullName");
                if (name == null)
                    name = "---";
                else if (name.contains("@")) {
                    String[] s = name.split("@");
                    name = s[0];
                }
                System.out.println("==5=" + name);

                if (showScores)
                    user5Name.setText(name + "\n(" + allUsersInfo.get(4).getCurrentWeekPoints() + ")");
                else
                    user5Name.setText(name);
                allUsersInfo.get(4).put("position", "5th");
                allUsersInfo.get(4).saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                    }
                });

                ParseFile fileObject = allUsersInfo.get(4).getUserId().getParseFile("profileImage");

                if (fileObject != null) {
                    fileObject.getDataInBackground(new GetDataCallback() {
                        public void done(byte[] data, ParseException e) {
                            if (e == null) {
                                Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                                user5Pic.setImageBitmap(bmp);
                            } else {
                                Log.d("test",
                                        "There was a problem downloading the data.");
                            }
                        }
                    });
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Reached both after the last slot and after a caught fetch failure.
        toppersProgress.setVisibility(View.GONE);
    }

    /**
     * Fills the screen from currentUserInfo, which must already be set, and sets the heart's state
     * from the daily timer flags.
     */
    private void updateViewsData() {

        // Each time the data is shown, the record's minutes are copied to preferences as
        // timerValue.
        SharedPrefers.saveInteger(VIPCodeActivity.this, "timerValue", currentUserInfo.getMinutes());

        int bonus = currentUserInfo.getMiniHeartCounts() / 10;
        int friendsBonus = currentUserInfo.getFriendsCount() / 10;
        // The +N label shows what one tap adds, using the onClick formula without the current
        // points. For example, 25 mini hearts, 9 friends and multiplier 3 give +5.
        bonus = bonus + friendsBonus + currentUserInfo.getMultiplier();
        muxTV.setText("+" + bonus);
        minutesTV.setText(currentUserInfo.getMinutes() + " min");
        pointsTV.setText(currentUserInfo.getCurrentWeekPoints() + "");

        // Reaching here ends the load chain started in onResume, so the main spinner is hidden.
        mainProgress.setVisibility(View.GONE);

        // Both flags set means today's window is used up, so the heart is dimmed and a notice
        // shown. Any other state restores full opacity and clears the text.
        if (SharedPrefers.getBoolean(VIPCodeActivity.this, "timerStarted", false) && SharedPrefers.getBoolean(VIPCodeActivity.this, "timerStoppedd", false)) {
            timerTV.setText("You have availed your daily limit.");
            heart.setAlpha(0.4f);
        } else {
            timerTV.setText("");
            heart.setAlpha(1f);
        }

        if (SharedPrefers.getBoolean(VIPCodeActivity.this, "timerStarted", false) && !SharedPrefers.getBoolean(VIPCodeActivity.this, "timerStoppedd", false)) {

            // While the window is open and TimerService.isRunning returns true, the service is
            // stopped and started again with the same intent.
            if (TimerService.isRunning(VIPCodeActivity.this)) {

                stopService(serviceIntent);
                startService(serviceIntent);
            }
        }
    }

    /**
     * EventBus subscriber for UpdateTimer. With no thread mode given, it runs on the thread that
     * posted the event, and it updates views directly. A non-empty time string is shown as time
     * left; an empty one marks the window as used and dims the heart.
     */
    @Subscribe
    public void refreshData(UpdateTimer updateTimer) {

        if (updateTimer.getTime().length() > 0) {
            timerTV.setText("Time Left: " + updateTimer.getTime());
        } else {
            timerTV.setText("You have availed your daily life limit.");
            heart.setAlpha(0.4f);
        }
    }

    /**
     * Finds Friends rows where the current user is either user or friend, and keeps those whose
     * requestStatus is true. It then prints the approved count divided by 10 next to no; the
     * results go only to approvedFriends and standard output.
     */
    public void getFriends(final int no) {

        approvedFriends = new ArrayList<>();
        ParseQuery myQuery1 = new ParseQuery("Friends");
        myQuery1.whereEqualTo("user", ParseUser.getCurrentUser());

        ParseQuery myQuery2 = new ParseQuery("Friends");
        myQuery2.whereEqualTo("friend", ParseUser.getCurrentUser());

        List<ParseQuery<ParseObject>> queries = new ArrayList<ParseQuery<ParseObject>>();
        queries.add(myQuery1);
        queries.add(myQuery2);

        // ParseQuery.or matches rows that satisfy either query, so a friendship stored in either
        // direction is found.
        ParseQuery<ParseObject> mainQuery = ParseQuery.or(queries);
        mainQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {

                if (e == null && objects != null && objects.size() > 0) {

                    approvedFriends = new ArrayList<>();
                    for (int i = 0; i < objects.size(); i++) {
                        if (objects.get(i).getBoolean("requestStatus"))
                            approvedFriends.add(objects.get(i));
                    }
                    System.out.println("==no==" + no);
                    // Integer division: 23 approved friends give 2.
                    int a = approvedFriends.size() / 10;
                    int b = no;
                    System.out.println(a + "==no==" + b);
                }
            }
        });
    }
}
