/*
 * Each line of the CSV is kind,name,number with an optional fourth field. Lines whose kind is
 * neither phone nor sim are skipped. After each screen opens, five seconds pass on the main looper
 * so that spinners and delayed steps finish before printing. Printing walks the view tree depth
 * first and skips hidden views together with their children.
 */
package evrarix.recoverdeletedcontact;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the app on the stand-in phone: fills it from stubs/contacts.csv, grants the contacts
 * permissions, launches the launcher's screen and prints its texts. -Dtap=contactlist or
 * -Dtap=recovercontact then taps that choice and prints the screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Device.register(true);
        // The path is resolved against the working directory the test runs in.
        for (String line : Files.readAllLines(Paths.get("stubs/contacts.csv"))) {
            String[] field = line.split(",");
            if (field[0].equals("phone")) {
                // Any fourth field marks a phone contact deleted. For example
                // "phone,Ann,555-0101,x" gives length 4, but "phone,Ann,555-0101," gives length 3,
                // because split drops trailing empty strings.
                Device.phone(field[1], field[2], field.length > 3);
            } else if (field[0].equals("sim")) {
                Device.sim(field[1], field[2]);
            }
        }
        Activity screen = Device.launch();
        Device.waitSeconds(5);
        print(screen);
        String tap = System.getProperty("tap");
        if (tap != null) {
            // The property holds a view id name such as contactlist, and getIdentifier turns it
            // into the id in the app's package.
            screen = Device.tap(screen, screen.getResources().getIdentifier(tap, "id", screen.getPackageName()));
            Device.waitSeconds(5);
            print(screen);
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is not visible is skipped, and so are all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only text views with non-empty text print, one line each.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
