package com.zalverel.push;

import android.provider.Settings;

import com.zalverel.application.BaseApplication;
import com.zalverel.tools.ZalverelAPI;

/** This device, as the site's server knows it for its push links. */
public class Device {
    private static final Device instance = new Device();

    public static Device getInstance() {
        return instance;
    }

    /** Registers this device with the server; true when the server took it. */
    public boolean register() {
        String deviceId = Settings.Secure.getString(BaseApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        return ZalverelAPI.request("/api/device", ZalverelAPI.form("device_id", deviceId, "platform", "android"), null) != null;
    }
}
