package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK, which can't be had here: the test device name only. */
public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";
}
