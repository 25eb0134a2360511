/*
 * Static builders for the app's dialogs. Each method reads its texts from string resources, picks
 * variants from the event type or a flag, and hands texts and callbacks to a dialog constructor.
 * Most return null when a required argument such as the activity, context, event or listener is
 * null, so callers must check the result. Only createBonusWarningDialog shows its dialog; all
 * others leave show() to the caller. Event-dependent methods classify events through EventUtils,
 * and the order of those tests decides which texts win when an event matches more than one type.
 */
package com.renvilia.spotlime.dialog;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import com.renvilia.R;
import com.renvilia.spotlime.fragment.ConfirmationCompletionListener;
import com.renvilia.spotlime.fragment.FragmentCloseListener;
import com.renvilia.spotlime.manager.BonusHelper;
import com.renvilia.spotlime.manager.EventUtils;
import com.renvilia.spotlime.model.BuyInformation;
import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.model.Reservation;

import java.util.Locale;

public class DialogFactory {
    
    /**
     * No null checks here, so a null context reaches the ErrorDialog constructor unchanged. The
     * listener may be null because ErrorDialog tests it before calling it.
     */
    public static ErrorDialog createErrorDialog(String p_title,
                                                String p_message,
                                                CloseErrorListener p_listener,
                                                Context p_context) {
        return new ErrorDialog(p_title, p_message, p_listener, p_context);
    }

    /**
     * Delegates to createErrorDialog with a null title, so the caller supplies only the message.
     */
    public static ErrorDialog createSimpleErrorDialog(String p_message,
                                                      CloseErrorListener p_listener,
                                                      Context p_context) {
        return DialogFactory.createErrorDialog(null, p_message, p_listener, p_context);
    }

    /**
     * Builds the dialog unconditionally; unlike most factories here, a null activity is not
     * filtered out.
     */
    public static ErrorActivityDialog createPanel(String p_message, Activity p_activity) {
        ErrorActivityDialog d = new ErrorActivityDialog(p_message, p_activity);
        return d;
    }

    /**
     * Returns null when the activity is null. Otherwise the four splash texts are passed in order
     * as title, message and the two button labels.
     */
    public static SettingsErrorDialog createSplashDialog(CloseErrorListener p_listener, Activity p_activity) {
        SettingsErrorDialog sed = null;
        if (p_activity != null) {
            // title
            String title = p_activity.getResources().getString(R.string.ad_splash_title_label);
            // message
            String message = p_activity.getResources().getString(R.string.ad_splash_message_label);
            // positive button
            String positiveButton = p_activity.getResources().getString(R.string.ad_splash_positive_button_label);
            // negative button
            String negativeButton = p_activity.getResources().getString(R.string.ad_splash_negative_button_label);
            sed = new SettingsErrorDialog(title, message, positiveButton, negativeButton, p_listener, p_activity);
        }
        return sed;
    }

    /**
     * p_event is accepted but never read, so every event gets the same three resource texts. The
     * method returns null only for a null activity.
     */
    public static ConfirmationDialog createConfirmationDialog(Event p_event, ConfirmationCompletionListener p_ccl, Activity p_activity) {
        ConfirmationDialog d = null;
        if (p_activity != null) {
            String title = p_activity.getResources().getString(R.string.confirmation_popup_prenota_title_label);
            String label1 = p_activity.getResources().getString(R.string.confirmation_popup_prenota_message_label);
            String label2 = p_activity.getResources().getString(R.string.confirmation_popup_prenota_message_two_label);
            d = new ConfirmationDialog(title, label1, label2, p_ccl, p_activity);
        }
        return d;
    }

