/*
 * Looks up three views by resource ID in the given source: the swipe-refresh container, the
 * friends grid and the empty-state image. Each one is cast and assigned to the matching
 * FriendsFragment field, and the quoted field name goes with every lookup. unbind clears those
 * same fields.
 */
package com.app.amacode;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import butterknife.ButterKnife;

public class FriendsFragment$$ViewBinder<T extends FriendsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.swipe_refresh, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swipe_refresh, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.gridView, "field 'gridView'");
    target.gridView = finder.castView(view, R.id.gridView, "field 'gridView'");
    view = finder.findRequiredView(source, R.id.no_friends, "field 'noFriendsView'");
    target.noFriendsView = finder.castView(view, R.id.no_friends, "field 'noFriendsView'");
  }

  @Override
  public void unbind(T target) {
    // Nulls exactly the three fields that bind filled, so the fragment stops referencing the
    // destroyed views.
    target.swipeRefreshLayout = null;
    target.gridView = null;
    target.noFriendsView = null;
  }
}
