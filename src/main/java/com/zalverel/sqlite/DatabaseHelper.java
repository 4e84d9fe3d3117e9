package com.zalverel.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the posts, their categories, and the contents kept for offline use (the
 * menu and the pages' HTML) under a key. One helper serves the whole app.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper instance;

    private final Context context;

    private DatabaseHelper(Context context) {
        super(context, "zalverel.db", null, 1);
        this.context = context;
    }

    static synchronized DatabaseHelper get(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new DatabaseHelper(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Post(Cursor, Context) reads these columns by their index.
        db.execSQL("CREATE TABLE posts (_id INTEGER PRIMARY KEY AUTOINCREMENT, post_id INTEGER UNIQUE, title TEXT,"
                + " content TEXT, author TEXT, url TEXT, date TEXT, image_url TEXT, image_width INTEGER,"
                + " image_height INTEGER, sticky TEXT, post_type TEXT, is_favorite INTEGER, date_ms INTEGER,"
                + " comments_count INTEGER, stored_at INTEGER, custom1 TEXT, excerpt TEXT)");
        // listed marks the posts that came in the category's own list, which the server's offset counts.
        db.execSQL("CREATE TABLE posts_categories (post_id INTEGER, category_id INTEGER, name TEXT, slug TEXT,"
                + " listed INTEGER DEFAULT 0, UNIQUE (post_id, slug))");
        db.execSQL("CREATE TABLE contents (key TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static String getContent(Context context, String key) {
        Cursor cursor = get(context).getReadableDatabase().rawQuery("SELECT value FROM contents WHERE key = ?", new String[]{key});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public static void putContent(Context context, String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        get(context).getWritableDatabase().insertWithOnConflict("contents", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Forgets everything that was kept. */
    public static void clear(Context context) {
        SQLiteDatabase db = get(context).getWritableDatabase();
        db.delete("posts", null, null);
        db.delete("posts_categories", null, null);
        db.delete("contents", null, null);
    }
}
