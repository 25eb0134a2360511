/*
 * Drives reservations and payments: a free entry, a refusal from the server, bonus seats with the
 * quantity picker, the geofence set up at booking, saved-card and new-card payments, cancelling,
 * activating and ending a bonus, and the drawer's reservation list. StubBackend's card gateway
 * decides payments: it refuses unless a test sets an accepting rule. The helpers chain: openEvent
 * reaches an event through a category, submitLoggedInAs gets past the login gate, and text scrolls
 * before it reads.
 */
package com.renvilia.spotlime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.location.GeofencingEvent;
import com.renvilia.spotlime.activity.BonusActivity;
import com.renvilia.spotlime.activity.ClientFilterActivity;
import com.renvilia.spotlime.activity.PaymentWebViewActivity;
import com.renvilia.spotlime.activity.QuantityPickerActivity;
import com.renvilia.spotlime.activity.ReservationsActivity;
import com.renvilia.spotlime.activity.SingleEventActivity;
import com.renvilia.spotlime.activity.SingleReservationActivity;
import com.renvilia.spotlime.geofencing.GeofenceTransitionsIntentService;
import com.renvilia.spotlime.utils.WebAppInterfaceJavascript;

import org.junit.Test;

import backend.StubBackend;

public class ReservationJobsTest extends AppTestBase {

    /** The category panel of the Milano home, then one of its categories and an event there. */
    private void openEvent(String category, String title) {
        openHome("Milano");
        host.tap("Mostra categorie");
        host.tap(category);
        // Categories open the filtered list, where the event may sit below the fold.
        assertScreen(ClientFilterActivity.class);
        scrollTo(title);
        host.tap(title);
        assertScreen(SingleEventActivity.class);
    }

    /** The submit button asks for a login first: the e-mail login, then the same button again. */
    private void submitLoggedInAs(String email, String password) {
        // While logged out, the first tap brings the login dialog, whose OK button opens the login
        // screen.
        host.tap("bt_active_button");
        host.tap("bt_panel_q_1_ok_button");
        host.tap("bt_login_native");
        host.type("tv_login_form_email", email);
        host.type("tv_login_form_password", password);
        host.tap("i_native_login_login_button");
        // After the login the app comes back to the event, so the second tap really submits.
        assertScreen(SingleEventActivity.class);
        host.tap("bt_active_button");
    }

    private String text(String id) {
        // Scrolls first so that views below the fold are found; the cast fails for a view that is
        // not text.
        scrollTo(id);
        return ((TextView) host.find(id)).getText().toString();
    }

    @Test
    public void ciVadoReservesAFreeEntry() {
        openEvent("Oggi", "Mostra: Milano di notte");
        submitLoggedInAs("mario.rossi@example.com", "mario123");

        assertScreen(SingleReservationActivity.class);
        assertEquals("Ci vai!", text("tv_panel_c_title"));
        host.tap("iv_panel_c_close_icon");
        // Closing the panel leaves no dialog open.
        assertNull(host.dialog());
        // The event screen closed behind the reservation.
        host.back();
        assertScreen(ClientFilterActivity.class);
    }

    @Test
    public void ciVadoRefusedByTheServerShowsItsReason() {
        // Giulia has no verified mobile number, which this event requires.
        openEvent("Musica dal vivo", "Serata club");
        submitLoggedInAs("giulia.bianchi@example.com", "giulia123");

        // The refusal leaves the user on the event, with the server's message in the info panel.
        assertScreen(SingleEventActivity.class);
        assertEquals("Per prenotare questo evento verifica il tuo numero di cellulare.", text("tv_panel_i_message"));
    }

    @Test
    public void reserveBonusSeatsWithTheQuantityPicker() {
        openHome("Milano");
        host.tap("Aperitivo al Circolo");
        // A bookable event labels its button Prenota before any login.
        assertEquals("Prenota", text("bt_active_button"));
        submitLoggedInAs("mario.rossi@example.com", "mario123");

        // The picker starts at one seat; one plus makes two, which the code row shows later.
        host.tap("iv_quantity_picker_plus_icon");
        // The picker's confirm button has the same id as the event's.
        host.tap("bt_active_button");

        assertScreen(SingleReservationActivity.class);
        assertEquals("Prenotazione confermata", text("tv_panel_book_title"));
        host.tap("iv_panel_book_close_icon");
        // The right side of the code row shows the seat count, 2 here.
        assertEquals("2", text("tv_bonus_confirmation_code_right_text"));
        assertEquals("Ottieni bonus", text("bt_activate_bonus_button"));
    }

