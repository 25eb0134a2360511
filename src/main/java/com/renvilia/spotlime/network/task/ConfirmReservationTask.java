/*
 * Sends a confirmation request for one reservation on a background thread and, when the server
 * returns a non-null body, records the reservation and its event's spotcoins locally and opens the
 * reservations screen. Progress display and error dialogs come from the superclass chain. Progress
 * shows in onPreExecute when the activity is a SpotlimeBaseUIActivity, request failures go through
 * doNotifyError, and super.onPostExecute hides progress before the local writes. The activity is
 * held weakly by the superclass, so each step that needs it first checks that it is still alive.
 */
package com.renvilia.spotlime.network.task;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.renvilia.spotlime.activity.ReservationsActivity;
import com.renvilia.spotlime.dialog.PaymentListener;
import com.renvilia.spotlime.manager.ReservationDatabase;
import com.renvilia.spotlime.manager.SpotcoinManager;
import com.renvilia.spotlime.manager.UserManager;
import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.model.NetworkRequest;
import com.renvilia.spotlime.model.Reservation;
import com.renvilia.spotlime.network.exception.GenericNetworkException;
import com.renvilia.spotlime.network.exception.MalformedContentException;
import com.renvilia.spotlime.network.exception.NullResponseErrorException;
import com.renvilia.spotlime.network.exception.ResponseErrorException;
import com.renvilia.spotlime.network.request.ApiRequestFactory;
import com.renvilia.spotlime.network.request.HttpRequestSender;

public class ConfirmReservationTask extends ErrorHandlingProgressAsyncTask<Void, Void, String> {

	private final Reservation confirmReservation;
	private final PaymentListener dialog;
	private final Event event;
	private final Location location;


	/**
	 * The activity becomes the superclass context, which makes it the source of the weak activity
	 * reference, the default error message and the progress target.
	 */
	public ConfirmReservationTask(final Event event, final Reservation confirmReservation, final Location location, final PaymentListener dialog, final Activity activity) {
		super(activity);
		this.event = event;
		this.location = location;
		this.dialog = dialog;
		this.confirmReservation = confirmReservation;
	}

	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(final Void... params) {
		return requestConfirmation(params);
	}

	/**
	 * Returns the raw response body, or null when there is no reservation, the activity is gone,
	 * or any caught exception occurs. onPostExecute treats null as failure and does nothing.
	 */
	protected String requestConfirmation(final Void... params) {
		String response = null;

		final Activity activityReference = super.getActivityReference();

		if (this.confirmReservation != null && activityReference != null) {

			try {
				final String tokenId = UserManager.getTokenId(activityReference);
				final NetworkRequest request = ApiRequestFactory.confirmReservationRequest(this.confirmReservation.getReservationId(), tokenId, null);
				response = HttpRequestSender.sendRequest(request, super.getContext());
			} catch (final GenericNetworkException gEx) {
				// Network, content and server errors are shown to the user through doNotifyError.
				super.doNotifyError(gEx);
				ThrowableExtension.printStackTrace(gEx);
			} catch (final MalformedContentException e2) {
				super.doNotifyError(e2);
				ThrowableExtension.printStackTrace(e2);
			} catch (final ResponseErrorException erEx) {
				super.doNotifyError(erEx); // We notify the error from the server
				ThrowableExtension.printStackTrace(erEx);
			} catch (final NullResponseErrorException nnEx) {
				// Only logged: no dialog is shown and the response stays null, so the confirmation
				// is treated as failed without telling the user.
				ThrowableExtension.printStackTrace(nnEx);
			}

		}

		return response;
	}

	@Override
	protected void onProgressUpdate(final Void... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(final String response) {
		super.onPostExecute(response);

		final Activity activity = super.getActivityReference();
		// Needs both a live activity and a non-null response, so a failed or cancelled request
		// leaves local storage untouched.
		if (activity != null && response != null) {
			// The local booking record and the spotcoin credit are written before the screen
			// change, so the reservations screen can already read them.
			ReservationDatabase.addReservation(this.event, this.confirmReservation, false, activity);
			SpotcoinManager.addEventSpotcoins(this.event, this.confirmReservation, activity, false);
			// ReservationsActivity receives the reservation id and isConfirmationNeeded=true as
			// extras.
			final Intent intent = new Intent(activity, ReservationsActivity.class);
			intent.putExtra("reservationId", confirmReservation.getReservationId());
			intent.putExtra("isConfirmationNeeded", true);
            activity.startActivity(intent);
        }
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

}
