/*
 * Shows one event's details from the inherited getEvent(), filling the title, images, description,
 * map, spotcoin, like and social sections, while subclasses fill the price, confirmation and
 * submit areas through the empty hooks. onCreate binds every view once; the optional includes are
 * looked up first, and their children are bound only when the include exists. onStart calls
 * populateView to fill each section, and onResume closes the screen when there is no event or else
 * refreshes the event and the like box. The social box is drawn first from the cached profile,
 * then refreshed by starting SocialIntentService; a matching SocialMessageEvent received on the
 * main thread redraws it. Links found in the long description become click spans, and
 * doOnClickLaunchWebLink sends each one to messaging, email or the in-app web page.
 */
package com.renvilia.spotlime.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.transition.Fade;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.Tracker;
import com.renvilia.R;
import com.renvilia.SpotlimeApp;
import com.renvilia.spotlime.dialog.DialogFactory;
import com.renvilia.spotlime.dialog.FollowOfflineDialog;
import com.renvilia.spotlime.dialog.LoginListener;
import com.renvilia.spotlime.dialog.LoginOptionalDialog;
import com.renvilia.spotlime.dialog.LoginRequiredDialog;
import com.renvilia.spotlime.dialog.SimpleAlertDialog;
import com.renvilia.spotlime.events.SocialMessageEvent;
import com.renvilia.spotlime.fragment.EventImageFragment;
import com.renvilia.spotlime.manager.EventLikeManager;
import com.renvilia.spotlime.manager.EventUtils;
import com.renvilia.spotlime.manager.FollowingCirclesAdapter;
import com.renvilia.spotlime.manager.PlayServicesUtils;
import com.renvilia.spotlime.manager.SocialFollowing;
import com.renvilia.spotlime.manager.UserManager;
import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.model.EventSocialProfile;
import com.renvilia.spotlime.model.MultimediaResource;
import com.renvilia.spotlime.network.runnable.SocialIntentService;
import com.renvilia.spotlime.network.service.ConnectivityUtils;
import com.renvilia.spotlime.tracking.GoogleAnalyticsTracker;
import com.renvilia.spotlime.utils.BasePixelDimensions;
import com.renvilia.spotlime.utils.CenteredCirclePageIndicator;
import com.renvilia.spotlime.utils.ClickSpan;
import com.renvilia.spotlime.utils.CustomColorClickSpan;
import com.renvilia.spotlime.utils.RichTextUtils;
import com.transition.LayoutChangeAnimator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base screen for a single event; it implements LoginListener so that the login dialogs it builds
 * can call back into launchLogin.
 */
public class SingleEventBaseActivity extends EventActivity implements LoginListener {

	private static final String LOG_TAG = "SingleEventActivity";

	/**
	 * Root views of the optional price-box includes; each stays null when the layout lacks it, and
	 * its children below are then left unbound.
	 */
	protected View detailsPriceBoxView = null;
	protected View reservationPriceBoxView = null;
	protected View vtPriceBoxView = null;

	protected View warningDividerView = null;
	protected TextView seatNotesTextView = null;
	protected TextView bonusDescriptionTextView = null;
	protected TextView bonusLabelTextView = null;
	protected TextView bonusWarningTextView = null;
	protected ImageView bonusWarningImageView = null;

	/**
	 * Children of the vt price box, bound only when vtPriceBoxView was found; the
	 * confirmation-code pair comes from a nested include.
	 */
	protected TextView ticketPriceTicketView = null;
	protected TextView subtotalPriceTicketView = null;
	protected TextView discountPriceTicketView = null;
	protected TextView totalPriceTicketView = null;
	protected TextView confirmationNumberLabelTicketView = null;
	protected TextView confirmationNumberTicketView = null;
	protected View bonusConfirmationCodeView = null;

	/**
	 * Children of the reservation price box; the code and number fields also need the nested
	 * confirmation-code include to exist.
	 */
	protected View warningReservationDividerView = null;
	protected View seatNotesReservationDividerView = null;
	protected TextView seatNotesReservationTextView = null;
	protected TextView bonusDescriptionReservationTextView = null;
	protected TextView priceReservationTextView = null;
	protected TextView originalPriceReservationTextView = null;
	protected TextView warningReservationTextView = null;
	protected TextView reservationCodePriceBoxTextView = null;
	protected TextView reservationNumberPriceBoxTextView = null;

	/**
	 * Spotcoin box and action buttons; submitButton, activateBonusButton and
	 * deleteReservationImage are bound only when their include roots exist.
	 */
	protected View spotcoinBoxView = null;
	protected TextView spotcoinNumberTextView = null;
	protected ImageView spotcoinInfoIconImageView = null;
	protected View activateBonusView = null;
	protected View submitButtonView = null;
	protected Button submitButton = null;
	protected Button activateBonusButton = null;
	protected ImageView deleteReservationImage = null;
	protected Button deleteReservationCiVado = null;
	protected Button fakeButton = null;


	/**
	 * Shared by the like listeners and the unlogged-overlay listener. Each click dismisses any
	 * showing instance before a new one replaces it, so at most one is open, and onStop dismisses
	 * it.
	 */
	LoginRequiredDialog launchLoginFromSocialAlertDialog = null;

	/**
	 * Built in onCreate and used only by setMargins.
	 */
	private PixelDimensions pixelDimension = null;

	private ViewPager eventImageViewPager = null;
	private CustomEventImagePagerAdapter eventImagePagerAdapter = null;
	private CenteredCirclePageIndicator eventImagePageIndicator = null;

	private LinearLayout titleBoxLinearLayout = null;
	private TextView titleTextView = null;
	private TextView timeTextView = null;
	private TextView introTextView = null;

	private LinearLayout seatNotesView = null;
	private View seatNotesDividerView = null;
	private View bonusRowPriceView = null;

	private TextView seatNotesRowPriceTextView = null;
	private TextView seatNotesRowOriginalPriceTextView = null;
	private TextView bonusRowPriceTextView = null;
	private TextView bonusRowOriginalPriceTextView = null;
	/**
	 * Aliases that fillPrice points at either the bonus-row or the seat-notes-row price views,
	 * depending on whether the event has bonuses.
	 */
	private TextView priceTextView = null;
	private TextView originalPriceTextView = null;

	private TextView ticketLabelTicketView = null;
	private TextView subtotalLabelTicketView = null;
	private TextView discountLabelTicketView = null;
	private TextView totalLabelTicketView = null;

	private View likeView = null;
	private ImageView likeImageView = null;
	private ImageView dislikeImageView = null;
	private TextView likeThankYouTextView = null;
	private LinearLayout likeImagesLinearLayout = null;
	/**
	 * Dialog opened by launchLoginDialog; it is dismissed before replacement and again in onStop.
	 */
	private LoginOptionalDialog launchLoginFromSubmitButtonAlertDialog = null;

	private LinearLayout longDescriptionLinearLayout = null;
	private TextView longDescriptionTitleTextView = null;
	private TextView longDescriptionTextView = null;

	private View externalDescriptionPanel = null;
	private TextView externalDescriptionTextView = null;

	private View externalDescriptionSoundCloudPanel = null;
	private TextView externalDescriptionSoundCloudTextView = null;

	private TextView spotcoinLabelTextView = null;


	/**
	 * Rebuilt on every tap of the spotcoin info icon. The previous instance is dismissed first.
	 */
	private SimpleAlertDialog spotcoinInfoAlertDialog = null;

