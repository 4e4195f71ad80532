/*
 * Runs the easy-code screen, where a user earns weekly points by tapping a heart, claims daily
 * bonus rewards and watches weekly rankings held in Parse. onCreate builds the views and loads the
 * prize table; onResume sets the device ID and starts a chain: server date, then the bonus list
 * and the current week, then the user's own score row, then every ranked row for that week. Points
 * and ranks are written back to Parse in the background, and each write of points triggers a fresh
 * ranking fetch. Interstitial ads are shown at point milestones and after bonus claims, and
 * isStartActivity decides whether closing an ad opens TimerActivity.
 */
package com.app.amacode;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.app.amacode.adapters.BonusListAdapter;
import com.app.amacode.adapters.EasyTop20WinnersListAdapter;
import com.app.amacode.adapters.EasyWinnerPricesListAdapter;
import com.app.amacode.dialogs.BonusDialog;
import com.app.amacode.dialogs.BreakTimeDialog;
import com.app.amacode.models.Bonus;
import com.app.amacode.models.EasyCodeUserScores;
import com.app.amacode.models.EasyCodeWeeklyWinners;
import com.app.amacode.models.EasyWinnersPrices;
import com.app.amacode.models.GiftCode;
import com.app.amacode.utilities.GlobalVariables;
import com.app.amacode.utilities.SharedPrefers;
import com.app.amacode.utilities.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Listens for clicks on its own views and receives callbacks from the break-time dialog and the
 * bonus dialog. Most state is filled in by asynchronous Parse callbacks, so fields such as
 * currentUserInfo and bonusList stay null until their query returns.
 */
