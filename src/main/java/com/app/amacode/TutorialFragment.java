/*
 * Inflates the tutorial layout and fills its ViewPager with one centered TextView for each entry
 * of the tutorial_pages string array, built in code rather than from a layout. A
 * CirclePageIndicator bound to the same pager shows the current page. The Done button writes the
 * TUTORIAL_DISPLAYED flag to preferences before finishing the host activity, so the flag is
 * recorded even though the activity closes at once.
 */
package com.app.amacode;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.amacode.utilities.GlobalVariables;
import com.app.amacode.utilities.SharedPrefers;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * Tutorial pages shown on first run; Done marks the tutorial as seen and closes it.
 */
public class TutorialFragment extends Fragment {

    public static TutorialFragment newInstance() {
        return new TutorialFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);

        // Read once and shared by getCount and instantiateItem, so the page count always equals
        // the number of strings.
        final String[] pages = getResources().getStringArray(R.array.tutorial_pages);
        ViewPager pager = view.findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is the TextView that instantiateItem returned, so
                // identity comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(container.getContext());
                page.setText(pages[position]);
                page.setGravity(Gravity.CENTER);
                page.setTextSize(20);
                // Text size is in sp, the TextView default, while padding is in raw pixels and so
                // does not scale with density.
                page.setPadding(48, 48, 48, 48);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the page view when the pager drops it, matching the addView in
                // instantiateItem.
                container.removeView((View) object);
            }
        });

        CirclePageIndicator indicator = view.findViewById(R.id.indicator);
        // Runs after setAdapter, because the indicator reads the page count from the pager's
        // adapter.
        indicator.setViewPager(pager);

        view.findViewById(R.id.done_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved before finish; SharedPrefers applies the write asynchronously, but later
                // reads in this process already see it.
                SharedPrefers.saveBoolean(getActivity(), GlobalVariables.TUTORIAL_DISPLAYED, true);
                getActivity().finish();
            }
        });
        return view;
    }
}
