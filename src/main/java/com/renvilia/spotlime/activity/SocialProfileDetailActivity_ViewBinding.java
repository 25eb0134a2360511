/*
 * Finds the profile screen's views in a view tree, assigns them to the activity's fields, and
 * wires the close, follow and unfollow views to onClose, onFollow and onUnfollow through
 * DebouncingOnClickListener. The clickable views are also kept here so unbind can remove their
 * listeners; unbind nulls the activity's fields and those listeners, and a second call throws.
 */
package com.renvilia.spotlime.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvilia.R;

public class SocialProfileDetailActivity_ViewBinding implements Unbinder {
  private SocialProfileDetailActivity target;

  /**
   * Plain views kept only so unbind can detach their click listeners.
   */
  private View closeIconView;
  private View followButtonView;
  private View unfollowButtonView;

  public SocialProfileDetailActivity_ViewBinding(SocialProfileDetailActivity target) {
    // Without an explicit root, views are searched in the window's decor view, so the layout must
    // already be set, as onCreate does before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  public SocialProfileDetailActivity_ViewBinding(final SocialProfileDetailActivity target, View source) {
    this.target = target;

    target.socialProfileDetailLayout = Utils.findRequiredViewAsType(source, R.id.social_profile_detail_layout, "field 'socialProfileDetailLayout'", ViewGroup.class);
    View view;
    // Each clickable view is found once, cast to its field type, stored for unbind and given its
    // listener; the message names both the field and the method for a missing-view error.
    view = Utils.findRequiredView(source, R.id.social_profile_detail_close_icon, "field 'socialProfileDetailCloseIcon' and method 'onClose'");
    target.socialProfileDetailCloseIcon = Utils.castView(view, R.id.social_profile_detail_close_icon, "field 'socialProfileDetailCloseIcon'", ImageView.class);
    closeIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClose(clickedView);
      }
    });
    target.socialProfileImage = Utils.findRequiredViewAsType(source, R.id.social_profile_detail_image, "field 'socialProfileImage'", ImageView.class);
    target.socialProfileNameTop = Utils.findRequiredViewAsType(source, R.id.social_profile_detail_name_top, "field 'socialProfileNameTop'", TextView.class);
    target.socialProfileNameBottom = Utils.findRequiredViewAsType(source, R.id.social_profile_detail_name_bottom, "field 'socialProfileNameBottom'", TextView.class);
    view = Utils.findRequiredView(source, R.id.social_profile_detail_follow_button, "field 'followButton' and method 'onFollow'");
    target.followButton = Utils.castView(view, R.id.social_profile_detail_follow_button, "field 'followButton'", TextView.class);
    followButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onFollow();
      }
    });
    view = Utils.findRequiredView(source, R.id.social_profile_detail_unfollow_button, "field 'unfollowButton' and method 'onUnfollow'");
    target.unfollowButton = Utils.castView(view, R.id.social_profile_detail_unfollow_button, "field 'unfollowButton'", ViewGroup.class);
    unfollowButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onUnfollow();
      }
    });
  }

  @Override
  public void unbind() {
    SocialProfileDetailActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing target first makes a second unbind fail with the exception above instead of
    // touching already-cleared fields.
    this.target = null;

    target.socialProfileDetailLayout = null;
    target.socialProfileDetailCloseIcon = null;
    target.socialProfileImage = null;
    target.socialProfileNameTop = null;
    target.socialProfileNameBottom = null;
    target.followButton = null;
    target.unfollowButton = null;

    // The listeners capture the activity, so removing them stops these views from holding
    // references back to it.
    closeIconView.setOnClickListener(null);
    closeIconView = null;
    followButtonView.setOnClickListener(null);
    followButtonView = null;
    unfollowButtonView.setOnClickListener(null);
    unfollowButtonView = null;
  }
}
