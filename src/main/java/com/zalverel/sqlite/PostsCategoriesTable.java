/*
 * Reads and writes the posts_categories table through the database of the shared helper. open must
 * come before any query or insert, and close drops the reference. insert files a post under each
 * of its categories. When the post came from a category's own list, it also files it under that
 * slug and marks the row as listed.
 */
package com.zalverel.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalverel.object.PostCategory;

import java.util.ArrayList;
import java.util.List;

/** Which categories each stored post is filed under. */
public class PostsCategoriesTable {
    private final Context context;
    private SQLiteDatabase db;

    public PostsCategoriesTable(Context context) {
        this.context = context;
    }

    public void open() {
        db = DatabaseHelper.get(context).getWritableDatabase();
    }

    public void close() {
        // Only forgets the reference; the helper's database itself is not closed here.
        db = null;
    }

    /**
     * Rows come in the order SQLite returns them; the list is empty when the post has none.
     */
    public List<PostCategory> getForPostId(int postId) {
        Cursor cursor = db.rawQuery("SELECT category_id, name, slug FROM posts_categories WHERE post_id = ?",
                new String[]{String.valueOf(postId)});
        List<PostCategory> categories = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                PostCategory category = new PostCategory();
                category.id = cursor.getInt(0);
                category.name = cursor.getString(1);
                category.slug = cursor.getString(2);
                categories.add(category);
            }
        } finally {
            cursor.close();
        }
        return categories;
    }

    void insert(int postId, List<PostCategory> categories, String extraSlug) {
        if (categories != null) {
            for (PostCategory category : categories) {
                insert(postId, category.id, category.name, category.slug);
            }
        }
        // The row for this slug may already exist from the categories above; the UPDATE marks it
        // listed either way.
        if (extraSlug != null) {
            // Category id 0 and no name, as only the slug is known here.
            insert(postId, 0, null, extraSlug);
            db.execSQL("UPDATE posts_categories SET listed = 1 WHERE post_id = ? AND slug = ?", new Object[]{postId, extraSlug});
        }
    }

    private void insert(int postId, int categoryId, String name, String slug) {
        ContentValues values = new ContentValues();
        values.put("post_id", postId);
        values.put("category_id", categoryId);
        values.put("name", name);
        values.put("slug", slug);
        // CONFLICT_IGNORE keeps the existing row for a repeated (post_id, slug), so a listed flag
        // already set is not reset.
        db.insertWithOnConflict("posts_categories", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }
}
