/*
 * Drives the case screens as a user does: each test signs in, adds cases through the Add Case form
 * with a hearing some days from today, then checks them on the list, the edit form, the delete
 * confirmation and the calendar. The helpers build on ScreenTest's steps, so every action that
 * opens a screen is followed by next() for the activity it started. holdAnswers() and answer(List)
 * work as a pair: background work is queued while the test keeps acting on the screen, then
 * released, to check what happens when the user is faster than the backend. Case names come from
 * unique(), so a test finds its own rows among those other tests left.
 */
package com.ralvozo.lawyercase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;

import com.ralvozo.lawyercase.activities.AddCaseActivity;
import com.ralvozo.lawyercase.activities.CalendarActivity;
import com.ralvozo.lawyercase.activities.FetchCaseActivity;
import com.ralvozo.lawyercase.activities.ListCasesActivity;
import com.ralvozo.lawyercase.activities.homeActivity;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CalendarHelper;
import com.roomorama.caldroid.DateGridFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class CaseTest extends ScreenTest {

    /**
     * Today in the default time zone, moved by fromToday days; Calendar.add rolls over month and
     * year ends, so day(40) can land in a later month, and negative values go back.
     */
    private static Calendar day(int fromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, fromToday);
        return day;
    }

    private static String date(int fromToday) {
        // The pattern has no locale, so day and month names follow the default locale when this is
        // called; tests compare it with the form's date field and the date screen's extra, e.g.
        // date(41) against the edited case's case_date text.
        return new SimpleDateFormat("E MMM dd yyyy").format(day(fromToday).getTime());
    }

    /**
     * Fills every text field of the case form except the date, which only the picker sets; the two
     * party names are shown joined as "Rao vs State" on the list.
     */
    private static void fill(Activity form, String name, String caseNo) {
        type(form, R.id.case_name, name);
        type(form, R.id.case_no, caseNo);
        type(form, R.id.case_type, "Civil");
        type(form, R.id.case_court, "High Court");
        type(form, R.id.name1, "Rao");
        type(form, R.id.name2, "State");
        type(form, R.id.case_desc, "Land dispute");
    }

    private static void pickDate(Activity form, int fromToday) {
        // Clicking the date field opens a DatePickerDialog, taken here as the latest dialog, so no
        // other dialog may open between the click and this lookup.
        form.findViewById(R.id.case_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = day(fromToday);
        // Calendar.MONTH is zero-based, the same base updateDate expects, so it is passed
        // unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The positive button fires the picker's date-set callback, which writes the chosen day
        // into the date field.
        answer(picker, YES);
    }

    /** Adds a case through Add Case, heard the given number of days from today. */
    private static homeActivity addCase(homeActivity home, String name, int fromToday) throws Exception {
        click(home, "Add Case");
        AddCaseActivity form = next(AddCaseActivity.class);
        // The case number is the day count followed by the year suffix, e.g. 41 gives "41/2026",
        // so later checks can tell which add made a row.
        fill(form, name, fromToday + "/2026");
        pickDate(form, fromToday);
        click(form, "Save");
        // A refused save shows a different toast, so the test fails here rather than later on a
        // missing row.
        assertEquals("Successfully Added", toast());
        // Saving starts the home screen; returning it lets adds chain, as in addCase(addCase(...),
        // ...).
        return next(homeActivity.class);
    }

    private static ListCasesActivity listCases(homeActivity home) throws Exception {
        click(home, "List Cases");
        return next(ListCasesActivity.class);
    }

    private static List<View> rowsNamed(Activity list, String name) {
        // Zero or more rows; used to prove a case is gone, where row() would fail its one-row
        // check.
        return rowsShowing(list, R.id.case_name, "Case Name : " + name);
    }

    private static View row(Activity list, String name) {
        // Fails unless exactly one row shows the name.
        return rowShowing(list, R.id.case_name, "Case Name : " + name);
    }

    private static Switch switchOf(View row) {
        return row.findViewById(R.id.case_switch);
    }

    /** Binds the list's rows anew, as scrolling them off the screen and back does. */
    private static Activity rebound(Activity list) {
        // The adapter binds its rows again on the next layout, which rows() forces.
        rows(list).getAdapter().notifyDataSetChanged();
        return list;
    }

    /** Holds the backend's answers back until answer() gives them, as a slow network does. */
    private static List<Runnable> holdAnswers() {
        // From here on each AsyncTask is queued in the returned list instead of running, so its
        // doInBackground and onPostExecute both wait for answer(List).
        List<Runnable> answers = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(answers::add);
        return answers;
    }

    private static void answer(List<Runnable> answers) {
        // Runs the queued tasks in the order they were started; idle() then delivers their results
        // on the main looper.
        for (Runnable answer : answers) answer.run();
        idle();
        // Puts back the run-at-once executor that runTasksAtOnce sets, so later tasks in the test
        // don't sit in the list.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void toggle(View row) {
        // The click flips the switch and sends the new value; the toast confirms the backend took
        // it.
        switchOf(row).performClick();
        idle();
        assertEquals("Updated Successfully", toast());
    }

    @Test
    public void anAddedCaseShowsInTheListAndAnEmptyFieldIsRefused() throws Exception {
        homeActivity home = signIn(USERNAME, PASSWORD);
        click(home, "Add Case");
        AddCaseActivity form = next(AddCaseActivity.class);
        String name = unique("Rao vs State");
        fill(form, name, "12/2026");
        // Court emptied after fill, so the form must refuse the save.
        type(form, R.id.case_court, "");
        pickDate(form, 40);
        click(form, "Save");
        assertEquals("Please enter court name", toast());
        // No screen was started, so the refused form is still showing and can be corrected and
        // saved.
        assertNull(shadowOf(app()).getNextStartedActivity());

        type(form, R.id.case_court, "High Court");
        click(form, "Save");
        assertEquals("Successfully Added", toast());
        View row = row(listCases(next(homeActivity.class)), name);
        assertEquals("Case Number/Year : 12/2026", text(row, R.id.case_no));
        assertEquals("Court Name : High Court", text(row, R.id.case_court));
        assertEquals("Case Type : Civil", text(row, R.id.case_type));
        assertEquals("Name of Parties: Rao vs State", text(row, R.id.case_parties));
        assertEquals("Case Description : Land dispute", text(row, R.id.case_desc));
        // A new case starts with its switch off.
        assertFalse(switchOf(row).isChecked());
    }

    @Test
    public void editingACaseUpdatesTheSameCase() throws Exception {
        String name = unique("Rao vs State");
        homeActivity home = addCase(signIn(USERNAME, PASSWORD), name, 41);
        // The row's edit button opens the same Add Case form, filled from that case.
        row(listCases(home), name).findViewById(R.id.case_edit).performClick();
        AddCaseActivity form = next(AddCaseActivity.class);
        assertEquals(name, text(form, R.id.case_name));
        assertEquals("41/2026", text(form, R.id.case_no));
        assertEquals(date(41), text(form, R.id.case_date));

        type(form, R.id.case_name, name + " appeal");
        click(form, "Save");
        ListCasesActivity list = listCases(next(homeActivity.class));
        // The old name no longer shows, so the save changed the existing case rather than adding a
        // second one.
        assertEquals(0, rowsNamed(list, name).size());
        assertEquals("Case Number/Year : 41/2026", text(row(list, name + " appeal"), R.id.case_no));
    }

    @Test
    public void deletingACaseAsksFirst() throws Exception {
        String name = unique("Rao vs State");
        homeActivity home = addCase(signIn(USERNAME, PASSWORD), name, 42);
        ListCasesActivity list = listCases(home);
        row(list, name).performClick();
        AlertDialog confirm = dialog();
        assertEquals("Are you sure you want to delete this case?", shadowOf(confirm).getMessage());
        // After NO the row must still be there; row() fails unless exactly one shows.
        answer(confirm, NO);
        row(list, name);

        row(list, name).performClick();
        answer(dialog(), YES);
        assertEquals("Deleted Successfully", toast());
        assertEquals(0, rowsNamed(list, name).size());
        // A freshly opened list lacks it too, so the delete reached the backend and not only the
        // adapter.
        assertEquals(0, rowsNamed(listCases(home), name).size());
    }

    @Test
    public void aCaseDeletedWhileTheListIsDrawnAnewIsTheOneRemoved() throws Exception {
        String gone = unique("Gone"), kept = unique("Kept");
        homeActivity home = addCase(addCase(signIn(USERNAME, PASSWORD), gone, 43), kept, 44);
        ListCasesActivity list = listCases(home);
        // The delete's backend call is queued, so the list is rebound while its answer is pending;
        // once released, the removal must hit the "gone" row, not whichever row sits at that
        // position after rebinding.
        List<Runnable> answers = holdAnswers();
        row(list, gone).performClick();
        answer(dialog(), YES);
        // rows() lays the rebound list out, which is what binds its rows again.
        rows(rebound(list));
        answer(answers);
        assertEquals(0, rowsNamed(list, gone).size());
        row(list, kept);
    }

    /** The calendar's cell for the day, paged to its month as a user does. */
    private static View cell(CalendarActivity calendar, int fromToday) {
        // The Caldroid fragment that draws the month grid.
        CaldroidFragment caldroid = (CaldroidFragment) calendar.getSupportFragmentManager().findFragmentById(R.id.calendar1);
        Date day = day(fromToday).getTime();
        // Pages the view pager to the day's month; idle() lets the page change and its grid
        // settle.
        caldroid.moveToDate(day);
        idle();
        // Caldroid keeps NUMBER_OF_PAGES grid fragments and reuses them in turn, so the current
        // pager item modulo that count picks the one on screen.
        DateGridFragment page = caldroid.getFragments()
                .get(caldroid.getDateViewPager().getCurrentItem() % CaldroidFragment.NUMBER_OF_PAGES);
        GridView grid = page.getGridView();
        // The adapter lists every date the grid shows, padding days of the next and previous
        // months included, so the day's index there is its adapter position.
        int at = page.getGridAdapter().getDatetimeList().indexOf(CalendarHelper.convertDateToDateTime(day));
        // getChildAt counts only views on screen, so the first visible position is subtracted.
        return grid.getChildAt(at - grid.getFirstVisiblePosition());
    }

    private static FetchCaseActivity tapDate(CalendarActivity calendar, int fromToday) throws Exception {
        View cell = cell(calendar, fromToday);
        GridView grid = (GridView) cell.getParent();
        int position = grid.getPositionForView(cell);
        // Fires the grid's item click as a tap would, which Caldroid passes to the app's date
        // listener; that listener must start the date screen for next() to succeed.
        grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
        idle();
        return next(FetchCaseActivity.class);
    }

    private static CalendarActivity calendar(homeActivity home) throws Exception {
        click(home, "Case Calendar");
        return next(CalendarActivity.class);
    }

    @Test
    public void theSwitchSetsTheCaseValueInTheListAndOnItsDate() throws Exception {
        String name = unique("Rao vs State");
        homeActivity home = addCase(signIn(USERNAME, PASSWORD), name, 2);
        toggle(row(listCases(home), name));
        // A freshly opened list reads the switch from the backend, so the change was stored.
        assertTrue(switchOf(row(listCases(home), name)).isChecked());

        // The date screen shows the same case with the value the list set.
        FetchCaseActivity onTheDate = tapDate(calendar(home), 2);
        assertTrue(switchOf(row(onTheDate, name)).isChecked());
        toggle(row(onTheDate, name));
        // Toggling on the date screen is seen by a new list, and by the date screen's own row
        // after rebinding, so the bound row follows the new value.
        assertFalse(switchOf(row(listCases(home), name)).isChecked());
        assertFalse(switchOf(row(rebound(onTheDate), name)).isChecked());

        // deleted on another screen: the backend refuses the update and the switch goes back
        row(listCases(home), name).performClick();
        answer(dialog(), YES);
        switchOf(row(onTheDate, name)).performClick();
        idle();
        assertEquals("Not Updated", toast());
        // After "Not Updated" the switch is back off, matching the value that was last stored.
        assertFalse(switchOf(row(onTheDate, name)).isChecked());
    }

    @Test
    public void twoCasesDeletedOnADateBeforeTheBackendAnswersAreBothDeleted() throws Exception {
        String first = unique("First"), second = unique("Second");
        // Both cases are heard on the same day, so one date screen lists both.
        homeActivity home = addCase(addCase(signIn(USERNAME, PASSWORD), first, 7), second, 7);
        FetchCaseActivity onTheDate = tapDate(calendar(home), 7);
        // Both deletes are confirmed before either answer arrives; each must still remove its own
        // case, on this screen and on a new list.
        List<Runnable> answers = holdAnswers();
        for (String name : new String[] {first, second}) {
            row(onTheDate, name).performClick();
            answer(dialog(), YES);
        }
        answer(answers);
        assertEquals(0, rowsNamed(onTheDate, first).size() + rowsNamed(onTheDate, second).size());
        ListCasesActivity list = listCases(home);
        assertEquals(0, rowsNamed(list, first).size() + rowsNamed(list, second).size());
    }

    @Test
    public void theCalendarMarksHearingsAndListsSwitchedCases() throws Exception {
        String done = unique("Done"), past = unique("Past"), coming = unique("Coming");
        homeActivity home = addCase(signIn(USERNAME, PASSWORD), done, 5);
        // done is switched on before the other two cases are added, so only it belongs in the
        // switched list.
        toggle(row(listCases(home), done));
        // One hearing yesterday and one tomorrow, to compare the marks for past and coming days.
        home = addCase(addCase(home, past, -1), coming, 1);

        List<Runnable> answers = holdAnswers();
        CalendarActivity calendar = calendar(home);
        // the month is drawn before the backend answers, as on a phone
        assertFalse(cell(calendar, 1).getBackground() instanceof ColorDrawable);
        answer(answers);
        // Once the backend has answered, a past hearing's cell is red and a coming one green.
        assertEquals(Color.RED, ((ColorDrawable) cell(calendar, -1).getBackground()).getColor());
        assertEquals(Color.GREEN, ((ColorDrawable) cell(calendar, 1).getBackground()).getColor());
        ListView switched = calendar.findViewById(R.id.list_date);
        List<Object> items = new ArrayList<>();
        // The list under the calendar shows each switched case as "Date/Case No: " then the date
        // in date()'s format, "/ " and the case number.
        for (int i = 0; i < switched.getAdapter().getCount(); i++) items.add(switched.getAdapter().getItem(i));
        assertTrue(items.contains("Date/Case No: " + date(5) + "/ 5/2026"));
    }

    @Test
    public void theCalendarReadsTheBackendsEnglishDatesInAnotherLanguage() throws Exception {
        String name = unique("Rao vs State");
        homeActivity home = addCase(signIn(USERNAME, PASSWORD), name, 6);
        // The default locale becomes French while the backend's dates stay in English, so the
        // calendar must still read them to mark and open the right day.
        Locale.setDefault(Locale.FRANCE);
        CalendarActivity calendar = calendar(home);
        assertEquals(Color.GREEN, ((ColorDrawable) cell(calendar, 6).getBackground()).getColor());
        assertEquals("Case Number/Year : 6/2026", text(row(tapDate(calendar, 6), name), R.id.case_no));
    }

    @Test
    public void aDateOnTheCalendarListsItsCases() throws Exception {
        String name = unique("Rao vs State");
        CalendarActivity calendar = calendar(addCase(signIn(USERNAME, PASSWORD), name, 3));
        FetchCaseActivity onTheDate = tapDate(calendar, 3);
        // The tapped day reaches the date screen as a "date" extra in date()'s format.
        assertEquals(date(3), onTheDate.getIntent().getStringExtra("date"));
        assertEquals("Case Number/Year : 3/2026", text(row(onTheDate, name), R.id.case_no));

        // No test in this class adds a case on day 4, so its date screen shows the empty toast.
        tapDate(calendar, 4);
        assertEquals("No Case Found", toast());
    }
}
