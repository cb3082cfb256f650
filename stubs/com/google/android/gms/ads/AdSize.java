// Stand-in for the Google Mobile Ads banner size: only the height, in dp, that AdView shows.
package com.google.android.gms.ads;

public class AdSize
{
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int height;

    private AdSize(int height)
    {
        this.height = height;
    }
}
