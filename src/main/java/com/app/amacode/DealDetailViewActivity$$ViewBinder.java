/*
 * Connects each view field of a DealDetailViewActivity to the view with the matching id in its
 * inflated layout, and clears those fields again on unbind. Butter Knife calls bind through
 * ButterKnife.bind(activity), passing the activity both as target and as source, and calls unbind
 * through ButterKnife.unbind.
 */
package com.app.amacode;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

// Generated code from Butter Knife. Do not modify!
public class DealDetailViewActivity$$ViewBinder<T extends DealDetailViewActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair looks up a view that must exist and casts it to the field's declared type; a missing
   * id or a wrong type stops binding with an exception whose message uses the quoted field
   * description.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Reused for every lookup; only the cast result is kept, in the target's field.
    View view;
    view = finder.findRequiredView(source, R.id.deal_image, "field 'dealImage'");
    target.dealImage = finder.castView(view, R.id.deal_image, "field 'dealImage'");
    view = finder.findRequiredView(source, R.id.counter_value, "field 'counterValue'");
    target.counterValue = finder.castView(view, R.id.counter_value, "field 'counterValue'");
    view = finder.findRequiredView(source, R.id.deal_description, "field 'dealDescription'");
    target.dealDescription = finder.castView(view, R.id.deal_description, "field 'dealDescription'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = finder.castView(view, R.id.progress, "field 'progress'");
    view = finder.findRequiredView(source, R.id.tap_btn, "field 'tapBtn'");
    target.tapBtn = finder.castView(view, R.id.tap_btn, "field 'tapBtn'");
    view = finder.findRequiredView(source, R.id.timer, "field 'timer'");
    target.timer = finder.castView(view, R.id.timer, "field 'timer'");
    view = finder.findRequiredView(source, R.id.highest_taps, "field 'highestTapText'");
    target.highestTapText = finder.castView(view, R.id.highest_taps, "field 'highestTapText'");
    view = finder.findRequiredView(source, R.id.my_taps, "field 'myTapText'");
    target.myTapText = finder.castView(view, R.id.my_taps, "field 'myTapText'");
    view = finder.findRequiredView(source, R.id.highest_ll, "field 'highestCountLL'");
    target.highestCountLL = finder.castView(view, R.id.highest_ll, "field 'highestCountLL'");
    view = finder.findRequiredView(source, R.id.record_btn, "field 'recordHistoryBtn'");
    target.recordHistoryBtn = finder.castView(view, R.id.record_btn, "field 'recordHistoryBtn'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
  }

  /**
   * Sets every bound field to null so the activity no longer holds its views; any bound field read
   * after this is null.
   */
  @Override public void unbind(T target) {
    target.dealImage = null;
    target.counterValue = null;
    target.dealDescription = null;
    target.progress = null;
    target.tapBtn = null;
    target.timer = null;
    target.highestTapText = null;
    target.myTapText = null;
    target.highestCountLL = null;
    target.recordHistoryBtn = null;
    target.title = null;
  }
}
