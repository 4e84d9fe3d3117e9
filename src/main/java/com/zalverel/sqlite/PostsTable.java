package com.zalverel.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.zalverel.object.Post;
import com.zalverel.object.PostListItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The stored posts, one row per post id, with their categories in PostsCategoriesTable. */
public class PostsTable {
    /** The slug that lists every stored post. */
    public static final String ALL_POSTS = "allposts";

    private final Context context;
    private SQLiteDatabase db;

    public PostsTable(Context context) {
        this.context = context;
    }

    public void open() {
        db = DatabaseHelper.get(context).getWritableDatabase();
    }

    /** The database stays open for the other tables; this table lets go of it. */
    public void close() {
        db = null;
    }

    public void clearTable() {
        db.delete("posts", null, null);
        db.delete("posts_categories", null, null);
    }

    public Post getPostsById(int postId) {
        Cursor cursor = db.rawQuery("SELECT * FROM posts WHERE post_id = ?", new String[]{String.valueOf(postId)});
        try {
            return cursor.moveToFirst() ? new Post(cursor, context) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores the post in place of any earlier copy of the same id, with its categories and, when
     * given, the slug of the category that it was downloaded for.
     */
    public void insertItemWithCheck(Post post, String categorySlug) {
        PostListItem item = new PostListItem(post);
        ContentValues values = new ContentValues();
        values.put("post_id", post.getId());
        values.put("title", post.getTitle());
        values.put("content", post.getContent());
        values.put("author", post.getAuthor() == null ? null : post.getAuthor().encodeForSQLite());
        values.put("url", post.getURL());
        values.put("date", post.getDate() == null ? "" : new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.US).format(post.getDate()));
        values.put("image_url", item.image_url == null ? "" : item.image_url);
        values.put("image_width", item.image_width);
        values.put("image_height", item.image_height);
        values.put("sticky", String.valueOf(post.sticky));
        values.put("post_type", post.type);
        values.put("is_favorite", post.is_favorite ? 1 : 0);
        values.put("date_ms", post.getDate() == null ? 0 : post.getDate().getTime());
        values.put("comments_count", post.getComments_count());
        values.put("stored_at", System.currentTimeMillis());
        values.put("custom1", post.getCustom1());
        values.put("excerpt", post.getExcerpt());
        db.insertWithOnConflict("posts", null, values, SQLiteDatabase.CONFLICT_REPLACE);

        PostsCategoriesTable categories = new PostsCategoriesTable(context);
        categories.open();
        categories.insert(post.getId(), post.getList_categories(), categorySlug);
        categories.close();
    }

    /** How many posts came in the category's own list (ALL_POSTS too), where the next page starts. */
    public int countListed(String slug) {
        return (int) DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM posts_categories WHERE slug = ? AND listed = 1", new String[]{slug});
    }

    /** A category's stored posts, or every stored post for ALL_POSTS, newest first. */
    public List<PostListItem> getListItems(String slug) {
        Cursor cursor = ALL_POSTS.equals(slug)
                ? db.rawQuery("SELECT * FROM posts ORDER BY date_ms DESC", null)
                : db.rawQuery("SELECT * FROM posts WHERE post_id IN (SELECT post_id FROM posts_categories WHERE slug = ?)"
                + " ORDER BY date_ms DESC", new String[]{String.valueOf(slug)});
        List<PostListItem> items = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                items.add(new PostListItem(new Post(cursor, context)));
            }
        } finally {
            cursor.close();
        }
        return items;
    }
}
