/*
 * Robolectric tests of the contact list screen, which is opened by tapping the contact list choice
 * on the home screen. Before each test, two phone contacts and two SIM contacts are inserted out
 * of name order, so the tests can check ordering, icons, deletion of checked rows, the permission
 * request and a load that finishes after the screen is recreated.
 */
package evrarix.recoverdeletedcontact;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactListTest {
    private Activity screen;
    private ListView list;

    @Before
    public void openContactList() throws Exception {
        Device.register(true);
        Device.phone("bob Jones", "555-0102", false);
        Device.phone("Anna Smith", "555-0101", false);
        Device.sim("Zed Stone", "555-0200");
        Device.sim("Carl Green", "555-0201");
        // launch opens the home screen, and tap clicks its choice and returns the screen that the
        // click started.
        screen = Device.tap(Device.launch(), R.id.contactlist);
        list = screen.findViewById(R.id.contactslist);
    }

    private View row(int position) {
        // Each call builds a new row for the position without a view to recycle, so it reflects
        // the adapter's current contents.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        // The resource id that the SIM icon's drawable was created from, which is compared with
        // R.drawable.phone or R.drawable.sim.
        return shadowOf(((ImageView) row.findViewById(R.id.img_sim)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsPhoneAndSimContactsByNameWithTheirIcons() {
        // Four rows: two phone contacts and two SIM contacts. They are expected as Anna, bob, Carl
        // although they were inserted as bob, Anna, Zed, Carl.
        assertEquals(4, list.getAdapter().getCount());
        View anna = row(0);
        assertEquals("Anna Smith", text(anna, R.id.txtContactName));
        assertEquals(R.drawable.phone, icon(anna));
        assertEquals("bob Jones", text(row(1), R.id.txtContactName));
        View carl = row(2);
        assertEquals("Carl Green", text(carl, R.id.txtContactName));
        // The displayed number is compared after trimming surrounding spaces.
        assertEquals("555-0201", text(carl, R.id.txtContactNumber).trim());
        assertEquals(R.drawable.sim, icon(carl));
    }

    @Test
    public void deleteFlagsOnlyTheCheckedContactsDeleted() {
        // With no row checked, Delete changes neither the list nor the provider.
        screen.findViewById(R.id.delete).performClick();
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(0, deleted().getCount());

        ((CheckBox) row(1).findViewById(R.id.cbErase)).setChecked(true);
        screen.findViewById(R.id.delete).performClick();

        // Checking bob in row 1 and deleting leaves three rows, and Carl moves up to row 1.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Carl Green", text(row(1), R.id.txtContactName));
        Cursor deleted = deleted();
        deleted.moveToFirst();
        assertEquals(1, deleted.getCount());
        // The phone contact is not removed: DeviceProvider turns a delete by lookup key into
        // deleted = 1, so bob is found with that flag.
        assertEquals("bob Jones", deleted.getString(deleted.getColumnIndex("display_name")));

        // a SIM contact, while phone contacts exist, and not the first on the card
        ((CheckBox) row(1).findViewById(R.id.cbErase)).setChecked(true);
        screen.findViewById(R.id.delete).performClick();
        // Carl's row is gone and Zed takes row 1, while the card's table keeps only Zed.
        assertEquals("Zed Stone", text(row(1), R.id.txtContactName));
        Cursor sim = screen.getContentResolver().query(Device.SIM, null, null, null, null);
        sim.moveToFirst();
        assertEquals(1, sim.getCount());
        assertEquals("Zed Stone", sim.getString(sim.getColumnIndex("name")));

        // a deletion that fails leaves the contact in the list
        Device.deny(Device.WRITE);
        ((CheckBox) row(0).findViewById(R.id.cbErase)).setChecked(true);
        // With WRITE_CONTACTS denied, the provider throws SecurityException on delete, and the
        // test expects Anna to stay in row 0 with the count still 2.
        screen.findViewById(R.id.delete).performClick();
        assertEquals("Anna Smith", text(row(0), R.id.txtContactName));
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void withoutThePermissionsTheListAsksAndLoadsOnceGranted() {
        Device.deny(Device.READ, Device.WRITE);
        FragmentActivity screen = Robolectric.buildActivity(MainActivity1.class).setup().get();
        String[] both = {Device.READ, Device.WRITE};
        // Both permissions are expected in a single request, in the order READ then WRITE.
        assertArrayEquals(both, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        ListView list = screen.findViewById(R.id.contactslist);
        assertEquals(0, list.getAdapter().getCount());

        shadowOf(screen.getApplication()).grantPermissions(both);
        // Request code 1 with results of 0, which is PackageManager.PERMISSION_GRANTED for both.
        screen.getSupportFragmentManager().findFragmentById(R.id.container).onRequestPermissionsResult(1, both, new int[]{0, 0});
        // Runs whatever the grant posted to the main looper, so that the load has finished before
        // the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void aLoadThatEndsAfterTheScreenIsRecreatedLeavesTheNewListWorking() {
        List<Runnable> loads = new ArrayList<>();
        // Replaces the run-at-once executor set by register, so AsyncTask work waits in loads
        // until the test runs it.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ActivityController<MainActivity1> controller = Robolectric.buildActivity(MainActivity1.class).setup();
        controller.recreate();
        // Runs the first queued load, started by the screen that recreate destroyed, after the new
        // screen already exists.
        loads.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        list = controller.get().findViewById(R.id.contactslist);
        assertEquals("Anna Smith", text(row(0), R.id.txtContactName));
    }

    /**
     * Counts the raw contacts flagged deleted. The selection is handed as it stands to
     * DeviceProvider's SQL.
     */
    private static Cursor deleted() {
        return RuntimeEnvironment.getApplication().getContentResolver()
                .query(ContactsContract.RawContacts.CONTENT_URI, null, "deleted = 1", null, null);
    }
}