    /**
     * Returns null when the activity or event is null. A plain event gets the ci vado texts and a
     * US event the compra texts; any other event gets a null title and labels.
     */
    public static ConfirmationDialog2 createBuyConfirmationDialog(Event p_event, ConfirmationCompletionListener p_ccl, Activity p_activity) {
        ConfirmationDialog2 d = null;
        if (p_activity != null && p_event != null) {
            String title = null;
            String label1 = null;
            String label2 = null;
            String label3 = null;
            // The plain-event test runs first, so an event that both EventUtils helpers accept
            // gets the ci vado texts. Comparing with == true gives the same result as the boolean
            // itself.
            if (EventUtils.isPlainEvent(p_event) == true) {
                title = p_activity.getResources().getString(R.string.confirmation_popup_ci_vado_title_label);
                label1 = p_activity.getResources().getString(R.string.confirmation_popup_ci_vado_message_label);
                label2 = p_activity.getResources().getString(R.string.confirmation_popup_ci_vado_message_two_label);
                label3 = p_activity.getResources().getString(R.string.confirmation_popup_ci_vado_message_three_label);
            } else if (EventUtils.isUsEvent(p_event) == true) {
                title = p_activity.getResources().getString(R.string.confirmation_popup_compra_title_label);
                label1 = p_activity.getResources().getString(R.string.confirmation_popup_compra_message_label);
                label2 = p_activity.getResources().getString(R.string.confirmation_popup_compra_message_two_label);
                label3 = p_activity.getResources().getString(R.string.confirmation_popup_compra_message_three_label);
            }
            d = new ConfirmationDialog2(title, label1, label2, label3, p_ccl, p_activity);
        }
        return d;
    }

    /**
     * All four arguments are required; if any one is null, including the listener, the method
     * returns null and no dialog is built. The event and reservation are passed through unchanged
     * for DisableBonusDialog.
     */
    public static DisableBonusDialog createKillBonusDialog(Event p_event, Reservation p_reservation, FragmentCloseListener p_listener, Activity p_activity) {
        DisableBonusDialog d = null;
        if (p_activity != null && p_event != null && p_reservation != null && p_listener != null) {
            String title = p_activity.getResources().getString(R.string.kill_bonus_popup_title);
            String message = p_activity.getResources().getString(R.string.kill_bonus_popup_message);
            String okButton = p_activity.getResources().getString(R.string.kill_bonus_popup_ok_button_label);
            String koButton = p_activity.getResources().getString(R.string.kill_bonus_popup_ko_button_label);
            d = new DisableBonusDialog(title, message, okButton, koButton, p_event, p_reservation, p_listener, p_activity);
        }
        return d;
    }

    /**
     * Bonus-only (reservable) is tested before US. Other events get a dialog with null title and
     * message. p_isReserved only matters for bonus-only events; US events use the event's
     * confirmed reservation instead.
     */
    public static SimpleAlertDialog createSpotcoinDialog(Event p_event, Activity p_activity, boolean p_isReserved) {
        SimpleAlertDialog d = null;
        if (p_activity != null && p_event != null) {
            String title = null;
            String message = null;
            if (EventUtils.isBonusOnlyEvent(p_event) == true) {
                title = p_activity.getResources().getString(R.string.spotcoin_panel_title);
                if (p_isReserved == false) {
                    // The resource text is formatted with the event's spotcoins as its single
                    // argument, e.g. 50 is inserted into the prenota text. String.format here uses
                    // the default locale, unlike createAccrualSpotcoinDialog, which fixes
                    // Locale.ITALY.
                    message = String.format(p_activity.getResources().getString(R.string.spotcoin_panel_message_prenota), p_event.getSpotcoins());
                } else {
                    message = String.format(p_activity.getResources().getString(R.string.spotcoin_panel_message_prenotato), p_event.getSpotcoins());
                }
            } else if (EventUtils.isUsEvent(p_event) == true) {
                title = p_activity.getResources().getString(R.string.spotcoin_panel_title);
                if (EventUtils.hasConfirmedReservation(p_event) == true) {
                    message = String.format(p_activity.getResources().getString(R.string.spotcoin_panel_message_compra_done), p_event.getSpotcoins());
                } else {
                    message = String.format(p_activity.getResources().getString(R.string.spotcoin_panel_message_compra_not_done), p_event.getSpotcoins());
                }
            }
            d = new SimpleAlertDialog(title, message, p_activity);
        }
        return d;
    }

