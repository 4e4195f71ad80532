/*
 * Looks up this device's score row by its Android ID, in EasyCodeUserScores or UsersPointsVIPCode
 * depending on the isEasy extra. It feeds the first row's previous-week positions, points and
 * dates into HistoryRanksListAdapter. Both branches share showHistory, which swaps any null list
 * for an empty one so the adapter always gets three lists. When no row matches or the query fails,
 * no adapter is set and the list stays empty, and failures are only logged.
 */
package com.app.amacode;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;

import com.app.amacode.adapters.HistoryRanksListAdapter;
import com.app.amacode.models.EasyCodeUserScores;
import com.app.amacode.models.UsersPointsVIPCode;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows this device's past weeks' ranks, scores and dates for Easy Code (extra "isEasy" true) or VIP Code.
 */
public class RanksHistoryActivity extends AppCompatActivity {

    private ListView historyListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranks_history);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The Easy Code title is set in both modes; the VIP branch does not change it.
        getSupportActionBar().setTitle(R.string.easy_ranks_history_title);

        historyListView = findViewById(R.id.history_list);

        // Rows are keyed by androidDeviceId, so the history follows the device rather than a
        // signed-in user.
        String deviceID = Utilities.generateDeviceId(this);
        // A missing extra defaults to true, so the Easy Code table is the one queried.
        if (getIntent().getBooleanExtra("isEasy", true)) {
            ParseQuery<EasyCodeUserScores> query = ParseQuery.getQuery(EasyCodeUserScores.class);
            query.whereEqualTo("androidDeviceId", deviceID);
            query.findInBackground(new FindCallback<EasyCodeUserScores>() {
                @Override
                public void done(List<EasyCodeUserScores> objects, ParseException e) {
                    if (e == null) {
                        if (objects != null && objects.size() > 0) {
                            // Only the first match is used; any further rows for the same device
                            // are ignored.
                            EasyCodeUserScores item = objects.get(0);
                            showHistory(item.getPreviousWeeksPositions(), item.getPreviousWeeksPoints(), item.getPreviousWeeksDates());
                        }
                    }
                    else {
                        // A failed query is only logged; the user sees an empty list with no
                        // message.
                        Log.d("LOGTAG", "Exception, while querying the Items List from Parse database." + e.getMessage());
                    }
                }
            });
        }
        else {
            ParseQuery<UsersPointsVIPCode> query = ParseQuery.getQuery(UsersPointsVIPCode.class);
            query.whereEqualTo("androidDeviceId", deviceID);
            query.findInBackground(new FindCallback<UsersPointsVIPCode>() {
                @Override
                public void done(List<UsersPointsVIPCode> objects, ParseException e) {
                    if (e == null) {
                        if (objects != null && objects.size() > 0) {
                            UsersPointsVIPCode item = objects.get(0);
                            showHistory(item.getPreviousWeeksPositions(), item.getPreviousWeeksPoints(), item.getPreviousWeeksDates());
                        }
                    }
                    else {
                        Log.d("LOGTAG", "Exception, while querying the Items List from Parse database." + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * The three lists are handed over as parallel lists; nothing here checks that they have the
     * same length.
     */
    private void showHistory(List<String> ranks, List<String> scores, List<Date> dates) {
        // Null lists become empty ones; for example, a row with positions but no dates gives the
        // adapter an empty dates list.
        if (ranks == null) {
            ranks = new ArrayList<>();
        }
        if (scores == null) {
            scores = new ArrayList<>();
        }
        if (dates == null) {
            dates = new ArrayList<>();
        }
        HistoryRanksListAdapter adapter = new HistoryRanksListAdapter(this, R.layout.history_rank_list_items, ranks, scores, dates);
        historyListView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
