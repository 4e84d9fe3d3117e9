package com.mopub.nativeads;

/** Stand-in for MoPub's ad positioning: the server that would place ads is not asked. */
public class MoPubNativeAdPositioning {
    public static MoPubServerPositioning serverPositioning() {
        return new MoPubServerPositioning();
    }

    public static class MoPubServerPositioning {
    }
}
