/*
 * Screen that shows the contact list fragment and passes Delete button clicks to whichever
 * callback was last registered through setInterfaz. The static instance lets other code reach the
 * screen and register that callback. Clicks before any registration do nothing.
 */
package evrarix.recoverdeletedcontact;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Contact list screen: hosts FragmentContactList, whose checked contacts the Delete button deletes.
 */
public class MainActivity1 extends AppCompatActivity {
    private static MainActivity1 instance;
    private ActionDeleteCallback interfaz;

    public interface ActionDeleteCallback {
        void actionDeleteClicked();
    }

    public static MainActivity1 getInstance() {
        return instance;
    }

    public void setInterfaz(ActionDeleteCallback interfaz) {
        this.interfaz = interfaz;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main1);
        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interfaz != null) {
                    interfaz.actionDeleteClicked();
                }
            }
        });
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the old one and adding again would stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, new FragmentContactList())
                    .commit();
        }
    }
}
