package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the Google Mobile Ads native express view: see BaseAdView. */
public class NativeExpressAdView extends BaseAdView {
    public NativeExpressAdView(Context context) {
        super(context);
    }
}
