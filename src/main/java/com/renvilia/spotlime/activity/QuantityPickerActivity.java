/*
 * Bottom-sheet style screen where the user picks a ticket quantity for an event and then starts a
 * reservation. onCreate builds the list of allowed quantities from the event's seat limits, feeds
 * it to a horizontal picker, and shows price, total and spotcoins for the current choice. Picker
 * clicks, selections and the minus/plus arrows all go through updateTicketQuantity, which turns a
 * picker position into a count held in ticketQuantity. The submit button starts
 * ReserveEventIntentService with that count and sends analytics. The PaymentListener callbacks
 * either run a confirmation task, which onResume re-attaches, or open a payment page. Reservation
 * and confirmation messages from the event bus close the screen after a delay.
 */
package com.renvilia.spotlime.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.transition.Fade;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.renvilia.R;
import com.renvilia.SpotlimeApp;
import com.renvilia.spotlime.dialog.PaymentListener;
import com.renvilia.spotlime.events.ConfirmationEventMessage;
import com.renvilia.spotlime.events.ReservationMessageEvent;
import com.renvilia.spotlime.manager.EventUtils;
import com.renvilia.spotlime.manager.PaymentLauncher;
import com.renvilia.spotlime.model.BuyInformation;
import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.model.Price;
import com.renvilia.spotlime.model.Reservation;
import com.renvilia.spotlime.model.VTResult;
import com.renvilia.spotlime.network.runnable.ReserveEventIntentService;
import com.renvilia.spotlime.network.task.ConfirmReservationTask;
import com.renvilia.spotlime.widget.ClickThrottleListener;
import com.renvilia.spotlime.widget.CustomHorizontalPicker;
import com.renvilia.spotlime.widget.HorizontalPicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QuantityPickerActivity extends EventActivity implements PaymentListener, HorizontalPicker.OnItemClickedListener, HorizontalPicker.OnItemSelectedListener {
	private static final String LOG_TAG = "QuantityPickerActivity";

	private PurchaseButtonOnClickListener purchaseButtonOnClickListener;

	private LinearLayout priceBoxLinearLayout;
	private LinearLayout headerLinearLayout;

	private ImageView rightArrowImageView;
	private ImageView leftArrowImageView;

	private TextView title;
	private TextView ticketPriceLabel;
	private TextView ticketPrice;
	private TextView ticketTotalLabel;
	private TextView ticketTotal;
	private TextView ticketSpotcoinsLabel;
	private TextView ticketSpotcoins;

	private Button submitButton;

	private RelativeLayout relativeLayoutSemiTransarent;

	/**
	 * Positions in this picker index both value arrays, so position i stands for
	 * quantityIntegerValues[i].
	 */
	private CustomHorizontalPicker horizontalPicker;
	/**
	 * Parallel arrays filled by doBuildArrayValues: the labels shown in the picker and the
	 * matching ticket counts.
	 */
	private String[] quantityStringValues;
	private Integer[] quantityIntegerValues;

	private String singleTicket;
	private String multipleTickets;

	/**
	 * The count sent to the reservation service; it always comes from quantityIntegerValues, never
	 * from a raw position.
	 */
	private int ticketQuantity;

	/**
	 * Held so onResume can point a still-running confirmation task at the current activity
	 * instance.
	 */
	private ConfirmReservationTask confirmReservationWithTokenAsynTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Activity window transitions exist only from API 21.
		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().setEnterTransition(new Fade(Fade.IN));
			getWindow().setExitTransition(new Fade(Fade.OUT));
		}

		setContentView(R.layout.activity_quantity_picker);

		setProgressViewContainer(R.id.progress_quantity_picker);
		doHideProgress();

		relativeLayoutSemiTransarent = (RelativeLayout) findViewById(R.id.rl_quantity_picker_semitransparent);

		// Tapping the dimmed area outside the panel closes the screen.
		relativeLayoutSemiTransarent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		singleTicket = getResources().getString(R.string.tv_quantity_picker_ticket_label_single_ticket);
		multipleTickets = getResources().getString(R.string.tv_quantity_picker_ticket_label_multiple_tickets);

		priceBoxLinearLayout = (LinearLayout) findViewById(R.id.ll_quantity_picker_price_box);
		title = (TextView) findViewById(R.id.tv_quantity_picker_title);
		ticketPriceLabel = (TextView) findViewById(R.id.tv_quantity_picker_ticket_label);
		ticketPrice = (TextView) findViewById(R.id.tv_quantity_picker_ticket_price);

		ticketTotalLabel = (TextView) findViewById(R.id.tv_quantity_picker_total_label);
		ticketTotal = (TextView) findViewById(R.id.tv_quantity_picker_total_price);

		ticketSpotcoinsLabel = (TextView) findViewById(R.id.tv_quantity_picker_spotcoins_label);
		ticketSpotcoins = (TextView) findViewById(R.id.tv_quantity_picker_spotcoins_price);

		headerLinearLayout = (LinearLayout) findViewById(R.id.ll_quantity_picker_header);

		submitButton = (Button) findViewById(R.id.i_quantity_picker_button_view).findViewById(R.id.bt_active_button);

		leftArrowImageView = (ImageView) findViewById(R.id.iv_quantity_picker_minus_icon);
		rightArrowImageView = (ImageView) findViewById(R.id.iv_quantity_picker_plus_icon);

		leftArrowImageView.setOnClickListener(new DecreaseQuantityOnClickListener());
		rightArrowImageView.setOnClickListener(new IncreaseQuantityOnClickListener());

		horizontalPicker = (CustomHorizontalPicker) findViewById(R.id.hp);

		// Must run before setValues and updateTicketQuantity, because both read the arrays it
		// fills.
		doBuildArrayValues();

		horizontalPicker.setValues(quantityStringValues);

		horizontalPicker.setOnItemClickedListener(this);
		horizontalPicker.setOnItemSelectedListener(this);

		setupTicketInfo();

		// Syncs ticketQuantity and the price labels with the picker's starting position before the
		// user touches anything.
		final int quantity = horizontalPicker.getSelectedItem();
		updateTicketQuantity(quantity);

		setupNumberPicker();
		setupSubmitButton();

		setFonts();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Re-attaches the task only while it is still working, so its results reach this instance.
		if (confirmReservationWithTokenAsynTask != null && confirmReservationWithTokenAsynTask.isWorking()) {
			confirmReservationWithTokenAsynTask.setActivityReference(this);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	private void setFonts() {
		if (title != null) {
			title.setTypeface(getFontMedium());
		}

		if (ticketPriceLabel != null) {
			ticketPriceLabel.setTypeface(getFontMedium());
		}

		if (ticketPrice != null) {
			ticketPrice.setTypeface(getFontMedium());
		}

		if (ticketTotalLabel != null) {
			ticketTotalLabel.setTypeface(getFontMedium());
		}

		if (ticketTotal != null) {
			ticketTotal.setTypeface(getFontMedium());
		}

		if (ticketSpotcoinsLabel != null) {
			ticketSpotcoinsLabel.setTypeface(getFontMedium());
		}

		if (ticketSpotcoins != null) {
			ticketSpotcoins.setTypeface(getFontMedium());
		}

		if (submitButton != null) {
			submitButton.setTypeface(getFontMedium());
		}
	}

	/**
	 * Builds one entry for every whole count between the event's minimum and maximum reservable
	 * seats, inclusive.
	 */
	private void doBuildArrayValues() {
		if (getEvent() != null && getEvent().getSeats() != null) {
			int seatsMin = getEvent().getSeats().getMinimumSeatsReservable();
			int seatsMax = getEvent().getSeats().getMaximumSeatsReservable();

			// In either order of the two limits, seatsMax ends up holding the smaller one and
			// seatsMin the larger one, so the loop below counts upward; for example, min 1 and max
			// 4 swap to seatsMax 1 and seatsMin 4.
			if (seatsMax >= seatsMin) {
				// Max is bigger than min.
				// Exchange them.
				int temp = seatsMax;
				seatsMax = seatsMin;
				seatsMin = temp;
			}

			List<String> stringValues = new ArrayList<String>();
			List<Integer> integerValues = new ArrayList<Integer>();

			// With seatsMax 1 and seatsMin 4 this yields "1".."4" and 1..4; equal limits give a
			// single entry.
			for (int value = seatsMax; value <= seatsMin; value++) {
				stringValues.add(Integer.toString(value));
				integerValues.add(value);
			}

			// The starting quantity becomes the smallest allowed count, which matches picker
			// position 0.
			quantityStringValues = new String[stringValues.size()];
			quantityIntegerValues = new Integer[integerValues.size()];

			stringValues.toArray(quantityStringValues); // Fill the array
			integerValues.toArray(quantityIntegerValues); // Fill the array

			// Update ticketQuantity.
			ticketQuantity = seatsMax;
		}
	}

	/**
	 * The label stays at the layout's default unless the event is a US event or a bonus-only
	 * event.
	 */
	private void setupSubmitButton() {
		String submitText = null;

		if (EventUtils.isUsEvent(getEvent())) {
			submitText = getResources().getString(R.string.bt_quantity_picker_submit_label_compra);
		} else if (EventUtils.isBonusOnlyEvent(getEvent())) {
			submitText = getResources().getString(R.string.bt_quantity_picker_submit_label_prenota);
		}

		if (submitText != null) {
			submitButton.setText(submitText);
		}

		purchaseButtonOnClickListener = new PurchaseButtonOnClickListener();

		submitButton.setOnClickListener(purchaseButtonOnClickListener);
	}

	/**
	 * Only US events show the price box; the single-seat price is shown until updateTicketInfo
	 * replaces it with the price for the chosen quantity.
	 */
	private void setupTicketInfo() {
		if (EventUtils.isUsEvent(getEvent())) {
			priceBoxLinearLayout.setVisibility(View.VISIBLE); // Show price
			// box.

			String formattedPrice = EventUtils.formatPrice(getEvent().getSeats().getPrice());
			ticketPrice.setText(formattedPrice);
		} else {
			priceBoxLinearLayout.setVisibility(View.GONE); // Hide price box.
		}
	}

	/**
	 * Uses the same limit swap as doBuildArrayValues, so seatsMax is the smaller limit and
	 * seatsMin the larger one.
	 */
	private void setupNumberPicker() {
		if (getEvent() != null && getEvent().getSeats() != null) {
			int seatsMin = getEvent().getSeats().getMinimumSeatsReservable();
			int seatsMax = getEvent().getSeats().getMaximumSeatsReservable();

			if (seatsMax >= seatsMin) {
				// Max is bigger than min.
				// Exchange them.
				int temp = seatsMax;
				seatsMax = seatsMin;
				seatsMin = temp;
			}

			// For US events the header shows only when more than one count is allowed; bonus-only
			// events always show it, and any other event hides it.
			if (EventUtils.isUsEvent(getEvent())) {
				// Show the header only when more than one quantity can be chosen
				if (seatsMax != seatsMin) {
					headerLinearLayout.setVisibility(View.VISIBLE);
				} else if (seatsMax == seatsMin && seatsMax == 1) {
					headerLinearLayout.setVisibility(View.GONE);
				} else {
					headerLinearLayout.setVisibility(View.GONE);
				}
			} else if (EventUtils.isBonusOnlyEvent(getEvent())) {
				// Always show the header
				if (seatsMax != seatsMin) {
					headerLinearLayout.setVisibility(View.VISIBLE);
				} else if (seatsMax == seatsMin && seatsMax == 1) {
					headerLinearLayout.setVisibility(View.VISIBLE);
				} else {
					headerLinearLayout.setVisibility(View.VISIBLE);
				}
			} else {
				headerLinearLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Does nothing for events that are not US events, which matches setupTicketInfo hiding the
	 * price box for them.
	 */
	private void updateTicketInfo(int numberOfTickets) {
		if (EventUtils.isUsEvent(getEvent())) {
			String formattedQuantity = Integer.toString(numberOfTickets);

			// The singular label is used only for exactly one ticket.
			if (numberOfTickets == 1) {
				ticketPriceLabel.setText(formattedQuantity + " " + singleTicket);
			} else {
				ticketPriceLabel.setText(formattedQuantity + " " + multipleTickets);
			}

			// The price line and the total line both show this multiplied price; spotcoins are the
			// event's per-ticket spotcoins times the count, so 50 per ticket and 3 tickets show
			// 150.
			Price multipliedPrice = EventUtils.getMultipliedSeatPrice(getEvent(), numberOfTickets);

			// Price ticket info.
			if (multipliedPrice != null && ticketPrice != null) {
				String formattedPrice = EventUtils.formatPrice(multipliedPrice);
				ticketPrice.setText(formattedPrice);
			}

			// Price total info
			if (multipliedPrice != null && ticketTotal != null) {
				String formattedPrice = EventUtils.formatPrice(multipliedPrice);
				ticketTotal.setText(formattedPrice);
			}

			// Price spotcoins info
			long totalSpotcoins = getEvent().getSpotcoins() * numberOfTickets;
			String formattedSpotcoins = Long.toString(totalSpotcoins);
			ticketSpotcoins.setText(formattedSpotcoins);
		}
	}

	/**
	 * Does nothing when the event or its seats are missing; otherwise it shows progress and hands
	 * the location, event id, ticket quantity and seat id to ReserveEventIntentService.
	 */
	public void doReserveEvent() {
		Event event = getEvent();

		if (event != null && event.getSeats() != null) {
			doShowProgress();

			Location location = getLocation();

			Intent it = new Intent(this, ReserveEventIntentService.class);
			it.putExtra("GEOPOSITION_LOCATION", location);
			it.putExtra("EVENT_ID", event.getEventId());
			it.putExtra("TICKET_QUANTITY", ticketQuantity);
			it.putExtra("SEAT_ID", event.getSeats().getSeatId());

			startService(it); // Start service.
		}
	}

	/**
	 * Only US events are tracked: a Google Analytics event with category "evento", the event id as
	 * action and label "checkAvailability", and an AppsFlyer "purchaseAttempt" carrying the same
	 * id.
	 */
	private void doFireAttemptBuyGA() {
		Event event = getEvent();
		long eventIDLong = event.getEventId();

		if (EventUtils.isUsEvent(getEvent())) {
			String eventID = String.valueOf(eventIDLong);

			SpotlimeApp gApplication = (SpotlimeApp) getApplication();
			Tracker mTracker = gApplication.getGlobalTracker();
			com.google.android.gms.analytics.HitBuilders.EventBuilder eventB = new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("evento").setAction(eventID).setLabel("checkAvailability");
			mTracker.send(eventB.build());

			// AppsFlyer
			Map<String, Object> eventValue_A = new HashMap<>();
			eventValue_A.put("eventId", eventID);

			com.appsflyer.AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "purchaseAttempt", eventValue_A);
		}
	}

	@Override
	public void onItemClicked(final int quantity) {
		updateTicketQuantity(quantity);
	}

	@Override
	public void onItemSelected(final int quantity) {
		updateTicketQuantity(quantity);
	}

	/**
	 * selected is a picker position; with values {2,3,4}, position 1 sets ticketQuantity to 3.
	 */
	private void updateTicketQuantity(final int selected) {
		ticketQuantity = quantityIntegerValues[selected];

		updateTicketInfo(ticketQuantity);
	}

	/**
	 * Starts the reservation first and then records the attempt in analytics.
	 */
	class PurchaseButtonOnClickListener extends ClickThrottleListener {
		@Override
		public void onClick(View view) {
			doReserveEvent();

			doFireAttemptBuyGA();
		}
	}

	/**
	 * Passes the picker's value straight to updateTicketInfo as a ticket count, not as an index.
	 */
	class QuantityOnValueChangeListener implements NumberPicker.OnValueChangeListener {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			updateTicketInfo(newVal);
		}
	}

	private class DecreaseQuantityOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (horizontalPicker != null) {
				int newPosition = horizontalPicker.getSelectedItem() - 1; // Decrease position by one.

				// Moves left only if a previous position exists and the list has more than one
				// value.
				if (newPosition >= 0 && quantityIntegerValues.length > 1) {
					horizontalPicker.setSelectedItem(newPosition);

					updateTicketQuantity(newPosition);
				}
			}
		}
	}

	private class IncreaseQuantityOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (horizontalPicker != null) {
				int newPosition = horizontalPicker.getSelectedItem() + 1; // Increase position by one.

				// Moves right only while the new position is still inside quantityIntegerValues.
				if (newPosition < quantityIntegerValues.length) {
					horizontalPicker.setSelectedItem(newPosition);

					updateTicketQuantity(newPosition);
				}
			}
		}
	}

	/**
	 * The created task is stored so onResume can re-attach it if the activity is resumed while it
	 * is still working.
	 */
	@Override
	public void doPayWithToken(Event event, Reservation reservation, BuyInformation buyInfo) {
		confirmReservationWithTokenAsynTask = PaymentLauncher.createReservationRequest(event, reservation, getLocation(), this, this);
		confirmReservationWithTokenAsynTask.execute();
	}

	/**
	 * The payment without a token is handed to PaymentLauncher's payment page; no task is kept
	 * here.
	 */
	@Override
	public void doPayWithoutToken(Event event, Reservation reservation, VTResult vtResult, BuyInformation buyInfo) {

		PaymentLauncher.openPaymentPage(event, reservation, vtResult, buyInfo, this);
	}

	/**
	 * After the base class handles the reservation message, the screen closes with a delay.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	@Override
	public void onEventMainThread(ReservationMessageEvent event) {
		super.onEventMainThread(event);

		if (event != null) {
			closeActivityWithDelay();
		}
	}

	/**
	 * A confirmation message closes the screen in the same way, after the base class has handled
	 * it.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	@Override
	public void onEventMainThread(ConfirmationEventMessage event) {
		super.onEventMainThread(event);

		if (event != null) {
			closeActivityWithDelay();
		}
	}
}
