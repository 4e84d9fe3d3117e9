package com.zalverel.tasks;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.zalverel.application.BaseApplication;
import com.zalverel.tools.CacheUtils;
import com.zalverel.tools.SettingsUtils;
import com.zalverel.tools.ZalverelAPI;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Loads the site's settings from its server into the settings preferences, each under its own
 * name and with the type that the server gives it. The callback hears when it is done, whether
 * the server answered or the stored settings stay.
 */
public class LoadingSettingData extends AsyncTask<Void, Void, Void> {

    public interface SettingsLoadingCallback {
        void onLoaded();
    }

    private final SettingsLoadingCallback callback;

    public LoadingSettingData() {
        this(null);
    }

    public LoadingSettingData(SettingsLoadingCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        String body = ZalverelAPI.request("/api/settings", null, null);
        if (body == null) {
            return null;
        }
        try {
            JSONObject settings = new JSONObject(body);
            SharedPreferences.Editor edit = SettingsUtils.getSettingsPreference(BaseApplication.getInstance()).edit();
            for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = settings.get(key);
                if (value instanceof Boolean) {
                    edit.putBoolean(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    edit.putInt(key, (Integer) value);
                } else {
                    edit.putString(key, String.valueOf(value));
                }
            }
            edit.putBoolean(CacheUtils.SETTINGS_LOADED, true);
            edit.apply();
        } catch (JSONException e) {
            Log.e("LoadingSettingData", "settings: " + e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (callback != null) {
            callback.onLoaded();
        }
    }
}
