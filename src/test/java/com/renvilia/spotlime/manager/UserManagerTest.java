/*
 * Checks the stored-user lifecycle. An anonymous user is saved, then a profile answer without a
 * token replaces it while the stored token is kept. The result counts as logged in and phone
 * verified, with its spotcoin total. The user is kept out of the plain settings, and logout clears
 * both user and token. The device id is fixed before any save so every run uses the same value.
 */
package com.renvilia.spotlime.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserManagerTest {

    @Test
    public void profileUpdateKeepsStoredTokenAndLogsIn() {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");

        UserManager.saveUser("{\"user\":{\"userId\":42,\"tokenId\":\"tok-42\",\"status\":\"ANONYMOUS\",\"spotcoinsAccrued\":0}}", context);
        // A user saved with the ANONYMOUS status and a token does not count as logged in.
        assertFalse(UserManager.isLogged(context));

        // A profile answer carries no token: the stored one is put back.
        UserManager.saveUserWithToken("{\"user\":{\"userId\":42,\"status\":\"ACTIVE\",\"email\":\"anna@example.com\",\"firstName\":\"Anna\","
                + "\"lastName\":\"Rossi\",\"spotcoinsAccrued\":120,\"contactDetails\":{\"contactId\":7,\"mobilePhone\":\"+39333\","
                + "\"mobileVerified\":\"2017-06-10T21:00:00.000+02:00\"}}}", context);

        assertEquals("tok-42", UserManager.getTokenId(context));
        assertEquals("tok-42", UserManager.getCurrentUser(context).getTokenId());
        assertTrue(UserManager.isLogged(context));
        // The verified result comes after a save whose contact details carry a mobileVerified
        // date.
        assertTrue(UserManager.isCurrentUserMobileVerified(context));
        // The count matches the profile's spotcoinsAccrued value of 120.
        assertEquals(120L, SpotcoinManager.getSpotcoinCount(context));
        // Kept encrypted, not in the plain settings.
        assertFalse(context.getSharedPreferences("Apps_setting", Context.MODE_PRIVATE).contains("USER"));
        // Scans the encrypted file's entries as text to show the email is not stored in readable
        // form.
        assertFalse(context.getSharedPreferences("ENCRYPTED_USER_PREFERENCES", Context.MODE_PRIVATE).getAll().toString().contains("anna@example.com"));

        UserManager.logout(context);
        assertNull(UserManager.getCurrentUser(context));
        // Logout removes the token as well as the user.
        assertFalse(UserManager.hasTokenId(context));
    }
}
