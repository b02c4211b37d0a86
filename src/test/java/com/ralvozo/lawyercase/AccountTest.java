/*
 * Robolectric tests of the account flow: signing in, the form's checks, the guest entry, changing
 * the password and logging out. Each test works through the shared ScreenTest helpers and then
 * asserts on toasts, the next started activity and the contents of the my_login and details
 * preferences. Two tests restore state themselves. One clears my_login before signing in a second
 * time, and it ends by setting the password back so the account is left as it began.
 */
package com.ralvozo.lawyercase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.ralvozo.lawyercase.activities.ProfileActivity;
import com.ralvozo.lawyercase.activities.homeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends ScreenTest {

    private static ProfileActivity profile(homeActivity home) throws Exception {
        // The profile screen is reached from the home menu item with id action_item.
        shadowOf(home).clickMenuItem(R.id.action_item);
        return next(ProfileActivity.class);
    }

    @Test
    public void signingInShowsTheAccountOnTheProfile() throws Exception {
        ProfileActivity profile = profile(signIn(USERNAME, PASSWORD));
        // Each line reads the profile fields that a successful login stores in the details
        // preferences.
        assertEquals("Name: Asha Menon", text(profile, R.id.name));
        assertEquals("Username: asha", text(profile, R.id.username));
        assertEquals("Email: asha.menon@example.com", text(profile, R.id.email));
        assertEquals("Phone: 9800012345", text(profile, R.id.phone));
    }

    @Test
    public void theSignInFormRefusesEmptyFieldsAndAWrongPassword() throws Exception {
        Activity main = launch();
        click(main, "Login");
        assertEquals("Please enter username", toast());
        type(main, R.id.username, USERNAME);
        click(main, "Login");
        assertEquals("Please enter password", toast());
        type(main, R.id.password, "not-" + PASSWORD);
        click(main, "Login");
        // A wrong password must leave the form open, start no activity and store no id.
        assertEquals("Invalid username or password", toast());
        assertFalse(main.isFinishing());
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals("", app().getSharedPreferences("my_login", 0).getString("id", ""));
    }

    @Test
    public void theWayInWithoutAnAccountIsRefusedWhereALoginIsNeeded() throws Exception {
        Activity main = launch();
        click(main, "Continue without login");
        homeActivity home = next(homeActivity.class);
        // The guest id must be refused for each of these three home entries, with a toast and no
        // new activity.
        for (String entry : new String[] {"Add Case", "List Cases", "Case Calendar"}) {
            ShadowToast.reset();
            click(home, entry);
            assertEquals(entry, "You need to login", toast());
            assertNull(entry, shadowOf(app()).getNextStartedActivity());
        }
        // Covers each of the three choices offered under Clients, indices 0 to 2.
        for (int item = 0; item < 3; item++) {
            ShadowToast.reset();
            click(home, "Clients");
            choose(item);
            assertEquals("You need to login", toast());
            assertNull(shadowOf(app()).getNextStartedActivity());
        }
    }

    private static void changePassword(ProfileActivity profile, String old, String changed, String confirm) {
        click(profile, "Change Password");
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.old_pswd)).setText(old);
        ((EditText) dialog.findViewById(R.id.new_pswd)).setText(changed);
        ((EditText) dialog.findViewById(R.id.cnfm_pswd)).setText(confirm);
        answer(dialog, YES);
    }

    @Test
    public void changingThePasswordChecksItAndTheNewOneSignsIn() throws Exception {
        ProfileActivity profile = profile(signIn(USERNAME, PASSWORD));
        // A confirmation that differs from the new password is rejected with its own message.
        changePassword(profile, PASSWORD, "fresh2027", "fresh2028");
        assertEquals("your new password doesn't match", toast());
        // A wrong old password only brings the generic failure toast.
        changePassword(profile, "wrong", "fresh2027", "fresh2027");
        assertEquals("Some problem occurred", toast());
        changePassword(profile, PASSWORD, "fresh2027", "fresh2027");
        assertEquals("Your password has been changed", toast());

        // Clearing the stored id is needed because MainActivity skips its form whenever an id is
        // present.
        app().getSharedPreferences("my_login", 0).edit().clear().commit();
        profile = profile(signIn(USERNAME, "fresh2027"));
        // Sets the password back to PASSWORD so the account ends the test as it began.
        changePassword(profile, "fresh2027", PASSWORD, PASSWORD);
        assertEquals("Your password has been changed", toast());
    }

    @Test
    public void loggingOutForgetsTheAccountAndReturnsToTheForm() throws Exception {
        ProfileActivity profile = profile(signIn(USERNAME, PASSWORD));
        click(profile, "Logout");
        answer(dialog(), YES);
        // Logging out must empty both preference files.
        assertTrue(app().getSharedPreferences("my_login", 0).getAll().isEmpty());
        assertTrue(app().getSharedPreferences("details", 0).getAll().isEmpty());
        Activity main = next(MainActivity.class);
        // With the id cleared, MainActivity stays open and shows an empty username field.
        assertFalse(main.isFinishing());
        assertEquals("", text(main, R.id.username));
    }
}