    /**
     * US is tested before bonus-only here, the reverse of createSpotcoinDialog. An event that
     * matches both therefore gets the ci vado warning here but the bonus-only spotcoin texts
     * there. An event matching neither leaves d null, so nothing is shown and null is returned.
     */
    public static SimpleNoticeDialog createBonusWarningDialog(Event p_event, Activity p_activity) {
        SimpleNoticeDialog d = null;
        if (p_activity != null && p_event != null) {
            String message = null;
            if (EventUtils.isUsEvent(p_event) == true) {
                message = p_activity.getResources().getString(R.string.bonus_warning_message_ci_vado);
                d = new SimpleNoticeDialog(null, message, p_activity);
            } else if (EventUtils.isBonusOnlyEvent(p_event) == true) {
                message = p_activity.getResources().getString(R.string.bonus_warning_message_prenota);
                d = new SimpleNoticeDialog(null, message, p_activity);
            }
        }
        // Unlike the other factories, this one shows the dialog before returning it, so callers
        // receive a dialog that is already visible.
        if (d != null) {
            d.show();
        }
        return d;
    }

    /**
     * BonusHelper turns the time remaining until the event into a string, which is inserted into
     * the third message. The title and the first two messages are fixed resource texts. A null
     * event or activity gives null.
     */
    public static ExtendedMessageDialog createBonusCountdownDialog(Event p_event, Activity p_activity) {
        ExtendedMessageDialog d = null;
        if (p_event != null && p_activity != null) {
            String time = BonusHelper.getTimeToEvent(p_event, p_activity);
            String title = p_activity.getResources().getString(R.string.bonus_countdown_title);
            String message_1 = p_activity.getResources().getString(R.string.bonus_countdown_message);
            String message_2 = p_activity.getResources().getString(R.string.bonus_countdown_message_two);
            String message_3 = String.format(p_activity.getResources().getString(R.string.bonus_countdown_message_three), time);
            d = new ExtendedMessageDialog(title, message_1, message_2, message_3, p_activity);
        }
        return d;
    }

    /**
     * Only the activity is checked. A null listener is accepted because ReservationDeleteDialog
     * tests it before calling it, and the activity passed as context is later cast back to
     * Activity by that dialog.
     */
    public static ReservationDeleteDialog createDeleteReservationDialog(Activity p_activity, DeleteReservationListener p_listener) {
        ReservationDeleteDialog d = null;
        if (p_activity != null) {
            String title = p_activity.getResources().getString(R.string.delete_reservation_title);
            String message = p_activity.getResources().getString(R.string.delete_reservation_message);
            String okButton = p_activity.getResources().getString(R.string.delete_reservation_ok_button_label);
            d = new ReservationDeleteDialog(title, message, okButton, p_activity, p_listener);
        }
        return d;
    }

    /**
     * Only the context is checked, and the listener is passed through as is. The social and submit
     * login factories differ only in their resource texts and in the dialog class they return.
     */
    public static LoginRequiredDialog createLoginFromSocialDialog(LoginListener p_listener, Context p_context) {
        LoginRequiredDialog ld = null;
        if (p_context != null) {
            String title = p_context.getResources().getString(R.string.launch_login_from_social_panel_title);
            String message = p_context.getResources().getString(R.string.launch_login_from_social_panel_message);
            String okButton = p_context.getResources().getString(R.string.launch_login_from_social_panel_ok_label);
            ld = new LoginRequiredDialog(title, message, okButton, p_context, p_listener);
        }
        return ld;
    }

    /**
     * Same shape as createLoginFromSocialDialog, using the submit-button texts and returning the
     * optional-login dialog.
     */
    public static LoginOptionalDialog createLoginFromSubmitDialog(LoginListener p_listener, Context p_context) {
        LoginOptionalDialog ld = null;
        if (p_context != null) {
            String title = p_context.getResources().getString(R.string.launch_login_from_submit_button_panel_title);
            String message = p_context.getResources().getString(R.string.launch_login_from_submit_button_panel_message);
            String okButton = p_context.getResources().getString(R.string.launch_login_from_submit_button_panel_ok_label);
            ld = new LoginOptionalDialog(title, message, okButton, p_context, p_listener);
        }
        return ld;
    }

