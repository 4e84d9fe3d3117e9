package com.zalverel.tools;

import java.text.DateFormat;
import java.util.Date;

/** A post's date written out in full, as the "datetime" date type asks. */
public class WordpressDate {
    private static final WordpressDate instance = new WordpressDate();

    public static WordpressDate getInstance() {
        return instance;
    }

    public CharSequence parse(Date date) {
        return date == null ? "" : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
    }
}
