/*
 * Drives the client screens through the Clients menu, whose dialog picks add, view or delete by
 * position; view and delete both open EditClientActivity, and a tap on one of its rows then opens
 * the detail screen or asks to delete. Tests add clients with unique names, then check the list,
 * the read-only detail screen with its edit mode, and deletion with confirmation down to an empty
 * list.
 */
package com.ralvozo.lawyercase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralvozo.lawyercase.activities.AddClientActivity;
import com.ralvozo.lawyercase.activities.EditClientActivity;
import com.ralvozo.lawyercase.activities.UpdateClientActivity;
import com.ralvozo.lawyercase.activities.homeActivity;

import java.util.List;

import org.junit.Test;

public class ClientTest extends ScreenTest {
    /**
     * Positions of the items in the dialog that Clients opens; choose() clicks by position, so
     * these must follow that dialog's order.
     */
    private static final int ADD = 0, VIEW = 1, DELETE = 2;

    private static void fill(Activity form, String name) {
        type(form, R.id.client_name, name);
        type(form, R.id.client_address, "12 Court Road");
        type(form, R.id.client_city, "Kochi");
        type(form, R.id.client_country, "India");
        type(form, R.id.client_phone, "9800054321");
        // The case name the list shows as the client's case.
        type(form, R.id.client_case, "Rao vs State");
    }

    private static Activity clients(homeActivity home, int item) throws Exception {
        click(home, "Clients");
        choose(item);
        // Viewing and deleting share one screen; only adding opens its own form.
        return item == ADD ? next(AddClientActivity.class) : next(EditClientActivity.class);
    }

    private static homeActivity addClient(homeActivity home, String name) throws Exception {
        Activity form = clients(home, ADD);
        fill(form, name);
        click(form, "Add Client");
        assertEquals("Successfully Added", toast());
        return next(homeActivity.class);
    }

    private static List<View> rowsNamed(Activity list, String name) {
        return rowsShowing(list, R.id.tv_client, "Client Name : " + name);
    }

    private static View row(Activity list, String name) {
        return rowShowing(list, R.id.tv_client, "Client Name : " + name);
    }

    @Test
    public void anAddedClientIsListedAndAnEmptyFieldIsRefused() throws Exception {
        homeActivity home = signIn(USERNAME, PASSWORD);
        Activity form = clients(home, ADD);
        String name = unique("Meera Rao");
        fill(form, name);
        type(form, R.id.client_city, "");
        click(form, "Add Client");
        assertEquals("Please enter city", toast());
        // No screen was started, so the refused form stays open to be corrected.
        assertNull(shadowOf(app()).getNextStartedActivity());

        type(form, R.id.client_city, "Kochi");
        click(form, "Add Client");
        assertEquals("Successfully Added", toast());
        View row = row(clients(next(homeActivity.class), VIEW), name);
        assertEquals("Case Name : Rao vs State", text(row, R.id.tv_case));
    }

    @Test
    public void aClientIsReadOnlyUntilEditAndSavesToTheSameClient() throws Exception {
        String name = unique("Meera Rao");
        homeActivity home = addClient(signIn(USERNAME, PASSWORD), name);
        row(clients(home, VIEW), name).performClick();
        UpdateClientActivity client = next(UpdateClientActivity.class);
        assertEquals(name, text(client, R.id.client_name));
        assertEquals("9800054321", text(client, R.id.client_phone));
        // Fields start unfocusable and the add button hidden, so the detail screen is read-only
        // until Edit.
        assertFalse(client.findViewById(R.id.client_name).isFocusable());
        assertEquals(View.GONE, client.findViewById(R.id.add_client).getVisibility());

        click(client, "Edit");
        assertTrue(client.findViewById(R.id.client_name).isFocusable());
        type(client, R.id.client_name, name + " Nair");
        type(client, R.id.client_case, "Nair vs Union");
        click(client, "Update");
        Activity list = clients(next(homeActivity.class), VIEW);
        // The old name is gone, so Update changed the existing client instead of adding one.
        assertEquals(0, rowsNamed(list, name).size());
        assertEquals("Case Name : Nair vs Union", text(row(list, name + " Nair"), R.id.tv_case));
    }

    @Test
    public void deletingAClientAsksFirstAndAnEmptyListSaysSo() throws Exception {
        String name = unique("Meera Rao");
        homeActivity home = addClient(signIn(USERNAME, PASSWORD), name);
        Activity list = clients(home, DELETE);
        row(list, name).performClick();
        AlertDialog confirm = dialog();
        assertEquals("Are you sure you want to delete this client?", shadowOf(confirm).getMessage());
        answer(confirm, NO);
        row(list, name);

        row(list, name).performClick();
        answer(dialog(), YES);
        assertEquals("Deleted Successfully", toast());
        assertEquals(0, rowsNamed(list, name).size());

        // Deletes every row left, other tests' clients included, laying the list out again after
        // each delete so the next first row is current; the loop ends when no row remains.
        for (RecyclerView rows = rows(list); rows.getChildCount() > 0; rows = rows(list)) {
            rows.getChildAt(0).performClick();
            answer(dialog(), YES);
        }
        clients(home, VIEW);
        // With no clients left, the view item still opens its screen and shows this toast.
        assertEquals("No Client Found", toast());
    }
}
