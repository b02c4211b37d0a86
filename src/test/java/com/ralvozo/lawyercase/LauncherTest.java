/*
 * Checks what the launcher shows: the sign-in form when no login id is stored, or the home screen
 * at once when the "my_login" preferences hold one.
 */
package com.ralvozo.lawyercase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.ralvozo.lawyercase.activities.homeActivity;

import org.junit.Test;

public class LauncherTest extends ScreenTest {

    @Test
    public void theLauncherShowsTheSignInForm() throws Exception {
        Activity main = launch();
        assertTrue(main instanceof MainActivity);
        assertEquals(View.VISIBLE, main.findViewById(R.id.username).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.password).getVisibility());
        // Nothing else was started, so the sign-in form is what the user stays on.
        assertTrue(shadowOf(app()).getNextStartedActivity() == null);
    }

    @Test
    public void aStoredIdGoesStraightToHome() throws Exception {
        // commit() writes before returning, so the id is stored before launch() reads it.
        app().getSharedPreferences("my_login", 0).edit().putString("id", "5f2c9a1e").commit();
        Activity main = launch();
        // The launcher finishes itself after starting home, so the back button doesn't return to
        // it.
        assertTrue(main.isFinishing());
        next(homeActivity.class);
    }
}
