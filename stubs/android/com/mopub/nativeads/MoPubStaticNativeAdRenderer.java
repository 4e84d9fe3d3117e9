package com.mopub.nativeads;

/** Stand-in for MoPub's static native ad renderer: it renders nothing. */
public class MoPubStaticNativeAdRenderer {
    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
    }
}
