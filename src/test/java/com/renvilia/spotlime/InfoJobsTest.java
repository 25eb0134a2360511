/*
 * Drives the screens built on web pages and the information pages: an event's outside link in the
 * app's viewer, the spotcoin rewards portal with its rules and referral, and the about, contact,
 * legal and tutorial pages. loadedUrl and pageBridge read the Robolectric shadow of the screen's
 * "webview" view: the last URL it loaded, and the object registered under the "Android" JavaScript
 * name. The bridge's back methods are called the way a page script would call them, followed by a
 * settle.
 */
package com.renvilia.spotlime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvilia.spotlime.manager.UserManager;
import com.renvilia.spotlime.utils.WebAppInterfaceJavascript;

import com.renvilia.spotlime.activity.AboutActivity;
import com.renvilia.spotlime.activity.FaqWebViewActivity;
import com.renvilia.spotlime.activity.FollowLinkActivity;
import com.renvilia.spotlime.activity.HomeActivity;
import com.renvilia.spotlime.activity.PrivacyOneWebViewActivity;
import com.renvilia.spotlime.activity.PrivacyTwoWebViewActivity;
import com.renvilia.spotlime.activity.ReferralActivity;
import com.renvilia.spotlime.activity.SingleEventActivity;
import com.renvilia.spotlime.activity.SpotcoinRulesWebViewActivity;
import com.renvilia.spotlime.activity.SpotcoinWebViewActivity;
import com.renvilia.spotlime.activity.SpotcoinsActivity;
import com.renvilia.spotlime.activity.TutorialWebViewActivity;

import org.junit.Test;

public class InfoJobsTest extends AppTestBase {

    private String loadedUrl() {
        // This only works on a screen that has a view with the id webview.
        return shadowOf((WebView) host.find("webview")).getLastLoadedUrl();
    }

    @Test
    public void externalLinkOfAnEventOpensInTheAppViewer() {
        openHome("Milano");
        RecyclerView list = (RecyclerView) host.find("home_recycler_view");
        // Scrolls half a screen at a time for up to 20 steps; if the title never shows, the tap
        // that follows fails.
        for (int i = 0; i < 20 && host.find("Festival in piazza") == null; i++) {
            list.scrollBy(0, list.getHeight() / 2);
            host.settle(30000);
        }
        host.tap("Festival in piazza");
        assertScreen(SingleEventActivity.class);
        // Its "go" button leads to the festival's own site, without the app's marker.
        host.tap("Sito del festival");
        assertScreen(FollowLinkActivity.class);
        // The viewer loads the address unchanged.
        assertEquals("https://festival.example/info", loadedUrl());
        // An outside site gets no bridge to the app.
        assertNull(pageBridge());
        host.back();
        assertScreen(SingleEventActivity.class);
    }

    private Object pageBridge() {
        // Returns null when nothing is registered under that name.
        return shadowOf((WebView) host.find("webview")).getJavascriptInterface("Android");
    }

    @Test
    public void spotcoinsRewardsRulesAndReferral() {
        openHome("Milano");
        host.tap("toolbar_iv_left_icon");
        host.tap("tv_drawer_login");
        // The same Facebook identity as in the account test, with its 110 spotcoins.
        signInWithFacebook("1001");
        host.tap("toolbar_iv_left_icon");
        host.tap("tv_drawer_single_entry_text_spotcoin");
        assertScreen(SpotcoinsActivity.class);
        assertNotNull(host.find("Hai 110 spotcoin"));
        // The seeded user has two spotcoin pockets.
        assertEquals(2, ((ListView) host.find("lv_spotcoins_pockets")).getAdapter().getCount());
        assertNotNull(host.find("Degustazione di vini"));

        host.tap("Premi");
        assertScreen(SpotcoinWebViewActivity.class);
        // The portal URL carries the session token, the balance, the user id and the locality id;
        // the token is read from UserManager when the check runs.
        assertEquals("https://web-portal.example/premi-spotcoin/index.php?token=" + UserManager.getTokenId(host.current())
                + "&spot=110&userid=1&localityId=1", loadedUrl());
        // The portal's own pages stay; another site opens in the browser.
        WebView page = (WebView) host.find("webview");
        // false keeps the portal's own pages inside the web view; true hands other hosts to an
        // outside app, which the next check finds.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://web-portal.example/premi-spotcoin/premio.php"));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://elsewhere.example/"));
        host.settle(30000);
        assertEquals("https://elsewhere.example/", host.otherApp().getDataString());
        ((WebAppInterfaceJavascript) pageBridge()).backSpotcoin();
        // settle lets the bridge call take effect before the screen is checked.
        host.settle(30000);
        assertScreen(SpotcoinsActivity.class);
        host.tap("Regolamento");
        assertScreen(SpotcoinRulesWebViewActivity.class);
        // The rules page is a fixed Italian-language page.
        assertEquals("http://www.web-portal.example/privacy/punti-it.htm", loadedUrl());
        host.back();

        host.tap("Invita un amico");
        assertScreen(ReferralActivity.class);
        assertNotNull(host.find("mario"));
        // The referral screen names the 50-spotcoin reward.
        assertNotNull(host.find("ricevi 50 spotcoin"));
        host.tap("Invita");
        // Invita opens a dialog rather than leaving the app.
        assertNotNull(host.dialog());
    }

    @Test
    public void helpAboutAndLegalPages() {
        openHome("Milano");
        host.tap("toolbar_iv_left_icon");
        host.tap("tv_drawer_single_entry_text_about");
        assertScreen(AboutActivity.class);
        // The pattern accepts any year 20xx, so the check does not depend on the current year.
        assertTrue(((TextView) host.find("tv_copyright_copyrighttext")).getText().toString().matches("\u00a9 20\\d\\d Spotlime"));
        host.tap("FAQ");
        assertScreen(FaqWebViewActivity.class);
        // FAQ and tutorial come from the app's assets, not from the network.
        assertEquals("file:///android_asset/web_pages/faq_1.html", loadedUrl());
        ((WebAppInterfaceJavascript) pageBridge()).backFaq();
        host.settle(30000);
        assertScreen(AboutActivity.class);

        host.tap("Scrivici");
        // Scrivici sends a chooser; the mail intent travels inside its EXTRA_INTENT.
        Intent mail = host.otherApp().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("info@support.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        host.tap("Chiamaci");
        // ACTION_DIAL only fills in the dialer; it doesn't place the call.
        assertEquals(Intent.ACTION_DIAL, host.otherApp().getAction());
        assertEquals("tel:+390200000000", host.otherApp().getDataString());

        host.tap("Termini e Condizioni");
        assertScreen(PrivacyTwoWebViewActivity.class);
        // The legal pages are the Italian versions, as the -it suffix shows.
        assertEquals("https://www.privacy-pages.example/privacy/privacy_2-it.htm", loadedUrl());
        host.back();
        host.tap("Privacy Policy");
        assertScreen(PrivacyOneWebViewActivity.class);
        assertEquals("http://www.app-site.example/privacy/privacy_1-it.htm", loadedUrl());
        host.back();

        host.tap("toolbar_iv_left_icon");
        host.tap("tv_drawer_single_entry_text_tutorial");
        assertScreen(TutorialWebViewActivity.class);
        assertEquals("file:///android_asset/web_pages/tutorial_0.html", loadedUrl());
        ((WebAppInterfaceJavascript) pageBridge()).backTutorial();
        host.settle(30000);
        // Leaving the tutorial through its bridge leads home, not back to the about screen.
        assertScreen(HomeActivity.class);
    }
}
