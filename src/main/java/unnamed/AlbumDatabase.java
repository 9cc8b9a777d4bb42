/*
 * Keeps each picked slide as one row of the images table and rebuilds AppData.selectedImages from
 * those rows. insertImage writes a whole GalleryItem and replaces any row with the same id.
 * updateOrder later changes only that row's sort_order. loadSelectedImages reads every row back in
 * sort_order, then id, and sets both order fields of each rebuilt item from sort_order.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * The picked slides, kept so the selection can be rebuilt when AppData.selectedImages is empty.
 * Every method opens the database itself if needed, so open() is optional.
 */
public class AlbumDatabase extends SQLiteOpenHelper {
    private static final String TABLE = "images";

    public AlbumDatabase(Context context) {
        // The database is version 1, so onCreate runs only when albums.db does not yet exist and
        // onUpgrade is never reached.
        super(context, "albums.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because id is an INTEGER PRIMARY KEY it doubles as SQLite's rowid. The boolean fields
        // are stored as 0 or 1.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, image_id INTEGER, path TEXT, position INTEGER,"
                + " is_local_file INTEGER, selected_index INTEGER, is_extra INTEGER, sort_order INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() throws IOException {
        try {
            getWritableDatabase();
        } catch (SQLiteException e) {
            // A failure to open or create the database reaches callers as an IOException, with the
            // SQLiteException as its cause.
            throw new IOException(e);
        }
    }

    public void insertImage(GalleryItem item) {
        ContentValues values = new ContentValues();
        values.put("id", item.id);
        values.put("image_id", item.imageId);
        values.put("path", item.path);
        values.put("position", item.position);
        values.put("is_local_file", item.isLocalFile ? 1 : 0);
        values.put("selected_index", item.selectedIndex);
        values.put("is_extra", item.isExtra ? 1 : 0);
        // sort_order starts as the pick index, so freshly inserted slides load back in pick order
        // until updateOrder changes a row.
        values.put("sort_order", item.selectedIndex);
        // With CONFLICT_REPLACE, inserting an id that already has a row replaces the whole row, so
        // saving a slide again never duplicates it.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateOrder(int id, int order) {
        ContentValues values = new ContentValues();
        values.put("sort_order", order);
        // The row is matched by id only. An id that has no row changes nothing and raises no
        // error.
        getWritableDatabase().update(TABLE, values, "id = ?", new String[]{String.valueOf(id)});
    }

    /** Replaces AppData.selectedImages with the stored slides in their saved order. */
    public void loadSelectedImages() {
        AppData.selectedImages.clear();
        // id breaks ties, so rows that share a sort_order still load in a fixed order.
        Cursor cursor = getWritableDatabase().query(TABLE, null, null, null, null, null, "sort_order, id");
        try {
            while (cursor.moveToNext()) {
                GalleryItem item = new GalleryItem();
                item.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                item.imageId = cursor.getInt(cursor.getColumnIndexOrThrow("image_id"));
                item.path = cursor.getString(cursor.getColumnIndexOrThrow("path"));
                item.position = cursor.getInt(cursor.getColumnIndexOrThrow("position"));
                // Any stored value other than 1 reads back as false.
                item.isLocalFile = cursor.getInt(cursor.getColumnIndexOrThrow("is_local_file")) == 1;
                item.isExtra = cursor.getInt(cursor.getColumnIndexOrThrow("is_extra")) == 1;
                item.order = cursor.getInt(cursor.getColumnIndexOrThrow("sort_order"));
                // After a reload, order and selectedIndex are equal, so getSortIndex gives the
                // stored sort_order whichever field it picks.
                item.selectedIndex = item.order;
                AppData.selectedImages.add(item);
            }
        } finally {
            // The finally block closes the cursor even when getColumnIndexOrThrow throws for a
            // missing column.
            cursor.close();
        }
    }
}
