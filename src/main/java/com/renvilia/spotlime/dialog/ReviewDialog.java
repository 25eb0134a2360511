/*
 * Shows a five-star rating panel and leads the user to a positive or a negative follow-up
 * depending on the score. Views are bound from the panel_review layout and start in the question
 * state. Each star tap sets the rating and redraws the panel through updateStars. The answer
 * buttons become visible only after a star has been tapped, so the rating handed to the callback
 * is always between one and five. Every exit button dismisses the dialog before calling the
 * optional listener.
 */
package com.renvilia.spotlime.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renvilia.R;

public class ReviewDialog extends Dialog
{
    /**
     * The host implements this to learn how the dialog ended. The rating arguments carry the value
     * of the last star tapped.
     */
    public interface ReviewCallback
    {
        void onReviewDialogClose();
        void onPositiveReview(int rating);
        void onNegativeReview(int rating);
    }

    @BindView(R.id.panel_review_close)
    View closeButton;
    @BindView(R.id.panel_review_good_smile)
    View goodSmile;
    @BindView(R.id.panel_review_bad_smile)
    View badSmile;
    @BindView(R.id.panel_review_title_question)
    View questionTitle;
    @BindView(R.id.panel_review_subtitle_question)
    View questionSubtitle;
    @BindView(R.id.panel_review_title_answer_negative)
    View answerNegativeTitle;
    @BindView(R.id.panel_review_subtitle_answer_negative)
    View answerNegativeSubtitle;
    @BindView(R.id.panel_review_button_answer_negative)
    View answerNegativeButton;
    @BindView(R.id.panel_review_title_answer_positive)
    View answerPositiveTitle;
    @BindView(R.id.panel_review_subtitle_answer_positive)
    View answerPositiveSubtitle;
    @BindView(R.id.panel_review_button_answer_positive)
    View answerPositiveButton;
    /**
     * updateStars reads its children in order as the star images, so every child must be an
     * ImageView or the cast there fails.
     */
    @BindView(R.id.panel_review_star_container)
    ViewGroup starContainer;
    @BindView(R.id.panel_review_star1)
    View star1;
    @BindView(R.id.panel_review_star2)
    View star2;
    @BindView(R.id.panel_review_star3)
    View star3;
    @BindView(R.id.panel_review_star4)
    View star4;
    @BindView(R.id.panel_review_star5)
    View star5;

    /**
     * Zero until a star is tapped, then the value of the last star tapped.
     */
    private int rating;
    /**
     * Optional. Every button checks it for null before calling it.
     */
    private ReviewCallback listener;

    public ReviewDialog(Context context)
    {
        super(context);

        // Must come before setContentView, because Android does not allow window features to be
        // requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Clears the default window background so that only the layout's own views are drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside touches cannot dismiss the dialog, so the close and answer
        // buttons are the only exits.
        setCancelable(false);

        setContentView(R.layout.panel_review);

        // Fills the @BindView fields from the content view just set. Every visibility call below
        // depends on this having run.
        ButterKnife.bind(this);

        // Initial question state: the happy face and the question texts are shown, and every
        // answer view is hidden.
        goodSmile.setVisibility(View.VISIBLE);
        badSmile.setVisibility(View.GONE);
        questionTitle.setVisibility(View.VISIBLE);
        questionSubtitle.setVisibility(View.VISIBLE);
        answerNegativeTitle.setVisibility(View.GONE);
        answerNegativeSubtitle.setVisibility(View.GONE);
        answerNegativeButton.setVisibility(View.GONE);
        answerPositiveTitle.setVisibility(View.GONE);
        answerPositiveSubtitle.setVisibility(View.GONE);
        answerPositiveButton.setVisibility(View.GONE);

        bindListeners();
    }

    private void bindListeners()
    {
        // The close, negative and positive buttons each dismiss first and then notify the
        // listener, so the callback runs with the dialog already closed.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onReviewDialogClose();
                }
            }
        });

        // Each star sets a fixed rating. Tapping another star later replaces it, so the user can
        // change the score before answering.
        star1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rating = 1;
                updateStars();
            }
        });

        star2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rating = 2;
                updateStars();
            }
        });

        star3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rating = 3;
                updateStars();
            }
        });

        star4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rating = 4;
                updateStars();
            }
        });

        star5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rating = 5;
                updateStars();
            }
        });

        answerNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onNegativeReview(rating);
                }
            }
        });

        answerPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onPositiveReview(rating);
                }
            }
        });
    }

    private void updateStars()
    {
        // Children whose index is below the rating get the filled star. For example, a rating of 3
        // fills children 0, 1 and 2 and blanks 3 and 4.
        for (int i = 0; i < starContainer.getChildCount(); i++) {
            final ImageView star = (ImageView) starContainer.getChildAt(i);
            if (i < rating) {
                star.setImageResource(R.drawable.star_gray);// filled star
            } else {
                star.setImageResource(R.drawable.star_blank_gray);// empty star
            }
        }

        // Ratings 1 to 3 count as negative and 4 or 5 as positive. The question texts are hidden
        // in both branches, so the panel never returns to its initial state.
        if (rating < 4) {
            // negative vote
            goodSmile.setVisibility(View.GONE);
            badSmile.setVisibility(View.VISIBLE);
            questionTitle.setVisibility(View.GONE);
            questionSubtitle.setVisibility(View.GONE);
            answerNegativeTitle.setVisibility(View.VISIBLE);
            answerNegativeSubtitle.setVisibility(View.VISIBLE);
            answerNegativeButton.setVisibility(View.VISIBLE);
            answerPositiveTitle.setVisibility(View.GONE);
            answerPositiveSubtitle.setVisibility(View.GONE);
            answerPositiveButton.setVisibility(View.GONE);
        }
        else {
            // positive vote
            goodSmile.setVisibility(View.VISIBLE);
            badSmile.setVisibility(View.GONE);
            questionTitle.setVisibility(View.GONE);
            questionSubtitle.setVisibility(View.GONE);
            answerNegativeTitle.setVisibility(View.GONE);
            answerNegativeSubtitle.setVisibility(View.GONE);
            answerNegativeButton.setVisibility(View.GONE);
            answerPositiveTitle.setVisibility(View.VISIBLE);
            answerPositiveSubtitle.setVisibility(View.VISIBLE);
            answerPositiveButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Can be called at any time after construction. A later call replaces the earlier listener.
     */
    public void setListener(ReviewCallback listener) {
        this.listener = listener;
    }
}
