/*
 * Walks a first launch from the permission request through town choice to the home list and one
 * event's detail, checking each screen and a known piece of its content. It starts with
 * host.launch rather than openHome, so the start-up path itself is covered.
 */
package com.renvilia.spotlime;

import static org.junit.Assert.assertNotNull;

import com.renvilia.spotlime.activity.HomeActivity;
import com.renvilia.spotlime.activity.MultiTownStartActivity;
import com.renvilia.spotlime.activity.SingleEventActivity;

import org.junit.Test;

public class StartJobTest extends AppTestBase {

    @Test
    public void firstStartGoesFromTownChoiceToHomeListAndEventDetail() {
        host.launch();
        host.tap("request");
        // Granting permissions lets the start flow go on to the town list, and every assertion
        // below relies on that.
        host.answerPermissions(true);
        // The anonymous user was created and the towns were loaded.
        assertScreen(MultiTownStartActivity.class);
        assertNotNull(host.find("Torino"));

        host.tap("Milano");
        assertScreen(HomeActivity.class);
        assertNotNull(host.find("In evidenza"));
        scrollTo("Mostra: Milano di notte");

        scrollTo("Aperitivo al Circolo");
        host.tap("Aperitivo al Circolo");
        assertScreen(SingleEventActivity.class);
        scrollTo("Calice di benvenuto offerto");
    }
}
