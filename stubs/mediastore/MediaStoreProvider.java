// Stand-in for the device's MediaStore provider (authority "media"): image, video and audio rows for the files under external storage.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {
    private static final String COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT,"
            + " title TEXT, title_key TEXT, _size INTEGER, mime_type TEXT, date_added INTEGER, date_modified INTEGER,"
            + " datetaken INTEGER, bucket_id INTEGER, bucket_display_name TEXT, width INTEGER, height INTEGER,"
            + " duration INTEGER, artist TEXT, album TEXT, is_music INTEGER, is_ringtone INTEGER, is_alarm INTEGER,"
            + " is_notification INTEGER";
    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        // Only these extensions count as media here, a narrower set than the device's media
        // scanner recognizes.
        String[] types = {"jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "mp4", "video/mp4",
                "3gp", "video/3gpp", "mkv", "video/x-matroska", "webm", "video/webm", "mp3", "audio/mpeg",
                "wav", "audio/x-wav", "m4a", "audio/mp4", "aac", "audio/aac", "ogg", "audio/ogg", "amr", "audio/amr",
                "flac", "audio/flac"};
        for (int i = 0; i < types.length; i += 2) {
            MIME_TYPES.put(types[i], types[i + 1]);
        }
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // Rows and _id values live only in memory and are lost with the process, unlike the device
        // provider, which keeps them on disk.
        db = SQLiteDatabase.create(null);
        for (String volume : new String[]{"external", "internal"}) {
            for (String kind : new String[]{"images", "video", "audio"}) {
                db.execSQL("CREATE TABLE " + volume + "_" + kind + " (" + COLUMNS + ")");
            }
        }
        return true;
    }

    // content://media/<volume>/<images|video|audio>/media[/<id>] -> table <volume>_<kind>
    private static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.get(0) + "_" + segments.get(1);
    }

    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 4) {
            return selection;
        }
        String id = "_id=" + Long.parseLong(uri.getLastPathSegment());
        return selection == null ? id : id + " AND (" + selection + ")";
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        if (table.startsWith("external_")) {
            // Storage is rescanned on every external query, unlike the device, where a separate
            // media scanner fills the tables; the internal tables here always stay empty.
            scan(table);
        }
        Cursor cursor = db.query(table, projection, where(uri, selection), selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    // Brings the table in line with the files now on external storage, keeping each path's _id.
    private void scan(String table) {
        String kind = table.substring("external_".length());
        Map<String, String> known = new HashMap<>();
        Cursor cursor = db.query(table, new String[]{"_data", "date_modified", "_size"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            known.put(cursor.getString(0), cursor.getLong(1) + ":" + cursor.getLong(2));
        }
        cursor.close();
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), kind.equals("images") ? "image/" : kind + "/", files);
        for (File file : files) {
            String path = file.getAbsolutePath();
            String stamp = known.remove(path);
            if (stamp == null) {
                ContentValues values = describe(file, kind);
                values.put("date_added", System.currentTimeMillis() / 1000);
                db.insert(table, null, values);
            } else if (!stamp.equals(file.lastModified() / 1000 + ":" + file.length())) {
                db.update(table, describe(file, kind), "_data=?", new String[]{path});
            }
        }
        for (String gone : known.keySet()) {
            db.delete(table, "_data=?", new String[]{gone});
        }
    }

    // Like the media scanner, skips hidden entries and folders holding a .nomedia file.
    private static void collect(File dir, String mimePrefix, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null || new File(dir, ".nomedia").exists()) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                collect(file, mimePrefix, out);
            } else if (mimeType(file) != null && mimeType(file).startsWith(mimePrefix)) {
                out.add(file);
            }
        }
    }

    private static String mimeType(File file) {
        String name = file.getName();
        return MIME_TYPES.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
    }

    private static ContentValues describe(File file, String kind) {
        String name = file.getName();
        String title = name.substring(0, name.lastIndexOf('.'));
        File dir = file.getParentFile();
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", name);
        values.put("title", title);
        values.put("title_key", title.toLowerCase(Locale.ROOT));
        values.put("_size", file.length());
        values.put("mime_type", mimeType(file));
        values.put("date_modified", file.lastModified() / 1000);
        values.put("datetaken", file.lastModified());
        values.put("bucket_id", dir.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
        values.put("bucket_display_name", dir.getName());
        if (kind.equals("images")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            if (options.outWidth > 0) {
                values.put("width", options.outWidth);
                values.put("height", options.outHeight);
            }
            return values;
        }
        Map<String, String> info = probe(file);
        try {
            values.put("duration", Math.round(Double.parseDouble(info.get("duration")) * 1000));
        } catch (NullPointerException | NumberFormatException e) {
            values.put("duration", 0);
        }
        if (kind.equals("video")) {
            values.put("width", info.get("width"));
            values.put("height", info.get("height"));
        } else {
            values.put("artist", info.containsKey("TAG:artist") ? info.get("TAG:artist") : MediaStore.UNKNOWN_STRING);
            values.put("album", info.containsKey("TAG:album") ? info.get("TAG:album") : MediaStore.UNKNOWN_STRING);
            // Every audio file is marked as music and never as ringtone, alarm or notification,
            // unlike the device scanner, which sets these flags from the folder the file sits in.
            values.put("is_music", 1);
            values.put("is_ringtone", 0);
            values.put("is_alarm", 0);
            values.put("is_notification", 0);
        }
        return values;
    }

    // First value of each key ffprobe prints (duration, width, height, TAG:artist, TAG:album); empty without ffprobe.
    private static Map<String, String> probe(File file) {
        Map<String, String> info = new HashMap<>();
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                    "format=duration:format_tags=artist,album:stream=width,height", "-of", "default=nw=1",
                    file.getAbsolutePath()).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            for (String line; (line = reader.readLine()) != null; ) {
                int eq = line.indexOf('=');
                if (eq > 0 && !info.containsKey(line.substring(0, eq))) {
                    info.put(line.substring(0, eq), line.substring(eq + 1));
                }
            }
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            info.clear();
        }
        return info;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        String where = where(uri, selection);
        Cursor cursor = db.query(table, new String[]{"_data"}, where, selectionArgs, null, null, null);
        while (cursor.moveToNext()) {
            new File(cursor.getString(0)).delete();
        }
        cursor.close();
        return db.delete(table, where, selectionArgs);
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = column(uri, "_data");
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public synchronized String getType(Uri uri) {
        if (uri.getPathSegments().size() < 4) {
            String kind = uri.getPathSegments().get(1);
            return "vnd.android.cursor.dir/" + (kind.equals("images") ? "image" : kind);
        }
        return column(uri, "mime_type");
    }

    private String column(Uri uri, String column) {
        Cursor cursor = db.query(table(uri), new String[]{column}, "_id=?", new String[]{uri.getLastPathSegment()},
                null, null, null);
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Returns null without adding a row, unlike MediaStore, which inserts one and returns its
        // Uri.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and returns 0, unlike MediaStore, which updates the matching rows.
        return 0;
    }
}
