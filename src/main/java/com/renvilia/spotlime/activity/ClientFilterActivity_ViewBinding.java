/*
 * Assigns the activity's view fields by looking up each id in a source view, which defaults to the
 * window's decor view, casting where a type is given and failing with the field name when a view
 * is missing. unbind clears the same fields and drops the activity reference, so it can run only
 * once.
 */
package com.renvilia.spotlime.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renvilia.R;
import com.renvilia.spotlime.widget.FilterOrderingActionMenu;

public class ClientFilterActivity_ViewBinding implements Unbinder {

  private ClientFilterActivity target;

  @UiThread
  public ClientFilterActivity_ViewBinding(ClientFilterActivity target) {
    // Uses the whole window as the search root, so it needs setContentView to have run first, as
    // onCreate does before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ClientFilterActivity_ViewBinding(ClientFilterActivity target, View source) {
    this.target = target;

    target.eventRecyclerView = Utils.findRequiredViewAsType(source, R.id.filter_event_recycler_view, "field 'eventRecyclerView'", RecyclerView.class);
    target.toolbar = Utils.findRequiredView(source, R.id.filter_toolbar, "field 'toolbar'");
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_tv_title, "field 'toolbarTitle'", TextView.class);
    target.offlineShortPanel = Utils.findRequiredView(source, R.id.filter_offline, "field 'offlineShortPanel'");
    target.offlineShortTextView = Utils.findRequiredViewAsType(source, R.id.tv_offline, "field 'offlineShortTextView'", TextView.class);
    target.offlineLongScreen = Utils.findRequiredView(source, R.id.filter_offline_long_threshold, "field 'offlineLongScreen'");
    target.filterOrderingActionMenu = Utils.findRequiredViewAsType(source, R.id.filter_ordering_menu, "field 'filterOrderingActionMenu'", FilterOrderingActionMenu.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ClientFilterActivity target = this.target;
    // A cleared target marks an earlier unbind, so a second call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the views so they are not held past unbinding.
    target.eventRecyclerView = null;
    target.toolbar = null;
    target.toolbarTitle = null;
    target.offlineShortPanel = null;
    target.offlineShortTextView = null;
    target.offlineLongScreen = null;
    target.filterOrderingActionMenu = null;
  }
}
