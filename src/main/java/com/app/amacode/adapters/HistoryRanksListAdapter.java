/*
 * Shows a history of results, one row per score, pairing each score with the rank and date at the
 * same index in two parallel lists. Row count and items come from scoresList, so ranks and dates
 * must have at least as many entries as scores. Each date is shown as the calendar day before the
 * stored one.
 */
package com.app.amacode.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.app.amacode.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HistoryRanksListAdapter extends ArrayAdapter<String> {

    private Activity activity;
    private List<String> ranksList, scoresList;
    private List<Date> datesList;

    public HistoryRanksListAdapter(@NonNull Context context, int resource, @android.support.annotation.NonNull List<String> ranks, @android.support.annotation.NonNull List<String> scores, @android.support.annotation.NonNull List<Date> dates) {
        // Scores also back the ArrayAdapter superclass, matching getCount and getItem.
        super(context, resource, scores);
        this.activity = (Activity) context;
        this.ranksList = ranks;
        this.scoresList = scores;
        this.datesList = dates;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.history_rank_list_items, null);
        }
        String p = getItem(position);
        if (p != null) {

            TextView dateTV =  v.findViewById(R.id.date);
            TextView scoreTV =  v.findViewById(R.id.score);
            TextView rankTV =  v.findViewById(R.id.rank);

            try {
                // Date.toString() output is parsed back with a matching English pattern, then a
                // day is subtracted and the result formatted with the default locale; on a parse
                // failure the date view keeps its earlier text.
                SimpleDateFormat sdf = new SimpleDateFormat("EE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
                Date parsedDate = sdf.parse(datesList.get(position).toString());

                Calendar cal = Calendar.getInstance();
                cal.setTime(parsedDate);
                cal.add(Calendar.DATE, -1);
                Date dateBefore1Days = cal.getTime();

                SimpleDateFormat date = new SimpleDateFormat("EE MMM d, yyyy");
                dateTV.setText(date.format(dateBefore1Days));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // p is this same score and already non-null, so toString cannot fail here.
            scoreTV.setText(scoresList.get(position).toString());
            // Reading through List<?> returns the element as an Object, so a rank that is not a
            // String, or is null, shows as "---" instead of failing on a cast.
            Object rank = ((List<?>) ranksList).get(position);
            rankTV.setText(rank instanceof String ? (String) rank : "---");

        }

        return v;
    }

    public void setDataLists(List<String> ranks, List<String> scores, List<Date> dates) {
        this.ranksList = ranks;
        this.scoresList = scores;
        this.datesList = dates;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return scoresList.size();
    }

    @Override
    public String getItem(int position) {
        return scoresList.get(position);
    }
}
