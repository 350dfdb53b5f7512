package evrarix.recoverdeletedcontact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactListTest {
    private Activity screen;
    private ListView list;

    @Before
    public void openContactList() throws Exception {
        Device.register(true);
        Device.phone("bob Jones", "555-0102", false);
        Device.phone("Anna Smith", "555-0101", false);
        Device.sim("Carl Green", "555-0201");
        screen = Device.tap(Device.launch(), R.id.contactlist);
        list = screen.findViewById(R.id.contactslist);
    }

    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.img_sim)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsPhoneAndSimContactsByNameWithTheirIcons() {
        assertEquals(3, list.getAdapter().getCount());
        View anna = row(0);
        assertEquals("Anna Smith", text(anna, R.id.txtContactName));
        assertEquals(R.drawable.phone, icon(anna));
        assertEquals("bob Jones", text(row(1), R.id.txtContactName));
        View carl = row(2);
        assertEquals("Carl Green", text(carl, R.id.txtContactName));
        assertEquals("555-0201", text(carl, R.id.txtContactNumber).trim());
        assertEquals(R.drawable.sim, icon(carl));
    }

    @Test
    public void deleteFlagsOnlyTheCheckedContactsDeleted() {
        screen.findViewById(R.id.delete).performClick();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(0, deleted().getCount());

        ((CheckBox) row(1).findViewById(R.id.cbErase)).setChecked(true);
        screen.findViewById(R.id.delete).performClick();

        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Carl Green", text(row(1), R.id.txtContactName));
        Cursor deleted = deleted();
        deleted.moveToFirst();
        assertEquals(1, deleted.getCount());
        assertEquals("bob Jones", deleted.getString(deleted.getColumnIndex("display_name")));
    }

    private static Cursor deleted() {
        return RuntimeEnvironment.getApplication().getContentResolver()
                .query(ContactsContract.RawContacts.CONTENT_URI, null, "deleted = 1", null, null);
    }
}
