/*
 * Hosts DeletedContactFrag. onCreate shows a spinner through this class's own static
 * progressDialog, and after a 2000 ms delay it adds the fragment into R.id.container and hides the
 * dialog.
 */
package evrarix.recoverdeletedcontact.recoverdeletedcontact;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import evrarix.recoverdeletedcontact.R;

public class DeletedContacts extends AppCompatActivity {
public static ProgressDialog progressDialog;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deleted_contacts);
        showProgressDialog();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // After a recreation the fragment manager restores the fragment, so it is added
                // only on a fresh start. commitAllowingStateLoss lets the commit go through even
                // if state was saved during the delay.
                if (savedInstanceState == null) {
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.container, new DeletedContactFrag())
                            .commitAllowingStateLoss();
                }
                progressDialog.hide();
            }
        }, 2000);

    }
    private void showProgressDialog() {
        progressDialog = new ProgressDialog
                (this,R.style.CustomDialog);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

    }
}