    @Test
    public void reservationAtTheVenueBringsTheGeofenceEnter() {
        // The device stands a hundred metres from the Circolo Magenta.
        deviceAt(45.4664, 9.1780);

        openHome("Milano");
        host.tap("Aperitivo al Circolo");
        submitLoggedInAs("mario.rossi@example.com", "mario123");
        // The picker's confirm completes the booking.
        host.tap("bt_active_button");
        assertScreen(SingleReservationActivity.class);

        Intent enter = null;
        // Every service intent sent so far is scanned; the last one for the transitions service is
        // kept.
        for (Intent intent : host.serviceIntents()) {
            if (intent.getComponent().getClassName().equals(GeofenceTransitionsIntentService.class.getName())) {
                enter = intent;
            }
        }
        assertNotNull(enter);
        GeofencingEvent event = GeofencingEvent.fromIntent(enter);
        // 1 is Geofence.GEOFENCE_TRANSITION_ENTER: the device already stands inside the area.
        assertEquals(1, event.getGeofenceTransition());
        assertEquals("1", event.getTriggeringGeofences().get(0).getRequestId());
    }

    /** Mario buys the museum ticket with his saved card: the picker, then the saved-card dialog. */
    private void buyMuseumTicketWithSavedCard() {
        openEvent("Oggi", "Museo: visita guidata");
        submitLoggedInAs("mario.rossi@example.com", "mario123");
        // The total for one ticket, in Italian money format.
        assertEquals("8,00 €", text("tv_quantity_picker_total_price"));
        host.tap("bt_active_button");
        // The saved-card dialog shows the card only as its masked number.
        assertTrue(text("tv_panel_q_2_message").contains("************4242"));
        host.tap("bt_panel_q_2_ok_button");
    }

    @Test
    public void payWithSavedCardIsRefusedByDefault() {
        buyMuseumTicketWithSavedCard();

        // With no rule set, the gateway refuses and the bank's refusal is shown.
        assertEquals("Il pagamento non è stato autorizzato dalla banca.", text("tv_panel_i_message"));
        host.tap("iv_panel_i_close_icon");
        // Closing the error returns to the picker, so the user can try again.
        assertScreen(QuantityPickerActivity.class);
    }

    @Test
    public void payWithSavedCardWhenTheGatewayAccepts() {
        // The rule accepts only that masked card for exactly 8.0, the price shown.
        StubBackend.setCardGateway((card, amount) -> card.equals("************4242") && amount == 8.0);
        buyMuseumTicketWithSavedCard();

        // A paid purchase lands on the reservation list, not on the reservation itself.
        assertScreen(ReservationsActivity.class);
        assertNotNull(host.find("Museo: visita guidata"));
        host.tap("toolbar_iv_left_icon");
        // 110 seeded spotcoins plus the 5 this purchase earns make 115.
        assertEquals("115", text("tv_drawer_single_entry_number_spotcoin"));
    }

    /** The card payment page the picker's button opened, and the bridge its script talks to. */
    private WebAppInterfaceJavascript paymentPage() {
        assertScreen(PaymentWebViewActivity.class);
        WebView page = (WebView) host.find("webview");
        String url = shadowOf(page).getLastLoadedUrl();
        // The page is a local asset whose query starts with the merchant id.
        assertTrue(url, url.startsWith("file:///android_asset/web_pages/purc.html?merchantId="));
        // The amount reads EUR8.0, the Java text of the double 8.0, and the @ of the e-mail is
        // URL-encoded as %40.
        assertTrue(url, url.contains("&amount=EUR8.0&email=giulia.bianchi%40example.com&"));
        return (WebAppInterfaceJavascript) shadowOf(page).getJavascriptInterface("Android");
    }

    @Test
    public void payWithANewCardOnThePaymentPage() throws InterruptedException {
        // Giulia has no saved card: the gateway's page opens.
        openEvent("Oggi", "Museo: visita guidata");
        scrollTo("iv_event_spotcoins_icon");
        // The spotcoin icon explains what the purchase earns; back closes that explanation.
        host.tap("iv_event_spotcoins_icon");
        assertNotNull(host.find("Acquista questo evento e guadagni 5 spotcoin."));
        host.back();
        submitLoggedInAs("giulia.bianchi@example.com", "giulia123");
        // With no saved card, the picker's confirm opens the payment page instead of the
        // saved-card dialog.
        host.tap("bt_active_button");

        // A link to another site leaves the page for the browser.
        WebView page = (WebView) host.find("webview");
        // true means the web view doesn't load the link itself; the next check finds it sent to an
        // outside app.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://elsewhere.example/offerta"));
        host.settle(30000);
        assertEquals("https://elsewhere.example/offerta", host.otherApp().getDataString());

        // The page's own gateway stand-in answers unpaid, through the bridge's own thread.
        final WebAppInterfaceJavascript bridge = paymentPage();
        // The error is reported from another thread, as a page script would; join makes sure it
        // was sent before settle runs what it posted.
        Thread bridgeThread = new Thread(() -> bridge.errorPayment("Circuito non disponibile."));
        bridgeThread.start();
        bridgeThread.join();
        host.settle(30000);
        // The fixed message is followed by the reason the page gave.
        assertEquals("Il pagamento non è andato a buon fine. Circuito non disponibile.", text("tv_panel_e_message"));
        host.tap("iv_panel_e_close_icon");
        assertScreen(QuantityPickerActivity.class);

        // A page that got paid hands over the gateway's answer; the backend's card gateway refuses by default.
        host.tap("bt_active_button");
        // The gateway has no rule yet, so even a page that reports success ends in the bank's
        // refusal.
        paymentPage().confirmPayment("a1b2c3", "false");
        host.settle(30000);
        assertEquals("Il pagamento non è stato autorizzato dalla banca.", text("tv_panel_e_message"));
        host.tap("iv_panel_e_close_icon");
        assertScreen(QuantityPickerActivity.class);

        // From here on the gateway accepts that token for 8.0, so the same confirmation now
        // completes the purchase.
        StubBackend.setCardGateway((card, amount) -> card.equals("a1b2c3") && amount == 8.0);
        host.tap("bt_active_button");
        paymentPage().confirmPayment("a1b2c3", "false");
        host.settle(30000);
        assertScreen(SingleReservationActivity.class);
        assertEquals("Acquisto completato", text("tv_panel_c_title"));
    }

