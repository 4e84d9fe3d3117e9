package com.zalverel.tools;

/** A screen whose taps can be held off while its list reloads. */
public interface UiLocker {
    void lockUI();

    void unlockUI();
}
