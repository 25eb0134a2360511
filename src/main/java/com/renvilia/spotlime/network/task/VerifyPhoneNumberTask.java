/*
 * Sends one mobile verification request built from the contact details, user, phone number and
 * location, and tells a listener before and after it. The phone number chooses the phase: a
 * non-empty number means the code is being sent, and no number means a code is being asked for.
 * The matching before and after callbacks fire from onPreExecute and onPostExecute. The after
 * callback fires only on success, which includes a null response body. Errors use the superclass
 * dialog flow, with a dedicated message when the server rejects the number.
 */
package com.renvilia.spotlime.network.task;

import android.content.Context;
import android.location.Location;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.renvilia.R;
import com.renvilia.spotlime.model.ContactDetails;
import com.renvilia.spotlime.model.NetworkRequest;
import com.renvilia.spotlime.model.User;
import com.renvilia.spotlime.network.exception.GenericNetworkException;
import com.renvilia.spotlime.network.exception.MalformedContentException;
import com.renvilia.spotlime.network.exception.NullResponseErrorException;
import com.renvilia.spotlime.network.exception.ResponseErrorException;
import com.renvilia.spotlime.network.request.ApiRequestFactory;
import com.renvilia.spotlime.network.request.HttpRequestSender;

public class VerifyPhoneNumberTask extends ErrorHandlingProgressAsyncTask<Void, Void, Boolean> {


	/**
	 * Loaded once in the constructor. Null when the context is null.
	 */
	private final String phoneErrorMessage;
	private final String phoneNumber;
	protected final Location location;
	private final User user;
	private final ContactDetails contactDetails;
	private final VerificationListener listener;

	public VerifyPhoneNumberTask(final User u, final ContactDetails contactDetails, final String uniquePhoneNumber, 
			final Location userLocation, final VerificationListener listener, final Context context){
		super(context);
		this.location = userLocation;
		this.user = u;
		this.contactDetails = contactDetails;
		this.phoneNumber = uniquePhoneNumber;
		this.listener = listener;
		
		if (context != null) this.phoneErrorMessage = context.getResources().getString(R.string.verify_phone_number_error_message);
		else this.phoneErrorMessage = null;

	}

	/**
	 * An empty string counts as no number, so null and "" choose the same phase in onPreExecute
	 * and onPostExecute.
	 */
	private boolean hasPhoneNumber() {
		return (this.phoneNumber != null && !this.phoneNumber.isEmpty());
	}

	protected void onPreExecute() {
		super.onPreExecute();
		if (this.hasPhoneNumber()) {
			this.notifyBeforeSendingCode();
		} else {
			this.notifyBeforeAskingCode();
		}
	}

	protected Boolean verifyPhoneNumber(final Void... params){

		boolean isVerified = false;

		// Built even with a null or empty phone number, which the factory receives as is.
		final NetworkRequest request = ApiRequestFactory.verifyMobileNumberRequest(this.contactDetails, this.user, this.phoneNumber, this.location);

		try{

			// The body is ignored: only whether sendRequest throws decides the result.
			HttpRequestSender.sendRequest(request, super.getContext());

			isVerified = true;

		} catch(final GenericNetworkException e1) {

			// Each of the three failures leaves isVerified false and shows a dialog through the
			// overridden doNotifyError.
			super.doNotifyError(e1);
			ThrowableExtension.printStackTrace(e1);

		} catch (final MalformedContentException e2) {
			super.doNotifyError(e2);
			ThrowableExtension.printStackTrace(e2);

		} catch (final ResponseErrorException erEx) {
			super.doNotifyError(erEx); // We notify the error from the server
			ThrowableExtension.printStackTrace(erEx);

		} catch (final NullResponseErrorException nnEx) {
			ThrowableExtension.printStackTrace(nnEx);

			//a null response still counts as verified
			isVerified = true;
		}

		return isVerified;
	}

	@Override
	protected Boolean doInBackground(final Void... params) {
		return verifyPhoneNumber(params);
	}

	@Override
	protected void onPostExecute(final Boolean result) {		

		// Called first, so progress is hidden and isWorking cleared before the listener runs.
		super.onPostExecute(result);

		//here we report to the listener that
		//the request has succeeded
		if (result) {
			// Same phase check as onPreExecute. phoneNumber is final, so the before and after
			// callbacks always match.
			if (this.hasPhoneNumber()) {
				this.notifyAfterSendingCode();
			} else {
				this.notifyAfterAskingCode();
			}
		}

	}
	
	private void notifyBeforeAskingCode() {
		if (this.listener != null) this.listener.doBeforeAskingCode();
	}
	
	private void notifyAfterAskingCode() {
		if (this.listener != null) this.listener.doAfterAskingCode();
	}

	private void notifyBeforeSendingCode() {
		if (this.listener != null) this.listener.doBeforeSendingVerificationCode();
	}

	private void notifyAfterSendingCode() {
		if (this.listener != null) this.listener.doAfterSendingVerificationCode();
	}

	@Override
	protected void doNotifyError(final Exception ex) {
		if (super.shouldShowError) {
			this.exception = ex;

			String errorMessage = null;

			if (ex != null && ex instanceof ResponseErrorException) {
				final String code = ((ResponseErrorException) ex).getError().getCode();

				//CHECK IF THE ERROR RETURNED IS DUE TO USER
				//INSERTING AN INVALID PHONE NUMBER
				if (code.equals("CONTACT_DETAIL_MOBILE_VERIFICATION_FAILED")) {
					errorMessage = this.phoneErrorMessage;				
				} else {
					errorMessage = ((ResponseErrorException) ex).getError().getLocalizedDescription();
				}

			} else if (defaultErrorMessage != null) {
				errorMessage = defaultErrorMessage;
			} else {
				errorMessage = ex.getLocalizedMessage();
			}

			// Delegates to the String overload, which posts to the activity's UI thread or drops
			// the message when there is no activity.
			doNotifyError(errorMessage);

		}
	}

}
