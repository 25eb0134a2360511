/*
 * Drives the account jobs the way a user does: Facebook and e-mail login, the forgotten-password
 * form, registration, profile editing, phone verification, logout and the drawer's entries. The
 * helpers build on each other: openLogin reaches the login screen from the Milano home, logIn adds
 * the e-mail form, and user() reads the stored user through the foreground screen. Every test
 * starts from a freshly reset StubBackend, so state from one test never reaches another.
 */
package com.renvilia.spotlime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.renvilia.spotlime.activity.AboutActivity;
import com.renvilia.spotlime.activity.HomeActivity;
import com.renvilia.spotlime.activity.LoginActivity;
import com.renvilia.spotlime.activity.NativeLoginActivity;
import com.renvilia.spotlime.activity.NewRegistrationActivity;
import com.renvilia.spotlime.activity.PrivacyOneWebViewActivity;
import com.renvilia.spotlime.activity.PrivacyTwoWebViewActivity;
import com.renvilia.spotlime.activity.UserDataActivity;
import com.renvilia.spotlime.activity.VerifyPhoneActivity;
import com.renvilia.spotlime.manager.UserManager;
import com.renvilia.spotlime.model.User;

import org.junit.Test;

import backend.StubBackend;

public class AccountJobsTest extends AppTestBase {

    /**
     * Goes home, opens the drawer with the toolbar's left icon and takes its login entry.
     */
    private void openLogin() {
        openHome("Milano");
        host.tap("toolbar_iv_left_icon");
        host.tap("tv_drawer_login");
        assertScreen(LoginActivity.class);
    }

    /**
     * Ends right after tapping Accedi without checking where the app lands, so each caller asserts
     * the outcome itself.
     */
    private void logIn(String email, String password) {
        openLogin();
        host.tap("bt_login_native");
        host.type("tv_login_form_email", email);
        host.type("tv_login_form_password", password);
        host.tap("Accedi");
    }

    /**
     * The foreground activity serves as the context, so the result reflects whatever UserManager
     * has stored after the last action.
     */
    private User user() {
        return UserManager.getCurrentUser(host.current());
    }

    @Test
    public void facebookLoginFromTheDrawerSignsTheUserIn() {
        openLogin();
        // No Facebook identity on the device: the login is cancelled and the screen stays.
        host.tap("bt_custom_fb_button");
        // Tapping the link with no facebook.userId property set gives no identity to sign in with.
        host.tap("tv_fb_popup_link");
        assertScreen(LoginActivity.class);

        // Sets the facebook.userId property that endApp clears, then taps through the same button
        // and link again.
        signInWithFacebook("1001");
        assertScreen(HomeActivity.class);
        assertTrue(UserManager.isLogged(host.current()));
        host.tap("toolbar_iv_left_icon");
        assertNotNull(host.find("Mario Rossi"));
        // The drawer shows the seeded spotcoin balance of this identity; the spotcoin test for the
        // same identity shows the same 110.
        assertEquals("110", ((TextView) host.find("tv_drawer_single_entry_number_spotcoin")).getText().toString());
    }

    @Test
    public void emailLoginAndForgottenPassword() {
        openLogin();
        host.tap("bt_login_native");
        assertScreen(NativeLoginActivity.class);
        host.tap("tv_forgot_password_link");
        // An emptied address can't be sent.
        host.type("tv_forgot_password_email", "giulia.bianchi@example.com");
        // type replaces the field's content, so an empty string clears it.
        host.type("tv_forgot_password_email", "");
        assertFalse(host.find("Invia").isEnabled());
        host.type("tv_forgot_password_email", "giulia.bianchi@example.com");
        host.tap("Invia");
        // The confirmation repeats the address, so this check also shows that the typed address
        // reached the message.
        assertNotNull(host.find("Ti abbiamo inviato una email per reimpostare la password. giulia.bianchi@example.com"));

        // The test goes straight on to the login form's fields, so sending the reset brings the
        // user back to that form.
        host.type("tv_login_form_email", "giulia.bianchi@example.com");
        host.type("tv_login_form_password", "sbagliata");
        host.tap("Accedi");
        // A wrong password shows an error dialog; back dismisses it before the retry.
        assertNotNull(host.dialog());
        assertNotNull(host.find("Email o password non corretti."));
        host.back();

        // Only the password is typed again: the e-mail field still holds its value.
        host.type("tv_login_form_password", "giulia123");
        host.tap("Accedi");
        assertScreen(HomeActivity.class);
        assertEquals("Giulia", user().getFirstName());
    }

    @Test
    public void registrationCreatesAndSignsInANewUser() {
        openLogin();
        host.tap("tw_login_register_native");
        assertScreen(NewRegistrationActivity.class);
        // The links sit on their words in the Italian text.
        host.tap("Privacy Policy");
        assertScreen(PrivacyOneWebViewActivity.class);
        host.back();
        host.tap("Termini");
        assertScreen(PrivacyTwoWebViewActivity.class);
        host.back();
        host.type("RegistrationFirstName", "Anna");
        host.type("RegistrationLastName", "Neri");
        host.type("RegistrationEmail", "anna.neri@example.com");
        host.type("RegistrationPassword", "anna2017");
        // With all four fields filled the button is still disabled, because none of the three
        // consent boxes is ticked yet.
        assertFalse(host.find("Registrati").isEnabled());
        for (String box : new String[]{"cb_registration_age", "cb_registration_terms", "cb_registration_privacy"}) {
            host.tap(box);
        }
        // An emptied name disables it again.
        host.type("RegistrationFirstName", "");
        // All boxes are ticked at this point, so only the empty first name keeps the button off.
        assertFalse(host.find("Registrati").isEnabled());
        host.type("RegistrationFirstName", "Anna");
        host.tap("Registrati");
        assertScreen(HomeActivity.class);
        assertTrue(UserManager.isLogged(host.current()));
        // The stored user carries the address given in the form.
        assertEquals("anna.neri@example.com", user().getEmail());
        // The drawer closed as the login opened: it is not in the way, and opened again its entries answer.
        assertNull(host.find("tv_drawer_single_entry_text_about"));
        host.tap("toolbar_iv_left_icon");
        host.tap("tv_drawer_single_entry_text_about");
        assertScreen(AboutActivity.class);
    }

