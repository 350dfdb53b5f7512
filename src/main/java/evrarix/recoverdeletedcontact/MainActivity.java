/*
 * Recovery screen that asks for contacts permissions, shows phone and SIM contact counts, and
 * after two seconds adds DeletedContactFrag to its container behind a progress dialog. onCreate
 * also loads a small native ad and an interstitial under a timed progress overlay, animates a
 * gradient background, and colours the status bar on Lollipop and later. The counts come from
 * allSIMContact and allPhoneContact, which give 0 while READ_CONTACTS is not granted. Once the
 * permission result grants it, both labels are recomputed.
 */
package evrarix.recoverdeletedcontact;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import evrarix.recoverdeletedcontact.recoverdeletedcontact.DeletedContactFrag;
import evrarix.splashexit.activity.BaseActivity;

public class MainActivity extends BaseActivity {

    LinearLayout lin_recover;
    /**
     * Public and static, so one dialog is shared across instances; showProgressDialog replaces it
     * and the delayed runnable hides whichever is current.
     */
    public static ProgressDialog progressDialog;
    RelativeLayout layout;
    int getCountValuePhone;
    int getCountValueSim;
    TextView txtSimContact, txtPhoneContact;
    private LinearLayout gradiant;
    private InterstitialAd interstitialAd;
    private RelativeLayout ll_Ad_Progress;
    int permsRequestCode = 200;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        showAdmobAdvanceSmall(findViewById(R.id.native_ad_container));

        ll_Ad_Progress = findViewById(R.id.ll_Ad_Progress);

        ll_Ad_Progress.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ll_Ad_Progress.setVisibility(View.GONE);
            }
        }, 5000);
        showFbFullAd();


        allSIMContact();
        allSIMContact();
        getPhoneContacts();
        allPhoneContact();
        // The permission request is asynchronous, so the counts computed later in onCreate reflect
        // the permission held now; onRequestPermissionsResult refreshes them after a grant.
        requestPermission();
        showProgressDialog();

        // After 2000 ms the fragment is added only on a fresh start, because on recreation the
        // fragment manager restores it. The dialog is hidden either way. commitAllowingStateLoss
        // lets the commit proceed even if state was already saved.
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        if (savedInstanceState == null) {

                            getSupportFragmentManager() //for AppCompat
                                    .beginTransaction()
                                    .add(R.id.container, new DeletedContactFrag())
                                    .commitAllowingStateLoss();
                        }
                        progressDialog.hide();
                    }
                }, 2000);
        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }


        gradiant = findViewById(R.id.gradiant);
        // The gradient view's background must be an AnimationDrawable; the cast throws otherwise.
        AnimationDrawable gradientAnimation = (AnimationDrawable) gradiant.getBackground();
        gradientAnimation.setEnterFadeDuration(5000);
        gradientAnimation.setExitFadeDuration(2000);
        gradientAnimation.start();

        txtSimContact = findViewById(R.id.txtSimContact);
        txtPhoneContact = findViewById(R.id.txtPhoneContact);

        getCountValueSim = allSIMContact();
        getCountValuePhone = allPhoneContact();

        // The labels are HTML so the count renders bold, e.g. PHONE CONTACTS :   <b>12</b>.
        String Phone = "PHONE CONTACTS :" + "   " + "<b>" + getCountValuePhone + "</b>";
        String Sim = "SIM CONTACTS :" + "   " + "<b>" + getCountValueSim + "</b>";
        txtPhoneContact.setText(Html.fromHtml(Phone));
        txtSimContact.setText(Html.fromHtml(Sim));
    }

    /**
     * Returns the number of rows in the SIM's icc/adn table, or 0 without READ_CONTACTS or when
     * that query returns null. It also queries sim/adn and shows both counts as toasts. An
     * exception in that block is logged, and the icc count is still returned.
     */
    public int allSIMContact() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) return 0;

        Uri simUri = Uri.parse("content://icc/adn");
        Cursor cursor = getContentResolver().query(simUri, null, null, null, null);
        Cursor simphones = null;
        try {
            Uri simphoneUri = Uri.parse("content://sim/adn");
            simphones = getContentResolver().query(simphoneUri, null, null, null, null);
            Toast.makeText(getApplicationContext(), "SIIIIIIIIIIIIIm" + simphones.getCount(), Toast.LENGTH_LONG).show();
            Toast.makeText(getApplicationContext(), "IIIIIIIIIIICCCC" + cursor.getCount(), Toast.LENGTH_LONG).show();

            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                // Get the phone number
                String phonenumber = cursor.getString(cursor.getColumnIndex("number"));
                phonenumber = phonenumber.replaceAll("\\D", "");
                phonenumber = phonenumber.replaceAll("&", "");

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor == null ? 0 : cursor.getCount();
    }

    /**
     * Counts phone-number rows, so a contact with several numbers counts several times;
     * managedQuery ties the cursor to the activity's lifecycle.
     */
    public int allPhoneContact() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) return 0;

        Cursor cursor = managedQuery(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        return cursor.getCount();

    }

    /**
     * Iterates all phone rows, reading and normalising each name and number, swallows any
     * exception, and always returns 1.
     */
    public int getPhoneContacts() {

        try {
            Cursor cur = managedQuery(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{
                            ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.Contacts.DISPLAY_NAME,

                            ContactsContract.CommonDataKinds.Phone.NUMBER},

                    null,

                    null,

                    null
            );
            String Nama = "";


            if (cur.moveToFirst()) {

                do {

                    Nama = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    String phonenumber = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // \D matches any non-digit, so "+1 (555) 010" becomes "1555010".
                    phonenumber = phonenumber.replaceAll("\\D", "");
                    Nama = Nama.replaceAll("&", "");
                    Nama = Nama.replace("|", "");
                    Nama = Nama.replace("|", "");

                } while (cur.moveToNext());
            }
        } catch (Exception e) {

        }


        return 1;

    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
    }

    /**
     * Sends two separate requests, both with code 1: read first, then write.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CONTACTS}, 1);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0) {

                    // Each request carries a single permission, so grantResults[0] is its only
                    // entry and both flags take it.
                    boolean READ = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean WRITE = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (!(READ && WRITE)) {
                        // Asks again only when the system says a rationale should be shown,
                        // meaning the user denied without choosing not to be asked again.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]))
                            requestPermission();

                    } else {
                        // After a grant, both labels are recomputed with the now-permitted
                        // queries.
                        txtPhoneContact.setText(Html.fromHtml("PHONE CONTACTS :" + "   " + "<b>" + allPhoneContact() + "</b>"));
                        txtSimContact.setText(Html.fromHtml("SIM CONTACTS :" + "   " + "<b>" + allSIMContact() + "</b>"));
                    }
                }
                break;
        }
    }

    /**
     * Same interstitial flow as the menu screen: load now, show in onAdLoaded, and hide the
     * overlay on load or two seconds after an error.
     */
    private void showFbFullAd() {
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_inter));

        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e("hr", "onError:n "+adError.getErrorCode() +" "+adError.getErrorMessage() );
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ll_Ad_Progress.setVisibility(View.GONE);
                    }
                }, 2000);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                if (interstitialAd != null) {
                    // Shows the ad only when it reports itself loaded, hiding the overlay just
                    // before.
                    if (interstitialAd.isAdLoaded()) {
                        ll_Ad_Progress.setVisibility(View.GONE);
                        interstitialAd.show();
                    }
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });

        interstitialAd.loadAd();
    }

}
