/*
 * Wires the search screen's five widgets into the fragment's fields by resource id, and clears
 * those fields on unbind. ButterKnife.bind in the fragment reaches this class and calls bind with
 * the inflated view as the source.
 */
package com.app.amacode;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class SearchFragmentNew$$ViewBinder<T extends com.app.amacode.SearchFragmentNew> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up as required, so a layout lacking one of these ids fails here rather
   * than later as a null field. The error names the quoted field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'listView'");
    target.listView = finder.castView(view, R.id.list, "field 'listView'");
    view = finder.findRequiredView(source, R.id.swipe_refresh, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swipe_refresh, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.search_et, "field 'searchET'");
    target.searchET = finder.castView(view, R.id.search_et, "field 'searchET'");
    view = finder.findRequiredView(source, R.id.search_btn, "field 'searchBtn'");
    target.searchBtn = finder.castView(view, R.id.search_btn, "field 'searchBtn'");
    view = finder.findRequiredView(source, R.id.tv, "field 'noTV'");
    target.noTV = finder.castView(view, R.id.tv, "field 'noTV'");
  }

  /**
   * Drops every view reference that bind set.
   */
  @Override public void unbind(T target) {
    target.listView = null;
    target.swipeRefreshLayout = null;
    target.searchET = null;
    target.searchBtn = null;
    target.noTV = null;
  }
}
