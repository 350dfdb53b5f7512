/*
 * Robolectric tests of the recover screen and of DeletedContacts. They cover the phone and SIM
 * counts and the permission requests, the DeletedContactFrag list that appears only after a two
 * second spinner, and its rows, search, restore, restore all, refresh and back. A missing SIM card
 * is tested as well. open seeds the deleted contacts and can withhold permissions before the
 * screen starts.
 */
package evrarix.recoverdeletedcontact;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import evrarix.recoverdeletedcontact.recoverdeletedcontact.DeletedContactFrag;
import evrarix.recoverdeletedcontact.recoverdeletedcontact.DeletedContacts;

@RunWith(RobolectricTestRunner.class)
public class RecoverTest {
    private FragmentActivity screen;
    private ListView list;

    private static void fill() {
        // One phone contact that is not deleted and one SIM contact, with a SIM card present.
        Device.register(true);
        Device.phone("Eve", "555-0300", false);
        Device.sim("Sim Sam", "555-0400");
    }

    /** Fills the phone, opens the recover screen from the home screen and waits for its list. */
    private void open(boolean grant, boolean anyDeleted) throws Exception {
        fill();
        if (anyDeleted) {
            // Four deleted contacts. Bo has no number and the last has no name, which exercises
            // the hidden number and the search filter.
            Device.phone("Daniel", "555-0301", true);
            Device.phone("ANNA", "555-0302", true);
            Device.phone("Bo", null, true);
            Device.phone(null, "555-0304", true);
        }
        // Permissions are denied only after the inserts, which themselves need WRITE_CONTACTS.
        if (!grant) {
            Device.deny(Device.READ, Device.WRITE);
        }
        screen = (FragmentActivity) Device.tap(Device.launch(), R.id.recovercontact);
        // The fragment and its list appear only after the spinner ends.
        Device.waitSeconds(2);
        list = screen.findViewById(R.id.lvDeletedContacts);
    }

    private DeletedContactFrag fragment() {
        // This is null until the recover screen's spinner ends.
        return (DeletedContactFrag) screen.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(text(list.getAdapter().getView(i, null, list), R.id.tvName));
        }
        return names;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void recoverScreenCountsContactsAsksPermissionsAndAddsTheListAfterItsSpinner() throws Exception {
        fill();
        Device.sim("Sim Sue", "555-0401");
        screen = (FragmentActivity) Device.tap(Device.launch(), R.id.recovercontact);
        // Eve is the only phone contact that is not deleted. The SIM holds Sim Sam and Sim Sue.
        assertEquals("PHONE CONTACTS : 1", text(screen.getWindow().getDecorView(), R.id.txtPhoneContact));
        assertEquals("SIM CONTACTS : 2", text(screen.getWindow().getDecorView(), R.id.txtSimContact));
        // READ_CONTACTS is already granted, so only WRITE_CONTACTS is expected to be asked for.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_CONTACTS},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(fragment());
        Device.waitSeconds(2);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(fragment() instanceof DeletedContactFrag);
    }

