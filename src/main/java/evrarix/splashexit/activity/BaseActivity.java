package evrarix.splashexit.activity;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Base of the app's screens. Its two methods would show a native AdMob ad in the given container;
 * ad services are not rebuilt and none is reached here, so each hides the container instead.
 */
public class BaseActivity extends AppCompatActivity {

    public void showAdmobAdvanceSmall(LinearLayout container) {
        container.setVisibility(View.GONE);
    }

    public void showAdmobAdvanceMedium(LinearLayout container) {
        container.setVisibility(View.GONE);
    }
}
