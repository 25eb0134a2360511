/*
 * Finds each home screen view in a given root view and stores it in the matching HomeActivity
 * field, so the activity can use those views directly. unbind clears the same eleven fields. The
 * binding must be built after the layout is inflated, or the lookups fail.
 */
package com.renvilia.spotlime.activity;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renvilia.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;

  public HomeActivity_ViewBinding(HomeActivity target) {
    // The window's decor view is used as the root, so the lookups search the whole window,
    // including the toolbar and the drawer.
    this(target, target.getWindow().getDecorView());
  }

  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    this.target = target;

    // A view that is missing or of another class makes findRequiredViewAsType throw. The text
    // string names the field in that error.
    target.homeRecyclerView = Utils.findRequiredViewAsType(source, R.id.home_recycler_view, "field 'homeRecyclerView'", RecyclerView.class);
    target.homeFilterListView = Utils.findRequiredViewAsType(source, R.id.filter_menu_list_view, "field 'homeFilterListView'", ListView.class);
    target.filterMenu = Utils.findRequiredViewAsType(source, R.id.home_filter_menu, "field 'filterMenu'", SlidingUpPanelLayout.class);
    target.categoryMenuTextView = Utils.findRequiredViewAsType(source, R.id.filter_menu_category_text, "field 'categoryMenuTextView'", TextView.class);
    target.filterArrow = Utils.findRequiredViewAsType(source, R.id.filter_menu_arrow, "field 'filterArrow'", ImageView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.home_toolbar, "field 'toolbar'", Toolbar.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_tv_title, "field 'toolbarTitle'", TextView.class);
    // These fields are declared as plain View, so only the presence check applies and no type
    // check is needed.
    target.listNotCompleted = Utils.findRequiredView(source, R.id.home_list_not_completed, "field 'listNotCompleted'");
    target.offlineTextView = Utils.findRequiredViewAsType(source, R.id.tv_offline, "field 'offlineTextView'", TextView.class);
    target.localityButton = Utils.findRequiredView(source, R.id.ll_drawer_single_entry_icon_city, "field 'localityButton'");
    target.offlineLongScreen = Utils.findRequiredView(source, R.id.home_offline_long_threshold, "field 'offlineLongScreen'");
  }

  @Override
  public void unbind() {
    HomeActivity target = this.target;
    // Target is cleared before the fields, so unbind works only once. A second call throws instead
    // of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.homeRecyclerView = null;
    target.homeFilterListView = null;
    target.filterMenu = null;
    target.categoryMenuTextView = null;
    target.filterArrow = null;
    target.toolbar = null;
    target.toolbarTitle = null;
    target.listNotCompleted = null;
    target.offlineTextView = null;
    target.localityButton = null;
    target.offlineLongScreen = null;
  }
}
