/*
 * Connects a SearchFragment to its inflated layout: bind finds the list and the swipe-refresh
 * layout by id and stores them in the fragment's fields, and unbind sets both fields back to null.
 */
package com.app.amacode;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

/**
 * Binds the fragment's list and refresh layout views.
 */
public class SearchFragment$$ViewBinder<T extends SearchFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id or a view of another type makes the binding fail, with the quoted field name in
    // the message.
    view = (View) finder.findRequiredView(source, R.id.list, "field 'listView'");
    target.listView = (ListView) finder.castView(view, R.id.list, "field 'listView'");
    view = (View) finder.findRequiredView(source, R.id.swipe_refresh, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = (SwipeRefreshLayout) finder.castView(view, R.id.swipe_refresh, "field 'swipeRefreshLayout'");
  }

  @Override public void unbind(T target) {
    target.listView = null;
    target.swipeRefreshLayout = null;
  }
}
