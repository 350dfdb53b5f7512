/*
 * Helpers used by the tests and by StartApp. They register DeviceProvider as the contacts provider
 * and as the SIM card, insert contacts, grant or deny permissions, advance the main looper and
 * open screens. register must come first in each test, because every insert goes through the
 * provider it registers and needs the WRITE_CONTACTS permission it grants.
 */
package evrarix.recoverdeletedcontact;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import device.DeviceProvider;

/** The phone's part in the tests and the start: the stand-ins, their contacts, the user's taps. */
final class Device {
    /**
     * The first path segment, adn, names the provider's SIM table.
     */
    static final Uri SIM = Uri.parse("content://icc/adn");
    static final String READ = Manifest.permission.READ_CONTACTS;
    static final String WRITE = Manifest.permission.WRITE_CONTACTS;

    private Device() {
    }

    /** Registers the contacts provider and, with a SIM card, its stand-in; grants the contacts permissions; runs AsyncTasks at once. */
    static void register(boolean simCard) {
        Robolectric.setupContentProvider(DeviceProvider.class, ContactsContract.AUTHORITY);
        if (simCard) {
            Robolectric.setupContentProvider(DeviceProvider.class, "icc");
        }
        // AsyncTask work runs at once on the calling thread, so loads finish inside the call that
        // starts them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ, WRITE);
    }

    static void deny(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permissions);
    }

    static void phone(String name, String number, boolean deleted) {
        ContentValues values = new ContentValues();
        values.put("display_name", name);
        values.put("number", number);
        // Stored as 1 or 0 in raw_contacts.deleted, which hides the row from the data and contacts
        // views.
        values.put("deleted", deleted ? 1 : 0);
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
    }

    static void sim(String name, String number) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("number", number);
        RuntimeEnvironment.getApplication().getContentResolver().insert(SIM, values);
    }

    static void waitSeconds(int seconds) {
        // Moves the main looper's clock forward and runs what falls due, such as the screens' two
        // second spinners.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static Activity launch() {
        return Robolectric.buildActivity(Main2Activity.class).setup().get();
    }

    /** Taps the view on the screen and runs the screen it opens. */
    static Activity tap(Activity screen, int id) throws ClassNotFoundException {
        screen.findViewById(id).performClick();
        android.content.Intent next = shadowOf(screen).getNextStartedActivity();
        // Builds the started screen from its class name and the same intent, so any extras reach
        // it.
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, next).setup().get();
    }
}