	private View mapBoxView = null;
	private ImageView mapImageView = null;
	private LinearLayout mapBoxLinearLayout = null;
	private TextView mapBoxVenueTextView = null;

	/**
	 * Social box views. fillSocialDetails sets their visibility from the event's social profile
	 * type and from whether the user is logged in.
	 */
	private ViewGroup socialBoxAvatarContainer;
	private RecyclerView socialBoxAvatarRecyclerView;
	private FollowingCirclesAdapter socialBoxAvatarRecyclerViewAdapter;
	private ViewGroup socialBoxDataContainer;
	private ViewGroup socialBoxNumberContainer;
	private TextView socialBoxSocialNumber;
	private TextView socialBoxSocialLabel;
	private TextView socialBoxFollowingLabel;
	private View socialBoxViewAllButton;
	private ViewGroup socialBoxUnloggedOverlay;


	/**
	 * Matches any string containing "tel:" anywhere. "tel:12345" returns true, while "12345" and
	 * null return false.
	 */
	private static boolean isPhoneNumber(String phoneNumber) {
		if (phoneNumber == null || phoneNumber.isEmpty() || !phoneNumber.contains("tel:")) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Removes every "tel:" occurrence and returns null when there is none. For example,
	 * "tel:12345" gives "12345", and a bare "tel:" gives an empty string, which doLaunchWhatsapp
	 * then ignores.
	 */
	private static String stripTel(String phoneNumber) {
		if (phoneNumber == null || phoneNumber.isEmpty() || !phoneNumber.contains("tel:")) {
			return null;
		} else {
			phoneNumber = phoneNumber.replace("tel:", "");
			return phoneNumber;
		}
	}

	private static boolean isEmail(String email) {
		if (email == null || email.isEmpty() || !email.contains("mailto:") || !email.contains("@")) {
			return false;
		} else {
			return true;
		}
	}

	private static boolean isURLvalid(String url) {
		if (url == null || url.isEmpty() || (!url.contains("http") && !url.contains("www"))) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * setContentView must run before any findViewById below; otherwise every lookup returns null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_event);

		// Fade and window enter transitions exist only from API 21, so older devices skip them and
		// rely on the pre-21 branch in onBackPressed.
		if (Build.VERSION.SDK_INT >= 21) {
			final Fade f = new Fade(Fade.IN);
			getWindow().setEnterTransition(f);
			getWindow().setSharedElementsUseOverlay(true);
		}

		setupToolbar(R.id.tb_single_event);
		doHideLeftMenuIcon();
		doShowLeftBackIcon();
		doHideRightSwitchIcon();
		doShowRightShareIcon();

		setProgressViewContainer(R.id.progress_single_event);
		doHideProgress();


		setupFacebookCallback();


		titleBoxLinearLayout = (LinearLayout) findViewById(R.id.ll_event_general_title_box_margins);
		titleTextView = (TextView) findViewById(R.id.tv_event_general_title);
		timeTextView = (TextView) findViewById(R.id.tv_event_general_time);
		introTextView = (TextView) findViewById(R.id.tv_event_general_intro);

		eventImageViewPager = (ViewPager) findViewById(R.id.vp_single_event_image);
		eventImagePageIndicator = (CenteredCirclePageIndicator) findViewById(R.id.circle_indicator);

		// Children are searched inside the include rather than the whole window, because the same
		// ids can repeat across includes. The confirmation-code text ids, for example, appear in
		// both the vt and the reservation boxes, so an activity-wide lookup would return the first
		// match.
		detailsPriceBoxView = findViewById(R.id.i_price_box_details_view);
		if (detailsPriceBoxView != null) {

			seatNotesView = (LinearLayout) detailsPriceBoxView.findViewById(R.id.ll_price_box_details_view_seat_notes);
			bonusRowPriceView = detailsPriceBoxView.findViewById(R.id.ll_price_box_details_view_bonus_price);
			seatNotesDividerView = detailsPriceBoxView.findViewById(R.id.vi_price_box_details_view_seat_notes_divider);

			seatNotesTextView = (TextView) detailsPriceBoxView.findViewById(R.id.tv_price_box_details_view_seat_notes);
			bonusDescriptionTextView = (TextView) detailsPriceBoxView.findViewById(R.id.tv_price_box_details_view_bonus_description_text);
			bonusLabelTextView = (TextView) detailsPriceBoxView.findViewById(R.id.tv_price_box_details_view_bonus_description_label);


			seatNotesRowPriceTextView = (TextView) detailsPriceBoxView.findViewById(R.id.tv_price_box_details_view_seat_notes_price);
			seatNotesRowOriginalPriceTextView = (TextView) detailsPriceBoxView.findViewById(R.id.tv_price_box_details_view_seat_notes_original_price);
			bonusRowPriceTextView = (TextView) detailsPriceBoxView.findViewById(R.id.tv_price_box_details_view_bonus_price);
			bonusRowOriginalPriceTextView = (TextView) detailsPriceBoxView.findViewById(R.id.tv_price_box_details_view_bonus_original_price);

			bonusWarningTextView = (TextView) detailsPriceBoxView.findViewById(R.id.tv_price_box_details_view_warning);

			warningDividerView = detailsPriceBoxView.findViewById(R.id.vi_price_box_details_view_bonus_divider);
			bonusWarningImageView = (ImageView) detailsPriceBoxView.findViewById(R.id.iv_price_box_details_view_warning);
		}


		vtPriceBoxView = findViewById(R.id.i_price_box_vt_view);
		if (vtPriceBoxView != null) {
			ticketLabelTicketView = (TextView) vtPriceBoxView.findViewById(R.id.tv_price_box_vt_ticket_label);
			ticketPriceTicketView = (TextView) vtPriceBoxView.findViewById(R.id.tv_price_box_vt_ticket_price);

			subtotalLabelTicketView = (TextView) vtPriceBoxView.findViewById(R.id.tv_price_box_vt_subtotal_label);
			subtotalPriceTicketView = (TextView) vtPriceBoxView.findViewById(R.id.tv_price_box_vt_subtotal_price);

			discountLabelTicketView = (TextView) vtPriceBoxView.findViewById(R.id.tv_price_box_vt_discount_label);
			discountPriceTicketView = (TextView) vtPriceBoxView.findViewById(R.id.tv_price_box_vt_discount_price);

			totalLabelTicketView = (TextView) vtPriceBoxView.findViewById(R.id.tv_price_box_vt_total_label);
			totalPriceTicketView = (TextView) vtPriceBoxView.findViewById(R.id.tv_price_box_vt_total_price);

			// This nested include reuses the confirmation-code ids, so the two text views are
			// found relative to it.
			View includeConfirmationNumberCodeTicketView = vtPriceBoxView.findViewById(R.id.i_price_box_vt_view_confirmation_code_bar);
			confirmationNumberLabelTicketView = (TextView) includeConfirmationNumberCodeTicketView.findViewById(R.id.tv_bonus_confirmation_code_left_text);
			confirmationNumberTicketView = (TextView) includeConfirmationNumberCodeTicketView.findViewById(R.id.tv_bonus_confirmation_code_right_text);
		}

		reservationPriceBoxView = findViewById(R.id.i_price_box_reservation_view);
		if (reservationPriceBoxView != null) {
			seatNotesReservationTextView = (TextView) reservationPriceBoxView.findViewById(R.id.tv_price_box_reservation_seat_notes);
			bonusDescriptionReservationTextView = (TextView) reservationPriceBoxView.findViewById(R.id.tv_price_box_reservation_bonus_description);
			priceReservationTextView = (TextView) reservationPriceBoxView.findViewById(R.id.tv_price_box_reservation_price);
			originalPriceReservationTextView = (TextView) reservationPriceBoxView.findViewById(R.id.tv_price_box_reservation_original_price);
			warningReservationTextView = (TextView) reservationPriceBoxView.findViewById(R.id.tv_price_box_reservation_warning);
			warningReservationDividerView = reservationPriceBoxView.findViewById(R.id.vi_price_box_reservation_view_warning_divider);
			seatNotesReservationDividerView = reservationPriceBoxView.findViewById(R.id.vi_price_box_reservation_view_seat_notes_divider);
			bonusConfirmationCodeView = reservationPriceBoxView.findViewById(R.id.i_bonus_confirmation_code);
			if (bonusConfirmationCodeView != null) {
				reservationCodePriceBoxTextView = (TextView) bonusConfirmationCodeView.findViewById(R.id.tv_bonus_confirmation_code_left_text);
				reservationNumberPriceBoxTextView = (TextView) bonusConfirmationCodeView.findViewById(R.id.tv_bonus_confirmation_code_right_text);
			}
		}

		longDescriptionLinearLayout = (LinearLayout) findViewById(R.id.ll_event_general_details_box_margins);
		longDescriptionTitleTextView = (TextView) findViewById(R.id.tv_event_general_details_title);
		longDescriptionTextView = (TextView) findViewById(R.id.tv_event_general_details_description);

		externalDescriptionPanel = findViewById(R.id.panel_detail_external_description);
		externalDescriptionTextView = (TextView) findViewById(R.id.tv_event_general_details_external_description);
		externalDescriptionSoundCloudPanel = findViewById(R.id.panel_detail_external_description_soundcloud);
		externalDescriptionSoundCloudTextView = (TextView) findViewById(R.id.tv_event_general_details_external_description_soundcloud);

		spotcoinBoxView = findViewById(R.id.i_event_general_spotcoin_box);
		if (spotcoinBoxView != null) {
			spotcoinLabelTextView = (TextView) spotcoinBoxView.findViewById(R.id.tv_spotcoins_box_label);
			spotcoinNumberTextView = (TextView) spotcoinBoxView.findViewById(R.id.tv_spotcoins_box_number);
			spotcoinInfoIconImageView = (ImageView) spotcoinBoxView.findViewById(R.id.iv_event_spotcoins_icon);
		}

		if (bonusWarningImageView != null) {
			bonusWarningImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doOnClickOfBonusWarningImageView();
				}
			});
		}

		if (spotcoinInfoIconImageView != null) {

			spotcoinInfoIconImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doOnClickSpotcoinInfoIconImageView();
				}
			});
		}

		// With no event the adapter starts with a null profile. onEventMainThread later hands it
		// the refreshed profile through setSocialProfile.
		EventSocialProfile eventSocialProfile = null;
		if (getEvent() != null) {
			eventSocialProfile = getEvent().getEventSocialProfile();
		}

		socialBoxAvatarRecyclerViewAdapter = new FollowingCirclesAdapter(eventSocialProfile);
		socialBoxAvatarRecyclerView = (RecyclerView) findViewById(R.id.social_box_avatar_recycler_view);
		socialBoxAvatarRecyclerView.setAdapter(socialBoxAvatarRecyclerViewAdapter);
		// Lays the follower avatars out in a single horizontal row, not reversed.
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(SingleEventBaseActivity.this, LinearLayoutManager.HORIZONTAL, false);
		socialBoxAvatarRecyclerView.setLayoutManager(linearLayoutManager);

		socialBoxAvatarContainer = (ViewGroup) findViewById(R.id.social_box_avatar_container);
		socialBoxDataContainer = (ViewGroup) findViewById(R.id.social_box_data_container);
		socialBoxNumberContainer = (ViewGroup) findViewById(R.id.social_box_number_container);
		socialBoxSocialNumber = (TextView) findViewById(R.id.social_box_social_number);
		socialBoxSocialLabel = (TextView) findViewById(R.id.social_box_social_label);
		socialBoxFollowingLabel = (TextView) findViewById(R.id.social_box_data_following_label);
		socialBoxViewAllButton = findViewById(R.id.social_box_view_all_button);
		socialBoxUnloggedOverlay = (ViewGroup) findViewById(R.id.social_box_unlogged_overlay);

		likeView = findViewById(R.id.i_event_general_like);
		if (likeView != null) {
			likeImagesLinearLayout = (LinearLayout) likeView.findViewById(R.id.ll_like_images);
			likeImageView = (ImageView) likeView.findViewById(R.id.iv_like);
			dislikeImageView = (ImageView) likeView.findViewById(R.id.iv_dislike);
			likeThankYouTextView = (TextView) likeView.findViewById(R.id.tv_social_thank_you);
		}

		// These three calls dereference the overlay and the like icons without a null check, so
		// the layout must contain the social box and the like include. The overlay always opens
		// the login dialog, while the like and dislike icons share one listener class that differs
		// only in its boolean.
		socialBoxUnloggedOverlay.setOnClickListener(new SocialPanelOnClickListener(this,this));
		likeImageView.setOnClickListener(new SocialLikeOnCLickListener(true, this,this));
		dislikeImageView.setOnClickListener(new SocialLikeOnCLickListener(false, this,this));

		mapBoxView = findViewById(R.id.i_map_box);
		if (mapBoxView != null) {
			mapBoxLinearLayout = (LinearLayout) mapBoxView.findViewById(R.id.ll_map_box_details);
			mapBoxVenueTextView = (TextView) mapBoxView.findViewById(R.id.tv_map_box_details_venue);
			// Tapping the venue details row opens the map screen when Play Services is available.
			mapBoxLinearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					doOnClickOfMapBoxLinearLayout();
				}
			});
			mapImageView = (ImageView) mapBoxView.findViewById(R.id.iv_map_box_map);

		}


		submitButtonView = findViewById(R.id.i_prenota_button);

		if (submitButtonView != null) {
			submitButton = (Button) submitButtonView.findViewById(R.id.bt_active_button);
		}

		activateBonusView = findViewById(R.id.i_bonus_button);
		if (activateBonusView != null) {
			activateBonusButton = (Button) activateBonusView.findViewById(R.id.bt_activate_bonus_button);
			deleteReservationImage = (ImageView) activateBonusView.findViewById(R.id.iv_delete_reservation_button);
		}

		deleteReservationCiVado = (Button) findViewById(R.id.delete_reservation_civado_button);
		fakeButton = (Button) findViewById(R.id.i_fake_button);

		// The time colour is chosen once here, depending on whether the event has already
		// finished; populateView does not recompute it.
		if (EventUtils.hasEventFinished(getEvent())) {
			timeTextView.setTextColor(getResources().getColor(R.color.tv_event_general_time_expired_fg_color));
		} else {
			timeTextView.setTextColor(getResources().getColor(R.color.tv_event_general_time_fg_color));
		}


		// Converts the base margin constants to pixels, then applies them to the title block.
		pixelDimension = new PixelDimensions(this);
		setMargins(pixelDimension);
	}

	/**
	 * Needs Play Services, and it silently does nothing unless the event, venue, address and
	 * position all exist. The analytics hit uses the runtime subclass name: a name containing
	 * "Reservation" sends category "prenotazione", a name containing "EventList" sends "evento",
	 * and any other name sends no hit. MapActivity receives the latitude, longitude and venue name
	 * as extras.
	 */
	private void doOnClickOfMapBoxLinearLayout() {

		if (PlayServicesUtils.isPlayServicesAvailable(this)) {

			if (getEvent() != null) {
				if (getEvent().getVenue() != null) {
					if (getEvent().getVenue().getAddress() != null) {
						if (null != getEvent().getVenue().getAddress().getPosition()) {

							// Both the analytics action and the category choice come from the
							// event id and the concrete subclass's local class name.
							final String eventIdString = String.valueOf(getEvent().getEventId());
							final String className = getLocalClassName();

							Tracker tracker = ((SpotlimeApp) this.getApplication()).getGlobalTracker();
							if (className.contains("Reservation")) {
								tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
										.setCategory("prenotazione")
										.setAction(eventIdString)
										.setLabel("mappa Detail")
										.build());
							} else if (className.contains("EventList")) {
								tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
										.setCategory("evento")
										.setAction(eventIdString)
										.setLabel("mappa Detail")
										.build());
							}


							Intent newIntent = new Intent(this, MapActivity.class);
							newIntent.putExtra("mapActivity_latitude", getEvent().getVenue().getAddress().getPosition().getLatitude());
							newIntent.putExtra("mapActivity_longitude", getEvent().getVenue().getAddress().getPosition().getLongitude());
							newIntent.putExtra("mapActivity_venue_name", getEvent().getVenue().getName());
							startActivity(newIntent);
						}
					}
				}
			}


		} else {
			// Without Play Services the map is never opened; the helper shows its error dialog
			// instead.
			PlayServicesUtils.showPlayServicesErrorDialog(this);
		}
	}

	/**
	 * Runs on every return to the foreground after a stop, for example back from LoginActivity, so
	 * each section is redrawn with the current login state and event data.
	 */
	@Override
	public void onStart() {
		super.onStart();
		populateView();
	}

	/**
	 * An activity without an event cannot render anything, so it finishes. Otherwise the inherited
	 * doAsynVisualizeEvent refreshes the event, and setLikeView resets the like box.
	 */
	@Override
	public void onResume() { // App is in foreground
		super.onResume();


		if (getEvent() == null) {
			this.finish();
		} else {
			doAsynVisualizeEvent(getEvent(), true);

			setLikeView();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onPause() { // On the way to the background.
		super.onPause();
	}

	/**
	 * All three dialogs are dismissed before super.onStop, so none stays attached to this window
	 * while the activity is hidden.
	 */
	@Override
	public void onStop() { // Activity completely invisible.
		if (launchLoginFromSocialAlertDialog != null && launchLoginFromSocialAlertDialog.isShowing()) {
			launchLoginFromSocialAlertDialog.dismiss();
		}


		if (spotcoinInfoAlertDialog != null && spotcoinInfoAlertDialog.isShowing()) {
			spotcoinInfoAlertDialog.dismiss();
		}

		if (launchLoginFromSubmitButtonAlertDialog != null && launchLoginFromSubmitButtonAlertDialog.isShowing()) {
			launchLoginFromSubmitButtonAlertDialog.dismiss();
		}


		super.onStop();
	}


	@Override
	public void onDestroy() { // Activity completely terminated.
		super.onDestroy();
	}

	/**
	 * The spotcoin dialog's last argument is true only when the event has a confirmed reservation.
	 * The factory's result is null-checked before show().
	 */
	private void doOnClickSpotcoinInfoIconImageView() {
		if (spotcoinInfoAlertDialog != null && spotcoinInfoAlertDialog.isShowing()) {
			spotcoinInfoAlertDialog.dismiss();
		}


		if (getEvent() != null && EventUtils.hasConfirmedReservation(getEvent())) {
			spotcoinInfoAlertDialog = DialogFactory.createSpotcoinDialog(getEvent(), this, true);
		} else {
			spotcoinInfoAlertDialog = DialogFactory.createSpotcoinDialog(getEvent(), this, false);
		}

		if (spotcoinInfoAlertDialog != null) {
			spotcoinInfoAlertDialog.show();
		}
	}

	/**
	 * Hands the current event to the factory for the bonus warning dialog; the returned dialog is
	 * not kept in a field.
	 */
	private void doOnClickOfBonusWarningImageView() {
		DialogFactory.createBonusWarningDialog(getEvent(), this);
	}

	/**
	 * Replaces the layout params of the title, time and intro views with new LinearLayout params,
	 * so their parent must be a LinearLayout. The title gets a top margin and the intro an equal
	 * bottom margin of marginAboveTitle, the time view gets none, and all three lose their
	 * padding.
	 */
	private void setMargins(PixelDimensions pixelDimension) {
		if (pixelDimension != null) {

			if (titleTextView != null) {
				LinearLayout.LayoutParams titleLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				titleLayoutParam.setMargins(0, pixelDimension.getMarginAboveTitle(), 0, 0);
				titleTextView.setLayoutParams(titleLayoutParam);
				titleTextView.setPadding(0, 0, 0, 0);
			}

			if (timeTextView != null) {
				LinearLayout.LayoutParams timeLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				timeLayoutParam.setMargins(0, 0, 0, 0);
				timeTextView.setLayoutParams(timeLayoutParam);
				timeTextView.setPadding(0, 0, 0, 0);
			}

			if (introTextView != null) {
				LinearLayout.LayoutParams introLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				introLayoutParam.setMargins(0, 0, 0, pixelDimension.getMarginAboveTitle());
				introTextView.setLayoutParams(introLayoutParam);
				introTextView.setPadding(0, 0, 0, 0);
			}
		}

	}

	/**
	 * Relies on the details price box being bound, since these fields are null otherwise. Hiding
	 * the bonus also hides the seat-notes divider, but showing it leaves the divider to fillPrice.
	 */
	protected void showBonusBox(boolean bonusAvailable) {
		if (bonusAvailable) {
			bonusLabelTextView.setVisibility(View.VISIBLE);
			bonusDescriptionTextView.setVisibility(View.VISIBLE);
			bonusLabelTextView.setVisibility(View.VISIBLE);
		} else {
			seatNotesDividerView.setVisibility(View.GONE);
			bonusLabelTextView.setVisibility(View.GONE);
			bonusDescriptionTextView.setVisibility(View.GONE);
			bonusLabelTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * Toggles the warning text, its divider and its icon together. Like showBonusBox, it needs the
	 * details price box.
	 */
	protected void showBonusWarningBox(boolean bonusAvailable) {
		if (bonusAvailable) {
			bonusWarningTextView.setVisibility(View.VISIBLE);
			warningDividerView.setVisibility(View.VISIBLE);
			bonusWarningImageView.setVisibility(View.VISIBLE);
		} else {
			bonusWarningTextView.setVisibility(View.GONE);
			warningDividerView.setVisibility(View.GONE);
			bonusWarningImageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills each section in a fixed order. The price, confirmation and submit steps are empty
	 * hooks here, and the social box is drawn from the cached profile before a fresh one is
	 * requested.
	 */
	public void populateView() {
		if (getEvent() != null) {

			fillImage();
			fillConfirmationBox();
			fillIntro();

			fillPriceBoxDetails();
			fillPriceBoxReservation();
			fillPriceBoxVt();

			fillDetails();

			fillExternalDetails();

			fillSpotcoinBox();

			fillMapView();

			fillSubmitButton();

			fillSocialDetails(getEvent());
			doAsynSocialDetails();
		}
	}

	/**
	 * Starts the social service only when the device is online and an event exists, passing the
	 * inherited location and the event id. Nothing comes back here; onEventMainThread applies any
	 * SocialMessageEvent whose event id matches.
	 */
	protected void doAsynSocialDetails(){
		boolean isOnline = ConnectivityUtils.isConnected(SingleEventBaseActivity.this);

		if (isOnline && getEvent() != null) {
			Intent intent = new Intent(SingleEventBaseActivity.this, SocialIntentService.class);
			intent.putExtra("GEOPOSITION_LOCATION", getLocation());
			intent.putExtra("EVENT_ID", getEvent().getEventId());
			startService(intent);
		}
	}


	/**
	 * Builds a fresh pager adapter on every populateView call. A null fragment list from the
	 * builder leaves the pager with zero pages, and the dot indicator is hidden when the event has
	 * at most one multimedia resource.
	 */
	private void fillImage() {

		if (getEvent() != null) {
			List<MultimediaResource> listMultimediaResource = getEvent().getListMultimediaResource();

			eventImagePagerAdapter = new CustomEventImagePagerAdapter(getSupportFragmentManager(),
					SingleEventImageFragmentBuilder.buildListFragments(listMultimediaResource));
			eventImageViewPager.setAdapter(eventImagePagerAdapter);
			eventImagePageIndicator.setViewPager(eventImageViewPager);

			if (listMultimediaResource == null || listMultimediaResource.size() <= 1) {
				eventImagePageIndicator.setVisibility(View.GONE);
			} else {
				eventImagePageIndicator.setVisibility(View.VISIBLE);
			}
		}
	}


	/**
	 * Empty in this class; it is public and can be overridden to fill the confirmation area.
	 */
	public void fillConfirmationBox() {

	}


	/**
	 * Empty price-box hooks called by populateView. fillPrice below is the shared helper for the
	 * details box.
	 */
	protected void fillPriceBoxDetails() {

	}

	protected void fillPriceBoxReservation() {

	}

	protected void fillPriceBoxVt() {

	}

	/**
	 * The title and intro are parsed as HTML, so tags in the event text are rendered rather than
	 * shown literally.
	 */
	private void fillIntro() {
		if (getEvent() != null) {

			if (titleTextView != null) {
				titleTextView.setText(Html.fromHtml(getEvent().getTitle()));
			}
			if (timeTextView != null) {
				timeTextView.setText(EventUtils.getStartLabel(getEvent(), this));
			}
			if (introTextView != null) {
				introTextView.setText(Html.fromHtml(getEvent().getIntro()));
			}


		}
	}

	/**
	 * Picks which row carries the price. With bonuses, the bonus row shows the price, the
	 * seat-notes row is hidden, and the divider appears only when seat notes exist. Without
	 * bonuses, the seat-notes row shows it and the divider is hidden. It then writes the print
	 * price and, for a non-free original price, a struck-through original price.
	 */
	protected void fillPrice() {

		if (getEvent() != null) {

			if (EventUtils.hasBonuses(getEvent())) {

				priceTextView = bonusRowPriceTextView;
				originalPriceTextView = bonusRowOriginalPriceTextView;

				seatNotesRowOriginalPriceTextView.setVisibility(View.GONE);
				seatNotesRowPriceTextView.setVisibility(View.GONE);

				bonusRowOriginalPriceTextView.setVisibility(View.VISIBLE);
				bonusRowPriceTextView.setVisibility(View.VISIBLE);

				if (EventUtils.hasSeatNotes(getEvent())) {
					seatNotesDividerView.setVisibility(View.VISIBLE);
				} else {
					seatNotesDividerView.setVisibility(View.GONE);
				}

			} else {

				priceTextView = seatNotesRowPriceTextView;
				originalPriceTextView = seatNotesRowOriginalPriceTextView;

				seatNotesRowOriginalPriceTextView.setVisibility(View.VISIBLE);
				seatNotesRowPriceTextView.setVisibility(View.VISIBLE);

				bonusRowOriginalPriceTextView.setVisibility(View.GONE);
				bonusRowPriceTextView.setVisibility(View.GONE);

				seatNotesDividerView.setVisibility(View.GONE);
			}


			if (priceTextView != null) {
				priceTextView.setText(getEvent().getPrintPrice());
			}
			if (originalPriceTextView != null && getEvent().getSeats() != null) {
				if (EventUtils.hasNonFreeOriginalPrice(getEvent())) {
					originalPriceTextView.setVisibility(View.VISIBLE);
					originalPriceTextView.setText(EventUtils.formatPrice(getEvent().getSeats().getOriginalPrice()));
					// The strike-through flag is ORed into the existing flags, so other paint
					// flags such as anti-aliasing are kept.
					int paintFlags = originalPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG;
					originalPriceTextView.setPaintFlags(paintFlags);
				} else {
					originalPriceTextView.setText("");
					originalPriceTextView.setVisibility(View.GONE);
				}
				// The width check is posted because titleTextView has no measured width until
				// layout has run. Example: a title width of 900 px gives a limit of 600; notes 300
				// + price 200 + original 150 = 650 exceeds it, so the row stacks vertically.
				if (seatNotesView != null) {
					seatNotesView.setOrientation(LinearLayout.HORIZONTAL);
					final LinearLayout postView = seatNotesView;
					postView.post(new Runnable() {
						@Override
						public void run() {

							TextPaint seatNotesTextPaint = seatNotesTextView.getPaint();
							TextPaint priceTextPaint = priceTextView.getPaint();
							TextPaint originalPriceTextPaint = originalPriceTextView.getPaint();

							float seatNotesTextLength = seatNotesTextPaint.measureText(seatNotesTextView.getText().toString());
							float priceTextLength = priceTextPaint.measureText(priceTextView.getText().toString());
							float originalPriceTextLength = originalPriceTextPaint.measureText(originalPriceTextView.getText().toString());
							float textTotalLength = seatNotesTextLength + priceTextLength + originalPriceTextLength;

							float availableWidth = titleTextView.getWidth();
							// The seat notes and prices stay on one line only when their combined
							// text width is at most two thirds of the title's width.
							float maxTextLength = 2 * (availableWidth / 3);
							if (textTotalLength > maxTextLength) {
								postView.setOrientation(LinearLayout.VERTICAL);
							} else {
								postView.setOrientation(LinearLayout.HORIZONTAL);
							}
						}
					});
				} else {
					// Reached only when seatNotesView is null; the original price is then simply
					// hidden.
					if (seatNotesView != null) {
						seatNotesView.setOrientation(LinearLayout.HORIZONTAL);
					}
					originalPriceTextView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * The details HTML is parsed, and Linkify.ALL then adds URLSpans for web addresses, emails
	 * ("mailto:" URLs), phone numbers ("tel:" URLs) and map addresses. RichTextUtils.replaceAll
	 * then swaps each URLSpan for a coloured CustomColorClickSpan in the italic font, whose clicks
	 * go to doOnClickLaunchWebLink. The cast to Spanned depends on Linkify having made the text
	 * spannable.
	 */
	private void fillDetails() {

		if (getEvent() != null && longDescriptionTextView != null) {
			longDescriptionTextView.setText(Html.fromHtml(getEvent().getDetails()));
			Linkify.addLinks(longDescriptionTextView, Linkify.ALL);
			int linkColor = getResources().getColor(R.color.event_details_link_color);
			final Spannable updatedSpannable = RichTextUtils.replaceAll((Spanned) longDescriptionTextView.getText(), URLSpan.class, new URLSpanConverter(linkColor, getFontRegularItaliac()), new ClickSpan.OnClickListener() {
				@Override
				public void onClick(String url) {

					doOnClickLaunchWebLink(url);
				}
			});
			longDescriptionTextView.setText(updatedSpannable);
		}
	}

	/**
	 * Handles three cases. A null or "FRESH" profile hides the box. A logged-out user sees the
	 * count and the login overlay, without the following label or the view-all button. A logged-in
	 * user sees everything, but the following label is hidden when empty. "VIEW" profiles are
	 * labelled interested, and any other type participants. The event must be non-null.
	 */
	protected void fillSocialDetails(Event event) {
		EventSocialProfile eventSocialProfile = event.getEventSocialProfile();
		if (eventSocialProfile == null || eventSocialProfile.getType().equals("FRESH")) {
			socialBoxAvatarContainer.setVisibility(View.GONE);
			socialBoxDataContainer.setVisibility(View.GONE);
			socialBoxUnloggedOverlay.setVisibility(View.GONE);
		} else {
			if (!eventSocialProfile.getType().equals("FRESH") && !isUserLogged()) {
				socialBoxDataContainer.setVisibility(View.VISIBLE);
				socialBoxNumberContainer.setVisibility(View.VISIBLE);
				socialBoxFollowingLabel.setVisibility(View.GONE);
				socialBoxViewAllButton.setVisibility(View.GONE);
				socialBoxUnloggedOverlay.setVisibility(View.VISIBLE);
				if (eventSocialProfile.getType().equals("VIEW")) {
					socialBoxSocialLabel.setText(R.string.interested);
				} else {
					socialBoxSocialLabel.setText(R.string.participants);
				}
				socialBoxSocialNumber.setText(String.valueOf(eventSocialProfile.getNumberOfAccesses()));
			} else {
				socialBoxDataContainer.setVisibility(View.VISIBLE);
				socialBoxNumberContainer.setVisibility(View.VISIBLE);
				socialBoxFollowingLabel.setVisibility(View.VISIBLE);
				socialBoxViewAllButton.setVisibility(View.VISIBLE);
				socialBoxUnloggedOverlay.setVisibility(View.GONE);
				if (eventSocialProfile.getType().equals("VIEW")) {
					socialBoxSocialLabel.setText(R.string.interested);
				} else {
					socialBoxSocialLabel.setText(R.string.participants);
				}
				socialBoxSocialNumber.setText(String.valueOf(eventSocialProfile.getNumberOfAccesses()));
				String followingLabel = SocialFollowing.buildFollowingLabel(SingleEventBaseActivity.this, eventSocialProfile);
				if (followingLabel.isEmpty()) {
					socialBoxFollowingLabel.setVisibility(View.GONE);
				} else {
					socialBoxFollowingLabel.setText(followingLabel);
				}
			}
		}
	}

	/**
	 * The checks run in order: phone, then email, then web. A "tel:5551234" click goes to
	 * messaging, even if it also contains "www". Schemes matching none of them, such as map links,
	 * are ignored, and only the web branch checks connectivity.
	 */
	private void doOnClickLaunchWebLink(String clickedUrl) {


		if (isPhoneNumber(clickedUrl)) {
			doLaunchWhatsapp(clickedUrl);
		} else if (isEmail(clickedUrl)) {
			doLaunchEmail(clickedUrl);
		} else if (isURLvalid(clickedUrl)) {

			if (ConnectivityUtils.isConnected(this)) {
				doLaunchWebView(clickedUrl);
			} else {
				doShowNetworkWarningDialog();
			}
		}
	}

	/**
	 * Both external panels are hidden for events that EventUtils.isCivadoEvent matches. Otherwise
	 * a panel is filled only when there is both a non-empty description and a URL, and neither
	 * panel's visibility changes if either is missing. A URL containing "soundcloud" selects the
	 * dedicated panel.
	 */
	private void fillExternalDetails() {
		if (getEvent() != null) {
			if (EventUtils.isCivadoEvent(getEvent())) {
				externalDescriptionPanel.setVisibility(View.GONE);
				externalDescriptionSoundCloudPanel.setVisibility(View.GONE);
			} else if (getEvent().getDetailExternalDescription() != null && getEvent().getDetailExternalUrl() != null && !getEvent().getDetailExternalDescription().isEmpty()) {

				// The listener reads the URL at click time, so it follows the event's current URL
				// rather than the one seen when it was built.
				View.OnClickListener onClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						doOnClickLaunchExternalUrl(getEvent().getDetailExternalUrl());
					}
				};

				if (getEvent().getDetailExternalUrl().contains("soundcloud")) {
					externalDescriptionPanel.setVisibility(View.GONE);
					externalDescriptionSoundCloudPanel.setVisibility(View.VISIBLE);
					externalDescriptionSoundCloudTextView.setText(Html.fromHtml(getEvent().getDetailExternalDescription()));
					externalDescriptionSoundCloudPanel.setOnClickListener(onClickListener);
				} else {
					externalDescriptionSoundCloudPanel.setVisibility(View.GONE);
					externalDescriptionPanel.setVisibility(View.VISIBLE);
					externalDescriptionTextView.setText(Html.fromHtml(getEvent().getDetailExternalDescription()));
					externalDescriptionPanel.setOnClickListener(onClickListener);
				}
			}
		}
	}

	/**
	 * Shared entry for the external panels. When the device is offline it shows a warning instead
	 * of opening the page.
	 */
	protected void doOnClickLaunchExternalUrl(String externalUrl) {
		if (ConnectivityUtils.isConnected(this)) {
			doLaunchWebView(externalUrl);
		} else {
			doShowNetworkWarningDialog();
		}
	}

	/**
	 * The box starts hidden and is shown only for US or bonus-only events with a non-zero spotcoin
	 * count. A US event with 0 spotcoins keeps the box hidden, and the later branches all leave it
	 * hidden.
	 */
	protected void fillSpotcoinBox() {

		spotcoinBoxView.setVisibility(View.GONE);

		if (getEvent() != null) {


			if ((EventUtils.isUsEvent(getEvent()) || EventUtils.isBonusOnlyEvent(getEvent())) && getEvent().getSpotcoins() != 0) {
				spotcoinBoxView.setVisibility(View.VISIBLE);
				spotcoinNumberTextView.setText(Integer.toString(getEvent().getSpotcoins()));
			} else if (EventUtils.isPlainEvent(getEvent())) {
				spotcoinBoxView.setVisibility(View.GONE);
			} else {
				spotcoinBoxView.setVisibility(View.GONE);
			}

		} else {
			spotcoinBoxView.setVisibility(View.GONE);
		}
	}

	/**
	 * Glide loads the static map image asynchronously when a URL exists. The address line formats
	 * the venue name, upper-cased with Italian locale rules ("teatro" becomes "TEATRO"), together
	 * with "street, city". The venue name is assumed non-null once venue and address exist.
	 */
	private void fillMapView() {


		if (getEvent() != null) {

			if (getEvent().getVenue() != null && getEvent().getVenue().getAddress() != null && getEvent().getVenue().getAddress().getStaticMapUrl() != null) {
				String staticMapUrl = getEvent().getVenue().getAddress().getStaticMapUrl();
				Glide.with(SingleEventBaseActivity.this)
						.load(staticMapUrl)
						.into(mapImageView);
			}


			if (getEvent().getVenue() != null && getEvent().getVenue().getAddress() != null) {
				String mapVenueString = String.format(this.getResources().getString(R.string.tv_map_box_address), getEvent().getVenue().getName().toUpperCase(Locale.ITALY), getEvent().getVenue().getAddress().getStreetAddress() + ", " + getEvent().getVenue().getAddress().getCity());
				if (mapBoxVenueTextView != null) {
					mapBoxVenueTextView.setText(mapVenueString);
				}
			}
		}

	}

	/**
	 * Empty hook for subclasses that own a submit button.
	 */
	protected void fillSubmitButton() {

	}


	/**
	 * Called by the login dialogs through LoginListener. It starts LoginActivity with request code
	 * 0; the result is not handled in this class.
	 */
	@Override
	public void launchLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivityForResult(intent, 0);
	}

	/**
	 * Dismisses any showing submit-login dialog, then replaces it with a new one built with this
	 * activity as both listener and context.
	 */
	protected void launchLoginDialog() {
		if (launchLoginFromSubmitButtonAlertDialog != null && launchLoginFromSubmitButtonAlertDialog.isShowing()) {
			launchLoginFromSubmitButtonAlertDialog.dismiss();
		}

		launchLoginFromSubmitButtonAlertDialog = DialogFactory.createLoginFromSubmitDialog(this, this);
		launchLoginFromSubmitButtonAlertDialog.show();
	}

	/**
	 * Animates the details box, then hides the like icons and shows the thank-you text. It sends
	 * the vote through the inherited doLikeEvent and stores it with EventLikeManager, whose
	 * isEventLiked is later read by setLikeView.
	 */
	private void sendLikeRequest(boolean isLike) {
		if (getEvent() != null) {
			// Animates the following visibility changes of the details box
			LayoutChangeAnimator.animateNextChanges((ViewGroup) this.findViewById(R.id.ll_event_general_details_box));

			likeView.setVisibility(View.VISIBLE);
			likeImagesLinearLayout.setVisibility(View.GONE);
			likeThankYouTextView.setVisibility(View.VISIBLE);

			doLikeEvent(getEvent(), isLike);
			EventLikeManager.saveEventLike(getEvent(),
					isLike,
					this);
		}

	}

	/**
	 * When EventLikeManager reports the event as liked, the whole like box is hidden; otherwise
	 * the icons come back and the thank-you text is hidden. Runs on each onResume.
	 */
	protected void setLikeView() {
		if (EventLikeManager.isEventLiked(getEvent(), this)) {
			likeView.setVisibility(View.GONE);
		} else {
			likeView.setVisibility(View.VISIBLE);
			likeImagesLinearLayout.setVisibility(View.VISIBLE);
			likeThankYouTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * Converts a URLSpan into a CustomColorClickSpan with the same URL. colorId carries the colour
	 * value that fillDetails resolved with getColor, together with the italic typeface.
	 */
	public static class URLSpanConverter implements RichTextUtils.SpanConverter<URLSpan, CustomColorClickSpan> {

		private final int colorId;
		private final Typeface font;

		public URLSpanConverter(int colorId, Typeface customFont) {
			this.colorId = colorId;
			this.font = customFont;
		}

		@Override
		public CustomColorClickSpan convert(URLSpan span, ClickSpan.OnClickListener onClickListener) {
			return new CustomColorClickSpan(span.getURL(), onClickListener, colorId, font);
		}

	}


	/**
	 * Sends one analytics hit for an outbound link: category "EVENT_EXT_LINK", the event id as the
	 * action, and the full URL as the label. No hit is sent without an event.
	 */
	private void doLaunchWebViewGA(String clickedStringUrl) {

		if (getEvent() != null) {
			String eventIdString = Long.toString(getEvent().getEventId());


			Tracker tracker = ((SpotlimeApp) this.getApplication()).getGlobalTracker();
			tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
					.setCategory("EVENT_EXT_LINK")
					.setAction(eventIdString)
					.setLabel(clickedStringUrl)
					.build());
		}
	}

	/**
	 * Checks the URL again, so the external-panel path is filtered too. Only URLs containing
	 * "http" or "www" are tracked and opened in FollowLinkActivity under the "WEBPAGE_URL" extra.
	 */
	private void doLaunchWebView(String clickedStringUrl) {
		if (isURLvalid(clickedStringUrl)) {
			doLaunchWebViewGA(clickedStringUrl);
			Intent intent = new Intent(this, FollowLinkActivity.class);
			intent.putExtra("WEBPAGE_URL", clickedStringUrl);
			startActivity(intent);
		}
	}

	/**
	 * Turns multimedia resources into image fragments, skipping null entries and blank URLs. It
	 * returns null for a null or empty list. Example: three resources, one null and one with an
	 * empty URL, give a list of one fragment.
	 */
	private static class SingleEventImageFragmentBuilder {
		private static final String LOG_TAG = "ImageFragmentBuilder";

		public static List<EventImageFragment> buildListFragments(List<MultimediaResource> listMultimediaResource) {
			List<EventImageFragment> fragments = null;

			if (listMultimediaResource == null || listMultimediaResource.size() <= 0) {
				fragments = null;
			} else {
				int size = listMultimediaResource.size();
				fragments = new ArrayList<EventImageFragment>();
				for (int i = 0; i < size; i++) {
					MultimediaResource multimediaResource = listMultimediaResource.get(i);
					if (multimediaResource != null) {
						if (multimediaResource.getUrl() != null && !multimediaResource.getUrl().isEmpty()) {
							EventImageFragment loopFragment = EventImageFragment.newInstance(multimediaResource.getUrl());
							fragments.add(loopFragment);
						}
					}
				}
			}

			return fragments;

		}
	}

	/**
	 * The "mailto:" link is parsed as-is into an ACTION_SENDTO intent and offered through a
	 * chooser titled "Seleziona".
	 */
	private void doLaunchEmail(String email) {
		final String uriText = email;


		Uri uri = Uri.parse(uriText);
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(uri);
		startActivity(Intent.createChooser(intent, "Seleziona"));

	}

	/**
	 * Strips the "tel:" prefix and opens an ACTION_SENDTO chooser on "smsto:<number>", so
	 * "tel:12345" becomes "smsto:12345". An empty or null number does nothing, and a missing
	 * handler is caught and only printed.
	 */
	private void doLaunchWhatsapp(String whatsappNumber) {
		String number = whatsappNumber;
		number = stripTel(number);
		if (number != null && !number.isEmpty()) {
			Uri uri = Uri.parse("smsto:" + number);
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			try {
				startActivity(Intent.createChooser(intent, "Seleziona"));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Its public signature with a View parameter fits a layout android:onClick handler. Offline,
	 * it shows FollowOfflineDialog. Online, it records which view was tapped and opens
	 * SocialUserListActivity: "VIEW" profiles open the interested list and "RESERVATIONS" the
	 * attending list, while other types do nothing. getEvent() is assumed non-null here.
	 */
	public void onSocialBoxClick(View view) {
		boolean isOnline = isOnline();
		if (!isOnline) {
			new FollowOfflineDialog(this).show();
		} else {
			if (view.getId() == R.id.social_box_view_all_button) {
				GoogleAnalyticsTracker.trackSocialBoxViewAllButton(getApplication());
			} else if (view.getId() == R.id.cell_social_user_view_all_icon) {
				GoogleAnalyticsTracker.trackSocialBoxViewAllArrow(getApplication());
			}
			EventSocialProfile eventSocialProfile = getEvent().getEventSocialProfile();
			if (eventSocialProfile != null) {
				Intent intent = new Intent(this, SocialUserListActivity.class);
				if (eventSocialProfile.getType().equals("VIEW")) {
					intent.putExtra("USER_SOCIAL_LIST_TYPE", SocialUserListActivity.UserSocialListType.INTERESTED.toString());
					startActivity(intent);
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
				} else if (eventSocialProfile.getType().equals("RESERVATIONS")) {
					intent.putExtra("USER_SOCIAL_LIST_TYPE", SocialUserListActivity.UserSocialListType.ATTENDING.toString());
					startActivity(intent);
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
				}
			}
		}
	}

	/**
	 * EventBus delivers the event on the main thread, so views can be touched directly. It is
	 * ignored unless the screen is visible, the message carries a profile and its event id matches
	 * the current event. The profile is then stored on the event, pushed to the avatar adapter and
	 * redrawn.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(SocialMessageEvent message) {
		if (isVisible()) {
			if (message != null) {
				if (message.getEventSocialProfile() != null) {
					if (getEvent() != null) {
						if (message.getEventId() == getEvent().getEventId()) {
							getEvent().setEventSocialProfile(message.getEventSocialProfile());
							socialBoxAvatarRecyclerViewAdapter.setSocialProfile(getEvent().getEventSocialProfile());
							fillSocialDetails(getEvent());
						}
					}
				}
			}
		}
	}


	/**
	 * Below API 21 the window transitions from onCreate are unavailable, so a manual slide
	 * animation is set for the exit.
	 */
	@Override
	public void onBackPressed() {
		if (Build.VERSION.SDK_INT < 21) {
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
		}
		super.onBackPressed();
	}

	/**
	 * Serves the pre-built image fragments to the ViewPager. A null list gives a count of 0, so
	 * getItem and getPageTitle are not called for it, and each page title is its image URL.
	 */
	private class CustomEventImagePagerAdapter extends FragmentPagerAdapter {
		private static final String LOG_TAG = "EventImagePagerAdapter";

		private final List<EventImageFragment> fragmentList;

		public CustomEventImagePagerAdapter(FragmentManager fm, List<EventImageFragment> fragments) {
			super(fm);

			this.fragmentList = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList != null ? fragmentList.get(position) : null;
		}

		@Override
		public int getCount() {
			return fragmentList != null ? fragmentList.size() : 0;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return fragmentList.get(position).getImageUrl();
		}
	}

	/**
	 * Holds layout sizes in base units and converts each one through the inherited
	 * getPixelDimension. Only getMarginAboveTitle is read in this class.
	 */
	private static class PixelDimensions extends BasePixelDimensions {

		private static final int MARGIN_LEFT = 32;
		private static final int MARGIN_RIGHT = 32;
		private static final int MARGIN_BELOW_TITLE = 10;
		private static final int MARGIN_ABOVE_TITLE = 20;
		private static final int MARGIN_INTER_PRICE = 10;
		private static final int BUTTON_HEIGHT = 100;
		private static final int WHEN_WHERE_HEIGHT = 240;
		private static final int MARGIN_LINE = 30;
		private static final int MARGIN_BELOW_PRICE_BOX = 40;
		private static final int MARGIN_ABOVE_PRICE_BOX = 40;

		/**
		 * Field initializers run after super(activity) returns, so the conversion can use whatever
		 * the base class set up from the activity.
		 */
		private final int marginLeft = getPixelDimension(MARGIN_LEFT);
		private final int marginRight = getPixelDimension(MARGIN_RIGHT);
		private final int marginAboveTitle = getPixelDimension(MARGIN_ABOVE_TITLE);
		private final int marginBelowTitle = getPixelDimension(MARGIN_BELOW_TITLE);
		private final int marginInterPrice = getPixelDimension(MARGIN_INTER_PRICE);
		private final int buttonHeight = getPixelDimension(BUTTON_HEIGHT);
		private final int mapHeight = getPixelDimension(WHEN_WHERE_HEIGHT);
		private final int marginLine = getPixelDimension(MARGIN_LINE);
		private final int marginBelowPriceBox = getPixelDimension(MARGIN_BELOW_PRICE_BOX);
		private final int marginAbovePriceBox = getPixelDimension(MARGIN_ABOVE_PRICE_BOX);


		public PixelDimensions(Activity activity) {
			super(activity);
		}

		public int getMarginLeft() {
			return marginLeft;
		}

		public int getMarginRight() {
			return marginRight;
		}

		public int getMarginBelowTitle() {
			return marginBelowTitle;
		}

		public int getMarginAboveTitle() {
			return marginAboveTitle;
		}

		public int getMarginInterPrice() {
			return marginInterPrice;
		}

		public int getButtonHeight() {
			return buttonHeight;
		}

		public int getMapHeight() {
			return mapHeight;
		}

		public int getMarginLine() {
			return marginLine;
		}

		public int getMarginBelowPriceBox() {
			return marginBelowPriceBox;
		}

		public int getMarginAbovePriceBox() {
			return marginAbovePriceBox;
		}
	}

	/**
	 * Inner class so that it can reuse the outer dialog field and sendLikeRequest. A logged-in
	 * user's tap sends the like or dislike at once; otherwise it replaces any showing login dialog
	 * with a new one.
	 */
	private class SocialLikeOnCLickListener implements View.OnClickListener {
		final private boolean isLike;
		final private LoginListener launchLoginInterface;
		final private Context context;

		public SocialLikeOnCLickListener(boolean isLike, LoginListener launchLoginInterface, Context context) {
			this.context = context;
			this.launchLoginInterface = launchLoginInterface;
			this.isLike = isLike;
		}

		@Override
		public void onClick(View v) {

			if (context != null) {
				if (UserManager.isLogged(context)) {
					sendLikeRequest(isLike);
				} else {

					if (launchLoginFromSocialAlertDialog != null && launchLoginFromSocialAlertDialog.isShowing()) {
						launchLoginFromSocialAlertDialog.dismiss();
					}

					launchLoginFromSocialAlertDialog = DialogFactory.createLoginFromSocialDialog(launchLoginInterface, context);
					launchLoginFromSocialAlertDialog.show();
				}
			}
		}
	}

	/**
	 * Always opens the login dialog, since fillSocialDetails shows this overlay only to logged-out
	 * users. Any dialog already showing is dismissed first.
	 */
	private class SocialPanelOnClickListener implements View.OnClickListener {
		final private LoginListener launchLoginInterface;
		final private Context context;

		SocialPanelOnClickListener(LoginListener launchLoginInterface, Context context) {
			this.context = context;
			this.launchLoginInterface = launchLoginInterface;
		}

		@Override
		public void onClick(View v) {

			if (launchLoginFromSocialAlertDialog != null && launchLoginFromSocialAlertDialog.isShowing()) {
				launchLoginFromSocialAlertDialog.dismiss();
			}

			launchLoginFromSocialAlertDialog = DialogFactory.createLoginFromSocialDialog(launchLoginInterface, context);
			launchLoginFromSocialAlertDialog.show();
		}
	}

}