    @Test
    public void editProfileSavesNameAndPhone() {
        logIn("luca.verdi@example.com", "luca1234");
        host.tap("toolbar_iv_left_icon");
        host.tap("ll_drawer_logged_container_above");
        assertScreen(UserDataActivity.class);
        // Replaces the surname the seeded user already has.
        host.type("et_user_data_entry_surname", "Verdini");
        // The number is stored exactly as typed, international prefix included.
        host.type("et_user_data_entry_phone", "00393339876543");
        // The save button sits below the fold and has to be scrolled into view before it can be
        // tapped.
        scrollTo("Salva");
        host.tap("Salva");
        assertEquals("Verdini", user().getLastName());
        assertEquals("00393339876543", user().getContactDetails().getMobilePhone());
        // The drawer below hears of the change.
        host.back();
        host.tap("toolbar_iv_left_icon");
        // The drawer shows first and last name joined by a space, with the new surname.
        assertNotNull(host.find("Luca Verdini"));
    }

    @Test
    public void verifyPhoneWithTheSmsCode() {
        logIn("luca.verdi@example.com", "luca1234");
        host.tap("toolbar_iv_left_icon");
        host.tap("ll_drawer_logged_container_above");
        // The phone has to be saved first, because the verify button is checked after the save.
        host.type("et_user_data_entry_phone", "00393339876543");
        scrollTo("Salva");
        host.tap("Salva");
        scrollTo("Verifica telefono");
        host.tap("Verifica telefono");
        assertScreen(VerifyPhoneActivity.class);
        host.tap("Richiedi codice");
        // lastSmsCode returns the code that StubBackend issued for Richiedi codice, so the request
        // has to come before typing.
        host.type("et_verify_code", StubBackend.lastSmsCode());
        host.tap("Verifica");
        // A correct code brings the user back to the profile screen.
        assertScreen(UserDataActivity.class);
        // Any non-null verification value counts: only its presence is checked.
        assertNotNull(user().getContactDetails().getMobileVerified());
    }

    @Test
    public void logoutForgetsTheUserAndStartsAgain() {
        logIn("giulia.bianchi@example.com", "giulia123");
        host.tap("toolbar_iv_left_icon");
        host.tap("tv_logout");
        // The user is forgotten right away, before any other screen is opened.
        assertFalse(UserManager.isLogged(host.current()));
        // The app starts again from the splash, with the town to choose again.
        assertScreen(com.renvilia.spotlime.activity.MultiTownStartActivity.class);
        // Unlike openHome there is no permission step: the grant from the first launch still
        // holds.
        host.tap("Milano");
        assertScreen(HomeActivity.class);
        host.tap("toolbar_iv_left_icon");
        // Logged out, the drawer offers login again and no logout entry.
        assertNotNull(host.find("tv_drawer_login"));
        assertNull(host.find("tv_logout"));
    }

    /** Opens the drawer of the current screen and taps one of its entries. */
    private void drawer(String entry, Class<? extends android.app.Activity> opens) {
        // The drawer is opened afresh each time, because every entry leaves it closed.
        host.tap("toolbar_iv_left_icon");
        host.tap(entry);
        assertScreen(opens);
    }

    @Test
    public void drawerEntriesOpenTheirScreens() {
        openHome("Milano");
        // Spotcoins need a user: the drawer asks to log in first.
        host.tap("toolbar_iv_left_icon");
        // While logged out, the spotcoin entry opens a dialog instead of the screen.
        host.tap("tv_drawer_single_entry_text_spotcoin");
        host.tap("bt_panel_q_1_ok_button");
        assertScreen(LoginActivity.class);
        // The login reached through this dialog shows no skip link in its toolbar.
        assertNull(host.find("toolbar_tv_right_skip"));

        // A second Facebook identity, different from the one the other tests use.
        signInWithFacebook("1002");
        assertScreen(HomeActivity.class);
        drawer("ll_drawer_logged_container_above", UserDataActivity.class);
        // Back from the profile returns home, where the next drawer call starts.
        host.back();
        drawer("tv_drawer_single_entry_text_reservation", com.renvilia.spotlime.activity.ReservationsActivity.class);
        // A drawer screen other than home gives way to the next one: back leads home.
        drawer("tv_drawer_single_entry_text_spotcoin", com.renvilia.spotlime.activity.SpotcoinsActivity.class);
        // This entry is found by its label, not by an id.
        drawer("Seguiti", com.renvilia.spotlime.activity.FollowingActivity.class);
        drawer("tv_drawer_single_entry_text_tutorial", com.renvilia.spotlime.activity.TutorialWebViewActivity.class);
        drawer("tv_drawer_single_entry_text_about", com.renvilia.spotlime.activity.AboutActivity.class);
        // The discover entry leads back to the home list itself.
        drawer("tv_drawer_single_entry_text_scopri", HomeActivity.class);
        drawer("tv_drawer_single_entry_text_city", com.renvilia.spotlime.activity.MultiTownMenuActivity.class);
        // A single back after the whole chain lands home, which shows that the drawer screens
        // replaced each other rather than stacking up.
        host.back();
        assertScreen(HomeActivity.class);
    }
}
