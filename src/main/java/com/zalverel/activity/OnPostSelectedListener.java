package com.zalverel.activity;

/** Told the adapter position of a tapped post; true when it handled the tap. */
public interface OnPostSelectedListener {
    boolean onPostSelected(int position);
}