    @Test
    public void deletedListShowsNameAndNumberAndHidesAMissingNumber() throws Exception {
        open(true, true);
        assertEquals(4, list.getAdapter().getCount());
        View daniel = list.getAdapter().getView(0, null, list);
        assertEquals("Daniel", text(daniel, R.id.tvName));
        assertEquals("555-0301", text(daniel, R.id.tvNumber));
        // Row 2 is Bo, whose number is null, so its number view is expected to be hidden.
        assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.tvNumber).getVisibility());
    }

    @Test
    public void noDeletedContactShowsTheMessageAndDisablesSearch() throws Exception {
        open(true, false);
        assertEquals(screen.getString(R.string.no_contact), text(screen.getWindow().getDecorView(), R.id.tvshow));
        assertFalse(screen.findViewById(R.id.etSearch).isEnabled());
        assertEquals(View.GONE, screen.findViewById(R.id.lin).getVisibility());
    }

    @Test
    public void withoutReadContactsTheScreensAskCountAndLoadOnlyOnceGranted() throws Exception {
        open(false, true);
        // Without either permission, the screen is expected to ask only for READ_CONTACTS.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, asked.requestedPermissions);
        assertNull(list.getAdapter());
        // Without read access the fragment shows a phone count of 0 and has no adapter.
        assertEquals("PHONE CONTACTS : 0", text(fragment().getView(), R.id.txtPhoneContact));

        String[] read = {Manifest.permission.READ_CONTACTS};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        screen.onRequestPermissionsResult(1, read, denied);
        // A denial under the activity's request code 1 must not trigger a new request, so the last
        // request is the same object.
        assertSame(asked, shadowOf(screen).getLastRequestedPermission());
        // The fragment uses request code 100, and its denial shows the toast while still leaving
        // the list empty.
        fragment().onRequestPermissionsResult(100, read, denied);
        assertEquals("Until you grant the permission, we cannot display contacts", ShadowToast.getTextOfLatestToast());
        assertNull(list.getAdapter());

        shadowOf(screen.getApplication()).grantPermissions(read);
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        screen.onRequestPermissionsResult(1, read, granted);
        // Once granted, the activity's result recounts the SIM, and the fragment's result then
        // counts Eve and loads the four deleted contacts.
        assertEquals("SIM CONTACTS : 1", text(screen.getWindow().getDecorView(), R.id.txtSimContact));
        fragment().onRequestPermissionsResult(100, read, granted);
        assertEquals("PHONE CONTACTS : 1", text(fragment().getView(), R.id.txtPhoneContact));
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void withoutASimCardTheScreensShowNoSimContacts() throws Exception {
        // Registering without a SIM card leaves no provider for the SIM URI.
        Device.register(false);
        Device.phone("Eve", "555-0300", false);
        Activity home = Device.launch();
        screen = (FragmentActivity) Device.tap(home, R.id.recovercontact);
        Device.waitSeconds(2);
        assertEquals("SIM CONTACTS : 0", text(fragment().getView(), R.id.txtSimContact));
        // The contact list then holds only Eve.
        ListView contacts = Device.tap(home, R.id.contactlist).findViewById(R.id.contactslist);
        assertEquals(1, contacts.getAdapter().getCount());
    }

    @Test
    public void tappingAContactRestoresItAfterTheSpinner() throws Exception {
        open(true, true);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Right after the tap the list still has its four rows; the change appears only after the
        // spinner.
        assertEquals(4, list.getAdapter().getCount());
        Device.waitSeconds(2);
        // restoring clears the search text, whose filter leaves out the contact without a name
        assertEquals("[ANNA, Bo]", names().toString());
        assertEquals("Restored Successfully...", ShadowToast.getTextOfLatestToast());

        // The contact list now shows Eve, the restored Daniel and Sim Sam, which makes three rows.
        ListView contacts = Device.tap(Device.launch(), R.id.contactlist).findViewById(R.id.contactslist);
        assertEquals(3, contacts.getAdapter().getCount());
    }

    @Test
    public void restoreAllClearsEveryDeletedFlag() throws Exception {
        open(true, true);
        screen.findViewById(R.id.recoverall_llout).performClick();
        // Restore all takes effect without waiting for a spinner.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(screen.getString(R.string.no_contact), text(screen.getWindow().getDecorView(), R.id.tvshow));
        assertFalse(screen.findViewById(R.id.etSearch).isEnabled());
        // The selection "deleted" matches the rows whose flag is not zero, so 0 means every flag
        // was cleared.
        assertEquals(0, screen.getContentResolver().query(android.provider.ContactsContract.RawContacts.CONTENT_URI,
                null, "deleted", null, null).getCount());
    }

    @Test
    public void searchKeepsNamesThatContainTheQueryIgnoringCase() throws Exception {
        open(true, true);
        TextView search = screen.findViewById(R.id.etSearch);
        search.setText("an");
        // "an" keeps Daniel and ANNA, so matching ignores case and may fall anywhere in the name.
        assertEquals("[Daniel, ANNA]", names().toString());
        search.setText("");
        // Empty text shows three of the four deleted contacts: the filter leaves out the one with
        // no name.
        assertEquals("[Daniel, ANNA, Bo]", names().toString());
        search.setText("zz");
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void refreshReloadsAfterTheSpinnerAndBackFinishes() throws Exception {
        open(true, true);
        // Fay is added after the list was loaded, so only a reload can show her.
        Device.phone("Fay", "555-0305", true);
        shadowOf(screen).clickMenuItem(R.id.refresh);
        assertEquals(4, list.getAdapter().getCount());
        Device.waitSeconds(2);
        assertEquals(5, list.getAdapter().getCount());

        Toolbar toolbar = screen.findViewById(R.id.toolbarMain);
        // The toolbar's navigation button is the ImageButton among its children, and clicking it
        // is expected to finish the screen.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(screen.isFinishing());
    }

    @Test
    public void deletedContactsScreenShowsTheSameListAfterItsSpinner() throws Exception {
        Device.register(true);
        Device.phone("Daniel", "555-0301", true);
        // DeletedContacts is started directly, without going through the home screen.
        ActivityController<DeletedContacts> controller = Robolectric.buildActivity(DeletedContacts.class).setup();
        screen = controller.get();
        assertNull(fragment());
        // the user leaves the screen before its spinner ends, and comes back
        controller.pause().saveInstanceState(new Bundle()).stop();
        // The spinner's two seconds run out while the screen is stopped.
        Device.waitSeconds(2);
        controller.start().resume();
        list = screen.findViewById(R.id.lvDeletedContacts);
        // After the screen returns, the fragment must hold Daniel, even though its spinner ended
        // while the screen was stopped.
        assertEquals("[Daniel]", names().toString());
    }
}
