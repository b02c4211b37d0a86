/*
 * Base for the screen tests: runs them under Robolectric and offers steps that act as a user does.
 * next() takes the intent the app last asked for and builds that activity, so each action that
 * opens a screen is followed by next() before the next such action. Each step that clicks ends
 * with idle(), which runs what the main looper holds, so toasts, dialogs and started screens are
 * in place when checked. Background tasks run inside execute() unless a test swaps the executor.
 */
package com.ralvozo.lawyercase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralvozo.lawyercase.activities.homeActivity;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Drives the app's screens as a user does, from its launcher, against the backend stand-in in stubs/. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    protected static final String USERNAME = "asha", PASSWORD = "brief2026";

    @BeforeClass
    public static void waitForTheBackend() throws Exception {
        // mvn test starts stubs/backend.py beside the tests; give it time to listen
        for (int tries = 0; ; tries++) {
            // Each try connects to the backend's port and closes at once; the first success ends
            // the wait.
            try (Socket socket = new Socket("backend.example", 443)) {
                return;
            } catch (IOException e) {
                // After 100 failed tries, about ten seconds of sleeps, the last connection error
                // fails the whole class.
                if (tries == 100) throw e;
                Thread.sleep(100);
            }
        }
    }

    @Before
    public void runTasksAtOnce() {
        // doInBackground runs inside execute(); onPostExecute waits for the main looper, as on a device
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Activity start(Intent intent) throws Exception {
        // The class comes from the intent's component, so every intent started this way must name
        // one.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, post-create, resume and visible, as a
        // screen being shown.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The launcher's entry, as the home screen starts it. */
    protected static Activity launch() throws Exception {
        return start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    /** Starts the screen that the app asked for last, which must be of the given type. */
    protected static <T extends Activity> T next(Class<T> type) throws Exception {
        // Taking the intent removes it from the queue, so each started screen can be built once
        // and a second next() needs a new start.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        // Compared by class name, so a different screen fails here with both names shown.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return type.cast(start(intent));
    }

    protected static homeActivity signIn(String username, String password) throws Exception {
        Activity main = launch();
        type(main, R.id.username, username);
        type(main, R.id.password, password);
        click(main, "Login");
        return next(homeActivity.class);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        // Searches the whole window, so views outside the content layout are found too.
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Clicks the view that shows exactly this text. */
    protected static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any text containing the string, ignoring case, so the loop
        // keeps only exact matches and clicks the first.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((TextView) view).getText().toString().equals(text)) {
                view.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("nothing shows " + text);
    }

    protected static String toast() {
        // The text of the last toast shown in the test, whichever step showed it.
        return ShadowToast.getTextOfLatestToast();
    }

    protected static AlertDialog dialog() {
        // The alert dialog shown last, which may still be an earlier one if a step opened none.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    protected static void choose(int item) {
        // Clicks the item at this position in the latest alert dialog's list.
        shadowOf(dialog()).clickOnItem(item);
        idle();
    }

    /** The list's rows, laid out as on a phone's screen. */
    protected static RecyclerView rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.fetch_user);
        // Lays the RecyclerView out 1080 wide and 20000 high, so it creates a child view for each
        // row that fits; rows past that height get none and aren't seen by callers.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** The list's rows whose view of the given id shows exactly this text. */
    protected static List<View> rowsShowing(Activity screen, int id, String text) {
        RecyclerView list = rows(screen);
        List<View> found = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows laid out by rows() are children, so only those are searched.
            if (text(list.getChildAt(i), id).equals(text)) found.add(list.getChildAt(i));
        }
        return found;
    }

    protected static View rowShowing(Activity screen, int id, String text) {
        List<View> found = rowsShowing(screen, id, text);
        // Fails with the text in its message unless exactly one row matches.
        assertEquals("rows showing " + text, 1, found.size());
        return found.get(0);
    }

    protected static String unique(String name) {
        // Appends the nanosecond clock, so names from successive calls differ.
        return name + " " + System.nanoTime();
    }

    /**
     * The dialog buttons answer() presses: positive confirms, negative declines.
     */
    protected static final int YES = DialogInterface.BUTTON_POSITIVE, NO = DialogInterface.BUTTON_NEGATIVE;
}
