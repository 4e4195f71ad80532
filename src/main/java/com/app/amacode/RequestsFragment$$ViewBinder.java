/*
 * Connects a RequestsFragment to its inflated layout. bind looks up the list, the swipe-refresh
 * layout and the empty-state text by id and stores each in the fragment's fields. unbind sets
 * those same three fields back to null so the fragment stops holding the views.
 */
package com.app.amacode;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

/**
 * Binds the fragment's list, refresh layout and empty-state text views.
 */
public class RequestsFragment$$ViewBinder<T extends RequestsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the field in ButterKnife's error if the id is missing or the view has
    // another type.
    view = (View) finder.findRequiredView(source, R.id.list, "field 'listView'");
    target.listView = (ListView) finder.castView(view, R.id.list, "field 'listView'");
    view = (View) finder.findRequiredView(source, R.id.swipe_refresh, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = (SwipeRefreshLayout) finder.castView(view, R.id.swipe_refresh, "field 'swipeRefreshLayout'");
    view = (View) finder.findRequiredView(source, R.id.tv, "field 'noTV'");
    target.noTV = (TextView) finder.castView(view, R.id.tv, "field 'noTV'");
  }

  @Override public void unbind(T target) {
    target.listView = null;
    target.swipeRefreshLayout = null;
    target.noTV = null;
  }
}
