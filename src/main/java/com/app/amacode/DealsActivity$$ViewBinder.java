/*
 * Looks up the ad banner and the no-deals text by id in the source and assigns them straight to
 * the activity's fields, failing with the quoted field name if an id is missing.
 */
package com.app.amacode;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.android.gms.ads.AdView;

public class DealsActivity$$ViewBinder<T extends DealsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.adView, "field 'adView'");
    target.adView = finder.castView(view, R.id.adView, "field 'adView'");
    view = finder.findRequiredView(source, R.id.no_deals_txt, "field 'noDealsText'");
    target.noDealsText = finder.castView(view, R.id.no_deals_txt, "field 'noDealsText'");
  }

  /**
   * Nulling both fields drops the activity's references to the bound views.
   */
  @Override public void unbind(T target) {
    target.adView = null;
    target.noDealsText = null;
  }
}
