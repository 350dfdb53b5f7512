/*
 * Shows a menu screen whose two entries open MainActivity1 and MainActivity while ads load. A
 * native ad fills its container, and a progress overlay is shown and then hidden after five
 * seconds. A full-screen interstitial is also requested; the overlay is hidden as soon as that ad
 * loads and is shown, or two seconds after a load error.
 */
package evrarix.recoverdeletedcontact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import evrarix.splashexit.activity.BaseActivity;

public class Main2Activity extends BaseActivity {
    TextView Contactlist, Recovercontact;
    private InterstitialAd interstitialAd;

    private RelativeLayout ll_Ad_Progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        showAdmobAdvanceMedium(findViewById(R.id.native_ad_container));

        ll_Ad_Progress = findViewById(R.id.ll_Ad_Progress);

        // The five-second hide does not wait for any ad callback, so the overlay goes away even if
        // the interstitial never reports back.
        ll_Ad_Progress.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ll_Ad_Progress.setVisibility(View.GONE);
            }
        }, 5000);

        showFbFullAd();

        Contactlist = findViewById(R.id.contactlist);
        Recovercontact = findViewById(R.id.recovercontact);

        Contactlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Main2Activity.this, MainActivity1.class);
                startActivity(i);
            }
        });
        Recovercontact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Main2Activity.this, MainActivity.class);
                startActivity(i);

            }
        });
    }
    /**
     * Creates the interstitial with the ad unit id from string resources, attaches the listener
     * and starts loading; display happens in onAdLoaded, not here.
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
                // On a load error the overlay is hidden two seconds later, which can be sooner
                // than the five-second timer in onCreate.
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
                    // Shows the ad only when it reports itself loaded, hiding the overlay first.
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
