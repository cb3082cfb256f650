// Stand-in for the Google Mobile Ads listener: only the close event that InterstitialAd reports.
package com.google.android.gms.ads;

public abstract class AdListener
{
    public void onAdClosed()
    {
    }
}
