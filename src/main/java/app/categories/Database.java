/*
 * Caches categories in a local SQLite file at version 1: rows are keyed by id together with the
 * list name, and a second table keeps one tag per list.
 */
package app.categories;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import d.e.e.Category;

class Database extends SQLiteOpenHelper {
    Database(Context context) {
        super(context, "categories.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE category (id TEXT, list TEXT, name TEXT, PRIMARY KEY (id, list))");
        db.execSQL("CREATE TABLE tag (list TEXT PRIMARY KEY, tag TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    void save(Category category, String list) {
        // INSERT OR REPLACE on the (id, list) key means that saving a category again leaves one
        // row holding the latest name.
        getWritableDatabase().execSQL("INSERT OR REPLACE INTO category (id, list, name) VALUES (?, ?, ?)",
                new Object[]{category.id, list, category.name});
    }

    void saveTag(String list, String tag) {
        // Each list keeps a single tag, and a new one replaces the old.
        getWritableDatabase().execSQL("INSERT OR REPLACE INTO tag (list, tag) VALUES (?, ?)", new Object[]{list, tag});
    }
}
