/*
 * Resolves the list, the swipe-refresh container and the ad view by resource ID in the given
 * source, casts each and stores it in the matching FriendsSearchActivity field. unbind clears the
 * same three fields.
 */
package com.app.amacode;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.google.android.gms.ads.AdView;

public class FriendsSearchActivity$$ViewBinder<T extends FriendsSearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'listView'");
    target.listView = finder.castView(view, R.id.list, "field 'listView'");
    view = finder.findRequiredView(source, R.id.swipe_refresh, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swipe_refresh, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.adView, "field 'adView'");
    target.adView = finder.castView(view, R.id.adView, "field 'adView'");
  }

  @Override
  public void unbind(T target) {
    // Drops the three view references set in bind so the activity no longer points at them.
    target.listView = null;
    target.swipeRefreshLayout = null;
    target.adView = null;
  }
}
