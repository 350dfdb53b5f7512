/*
 * Launches the home screen and checks that its overlay is shown at first and hidden once two
 * seconds pass. It then checks that each of the two choices opens its own screen.
 */
package evrarix.recoverdeletedcontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Test
    public void overlayHidesTwoSecondsAfterNoAdAndChoicesOpenTheirScreens() throws Exception {
        Device.register(true);
        Activity home = Device.launch();
        View overlay = home.findViewById(R.id.ll_Ad_Progress);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        Device.waitSeconds(2);
        assertEquals(View.GONE, overlay.getVisibility());

        // Both taps use the same home screen, and each one reads the intent its own click started.
        assertTrue(Device.tap(home, R.id.contactlist) instanceof MainActivity1);
        assertTrue(Device.tap(home, R.id.recovercontact) instanceof MainActivity);
    }
}
