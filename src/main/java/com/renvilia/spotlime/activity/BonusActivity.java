/*
 * Shows the bonus of the current reservation: the consumed time and date, confirmation code, seat
 * count, bonus text, event title, venue, seat notes and prices. onCreate reads the launch extra
 * and looks up the views, then applies fonts, colours and content in that order. The event and
 * reservation come from EventActivity. The close icon finishes the activity through closeFragment.
 * Tapping the logo shows a dialog built by DialogFactory, which is kept for reuse and dismissed in
 * onStop.
 */
package com.renvilia.spotlime.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvilia.R;
import com.renvilia.spotlime.dialog.DialogFactory;
import com.renvilia.spotlime.dialog.DisableBonusDialog;
import com.renvilia.spotlime.fragment.FragmentCloseListener;
import com.renvilia.spotlime.manager.BonusHelper;
import com.renvilia.spotlime.manager.EventUtils;

/**
 * Shows the details of the bonus assigned to a reservation.
 */
public class BonusActivity extends EventActivity implements
        FragmentCloseListener {
    private static final String LOG_TAG = BonusActivity.class.getSimpleName();

    /**
     * Extra key that onCreate reads into isFirstTime.
     */
    public static class BundleState {
        public static final String FIRST_TIME_BONUS_FRAGMENT = "FIRST_TIME_BONUS_FRAGMENT";
    }

    private TextView confirmationCodeTextView = null;
    private TextView numberReservedTextView = null;
    private LinearLayout numberReservedLinearLayout = null;
    private TextView timeTextView = null;
    private TextView dateTextView = null;
    private TextView venueTextView = null;
    private TextView priceTextView = null;
    private TextView originalPriceTextView = null;
    private TextView titleTextView = null;
    private TextView seatNotesTextView = null;
    private TextView bonusDescriptionTextView = null;
    private ImageView closeIconImageView = null;
    private ImageView logoImageView = null;
    /**
     * Created on the first tap of the logo and reused afterwards; it stays null until then.
     */
    private DisableBonusDialog killBonusAlertDialog = null;
    private boolean isFirstTime = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.bonus_activation);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // If the extra is absent, isFirstTime stays false. When hasExtra is true, getExtras has
        // returned a bundle, so bundle is not null here.
        if (intent.hasExtra(BundleState.FIRST_TIME_BONUS_FRAGMENT)) {
            isFirstTime = bundle
                    .getBoolean(BundleState.FIRST_TIME_BONUS_FRAGMENT);
        } else {
            isFirstTime = false;
        }

        timeTextView = (TextView) this.findViewById(R.id.tv_bonus_time);
        dateTextView = (TextView) this.findViewById(R.id.tv_bonus_date);
        venueTextView = (TextView) this
                .findViewById(R.id.tv_bonus_activation_venue);
        originalPriceTextView = (TextView) this
                .findViewById(R.id.tv_bonus_activation_original_price);
        priceTextView = (TextView) this
                .findViewById(R.id.tv_bonus_activation_price);
        titleTextView = (TextView) this
                .findViewById(R.id.tv_bonus_activation_title);
        seatNotesTextView = (TextView) this
                .findViewById(R.id.tv_bonus_activation_seat_notes);
        bonusDescriptionTextView = (TextView) this
                .findViewById(R.id.tv_bonus_activation_bonus);
        // The confirmation-code block is an include that the layout may lack. When it is missing,
        // these three fields stay null, and setFonts and setColors skip them.
        if (this.findViewById(R.id.i_bonus_page_confirmation_code) != null) {
            confirmationCodeTextView = (TextView) this
                    .findViewById(R.id.tv_bonus_confirmation_code_left_text);
            numberReservedTextView = (TextView) this
                    .findViewById(R.id.tv_bonus_confirmation_code_right_text);
            numberReservedLinearLayout = (LinearLayout) this
                    .findViewById(R.id.ll_bonus_confirmation_code_right_text);
        }
        closeIconImageView = (ImageView) this
                .findViewById(R.id.iv_bonus_close_icon);
        // The icon goes through closeFragment, so it and the FragmentCloseListener callback end
        // the screen the same way.
        closeIconImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });

        logoImageView = (ImageView) this
                .findViewById(R.id.iv_bonus_logo);
        logoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKillBonusPopup();
            }
        });

        // Fonts and colours are applied before content; neither depends on the text that
        // populateView sets.
        setFonts();
        setColors();
        populateView();
    }

    @Override
    public void onStop() {
        super.onStop();
        // A dialog still showing is dismissed when the activity stops, so it is not left open over
        // a stopped screen. The field is kept, so the next logo tap shows the same dialog again.
        if (killBonusAlertDialog != null && killBonusAlertDialog.isShowing()) {
            killBonusAlertDialog.dismiss();
        }
    }

    /**
     * Each view is null-checked because findViewById returns null for views the inflated layout
     * lacks. The original price uses the regular font and every other view uses the medium one.
     */
    private void setFonts() {
        if (seatNotesTextView != null) {
            seatNotesTextView.setTypeface(getFontMedium());
        }
        if (timeTextView != null) {
            timeTextView.setTypeface(getFontMedium());
        }
        if (dateTextView != null) {
            dateTextView.setTypeface(getFontMedium());
        }
        if (bonusDescriptionTextView != null) {
            bonusDescriptionTextView.setTypeface(getFontMedium());
        }
        if (venueTextView != null) {
            venueTextView.setTypeface(getFontMedium());
        }
        if (originalPriceTextView != null) {
            originalPriceTextView.setTypeface(getFontRegular());
        }
        if (priceTextView != null) {
            priceTextView.setTypeface(getFontMedium());
        }
        if (titleTextView != null) {
            titleTextView.setTypeface(getFontMedium());
        }
        if (confirmationCodeTextView != null) {
            confirmationCodeTextView.setTypeface(getFontMedium());
        }
        if (numberReservedTextView != null) {
            numberReservedTextView.setTypeface(getFontMedium());
        }
    }

    private void setColors() {
        // The left side of the code strip and the right side's container each get their green. The
        // seat count itself is made transparent, so the container colour shows through it.
        if (confirmationCodeTextView != null) {
            confirmationCodeTextView.setBackgroundColor(this.getResources()
                    .getColor(R.color.tv_bonus_confirmation_code_left_text_green));
        }
        if (numberReservedLinearLayout != null) {
            numberReservedLinearLayout
                    .setBackgroundColor(this
                            .getResources()
                            .getColor(R.color.tv_bonus_confirmation_code_right_text_green));
        }
        if (numberReservedTextView != null) {
            numberReservedTextView.setBackgroundColor(this.getResources().getColor(
                    R.color.transparent_bg_color));
        }
    }

    private void populateView() {
        String consumedTime = null;
        String consumedDate = null;
        // Time and date need both the event and the reservation; if either is missing, the two
        // views keep the text from the layout.
        if (getEvent() != null && getReservation() != null) {
            consumedTime = BonusHelper.getConsumedBonusTime(getEvent(), getReservation());
            consumedDate = BonusHelper.getConsumedBonusDate(getEvent(), getReservation());
        }
        if (consumedTime != null) {
            timeTextView.setText(consumedTime);
        }
        if (consumedDate != null) {
            dateTextView.setText(consumedDate);
        }
        if (getReservation() != null) {
            confirmationCodeTextView.setText(getReservation().getHexReservationCode());
            // The seat count is a long and is written as plain decimal text, so 2 becomes "2".
            numberReservedTextView.setText(Long.toString(getReservation().getNumberOfSeatsReserved()));
            if (getReservation().getAssignedBonuses() != null) {
                // The bonus description, title and venue go through Html.fromHtml, so markup in
                // the data is rendered instead of shown as tags.
                bonusDescriptionTextView.setText(Html
                        .fromHtml(getReservation().getAssignedBonuses()
                                .getDescription()));
            }
        }
        if (getEvent() != null) {
            if (titleTextView != null) {
                titleTextView.setText(Html.fromHtml(getEvent().getTitle()));
            }
            if (venueTextView != null) {
                venueTextView.setText(Html.fromHtml(getEvent().getVenue()
                        .getName()));
            }
            // Seat notes and the original price appear only when EventUtils reports them.
            // Otherwise they are hidden with GONE, so they take no space.
            if (EventUtils.hasSeatNotes(getEvent())) {
                seatNotesTextView.setVisibility(View.VISIBLE);
                seatNotesTextView.setText(getEvent().getSeats().getNotes());
            } else {
                seatNotesTextView.setVisibility(View.GONE);
            }
            if (EventUtils.hasNonFreeOriginalPrice(getEvent())) {
                originalPriceTextView.setVisibility(View.VISIBLE);
                originalPriceTextView.setText(EventUtils.formatPrice(getEvent().getSeats().getOriginalPrice()));
                // OR-ing in STRIKE_THRU_TEXT_FLAG keeps the existing paint flags and adds the
                // strikethrough to the original price shown next to the current price.
                originalPriceTextView.setPaintFlags(originalPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                originalPriceTextView.setVisibility(View.GONE);
            }

            priceTextView.setText(EventUtils.getPriceLabel(getEvent(), this));
        }
    }

    private void showKillBonusPopup() {
        if (killBonusAlertDialog == null) {
            // The dialog is built from the event and reservation held at the first tap. This
            // activity, which is both a Context and a FragmentCloseListener, is passed for both
            // remaining arguments.
            killBonusAlertDialog = DialogFactory.createKillBonusDialog(getEvent(),
                    getReservation(), this, this);
        }
        killBonusAlertDialog.show();
    }

    /**
     * implemented on FragmentCloseListener.
     */
    @Override
    public void closeFragment() {
        // Closing the bonus screen ends the whole activity.
        finish();
    }
}
