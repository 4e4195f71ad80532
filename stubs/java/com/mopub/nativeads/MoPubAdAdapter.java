// Stand-in for MoPub's MoPubAdAdapter: places no ads; it passes the wrapped adapter's rows through unchanged
// and forwards the wrapped adapter's data-set changes to its own observers (the ListView).
package com.mopub.nativeads;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

/**
 * Passes the wrapped adapter's rows and change notices straight through; unlike MoPub's adapter,
 * which loads native ads and inserts them among the rows, this stub places none, so positions and
 * counts match the wrapped adapter.
 */
public class MoPubAdAdapter extends BaseAdapter {

    private final Adapter originalAdapter;
    private final DataSetObserver originalObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public MoPubAdAdapter(Activity activity, Adapter originalAdapter,
                          MoPubNativeAdPositioning.MoPubServerPositioning adPositioning) {
        this.originalAdapter = originalAdapter;
        originalAdapter.registerDataSetObserver(originalObserver);
    }

    public void registerAdRenderer(MoPubStaticNativeAdRenderer adRenderer) {
    }

    public void loadAds(String adUnitId, RequestParameters requestParameters) {
    }

    public void destroy() {
        originalAdapter.unregisterDataSetObserver(originalObserver);
    }

    @Override
    public int getCount() {
        return originalAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return originalAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return originalAdapter.getItemId(position);
    }

    @Override
    public int getViewTypeCount() {
        return originalAdapter.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return originalAdapter.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return originalAdapter.getView(position, convertView, parent);
    }
}
