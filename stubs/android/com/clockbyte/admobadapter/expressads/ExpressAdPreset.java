package com.clockbyte.admobadapter.expressads;

import com.google.android.gms.ads.AdSize;

/** Stand-in for the AdMob express adapter's ad preset: an ad unit and its size. */
public class ExpressAdPreset {
    final String adUnitId;
    final AdSize adSize;

    public ExpressAdPreset(String adUnitId, AdSize adSize) {
        this.adUnitId = adUnitId;
        this.adSize = adSize;
    }
}