    /**
     * The event's title is inserted into the message resource. Buy info, location and both
     * listeners are passed through unchecked and may be null; only the activity and the event are
     * required.
     */
    public static ReserveEventDialog createSinglePaymentDialog(Event p_event, BuyInformation p_buyInfo, Location p_location, PaymentListener p_pl, ReserveListener p_rl, Activity p_activity) {
        ReserveEventDialog d = null;
        if (p_activity != null && p_event != null) {
            String title = p_activity.getResources().getString(R.string.single_payment_alert_dialog_title);
            String message = String.format(p_activity.getResources().getString(R.string.single_payment_alert_dialog_message), p_event.getTitle());
            String okButton = p_activity.getResources().getString(R.string.single_payment_alert_dialog_ok_button_label);
            String koButton = p_activity.getResources().getString(R.string.single_payment_alert_dialog_ko_button_label);
            d = new ReserveEventDialog(title, message, okButton, koButton, p_event, p_buyInfo, p_location, p_pl, p_rl, p_activity);
        }
        return d;
    }

    /**
     * Returns null for a null activity. FbPopupDialog reads its own texts, so none are loaded
     * here.
     */
    public static FbPopupDialog createFbPopupDialog(Activity p_activity, DialogLaunchHandler p_listener) {
        FbPopupDialog d = null;
        if (p_activity != null) {
            d = new FbPopupDialog(p_activity, p_listener);
        }
        return d;
    }

    /**
     * p_bonus selects the message: true gives the bonus text and false the prenota text. Both
     * question slots are passed as null, and the listener is not checked.
     */
    public static GpsEnableDialog createGpsEnableDialog(boolean p_bonus, LocationSettingsLauncher p_listener, Context p_context) {
        GpsEnableDialog d = null;
        if (p_context != null) {
            String title = p_context.getResources().getString(R.string.gps_enable_dialog_title);
            String message = null;
            if (p_bonus == true) {
                message = p_context.getResources().getString(R.string.gps_enable_dialog_message_bonus);
            } else {
                message = p_context.getResources().getString(R.string.gps_enable_dialog_message_prenota);
            }
            String okButton = p_context.getResources().getString(R.string.gps_enable_dialog_ok_label);
            d = new GpsEnableDialog(title, message, null, null, okButton, p_listener, p_context);
        }
        return d;
    }

    /**
     * The caller's text is appended after a space. A null p_message is concatenated as the literal
     * "null", so a base text T becomes "T null".
     */
    public static FinishActivityDialog createPurchaseErrorDialog(String p_message, Activity p_activity) {
        FinishActivityDialog d = null;
        if (p_activity != null) {
            String title = p_activity.getResources().getString(R.string.purc_error_dialog_title);
            String message1 = p_activity.getResources().getString(R.string.purc_error_dialog_message);
            String message = message1 + " " + p_message;
            d = new FinishActivityDialog(title, message, p_activity);
        }
        return d;
    }

    /**
     * The texts come from the caller rather than from resources. Only the context is checked, and
     * the listener is passed to TwoButtonDialog as is.
     */
    public static TwoButtonDialog createInfoDialog(String p_title,
                                                   String p_message,
                                                   String p_buttonLabel,
                                                   DialogActionListener p_listener,
                                                   Context p_context) {
        TwoButtonDialog tbd = null;
        if (p_context != null) {
            tbd = new TwoButtonDialog(p_title, p_message, p_buttonLabel, p_context, p_listener);
        }
        return tbd;
    }

    /**
     * Passes the caller's title and message straight to MessageDialog3; a null context gives null.
     */
    public static MessageDialog3 createMessageDialog(String p_title,
                                                     String p_message,
                                                     Context p_context) {
        MessageDialog3 md = null;
        if (p_context != null) {
            md = new MessageDialog3(p_title, p_message, p_context);
        }
        return md;
    }

    /**
     * Both the listener and the context are required; if either is null the method returns null.
     */
    public static UserDataDialog createUserDataDialog(UserDataListener p_listener, Context p_context) {
        UserDataDialog udd = null;
        if (p_context != null && p_listener != null) {
            String title = p_context.getResources().getString(R.string.launch_user_data_dialog_title);
            String message = p_context.getResources().getString(R.string.launch_user_data_dialog_message);
            String positiveButton = p_context.getResources().getString(R.string.launch_user_data_dialog_ok);
            udd = new UserDataDialog(title, message, positiveButton, p_context, p_listener);
        }
        return udd;
    }