    @Test
    public void reservationDetailEarlyBonusAndCancel() {
        // Both seats of Saturday's dinner: nobody else can book it until Mario cancels.
        openEvent("Ristoranti", "Cena degustazione");
        submitLoggedInAs("mario.rossi@example.com", "mario123");
        // One plus makes two seats, both the dinner has.
        host.tap("iv_quantity_picker_plus_icon");
        host.tap("bt_active_button");
        assertScreen(SingleReservationActivity.class);
        host.tap("iv_panel_book_close_icon");
        // Left of the code row is its label.
        assertEquals("Codice", text("tv_bonus_confirmation_code_left_text"));

        // The bonus only opens on the evening itself.
        host.tap("bt_activate_bonus_button");
        // Too early, the bonus screen shows that it can't be activated yet and how long is left.
        assertNotNull(host.find("Bonus non ancora attivabile"));
        assertNotNull(host.find("Mancano"));
        host.back();

        host.tap("iv_delete_reservation_button");
        assertEquals("Vuoi davvero cancellare la prenotazione?", text("tv_panel_q_1_message"));
        // Confirming the cancellation returns to the category list, past the reservation and the
        // event.
        host.tap("bt_panel_q_1_ok_button");
        assertScreen(ClientFilterActivity.class);
        // The seats are free again: the same two can be booked anew.
        host.tap("Cena degustazione");
        host.tap("bt_active_button");
        host.tap("iv_quantity_picker_plus_icon");
        host.tap("bt_active_button");
        assertScreen(SingleReservationActivity.class);
        // Rebooking the same two seats works only because the cancellation freed them.
        assertEquals("Prenotazione confermata", text("tv_panel_book_title"));
    }

    @Test
    public void activatedBonusAndKillBonus() {
        openHome("Milano");
        host.tap("Aperitivo al Circolo");
        submitLoggedInAs("mario.rossi@example.com", "mario123");
        // One seat: the picker is confirmed unchanged.
        host.tap("bt_active_button");
        host.tap("iv_panel_book_close_icon");

        host.tap("bt_activate_bonus_button");
        // Activating the bonus pays 10 spotcoins first, shown in an info panel.
        assertEquals("Hai guadagnato 10 spotcoin!", text("tv_panel_i_message"));
        host.tap("iv_panel_i_close_icon");
        assertScreen(BonusActivity.class);
        assertEquals("Calice di benvenuto offerto", text("tv_bonus_activation_bonus"));
        String code = text("tv_bonus_confirmation_code_left_text");
        // The code is eight uppercase hexadecimal characters.
        assertTrue(code, code.matches("[0-9A-F]{8}"));

        // The staff's tap on the logo ends the bonus for good.
        host.tap("iv_bonus_logo");
        // Confirming the dialog ends the bonus and returns to the reservation.
        host.tap("bt_panel_q_2_ok_button");
        assertScreen(SingleReservationActivity.class);
        // The reservation keeps the same code after the bonus ends.
        assertEquals(code, text("tv_bonus_confirmation_code_left_text"));
        assertEquals("Bonus utilizzato", text("bt_activate_bonus_button"));
        // Once the bonus is used, its button no longer opens anything.
        host.tap("bt_activate_bonus_button");
        assertScreen(SingleReservationActivity.class);
    }

    @Test
    public void myReservationsFromTheDrawer() {
        openHome("Milano");
        host.tap("toolbar_iv_left_icon");
        host.tap("tv_drawer_login");
        host.tap("bt_login_native");
        host.type("tv_login_form_email", "mario.rossi@example.com");
        host.type("tv_login_form_password", "mario123");
        // The login is not checked here: the drawer steps below only work if it succeeded.
        host.tap("i_native_login_login_button");

        host.tap("toolbar_iv_left_icon");
        host.tap("tv_drawer_single_entry_text_reservation");
        assertScreen(ReservationsActivity.class);
        host.tap("Degustazione di vini");
        assertScreen(SingleReservationActivity.class);
        // This seeded reservation already has its bonus used.
        assertEquals("Bonus utilizzato", text("bt_activate_bonus_button"));
    }
}
