/*
 * Lets the user start CrackScreenService in one of three modes: crack on touch, crack on shake, or
 * crack after a delay typed in seconds. Each choice sends the user to the home screen so the
 * service's overlay appears over other apps. A header banner ad is built in code and shown only
 * while a network is active. An interstitial ad is loaded at start and reloaded after each close,
 * and a click shows it only if it has finished loading.
 */
package com.ixtevex.crack.my.screen;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class CrackByTouchorShake extends AppCompatActivity implements View.OnClickListener
{
    private AdView adviewHeader;
    private LinearLayout adLayoutHeader;
    ImageView ivCrackByTouch, ivCrackByShake, ivCrackAfterXSec;
    private EditText etDelay;
    InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_touch_shake);

        // The banner view is built here rather than in the layout, then added into the header
        // container so its size and unit id come from code.
        adviewHeader = new AdView(this);
        adviewHeader.setAdSize(AdSize.SMART_BANNER);
        adviewHeader.setAdUnitId(getString(R.string.adMobIdHeader));

        adLayoutHeader = findViewById(R.id.adLayoutHeader);
        adLayoutHeader.addView(adviewHeader);

        // The banner is requested whether or not a network is up; only the container's visibility
        // below depends on isOnline.
        AdRequest adRequest = new AdRequest.Builder().build();
        adviewHeader.loadAd(adRequest);

        if (isOnline())
        {
            adLayoutHeader.setVisibility(View.VISIBLE);
        } else
        {
            adLayoutHeader.setVisibility(View.GONE);
        }

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interadMobId));
        // Loading at creation gives the first click a chance to find a ready ad; isLoaded stays
        // false until this request completes.
        requestNewInterstitial();

        mInterstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                // A shown interstitial cannot be shown again, so a fresh one is requested on close
                // for the next click.
                requestNewInterstitial();
                super.onAdClosed();
            }
        });

        ivCrackByTouch = findViewById(R.id.ivCrackByTouch);
        ivCrackByShake = findViewById(R.id.ivCrackByShake);
        ivCrackAfterXSec = findViewById(R.id.ivCrackAfterXSec);
        etDelay = findViewById(R.id.etDelay);

        ivCrackByTouch.setOnClickListener(this);
        ivCrackByShake.setOnClickListener(this);
        ivCrackAfterXSec.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // All three buttons start the same service and differ only in the extra they send, which
        // picks the service's mode.
        switch (v.getId())
        {
            case R.id.ivCrackByTouch:
                // No extra is sent, so the service falls through to its touch mode.
                startService(new Intent(CrackByTouchorShake.this, CrackScreenService.class));

                if (mInterstitialAd.isLoaded())
                {
                    mInterstitialAd.show();
                }

                // Sending the home intent moves this activity to the background so the launcher,
                // and the overlay above it, is what the user sees.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);

                break;
            case R.id.ivCrackByShake:
                startService(new Intent(CrackByTouchorShake.this, CrackScreenService.class).putExtra("shakeit", true));

                if (mInterstitialAd.isLoaded())
                {
                    mInterstitialAd.show();
                }

                Intent intent1 = new Intent(Intent.ACTION_MAIN);
                intent1.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent1);
                break;
            case R.id.ivCrackAfterXSec:

                // An empty field is turned into "0", which gives a delay of 0 and ends in the
                // toast below instead of a parse of an empty string.
                if (etDelay.getText().toString().equals(""))
                {
                    etDelay.setText("0");
                }

                // Seconds become milliseconds: typing 5 gives 5000.
                int delayMillis = Integer.parseInt(etDelay.getText().toString()) * 1000;

                if (delayMillis > 0)
                {
                    // The handler runs on the main thread, so the runnable still fires after the
                    // activity goes to the background; the extra carries the millisecond value,
                    // and any value above 0 makes the service crack at once.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            startService(new Intent(CrackByTouchorShake.this, CrackScreenService.class).putExtra("Xseconds", delayMillis));
                        }
                    }, delayMillis);

                    Intent intent11 = new Intent(Intent.ACTION_MAIN);
                    intent11.addCategory(Intent.CATEGORY_HOME);
                    startActivity(intent11);
                } else
                {
                    Toast.makeText(this, "Please enter delay greater than 0 seconds", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Only the active network is checked; connecting counts as online, so a network still coming
     * up also shows the ad container.
     */
    private boolean isOnline()
    {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting())
        {
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Shared by the initial load and the close callback so both build the same plain request.
     */
    private void requestNewInterstitial()
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }
}