public class EasyCodesActivity extends AppCompatActivity implements View.OnClickListener, BreakTimeDialog.BreakTimeDialogClickListener, BonusDialog.BonusDialogClickListener {
    private RecyclerView usersRankRecyclerView;
    private TextSwitcher pointsTV;
    private TextView myRankTV, ranksTV, historyBtn;
    private String currentPoints = "0";
    private ImageView heart, bonusBtn, closeBonus;
    private Animation heartBeat;
    private ProgressBar mainProgress, winnerProgress, toppersProgress;
    /**
     * showScores is set by getCurrentWeek and passed to the top-20 adapter. isStartActivity tells
     * onAdClosed whether closing the current interstitial should open TimerActivity.
     */
    private boolean showScores = false, isStartActivity = false;
    private EasyTop20WinnersListAdapter winnersListAdapter;
    private EasyWinnerPricesListAdapter adapter;
    private InterstitialAd mInterstitialAd;
    /**
     * allUsersInfo holds every ranked row for the current week in descending points order;
     * fetchAllUsersInfo replaces it with a new list on each fetch, and stale page callbacks
     * compare against that reference.
     */
    private List<EasyCodeUserScores> allUsersInfo, top20WinnersList;
    /**
     * Offset of the next 1000-row page in the paged ranking fetch; reset to 0 at the start of each
     * fetch.
     */
    private int skip = 0;
    private AdView mAdView;
    /**
     * serverDate is the yyyy-MM-dd string returned by the getServerDate cloud function; it stays
     * empty until that call succeeds, and the bonus logic parses it.
     */
    private String serverDate = "", deviceID;
    private String myDate = "";
    private List<EasyWinnersPrices> easyWinnersPricesList;
    private ListView winnersPricesListView;
    private EasyCodeUserScores currentUserInfo;
    /**
     * Start date of the week row flagged isCurrentWeek; used to match, reset and create the user's
     * score row and to filter the ranking query.
     */
    private Date currentWeekDate;
    private Animation up, down;
    private AlertDialog alert;
    /**
     * Number of heart taps between interstitial breaks; starts at 100 and is overwritten by
     * getHeartLimit when its query returns.
     */
    private int heartLimit = 100;
    private boolean canTap = true;
    private RelativeLayout bonusLayout, rankRL;
    private RecyclerView bonusRecyclerView;
    /**
     * Bonus rewards ordered by day, so index 0 is the first day of the streak; null until
     * getBonusPoints returns.
     */
    private List<Bonus> bonusList;
    private BonusListAdapter bonusListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_easycode);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mainProgress = findViewById(R.id.main_progress);
        winnerProgress = findViewById(R.id.winner_progress);
        toppersProgress = findViewById(R.id.toppers_progress);

        // Each progress bar starts hidden and is shown only while its loader runs: main for the
        // user row, winner for prizes, toppers for rankings.
        mainProgress.setVisibility(View.GONE);
        winnerProgress.setVisibility(View.GONE);
        toppersProgress.setVisibility(View.GONE);

        easyWinnersPricesList = new ArrayList<>();
        winnersPricesListView = findViewById(R.id.winners_prize_list);

        usersRankRecyclerView = findViewById(R.id.users_rank_layout);
        // Both the top-20 list and the bonus list scroll sideways.
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        usersRankRecyclerView.setLayoutManager(layoutManager);

        top20WinnersList = new ArrayList<>();
        // The adapter starts with an empty list and receives the real top-20 list through setData
        // in setUsersRanksView.
        winnersListAdapter = new EasyTop20WinnersListAdapter(this, top20WinnersList);
        usersRankRecyclerView.setAdapter(winnersListAdapter);

        closeBonus = findViewById(R.id.close_btn);
        bonusLayout = findViewById(R.id.bonus_layout1);
        bonusRecyclerView = findViewById(R.id.bonus_list);
        LinearLayoutManager layoutManager2
                = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        bonusRecyclerView.setLayoutManager(layoutManager2);

        mAdView = findViewById(R.id.adView);
        // The banner ad loads once here; onResume, onPause and onDestroy drive its lifecycle.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        heart = findViewById(R.id.heart);
        bonusBtn = findViewById(R.id.bonus_btn);
        pointsTV = findViewById(R.id.points_tv);
        myRankTV = findViewById(R.id.my_rank_tv);
        historyBtn = findViewById(R.id.history_btn);
        ranksTV = findViewById(R.id.ranks_tv);
        rankRL = findViewById(R.id.users_rank_layout1);

        closeBonus.setOnClickListener(this);
        bonusBtn.setOnClickListener(this);
        heart.setOnClickListener(this);
        historyBtn.setOnClickListener(this);

        // A TextSwitcher holds two child views and swaps between them, so the factory builds each
        // child with the same centred white 24sp styling.
        pointsTV.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView myText = new TextView(EasyCodesActivity.this);
                myText.setGravity(Gravity.CENTER);
                myText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp24));
                myText.setTextColor(getResources().getColor(R.color.white));
                return myText;
            }
        });

        heartBeat = AnimationUtils.loadAnimation(this, R.anim.pulse_anim);
        up = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        down = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        // Every setText on pointsTV slides the new value up and the old value down.
        pointsTV.setInAnimation(up);
        pointsTV.setOutAnimation(down);

        // Only the prize table loads here; the user-specific chain starts in onResume, after
        // deviceID is set there.
        getWinnersPrices();
    }

    /**
     * Chooses the initial state of the bonus strip from the saved claim date and the count of days
     * claimed, compared with the server day. It rebuilds the adapter each time and shows the strip
     * unless today's bonus was already claimed. Example: three days claimed and the saved date one
     * day back gives days 1 and count 3, so indices 0 to 2 show as claimed, index 3 unlocks, and
     * the list scrolls to it.
     */
    private void setBonusView() {
        // With no saved date the server date is the default, so on first run days is 0 and count
        // is 0 and only the first reward is unlocked.
        String bonusDate = SharedPrefers.getString(this, GlobalVariables.BONUS_SAVED_DATE, serverDate);
        int daysCount = SharedPrefers.getInteger(this, GlobalVariables.BONUS_AVAILED, 0);

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date parsedServerDate = sdf.parse(serverDate);
            Date parsedBonusDate = sdf.parse(bonusDate);

            Calendar calServer = Calendar.getInstance();
            calServer.setTime(parsedServerDate);
            Date serverDay = calServer.getTime();

            Calendar calBonus = Calendar.getInstance();
            calBonus.setTime(parsedBonusDate);
            Date bonusDay = calBonus.getTime();

            // Both dates are parsed to midnight in the default time zone, so the difference
            // converted to DAYS is the whole-day gap; TimeUnit.convert drops any remainder.
            int days = (int) getDateDiff(bonusDay, serverDay, TimeUnit.DAYS);

            System.out.println("===days==" + days);
            System.out.println("===daysCount==" + daysCount);
            System.out.println("===bonusDate==" + bonusDate);
            System.out.println("===serverDate==" + serverDate);

            // Nothing claimed yet today: lock everything and unlock only the first reward.
            if (days == 0 && daysCount == 0) {
                for (int i = 0; i < bonusList.size(); i++) {
                    bonusList.get(i).setLocked(true);
                    bonusList.get(i).setAvailed(false);
                }

                bonusList.get(0).setLocked(false);
                bonusList.get(0).setAvailed(false);

                bonusListAdapter = new BonusListAdapter(this, bonusList);
                bonusRecyclerView.setAdapter(bonusListAdapter);
                bonusLayout.setVisibility(View.VISIBLE);
            }
            else if (days == 1 && daysCount == 7) {
                SharedPrefers.saveString(this, GlobalVariables.BONUS_SAVED_DATE, serverDate);
                SharedPrefers.saveInteger(this, GlobalVariables.BONUS_AVAILED, 0);

                for (int i = 0; i < bonusList.size(); i++) {
                    bonusList.get(i).setLocked(true);
                    bonusList.get(i).setAvailed(false);
                }

                bonusList.get(0).setLocked(false);
                bonusList.get(0).setAvailed(false);
                bonusListAdapter = new BonusListAdapter(this, bonusList);
                bonusRecyclerView.setAdapter(bonusListAdapter);
                bonusLayout.setVisibility(View.VISIBLE);
            }
            else if (days == 1 && daysCount > 0) {
                for (int i = 0; i < bonusList.size(); i++) {
                    if (i < daysCount) {
                        bonusList.get(i).setLocked(false);
                        bonusList.get(i).setAvailed(true);
                    }
                    else {
                        bonusList.get(i).setLocked(true);
                        bonusList.get(i).setAvailed(false);
                    }
                }

                // daysCount is used as an index here, so it must be below bonusList.size() for
                // this branch to run without an exception.
                bonusList.get(daysCount).setLocked(false);
                bonusList.get(daysCount).setAvailed(false);
                bonusListAdapter = new BonusListAdapter(this, bonusList);
                bonusRecyclerView.setAdapter(bonusListAdapter);
                bonusLayout.setVisibility(View.VISIBLE);
                bonusRecyclerView.smoothScrollToPosition(daysCount);
            }
            else if (days > 1) {
                SharedPrefers.saveString(this, GlobalVariables.BONUS_SAVED_DATE, serverDate);
                SharedPrefers.saveInteger(this, GlobalVariables.BONUS_AVAILED, 0);

                for (int i = 0; i < bonusList.size(); i++) {
                    bonusList.get(i).setLocked(true);
                    bonusList.get(i).setAvailed(false);
                }

                bonusList.get(0).setLocked(false);
                bonusList.get(0).setAvailed(false);
                bonusListAdapter = new BonusListAdapter(this, bonusList);
                bonusRecyclerView.setAdapter(bonusListAdapter);
                bonusLayout.setVisibility(View.VISIBLE);
            }
            else if (days == 0 && daysCount > 0) {
                for (int i = 0; i < bonusList.size(); i++) {
                    if (i < daysCount) {
                        bonusList.get(i).setLocked(false);
                        bonusList.get(i).setAvailed(true);
                    }
                    else {
                        bonusList.get(i).setLocked(true);
                        bonusList.get(i).setAvailed(false);
                    }
                }

                bonusListAdapter = new BonusListAdapter(this, bonusList);
                bonusRecyclerView.setAdapter(bonusListAdapter);
                // Hidden on automatic display; showBonusView uses the same data but shows the
                // strip anyway.
                bonusLayout.setVisibility(View.GONE);
            }
            else {
                SharedPrefers.saveString(this, GlobalVariables.BONUS_SAVED_DATE, serverDate);
                SharedPrefers.saveInteger(this, GlobalVariables.BONUS_AVAILED, 0);

                for (int i = 0; i < bonusList.size(); i++) {
                    bonusList.get(i).setLocked(true);
                    bonusList.get(i).setAvailed(false);
                }

                bonusList.get(0).setLocked(false);
                bonusList.get(0).setAvailed(false);
                bonusListAdapter = new BonusListAdapter(this, bonusList);
                bonusRecyclerView.setAdapter(bonusListAdapter);
                bonusLayout.setVisibility(View.VISIBLE);
            }
        }
        catch (ParseException e) {
            System.out.println("===ParseException==" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Handles the bonus button, with the same branch logic as setBonusView. The strip is always
     * made visible here, even when today's reward was already claimed, and scrolling happens only
     * in the running-streak case.
     */
    private void showBonusView() {
        String bonusDate = SharedPrefers.getString(this, GlobalVariables.BONUS_SAVED_DATE, serverDate);
        int daysCount = SharedPrefers.getInteger(this, GlobalVariables.BONUS_AVAILED, 0);

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date parsedServerDate = sdf.parse(serverDate);
            Date parsedBonusDate = sdf.parse(bonusDate);

            Calendar calServer = Calendar.getInstance();
            calServer.setTime(parsedServerDate);
            Date serverDay = calServer.getTime();

            Calendar calBonus = Calendar.getInstance();
            calBonus.setTime(parsedBonusDate);
            Date bonusDay = calBonus.getTime();

            int days = (int) getDateDiff(bonusDay, serverDay, TimeUnit.DAYS);

            System.out.println("===days==" + days);
            System.out.println("===daysCount==" + daysCount);
            System.out.println("===bonusDate==" + bonusDate);
            System.out.println("===serverDate==" + serverDate);
            // Set only in the running-streak branch, so the strip scrolls to the next reward and
            // no other branch moves it.
            boolean isScroll = false;
            if (days == 0 && daysCount == 0) {
                for (int i = 0; i < bonusList.size(); i++) {
                    bonusList.get(i).setLocked(true);
                    bonusList.get(i).setAvailed(false);
                }

                bonusList.get(0).setLocked(false);
                bonusList.get(0).setAvailed(false);
            }
            else if (days == 1 && daysCount == 7) {
                SharedPrefers.saveString(this, GlobalVariables.BONUS_SAVED_DATE, serverDate);
                SharedPrefers.saveInteger(this, GlobalVariables.BONUS_AVAILED, 0);

                for (int i = 0; i < bonusList.size(); i++) {
                    bonusList.get(i).setLocked(true);
                    bonusList.get(i).setAvailed(false);
                }

                bonusList.get(0).setLocked(false);
                bonusList.get(0).setAvailed(false);
            }
            else if (days == 1 && daysCount > 0) {
                for (int i = 0; i < bonusList.size(); i++) {
                    if (i < daysCount) {
                        bonusList.get(i).setLocked(false);
                        bonusList.get(i).setAvailed(true);
                    }
                    else {
                        bonusList.get(i).setLocked(true);
                        bonusList.get(i).setAvailed(false);
                    }
                }

                bonusList.get(daysCount).setLocked(false);
                bonusList.get(daysCount).setAvailed(false);
                isScroll = true;
            }
            else if (days > 1) {
                SharedPrefers.saveString(this, GlobalVariables.BONUS_SAVED_DATE, serverDate);
                SharedPrefers.saveInteger(this, GlobalVariables.BONUS_AVAILED, 0);

                for (int i = 0; i < bonusList.size(); i++) {
                    bonusList.get(i).setLocked(true);
                    bonusList.get(i).setAvailed(false);
                }

                bonusList.get(0).setLocked(false);
                bonusList.get(0).setAvailed(false);
            }
            else if (days == 0 && daysCount > 0) {
                for (int i = 0; i < bonusList.size(); i++) {
                    if (i < daysCount) {
                        bonusList.get(i).setLocked(false);
                        bonusList.get(i).setAvailed(true);
                    }
                    else {
                        bonusList.get(i).setLocked(true);
                        bonusList.get(i).setAvailed(false);
                    }
                }
            }
            else {
                SharedPrefers.saveString(this, GlobalVariables.BONUS_SAVED_DATE, serverDate);
                SharedPrefers.saveInteger(this, GlobalVariables.BONUS_AVAILED, 0);

                for (int i = 0; i < bonusList.size(); i++) {
                    bonusList.get(i).setLocked(true);
                    bonusList.get(i).setAvailed(false);
                }

                bonusList.get(0).setLocked(false);
                bonusList.get(0).setAvailed(false);
            }

            // The adapter is rebuilt after any branch, so every change to the Bonus objects made
            // above is shown.
            bonusListAdapter = new BonusListAdapter(this, bonusList);
            bonusRecyclerView.setAdapter(bonusListAdapter);
            bonusLayout.setVisibility(View.VISIBLE);
            if (isScroll) {
                bonusRecyclerView.smoothScrollToPosition(daysCount);
            }
        }
        catch (ParseException e) {
            System.out.println("===ParseException==" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Loads the reward list once the server date is known and then applies the automatic strip
     * logic.
     */
    private void getBonusPoints() {
        ParseQuery<Bonus> query = ParseQuery.getQuery(Bonus.class);
        // Ascending day order makes list index equal to streak position, which the daysCount
        // indexing in the bonus views depends on.
        query.orderByAscending("day");
        query.findInBackground(new FindCallback<Bonus>() {
            @Override
            public void done(List<Bonus> objects, com.parse.ParseException e) {
                if (e == null) {
                    if (objects != null) {
                        // Replaces the whole list, so the bonus button, which checks bonusList for
                        // null, only works after this point.
                        bonusList = objects;
                        setBonusView();
                    }
                }
                else {
                    Log.d("LOGTAG", "Exception, while querying the Items List from Parse database." + e.getMessage());
                }
            }
        });
    }

    /**
     * Applies a claimed bonus: records today as the claim date, advances the streak count and adds
     * the reward's points to the user's weekly total. Integer.parseInt throws
     * NumberFormatException if points is not a whole number, and currentUserInfo must already be
     * loaded.
     */
    public void setPoints(int i, String points) {
        SharedPrefers.saveString(this, GlobalVariables.BONUS_SAVED_DATE, serverDate);
        int daysCount = SharedPrefers.getInteger(this, GlobalVariables.BONUS_AVAILED, 0);
        // The incremented count is what setBonusView reads the next day; for example a count of 3
        // makes index 3 the next reward.
        daysCount++;
        SharedPrefers.saveInteger(this, GlobalVariables.BONUS_AVAILED, daysCount);
        bonusLayout.setVisibility(View.GONE);

        int previousPoints = currentUserInfo.getCurrentWeekPoints();
        int newPoints = currentUserInfo.getCurrentWeekPoints() + Integer.parseInt(points);
        currentUserInfo.put("currentWeekPoints", newPoints);
        // Crossing 100 points asks anonymous users to log in; showAlert does nothing for a
        // logged-in user.
        if (newPoints > 100) {
            showAlert();
        }
        // The save runs in the background; after it succeeds a logged-in user's ranking is
        // refetched so the list shows the new total.
        currentUserInfo.saveInBackground(new SaveCallback() {
            @Override
            public void done(com.parse.ParseException e) {
                if (e == null) {
                    if (ParseUser.getCurrentUser() != null) {
                        fetchAllUsersInfo();
                    }
                }
            }
        });

        // Animates from the old total to the new one, for example 40 plus a reward of 25 counts
        // from 40 up to 65.
        startCountAnimation(previousPoints, newPoints);
    }

    /**
     * Counts the points display from start to end over eight seconds and shows an interstitial
     * right away.
     */
    private void startCountAnimation(int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(8000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pointsTV.setText(animation.getAnimatedValue().toString());
            }
        });
        animator.start();

        // Cleared so that closing this ad does not open TimerActivity.
        isStartActivity = false;
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
        else {
            loadAndShowInterstitialAd();
        }
    }

    /**
     * Splits the gap between two dates into days, hours, minutes and seconds, prints them and
     * returns only the whole days. Example: 90061000 ms gives 1 day, 1 hour, 1 minute and 1
     * second, and returns 1.
     */
    private long getDifference(Date startDate, Date endDate) {
        //milliseconds
        long different = endDate.getTime() - startDate.getTime();

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        // Each step divides by one unit and keeps the remainder for the next, smaller unit.
        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;

        System.out.printf(
                "%d days, %d hours, %d minutes, %d seconds%n",
                elapsedDays, elapsedHours, elapsedMinutes, elapsedSeconds);
        return elapsedDays;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view ID for the close, heart, bonus and history buttons.
        switch (v.getId()) {
            case R.id.close_btn:
                bonusLayout.setVisibility(View.GONE);
                break;
            case R.id.heart:
                // Taps before the user's score row has loaded are ignored.
                if (currentUserInfo != null) {
                    heart.startAnimation(heartBeat);

                    int previousPoints = currentUserInfo.getCurrentWeekPoints();
                    // Each tap adds exactly one point to the weekly total held on the Parse row.
                    int increment = previousPoints + 1;
                    currentUserInfo.put("currentWeekPoints", increment);
                    // Same 100-point login prompt as for bonus points.
                    if (increment > 100) {
                        showAlert();
                    }

                    // Each tap also starts a background save; when it succeeds and a user is
                    // logged in, the full ranking is fetched again.
                    currentUserInfo.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(com.parse.ParseException e) {
                            if (e == null) {
                                if (ParseUser.getCurrentUser() != null) {
                                    fetchAllUsersInfo();
                                }
                            }
                        }
                    });

                    pointsTV.setText("" + increment);

                    // A break triggers on every multiple of heartLimit; with the default 100, taps
                    // reaching 100, 200 and so on show an ad and then open TimerActivity.
                    if (increment % heartLimit == 0) {
                        isStartActivity = true;
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        }
                        else {
                            loadAndShowInterstitialAd();
                        }
                    }
                }
                break;
            // The button does nothing until getBonusPoints has filled bonusList.
            case R.id.bonus_btn:
                if (bonusList != null) {
                    showBonusView();
                }
                break;
            case R.id.history_btn:
                Intent intent = new Intent(EasyCodesActivity.this, RanksHistoryActivity.class);
                // The flag tells RanksHistoryActivity which ranking set to show.
                intent.putExtra("isEasy", true);
                startActivity(intent);
                break;
        }
    }

    /**
     * Shows the break-time dialog; it cannot be dismissed by back or outside taps, so the user
     * must press its button, which calls onOkButtonClick.
     */
    public void showBreakTimeDialog() {
        BreakTimeDialog dialogFragment = BreakTimeDialog.newInstance(this);
        dialogFragment.setCancelable(false);
        dialogFragment.show(getFragmentManager(), "dialog");
    }

    @Override
    public void onOkButtonClick(DialogFragment dialog, View whichButton) {
        dialog.dismiss();
        isStartActivity = true;
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
        else {
            loadAndShowInterstitialAd();
        }
    }

    /**
     * Replaces the current interstitial with a new one and shows it as soon as it loads.
     */
    private void loadAndShowInterstitialAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_full_screen));
        // The test device registration limits test ads to that one device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("97B900A97BE325D5F34C13A0A03B87B8").build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Only flows that set isStartActivity, such as the heart milestone or break OK,
                // move on to TimerActivity.
                if (isStartActivity) {
                    Intent intent = new Intent(EasyCodesActivity.this, TimerActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Preloads a new interstitial without showing it, so later isLoaded checks can show it at
     * once.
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

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Same closing rule as in loadAndShowInterstitialAd.
                if (isStartActivity) {
                    Intent intent = new Intent(EasyCodesActivity.this, TimerActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    @Override
    protected void onStart() {
        // A fresh interstitial is preloaded on every start, so mInterstitialAd is set before any
        // click handler checks it.
        super.onStart();
        loadInterstitialAd();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Must run before getServerDate, because the user lookup and rank matching later in the
        // chain compare rows against deviceID.
        deviceID = Utilities.generateDeviceId(this);
        if (mAdView != null) {
            mAdView.resume();
        }
        // Reset so that an ad closed after returning does not open TimerActivity again.
        isStartActivity = false;
        getHeartLimit();
        // Starts the chain: server date, then bonus list and current week, then user row and
        // rankings.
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
        boolean result;

        // The toolbar up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        }
        else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Method called to fetch the winners' prize money information.
     */
    private void getWinnersPrices() {
        // Without a connection the query is skipped and a toast is shown.
        if (Utils.isConnectingToInternet(this)) {
            winnerProgress.setVisibility(View.VISIBLE);
            ParseQuery<EasyWinnersPrices> query = ParseQuery.getQuery(EasyWinnersPrices.class);
            // Rows are ordered by winnerPosition so the list reads from first place down.
            query.orderByAscending("winnerPosition");
            query.findInBackground(new FindCallback<EasyWinnersPrices>() {
                @Override
                public void done(List<EasyWinnersPrices> objects, com.parse.ParseException e) {
                    if (e == null) {
                        if (objects != null && objects.size() > 0) {
                            easyWinnersPricesList = objects;
                            System.out.println("==easyWinnersPricesList==" + easyWinnersPricesList.size());
                            adapter = new EasyWinnerPricesListAdapter(EasyCodesActivity.this, R.layout.price_list_items, easyWinnersPricesList);
                            winnersPricesListView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Log.d("LOGTAG", "Exception, while querying the Items List from Parse database." + e.getMessage());

                    }
                    // The progress bar is hidden whether the query succeeded, failed or returned
                    // no rows.
                    winnerProgress.setVisibility(View.GONE);
                }
            });
        }
        else {
            winnerProgress.setVisibility(View.GONE);
            Toast.makeText(this, "No internet connection.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Counts a TextSwitcher from one integer to another over 1.5 seconds, setting the text on each
     * animation frame.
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
     * Counts a TextView between two integers over one second using an evaluator that rounds each
     * interpolated value.
     */
    private void textViewAnimator(int initialValue, int finalValue, final TextView textview) {
        ValueAnimator animator = new ValueAnimator();
        animator.setObjectValues(initialValue, finalValue);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                textview.setText(String.valueOf(animation.getAnimatedValue()));
                // Every frame also stops any animation running on the heart.
                heart.clearAnimation();
            }
        });
        // Rounds linearly: halfway from 10 to 15 gives 12.5, which rounds to 13.
        animator.setEvaluator(new TypeEvaluator<Integer>() {
            public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
                return Math.round(startValue + (endValue - startValue) * fraction);
            }
        });
        animator.setDuration(1000);
        animator.start();
    }

    /**
     * Fetches the server's date string, stores it and starts the bonus and week loaders, so all
     * later date logic uses server time and not device time.
     */
    private void getServerDate() {
        mainProgress.setVisibility(View.VISIBLE);
        HashMap<String, Object> params = new HashMap<String, Object>();
        ParseCloud.callFunctionInBackground("getServerDate", params, new FunctionCallback<String>() {
            @Override
            public void done(String object, com.parse.ParseException e) {
                if (e == null) {
                    Log.d("Cloud Date==", "" + object);
                    serverDate = object;
                    myDate = SharedPrefers.getString(EasyCodesActivity.this, GlobalVariables.EASY_CODE_SAVED_DATE, "");
                    System.out.println("==serverDate==" + serverDate);
                    System.out.println("==myDate==" + myDate);
                    // The saved easy-code date is only rewritten when the server day differs from
                    // the stored one.
                    if (!serverDate.equals(myDate)) {
                        SharedPrefers.saveString(EasyCodesActivity.this, GlobalVariables.EASY_CODE_SAVED_DATE, serverDate);
                    }

                    // These two queries run in parallel; neither waits for the other.
                    getBonusPoints();
                    getCurrentWeek();
                }
                else {
                    Log.d("Cloud Date==", "" + e);
                    mainProgress.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Finds the week row flagged isCurrentWeek, decides whether scores are shown from how far the
     * server day is into that week, and then loads the user's row and the rankings.
     */
    private void getCurrentWeek() {
        if (Utils.isConnectingToInternet(this)) {
            ParseQuery<EasyCodeWeeklyWinners> query = ParseQuery.getQuery(EasyCodeWeeklyWinners.class);
            query.whereEqualTo("isCurrentWeek", true);
            query.findInBackground(new FindCallback<EasyCodeWeeklyWinners>() {
                @Override
                public void done(List<EasyCodeWeeklyWinners> objects, com.parse.ParseException e) {
                    if (e == null) {
                        if (objects != null && objects.size() > 0) {
                            // Only the first matching row is used if more than one is flagged.
                            currentWeekDate = objects.get(0).getCurrentWeekDate();
                            try {
                                // The pattern matches the text Date.toString produces, so the week
                                // date can be turned back into a Date and reformatted as
                                // yyyy-MM-dd.
                                SimpleDateFormat sdf = new SimpleDateFormat("EE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
                                Date parsedDate = sdf.parse(currentWeekDate.toString());
                                // Formats without an explicit locale, so the text follows the
                                // device default.
                                SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
                                String weekDayText = dayFormat.format(parsedDate);
                                System.out.println("==serverDate==" + serverDate);
                                System.out.println("==currentWeekDate==" + weekDayText);

                                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                                Date serverDay = df.parse(serverDate);
                                Date weekDay = df.parse(weekDayText);

                                // Whole days from week start to server day; for example a week
                                // starting six days before the server day gives 6, so showScores
                                // becomes true, while 5 or less keeps scores hidden.
                                long days = getDateDiff(weekDay, serverDay, TimeUnit.DAYS);
                                System.out.println("==days==" + days);
                                if (days > 5) {
                                    showScores = true;
                                }
                                else {
                                    showScores = false;
                                }
                            }
                            catch (java.text.ParseException e1) {
                                e1.printStackTrace();
                            }

                            // Runs even when date parsing failed, in which case showScores keeps
                            // its previous value.
                            getOrAddCurrentUserInfo();
                            fetchAllUsersInfo();
                        }
                    }
                    else {
                        Log.d("LOGTAG", "Exception, while querying the Items List from Parse database." + e.getMessage());
                        mainProgress.setVisibility(View.GONE);
                    }
                }
            });
        }
        else {
            mainProgress.setVisibility(View.GONE);
            Toast.makeText(this, "No internet connection.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns date2 minus date1 in the given unit; TimeUnit.convert truncates, so 47 hours gives 1
     * day.
     */
    private long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
        long diffInMillies = date2.getTime() - date1.getTime();
        return timeUnit.convert(diffInMillies, TimeUnit.MILLISECONDS);
    }

    /**
     * Method called to find the current user information.
     */
    private void getOrAddCurrentUserInfo() {
        if (Utils.isConnectingToInternet(this)) {
            ParseQuery<EasyCodeUserScores> query = ParseQuery.getQuery(EasyCodeUserScores.class);
            // The user's score row is keyed by device ID, not by login, so one device keeps one
            // row across weeks.
            query.whereEqualTo("androidDeviceId", deviceID);
            query.findInBackground(new FindCallback<EasyCodeUserScores>() {
                @Override
                public void done(List<EasyCodeUserScores> objects, com.parse.ParseException e) {
                    if (e == null) {
                        if (objects != null && objects.size() > 0) {
                            final EasyCodeUserScores item = objects.get(0);
                            // Date.equals compares exact milliseconds, so the row belongs to this
                            // week only if its stored week date is the same instant as
                            // currentWeekDate.
                            if (item.getCurrentWeekDate().equals(currentWeekDate)) {
                                currentUserInfo = item;
                                // Links the row to the logged-in user; without login the email is
                                // blanked and any existing userId is kept.
                                if (ParseUser.getCurrentUser() != null) {
                                    item.put("emailId", ParseUser.getCurrentUser().getEmail());
                                    item.put("userId", ParseUser.getCurrentUser());
                                }
                                else {
                                    item.put("emailId", "");
                                }
                                // Save result is ignored; the views update straight away from the
                                // in-memory row.
                                item.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(com.parse.ParseException e) {

                                    }
                                });
                                updateViewsData();
                            }
                            else {
                                // A row from an earlier week is archived first: its points, week
                                // date and position are appended to the history arrays before
                                // being reset.
                                item.add("previousWeeksPoints", "" + item.getCurrentWeekPoints());
                                item.add("previousWeeksDates", item.getCurrentWeekDate());
                                item.add("previousWeeksPositions", item.getPosition());

                                if (ParseUser.getCurrentUser() != null) {
                                    item.put("emailId", ParseUser.getCurrentUser().getEmail());
                                    item.put("userId", ParseUser.getCurrentUser());
                                }
                                else {
                                    item.put("emailId", "");
                                }
                                // Moves the row into the current week with zero points;
                                // currentUserInfo is set only after the save succeeds.
                                item.put("currentWeekDate", currentWeekDate);
                                item.put("currentWeekPoints", 0);
                                item.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(com.parse.ParseException e) {
                                        if (e == null) {
                                            currentUserInfo = item;
                                            updateViewsData();
                                        }
                                    }
                                });

                            }
                        }
                        else {
                            // No row for this device yet, so a new one is created.
                            addNewUser();
                        }
                    }
                    else {
                        mainProgress.setVisibility(View.GONE);
                        Log.d("LOGTAG", "Exception, while querying the Items List from Parse database." + e.getMessage());
                    }
                }
            });
        }
        else {
            mainProgress.setVisibility(View.GONE);
            Toast.makeText(this, "No internet connection.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates a score row for this device in the current week with zero points and a multiplier of
     * 1, linking the logged-in user if one exists.
     */
    private void addNewUser() {
        final ParseObject object = ParseObject.create(EasyCodeUserScores.class);
        if (com.parse.ParseUser.getCurrentUser() != null) {
            object.put("userId", ParseUser.getCurrentUser());
            object.put("emailId", ParseUser.getCurrentUser().getEmail());
        }
        else {
            object.put("emailId", "");
        }

        object.put("androidDeviceId", deviceID);
        object.put("currentWeekDate", currentWeekDate);
        object.put("currentWeekPoints", 0);
        // currentUserInfo stays null until the save succeeds, so heart taps are ignored until
        // then.
        object.put("multiplier", 1);

        object.saveInBackground(new SaveCallback() {
            @Override
            public void done(com.parse.ParseException e) {
                if (e == null) {
                    // The cast holds because the object was created from the EasyCodeUserScores
                    // subclass.
                    currentUserInfo = (EasyCodeUserScores) object;
                    updateViewsData();
                }
            }
        });
    }

    /**
     * Starts a paged fetch of every row in the current week that has a linked user, ordered by
     * points, highest first.
     */
    private void fetchAllUsersInfo() {
        toppersProgress.setVisibility(View.VISIBLE);
        // Resetting skip and replacing the list lets the callback tell a new fetch from an older
        // one still in flight.
        skip = 0;
        allUsersInfo = new ArrayList<>();
        ParseQuery<EasyCodeUserScores> parseQuery = ParseQuery.getQuery(EasyCodeUserScores.class);
        parseQuery.setLimit(1000);
        parseQuery.orderByDescending("currentWeekPoints");
        parseQuery.whereEqualTo("currentWeekDate", currentWeekDate);
        // Rows without a linked user are left out, so only logged-in players are ranked.
        parseQuery.whereExists("userId");
        parseQuery.include("userId");
        parseQuery.findInBackground(getAllObjects());
    }

    /**
     * Builds the page callback, capturing the list that was current when it was created.
     */
    private FindCallback getAllObjects() {
        final List<EasyCodeUserScores> fetchList = allUsersInfo;
        return new FindCallback<EasyCodeUserScores>() {
            @Override
            public void done(List<EasyCodeUserScores> objects, com.parse.ParseException e) {
                // A newer fetch has replaced allUsersInfo, so this page belongs to an old fetch
                // and is dropped.
                if (fetchList != allUsersInfo) {
                    return;
                }
                if (e == null) {
                    allUsersInfo.addAll(objects);
                    int limit = 1000;
                    // A full page may mean more rows follow. Example: 2500 rows arrive as 1000,
                    // 1000 and 500, and the short third page ends the loop; with exactly 2000 rows
                    // a third, empty page ends it.
                    if (objects.size() == limit) {
                        skip = skip + limit;
                        // now perform query again with skip increased
                        ParseQuery<EasyCodeUserScores> query = ParseQuery.getQuery(EasyCodeUserScores.class);
                        query.setSkip(skip);
                        query.orderByDescending("currentWeekPoints");
                        query.whereEqualTo("currentWeekDate", currentWeekDate);
                        query.whereExists("userId");
                        query.include("userId");
                        query.setLimit(limit);
                        query.findInBackground(getAllObjects());
                    }
                    else {
                        // Ranks are drawn only after the last page has been added.
                        setUsersRanksView();
                    }
                }
                else {
                    // On failure the partial list is left as is and the error text is shown.
                    toppersProgress.setVisibility(View.GONE);
                    Toast.makeText(EasyCodesActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * Turns a 1-based position into rank text, stores it on the row at index and shows it once the
     * save finishes. Position 1, 2 and 3 get st, nd and rd; any other position gets th, so 11
     * gives 11th.
     */
    private void setMyRank(int index, int myPosition) {
        String rank = "";
        // A position of -1 leaves the rank text empty.
        if (myPosition != -1) {
            if (myPosition == 1) {
                rank = myPosition + "st";
            }
            else if (myPosition == 2) {
                rank = myPosition + "nd";
            }
            else if (myPosition == 3) {
                rank = myPosition + "rd";
            }
            else {
                rank = myPosition + "th";
            }
        }

        // The rank text is saved to Parse under position, and the label updates in the save
        // callback, which runs whether or not the save succeeded.
        allUsersInfo.get(index).put("position", rank);
        final String finalRank = rank;
        allUsersInfo.get(index).saveInBackground(new SaveCallback() {
            @Override
            public void done(com.parse.ParseException e) {
                myRankTV.setText(finalRank);
            }
        });
    }

    /**
     * Finds this device's row in the sorted ranking to show its points and rank, then labels and
     * saves the first twenty rows and hands them to the top-20 adapter.
     */
    private void setUsersRanksView() {
        if (allUsersInfo != null && allUsersInfo.size() > 0) {
            for (int i = 0; i < allUsersInfo.size(); i++) {
                // The list index is the rank because rows arrive in descending points order; ties
                // keep the server's order.
                if (deviceID.equals(allUsersInfo.get(i).getAndroidDeviceId())) {
                    // Index 0 is first place, so position is index plus one.
                    final int myPosition = i + 1;
                    pointsTV.setText("" + allUsersInfo.get(i).getCurrentWeekPoints());
                    System.out.println("==my position==" + i);
                    // Any index from 3 up gets th, so index 10 gives 11th.
                    if (i == 0) {
                        allUsersInfo.get(i).setPosition("1st");
                    }
                    else if (i == 1) {
                        allUsersInfo.get(i).setPosition("2nd");
                    }
                    else if (i == 2) {
                        allUsersInfo.get(i).setPosition("3rd");
                    }
                    else {
                        int x = i + 1;
                        String pos = x + "th";
                        allUsersInfo.get(i).setPosition(pos);
                    }
                    // Only the first matching row is ranked, because the loop breaks here.
                    setMyRank(i, myPosition);
                    break;
                }
            }
        }

        if (allUsersInfo != null && allUsersInfo.size() > 0) {
            // A new list is built on each call, so repeated fetches do not append duplicates.
            top20WinnersList = new ArrayList<>();
            for (int i = 0; i < allUsersInfo.size(); i++) {
                // The loop still runs over every row, but only the first twenty are labelled,
                // saved and added.
                if (i < 20) {
                    if (i == 0) {
                        allUsersInfo.get(i).setPosition("1st");
                    }
                    else if (i == 1) {
                        allUsersInfo.get(i).setPosition("2nd");
                    }
                    else if (i == 2) {
                        allUsersInfo.get(i).setPosition("3rd");
                    }
                    else {
                        int x = i + 1;
                        String pos = x + "th";
                        allUsersInfo.get(i).setPosition(pos);
                    }
                    // Each top-20 row is saved with its position label; the result is ignored.
                    allUsersInfo.get(i).saveInBackground(new SaveCallback() {
                        @Override
                        public void done(com.parse.ParseException e) {

                        }
                    });
                    top20WinnersList.add(allUsersInfo.get(i));
                }
            }
            // showScores tells the adapter whether to show point totals in the top-20 list.
            winnersListAdapter.setData(top20WinnersList, showScores);
            usersRankRecyclerView.setAdapter(winnersListAdapter);
        }

        toppersProgress.setVisibility(View.GONE);
    }

    /**
     * Shows the stored weekly points and hides the main progress bar, ending the user-loading part
     * of the chain.
     */
    private void updateViewsData() {
        int previousPoints = currentUserInfo.getCurrentWeekPoints();
        pointsTV.setText("" + previousPoints);
        mainProgress.setVisibility(View.GONE);
    }

    /**
     * Loads the tap interval between breaks from the GiftCode rows.
     */
    private void getHeartLimit() {
        ParseQuery<GiftCode> query = ParseQuery.getQuery(GiftCode.class);
        query.findInBackground(new FindCallback<GiftCode>() {
            @Override
            public void done(List<GiftCode> objects, com.parse.ParseException e) {
                if (e == null) {
                    // Every row overwrites heartLimit, so the last row returned wins; with no rows
                    // the previous value stays.
                    for (GiftCode item : objects) {
                        heartLimit = item.getEasyCodeHeartLimit();
                    }
                }
                else {
                    Log.d("LOGTAG", "Exception, while querying the Items List from Parse database." + e.getMessage());
                }
            }
        });
    }

    /**
     * Prompts anonymous users to log in once they pass 100 points; logged-in users never see it.
     */
    private void showAlert() {
        // The check on alert stops a second copy from opening on later taps while one is showing.
        if (ParseUser.getCurrentUser() == null && (alert == null || !alert.isShowing())) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage("You must login/sign-up to proceed further, otherwise your score will not be considered amongst winners.")
                    .setCancelable(false)
                    .setPositiveButton("Login Now",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(EasyCodesActivity.this, LoginSignUpActivity.class);
                                    startActivity(intent);
                                }
                            });

            alertDialogBuilder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    // Closing the prompt also ends the activity.
                    finish();
                }
            });
            alert = alertDialogBuilder.create();
            alert.show();
        }
    }

    /**
     * Shows a non-cancelable break notice whose OK button shows the interstitial only if one is
     * already loaded.
     */
    private void showBreakAlert() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Break Time!")
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            // No new ad is loaded here if none is ready.
                            public void onClick(DialogInterface dialog, int id) {
                                if (mInterstitialAd.isLoaded()) {
                                    mInterstitialAd.show();
                                }
                            }
                        });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Shows the bonus dialog through the support fragment manager; it cannot be cancelled by back
     * or outside taps.
     */
    public void showBonusDialog() {
        BonusDialog dialogFragment = BonusDialog.newInstance(this);
        dialogFragment.setCancelable(false);
        dialogFragment.show(getSupportFragmentManager(), "bonus_dialog");
    }

    /**
     * Bonus dialog callback for the support DialogFragment type; it takes no action.
     */
    @Override
    public void onOkButtonClick(android.support.v4.app.DialogFragment dialog, View whichButton) {

    }
}
