/*
 * Links the ReviewDialog fields to their views by resource id and clears them again. The
 * constructor looks up each id under the given source view with Utils.findRequiredView, which
 * fails with the field name in its message if a view is missing. The star container is also
 * checked to be a ViewGroup. unbind sets the same fields back to null, so the dialog no longer
 * holds references to those views.
 */
package com.renvilia.spotlime.dialog;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renvilia.R;

public class ReviewDialog_ViewBinding implements Unbinder {
  /**
   * Becomes null once unbind has run, which is how a second unbind is detected.
   */
  private ReviewDialog target;

  public ReviewDialog_ViewBinding(ReviewDialog target, View source) {
    this.target = target;

    // Each lookup passes a field description that is used only to name the missing view if the
    // lookup fails.
    target.closeButton = Utils.findRequiredView(source, R.id.panel_review_close, "field 'closeButton'");
    target.goodSmile = Utils.findRequiredView(source, R.id.panel_review_good_smile, "field 'goodSmile'");
    target.badSmile = Utils.findRequiredView(source, R.id.panel_review_bad_smile, "field 'badSmile'");
    target.questionTitle = Utils.findRequiredView(source, R.id.panel_review_title_question, "field 'questionTitle'");
    target.questionSubtitle = Utils.findRequiredView(source, R.id.panel_review_subtitle_question, "field 'questionSubtitle'");
    target.answerNegativeTitle = Utils.findRequiredView(source, R.id.panel_review_title_answer_negative, "field 'answerNegativeTitle'");
    target.answerNegativeSubtitle = Utils.findRequiredView(source, R.id.panel_review_subtitle_answer_negative, "field 'answerNegativeSubtitle'");
    target.answerNegativeButton = Utils.findRequiredView(source, R.id.panel_review_button_answer_negative, "field 'answerNegativeButton'");
    target.answerPositiveTitle = Utils.findRequiredView(source, R.id.panel_review_title_answer_positive, "field 'answerPositiveTitle'");
    target.answerPositiveSubtitle = Utils.findRequiredView(source, R.id.panel_review_subtitle_answer_positive, "field 'answerPositiveSubtitle'");
    target.answerPositiveButton = Utils.findRequiredView(source, R.id.panel_review_button_answer_positive, "field 'answerPositiveButton'");
    // The typed lookup lets starContainer be assigned as a ViewGroup, not as a plain View, which
    // updateStars needs in order to walk its children.
    target.starContainer = Utils.findRequiredViewAsType(source, R.id.panel_review_star_container, "field 'starContainer'", ViewGroup.class);
    target.star1 = Utils.findRequiredView(source, R.id.panel_review_star1, "field 'star1'");
    target.star2 = Utils.findRequiredView(source, R.id.panel_review_star2, "field 'star2'");
    target.star3 = Utils.findRequiredView(source, R.id.panel_review_star3, "field 'star3'");
    target.star4 = Utils.findRequiredView(source, R.id.panel_review_star4, "field 'star4'");
    target.star5 = Utils.findRequiredView(source, R.id.panel_review_star5, "field 'star5'");
  }

  @Override
  public void unbind() {
    ReviewDialog target = this.target;
    // Calling unbind a second time throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears exactly the fields the constructor set, in the same order.
    target.closeButton = null;
    target.goodSmile = null;
    target.badSmile = null;
    target.questionTitle = null;
    target.questionSubtitle = null;
    target.answerNegativeTitle = null;
    target.answerNegativeSubtitle = null;
    target.answerNegativeButton = null;
    target.answerPositiveTitle = null;
    target.answerPositiveSubtitle = null;
    target.answerPositiveButton = null;
    target.starContainer = null;
    target.star1 = null;
    target.star2 = null;
    target.star3 = null;
    target.star4 = null;
    target.star5 = null;
  }
}