    public static SpotcoinAccrualDialog createAccrualSpotcoinDialog(long p_spotcoins, AccrualListener p_listener, Context p_context) {
        SpotcoinAccrualDialog sad = null;
        if (p_context != null && p_listener != null) {
            String title = p_context.getResources().getString(R.string.accrual_spotcoin_dialog_title);
            // Locale.ITALY makes the spotcoin count follow Italian formatting rules whatever the
            // device locale is. The fourth constructor argument is null.
            String message = String.format(Locale.ITALY, p_context.getResources().getString(R.string.accrual_spotcoin_dialog_message), p_spotcoins);
            String confirm = p_context.getResources().getString(R.string.accrual_spotcoin_dialog_message2);
            sad = new SpotcoinAccrualDialog(title, message, confirm, null, p_listener, p_context);
        }
        return sad;
    }

    /**
     * Both the listener and the activity are required. The ok and ko labels are passed in that
     * order after the title and message.
     */
    public static ConfirmChoiceDialog createRegistrationDialog(ConfirmListener p_listener, Activity p_activity) {
        ConfirmChoiceDialog dialog = null;
        if (p_activity != null && p_listener != null) {
            String title = p_activity.getResources().getString(R.string.confirm_registration_title);
            String message = p_activity.getResources().getString(R.string.confirm_registration_message);
            String labelOk = p_activity.getResources().getString(R.string.confirm_registration_ok_label);
            String labelKo = p_activity.getResources().getString(R.string.confirm_registration_ko_label);
            dialog = new ConfirmChoiceDialog(title, message, labelOk, labelKo, p_listener, p_activity);
        }
        return dialog;
    }

    /**
     * Only the message comes from resources; the title passed in is a literal empty string.
     */
    public static MessageDialog createEventInProgressDialog(Context p_context) {
        MessageDialog dialog = null;
        if (p_context != null) {
            String message = p_context.getString(R.string.event_in_progress_dialog_message);
            dialog = new MessageDialog("", message, p_context);
        }
        return dialog;
    }

    /**
     * The listener is attached after construction through setListener and is not checked, so a
     * null listener is passed on as is.
     */
    public static ActionDialog createPermissionDeniedDialog(Context p_context, ActionDialog.OnActionListener p_listener) {
        ActionDialog dialog = null;
        if (p_context != null) {
            String title = p_context.getString(R.string.permission_permanently_denied_title);
            String message = p_context.getString(R.string.permission_permanently_denied_message);
            String label = p_context.getString(R.string.permission_permanently_denied_button);
            dialog = new ActionDialog(title, message, label, p_context);
            dialog.setListener(p_listener);
        }
        return dialog;
    }

    /**
     * The caller's message and title are passed first, in that order, followed by the
     * permission_request resource text. The listener is attached afterwards.
     */
    public static ChoiceDialog createPermissionRequestDialog(Context p_context, String p_message, String p_title, ChoiceDialog.OnChoiceListener p_listener) {
        ChoiceDialog dialog = null;
        if (p_context != null) {
            String message = p_context.getString(R.string.permission_request);
            dialog = new ChoiceDialog(p_message, p_title, message, p_context);
            dialog.setListener(p_listener);
        }
        return dialog;
    }

    /**
     * Same shape as createPermissionDeniedDialog, using the spotcoin login texts and returning an
     * OptionDialog.
     */
    public static OptionDialog createSpotcoinLoginDialog(Context p_context, OptionDialog.OnOptionListener p_listener) {
        OptionDialog dialog = null;
        if (p_context != null) {
            String title = p_context.getString(R.string.dialog_spotcoin_login_title);
            String message = p_context.getString(R.string.dialog_spotcoin_login_title_message);
            String label = p_context.getString(R.string.dialog_spotcoin_login_title_button);
            dialog = new OptionDialog(title, message, label, p_context);
            dialog.setListener(p_listener);
        }
        return dialog;
    }
}
