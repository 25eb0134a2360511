/*
 * Drives the browsing jobs: the denied location permission, changing town, the category panel, the
 * review prompt, ordering by distance, map markers and the older day-tab list with its refine
 * form. text() and onScreen() are two ways to read a view: text() gives its string, or null for a
 * missing or non-text view, while onScreen() only counts views that are actually visible.
 */
package com.renvilia.spotlime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionMenu;
import com.renvilia.spotlime.activity.ClientFilterActivity;
import com.renvilia.spotlime.activity.EventListActivity;
import com.renvilia.spotlime.activity.EventMapActivity;
import com.renvilia.spotlime.activity.FilterActivity;
import com.renvilia.spotlime.activity.HomeActivity;
import com.renvilia.spotlime.activity.MultiTownMenuActivity;
import com.renvilia.spotlime.activity.PermissionRequestActivity;
import com.renvilia.spotlime.activity.SingleEventActivity;
import com.renvilia.spotlime.widget.NewRefineButton;

import org.junit.Test;

public class BrowseJobsTest extends AppTestBase {

    /**
     * Returns null both when nothing matches and when the match is not a TextView.
     */
    private String text(String id) {
        View view = host.find(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    private boolean onScreen(String text) {
        View view = host.find(text);
        // getGlobalVisibleRect is false for a view that exists but is clipped or scrolled away,
        // such as a list in a tab that isn't showing.
        return view != null && view.getGlobalVisibleRect(new Rect());
    }

    @Test
    public void deniedLocationPermissionOffersTheAppSettings() {
        host.launch();
        host.tap("request");
        // Refusing leaves the app on its permission screen rather than moving on.
        host.answerPermissions(false);
        assertScreen(PermissionRequestActivity.class);
        host.tap("Impostazioni");
        // otherApp is the intent the app sent outside itself: here the system details page of the
        // app's own package.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, host.otherApp().getAction());
        assertEquals("package:com.renvilia", host.otherApp().getDataString());
        // The permission screen is still there behind the settings page.
        assertScreen(PermissionRequestActivity.class);
    }

    @Test
    public void changeTownFromTheDrawer() {
        openHome("Milano");
        host.tap("toolbar_iv_left_icon");
        host.tap("Cambia città");
        assertScreen(MultiTownMenuActivity.class);
        host.tap("Torino");
        assertScreen(HomeActivity.class);
        // After the switch, the list holds the new town's events and none of Milano's.
        assertNotNull(host.find("Cinema all'aperto"));
        assertNull(host.find("Aperitivo al Circolo"));
    }

    @Test
    public void homeCategoryPanelOpensTheCategoryList() {
        openHome("Milano");
        host.tap("Mostra categorie");
        // The toggle's label flips when the panel opens.
        assertNotNull(host.find("Nascondi categorie"));
        host.tap("Questa settimana");
        assertScreen(ClientFilterActivity.class);
        // The filtered screen is titled with the category that was tapped.
        assertEquals("Questa settimana", text("toolbar_tv_title"));
        assertNotNull(host.find("Aperitivo al Circolo"));
    }

    @Test
    public void reviewPromptSendsAHappyUserToTheStore() {
        // The user has looked at thirty events in earlier sessions.
        host.getApplication().getSharedPreferences("Apps_setting", Context.MODE_PRIVATE).edit()
                .putInt("TOTAL_EVENT_VIEWS", 30).commit();
        // The view count is already at 30 before launch, and the home opens with the review
        // dialog.
        openHome("Milano");
        assertNotNull(host.dialog());
        host.tap("panel_review_star5");
        host.tap("panel_review_button_answer_positive");
        // Five stars with a positive answer send the user to the store page of the app's package.
        assertEquals("market://details?id=com.renvilia", host.otherApp().getDataString());
    }

    @Test
    public void categoryListOrdersByDistance() {
        // The location is set before launch, so it is known when the lists load.
        deviceAt(45.4721, 9.1868);
        openHome("Milano");
        host.tap("Mostra categorie");
        host.tap("Oggi");
        // In the default order, this event is the first row.
        assertEquals("Aperitivo al Circolo", text("row_event_title"));

        // The floating menu has to be expanded by tapping its icon before its distance item can be
        // tapped.
        host.tap(((FloatingActionMenu) host.find("filter_ordering_menu")).getMenuIconView());
        host.tap("filter_ordering_fab_distance");
        // Galleria Brera is next door, Circolo Magenta a kilometre away.
        assertEquals("Mostra: Milano di notte", text("row_event_title"));
        // The device sits 0.0001 degrees of latitude (about 11 m) and 0.0002 of longitude (about
        // 16 m at this latitude) from the venue's marker, about 19 m in all, shown to two decimals
        // with the Italian comma.
        assertEquals("0,02 Km", text("row_event_distance"));
    }

    @Test
    public void eventsMapMarkerShowsTheEventAndOpensIt() {
        openHome("Milano");
        host.tap("Mostra categorie");
        host.tap("Oggi");
        host.tap("toolbar_iv_right_icon");
        assertScreen(EventMapActivity.class);
        // The map opens with no event card until a marker is tapped.
        assertNull(host.find("tv_list_event_title"));

        // The marker of Galleria Brera 12.
        host.tap("45.47200, 9.18700");
        assertEquals("Mostra: Milano di notte", text("tv_list_event_title"));
        host.tap("i_map_single_event_data");
        assertScreen(SingleEventActivity.class);
        assertEquals("Mostra: Milano di notte", text("tv_event_general_title"));
    }

    @Test
    public void legacyDayTabsListTheirEvents() {
        openHome("Milano");
        // The older list screen has no path from the UI here, so it is started directly.
        host.start(new Intent(host.getApplication(), EventListActivity.class));
        host.tap("OGGI");
        // onScreen is used because both tabs' lists can exist at once; only the shown one counts.
        assertTrue(onScreen("Aperitivo al Circolo"));
        host.tap("DOMANI");
        assertTrue(onScreen("Concerto: Quartetto d'archi"));
        assertFalse(onScreen("Aperitivo al Circolo"));
    }

    /** The user scrolls the day's list down to its end. */
    private void scrollListToEnd() {
        ListView list = (ListView) host.find("myFragmentListView");
        // Selecting the last row scrolls the list to its end, where the refine row sits.
        list.setSelection(list.getCount() - 1);
        // settle lets the scroll and any loading it triggers run before the next lookup.
        host.settle(30000);
    }

    @Test
    public void legacyRefineKeepsTheChosenCategories() {
        openHome("Milano");
        host.start(new Intent(host.getApplication(), EventListActivity.class));
        scrollListToEnd();
        host.tap("Cerchi altro?");
        assertScreen(FilterActivity.class);
        host.tap("Concerti");
        // Aggiorna applies the choice and returns to the list.
        host.tap("Aggiorna");
        assertScreen(EventListActivity.class);

        scrollListToEnd();
        host.tap("Cerchi altro?");
        // After the round trip, the chosen category's row is still checked and the next row is
        // not.
        assertTrue(((NewRefineButton) host.find("ll_refine_row11")).isRefineChecked());
        assertFalse(((NewRefineButton) host.find("ll_refine_row12")).isRefineChecked());
    }
}
