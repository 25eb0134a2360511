/*
 * Wires FollowingActivity's two view fields by looking each id up in a source view, failing if a
 * view is missing or of the wrong type; unbind clears them again.
 */
package com.renvilia.spotlime.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renvilia.R;

public class FollowingActivity_ViewBinding implements Unbinder {
  private FollowingActivity target;

  public FollowingActivity_ViewBinding(FollowingActivity target) {
    // Without an explicit source, views are searched in the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public FollowingActivity_ViewBinding(FollowingActivity target, View source) {
    this.target = target;

    target.followingRecyclerView = Utils.findRequiredViewAsType(source, R.id.following_recycler_view, "field 'followingRecyclerView'", RecyclerView.class);
    target.offlinePanel = Utils.findRequiredViewAsType(source, R.id.following_list_offline, "field 'offlinePanel'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    FollowingActivity target = this.target;
    // A second unbind fails, because the first one has already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.followingRecyclerView = null;
    target.offlinePanel = null;
  }
}
